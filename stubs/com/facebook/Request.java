// Stand-in for the Facebook SDK 3.x com.facebook.Request (see README, "Stand-ins"): me, my friends,
// status update and photo upload, answered from StandInGraph. It fails, as the Graph API would,
// without an open session or network, and posting needs "publish_actions".
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback
    {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static final int ME = 0, FRIENDS = 1, STATUS = 2, PHOTO = 3;

    private final Session session;
    private final int kind;
    private final Object callback;
    private Bundle parameters = new Bundle();

    private Request(Session session, int kind, Object callback)
    {
        this.session = session;
        this.kind = kind;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback)
    {
        return new Request(session, ME, callback);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
    {
        return new Request(session, FRIENDS, callback);
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback)
    {
        Request request = new Request(session, STATUS, callback);
        request.parameters.putString("message", message);
        return request;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
    {
        Request request = new Request(session, PHOTO, callback);
        request.parameters.putParcelable("picture", image);
        return request;
    }

    public Bundle getParameters()
    {
        return parameters;
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    /** Runs the request later on the main thread, as the SDK hands its callbacks back. */
    public void executeAsync()
    {
        // Unlike the SDK, which runs the request on a background task and returns a
        // RequestAsyncTask, this stub runs the whole request on the main thread and returns
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                executeAndWait();
            }
        });
    }

    public Response executeAndWait()
    {
        String error = null;
        if (session == null || !session.isOpened()) {
            error = "An open session is required";
        } else if (!StandInGraph.isOnline(session.getContext())) {
            error = "No network connection";
        } else if ((kind == STATUS || kind == PHOTO) && !session.getPermissions().contains("publish_actions")) {
            error = "(#200) The user hasn't authorized the application to perform this action";
        }
        Response response = new Response(error == null ? null : new FacebookRequestError(error));
        switch (kind) {
        case ME:
            ((GraphUserCallback) callback).onCompleted(error == null ? StandInGraph.ME : null, response);
            break;
        case FRIENDS:
            ((GraphUserListCallback) callback).onCompleted(
                    error == null ? new ArrayList<GraphUser>(StandInGraph.FRIENDS) : null, response);
            break;
        default:
            if (error == null) {
                StandInGraph.FEED.add(new Bundle(parameters));
            }
            if (callback != null) {
                ((Callback) callback).onCompleted(response);
            }
        }
        return response;
    }
}
