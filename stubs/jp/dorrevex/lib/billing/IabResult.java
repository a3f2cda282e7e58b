// Part of the in-app billing stand-in (see README, "Stand-ins"): the store's answer to a call.
package jp.dorrevex.lib.billing;

public class IabResult
{
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    private final int response;
    /** Why, in the store's words. */
    final String message;

    IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return response == OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
