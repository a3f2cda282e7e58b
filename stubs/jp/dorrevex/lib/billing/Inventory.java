// Part of the in-app billing stand-in (see README, "Stand-ins"): the items the user owns.
package jp.dorrevex.lib.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku)
    {
        Purchase p = purchases.get(sku);
        return p == null ? null : new SkuDetails(sku, p.getItemType());
    }

    public Purchase getPurchase(String sku)
    {
        return purchases.get(sku);
    }
}
