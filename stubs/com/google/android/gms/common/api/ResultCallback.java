// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (see README, "Stand-ins").
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
    void onResult(R result);
}
