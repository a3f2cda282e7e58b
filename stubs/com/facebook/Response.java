// Stand-in for the Facebook SDK 3.x com.facebook.Response (see README, "Stand-ins").
package com.facebook;

public class Response
{
    private final FacebookRequestError error;

    Response(FacebookRequestError error)
    {
        this.error = error;
    }

    /** null when the request succeeded. */
    public FacebookRequestError getError()
    {
        return error;
    }
}
