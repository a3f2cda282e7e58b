// Part of the in-app billing stand-in (see README, "Stand-ins"): a purchase of one item.
package jp.dorrevex.lib.billing;

public class Purchase
{
    private final String itemType;
    private final String sku;

    Purchase(String itemType, String sku)
    {
        this.itemType = itemType;
        this.sku = sku;
    }

    String getItemType()
    {
        return itemType;
    }

    public String getSku()
    {
        return sku;
    }
}
