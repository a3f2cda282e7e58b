// Stand-in for Google Play games services' com.google.android.gms.games.GamesStatusCodes (see README, "Stand-ins").
package com.google.android.gms.games;

public class GamesStatusCodes
{
    public static final int STATUS_OK = 0;
}
