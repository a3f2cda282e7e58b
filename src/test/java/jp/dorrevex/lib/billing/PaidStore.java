package jp.dorrevex.lib.billing;

/**
 * Sets the billing stand-in to paid or unpaid. Only tests may do so.
 */
public final class PaidStore
{
    private PaidStore()
    {
    }

    public static void set(boolean paid)
    {
        IabHelper.paid = paid;
        IabHelper.owned.purchases.clear();
    }
}
