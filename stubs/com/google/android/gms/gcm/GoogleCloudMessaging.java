// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (see README,
// "Stand-ins"): registration makes an id for this app (kept until unregister) and fails with no
// network, as GCM does; messages are told apart by their "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;
    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.google.android.gms.gcm.standin", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        // A new object is made on each call, where the real getInstance returns one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException
    {
        checkOnline();
        String key = "regid:" + String.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            // The id is made on the device here; a real registration id comes from the GCM
            // servers.
            id = context.getPackageName() + ":" + UUID.randomUUID();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    public void unregister() throws IOException
    {
        checkOnline();
        prefs.edit().clear().commit();
    }

    public void close()
    {
    }

    public String getMessageType(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    private void checkOnline() throws IOException
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
