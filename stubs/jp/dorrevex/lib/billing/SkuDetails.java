// Part of the in-app billing stand-in (see README, "Stand-ins"): an item as the store lists it.
package jp.dorrevex.lib.billing;

public class SkuDetails
{
    private final String sku, type;

    SkuDetails(String sku, String type)
    {
        this.sku = sku;
        this.type = type;
    }

    public String getSku()
    {
        return sku;
    }

    public String getType()
    {
        return type;
    }

    public String getTitle()
    {
        return sku;
    }

    public String getDescription()
    {
        return "";
    }

    public String getPrice()
    {
        return "";
    }
}
