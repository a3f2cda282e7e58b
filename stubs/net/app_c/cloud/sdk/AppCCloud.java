// Stand-in for the appC cloud SDK (net.app_c.cloud.sdk.AppCCloud): starts at once and tells its
// listener; the banner is a label with the network's name; cut-ins, the wall and the reward
// screen are the stand-in activity AppCActivity. The reward screen answers through
// onActivityResult with requestCode 33582 and the extra "service_id"; a service counts as
// completed once the user pressed "Complete" on it.
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AppCCloud
{
    public enum API
    {
        REWARD
    }

    public interface OnAppCCloudStartedListener
    {
        void onAppCCloudStarted(boolean started);
    }

    static final int REQUEST_REWARD = 33582;
    static final String EXTRA_SERVICE_ID = "service_id";
    static final String EXTRA_MODE = "mode";
    static final String MODE_CUTIN = "cutin", MODE_FINISH = "finish", MODE_WALL = "wall", MODE_REWARD = "reward";
    /** completed reward services, by service id */
    static final String SERVICES = "appc_services";

    /** the SDK whose cut-in is open, or null */
    static AppCCloud cutin;

    public final AdApi Ad = new AdApi();
    public final RewardApi Reward = new RewardApi();

    final Activity activity;
    private final OnAppCCloudStartedListener listener;
    private boolean rewardOn, cutinReady;

    public AppCCloud(Activity activity, OnAppCCloudStartedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public AppCCloud on(API api) {
        if (api == API.REWARD) rewardOn = true;
        return this;
    }

    public AppCCloud start() {
        listener.onAppCCloudStarted(true);
        return this;
    }

    public void finish() {
        if (cutin == this) cutin = null;
    }

    private Intent screen(String mode) {
        return new Intent(activity, AppCActivity.class).putExtra(EXTRA_MODE, mode);
    }

    static SharedPreferences services(Context context) {
        return context.getSharedPreferences(SERVICES, Context.MODE_PRIVATE);
    }

    public class AdApi
    {
        public View loadBannerView() {
            TextView label = new TextView(activity);
            label.setText("appC");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0xFFE65100);
            return label;
        }

        public void initCutin() {
            cutinReady = true;
        }

        public boolean isCutinView() {
            return cutin == AppCCloud.this;
        }

        public void callCutin() {
            openCutin(MODE_CUTIN);
        }

        /** the exit cut-in: "Exit" finishes the activity that started the SDK */
        public void callCutinFinish() {
            openCutin(MODE_FINISH);
        }

        public void callWebActivity() {
            activity.startActivity(screen(MODE_WALL));
        }

        private void openCutin(String mode) {
            if (!cutinReady) return;
            cutin = AppCCloud.this;
            activity.startActivity(screen(mode));
        }
    }

    public class RewardApi
    {
        public void callRewardServiceActivity(String serviceId) {
            if (!rewardOn) return;
            activity.startActivityForResult(screen(MODE_REWARD).putExtra(EXTRA_SERVICE_ID, serviceId), REQUEST_REWARD);
        }

        public boolean isService(String serviceId) {
            return services(activity).getBoolean(serviceId, false);
        }

        public void clearService(String serviceId) {
            services(activity).edit().remove(serviceId).commit();
        }
    }
}
