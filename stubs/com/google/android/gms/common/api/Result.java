// Stand-in for Google Play services' com.google.android.gms.common.api.Result (see README, "Stand-ins").
package com.google.android.gms.common.api;

public interface Result
{
    Status getStatus();
}
