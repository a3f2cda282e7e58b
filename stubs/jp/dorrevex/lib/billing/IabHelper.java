// Stand-in for the in-app billing client jp.dorrevex.lib.billing.IabHelper, the store's client (see
// README, "Stand-ins"). It always answers unpaid: setup reports billing unavailable, a query finds
// no purchase, and a purchase ends as not bought (with the Purchase of the item asked for). Only
// code among the tests may set it to paid (the package-private field paid).
package jp.dorrevex.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    static boolean paid;
    /** What the user owns; nothing unless paid. */
    static final Inventory owned = new Inventory();

    public IabHelper(Context ctx, String base64PublicKey)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        listener.onIabSetupFinished(paid ? new IabResult(IabResult.OK, "Setup successful.")
                : new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public boolean subscriptionsSupported()
    {
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        Inventory inv = new Inventory();
        if (paid) {
            inv.purchases.putAll(owned.purchases);
        }
        listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
    {
        Purchase purchase = new Purchase(itemType, sku);
        if (paid) {
            owned.purchases.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Not bought"), purchase);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
    {
        if (paid && owned.purchases.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(IabResult.ITEM_NOT_OWNED, "Item not owned"));
        }
    }
}
