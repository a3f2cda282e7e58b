// Stand-in for the Facebook SDK 3.x com.facebook.Session (see README, "Stand-ins"). Opening signs
// the local stand-in player (StandInGraph.ME) in when the user asks, and fails with no network; the
// token is cached in the app's preferences, so the next start finds CREATED_TOKEN_LOADED. The status
// callbacks run later on the main thread, as on a device.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest
    {
        private StatusCallback callback;

        public OpenRequest(Activity activity)
        {
        }

        public OpenRequest setCallback(StatusCallback callback)
        {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest
    {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            this.permissions = permissions;
        }
    }

    private static final String PREFS = "com.facebook.standin";
    private static Session activeSession;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state;
    private List<String> permissions = new ArrayList<String>();

    public Session(Context context)
    {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        state = prefs.contains("token") ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession()
    {
        return activeSession;
    }

    public static void setActiveSession(Session session)
    {
        activeSession = session;
    }

    /** Nothing is kept in the Bundle: the token cache alone restores a session. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle)
    {
        // Always null in this stub, whereas the SDK's restoreSession returns a session rebuilt
        // from the saved bundle.
        return null;
    }

    public static void saveSession(Session session, Bundle bundle)
    {
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
    {
        // This stub always creates, activates and returns a session. The SDK does so only when it
        // opens one (login UI allowed or a cached token) and otherwise returns null without
        // changing the active session.
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        }
        return session;
    }

    public SessionState getState()
    {
        return state;
    }

    public boolean isOpened()
    {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed()
    {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions()
    {
        return permissions;
    }

    Context getContext()
    {
        return context;
    }

    public void openForRead(OpenRequest request)
    {
        if (request != null && request.callback != null) {
            addCallback(request.callback);
        }
        state = SessionState.OPENING;
        if (!StandInGraph.isOnline(context)) {
            post(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No network connection"));
            return;
        }
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", "standin-" + System.nanoTime())
                    .putString("permissions", "public_profile").commit();
        }
        permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString("permissions", ""), ",")));
        post(SessionState.OPENED, null);
    }

    /** The user grants what the app asks for. */
    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        for (String p : request.permissions) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        prefs.edit().putString("permissions", TextUtils.join(",", permissions)).commit();
        post(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Always false in this stub, whereas the SDK returns true when it handles the result of
        // its own login activity.
        return false;
    }

    public void closeAndClearTokenInformation()
    {
        prefs.edit().clear().commit();
        permissions = new ArrayList<String>();
        post(SessionState.CLOSED, null);
    }

    public void addCallback(StatusCallback callback)
    {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback)
    {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void post(final SessionState newState, final Exception exception)
    {
        if (newState != SessionState.OPENED && newState != SessionState.OPENED_TOKEN_UPDATED) {
            state = newState;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                state = newState;
                List<StatusCallback> list;
                synchronized (callbacks) {
                    list = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : list) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
