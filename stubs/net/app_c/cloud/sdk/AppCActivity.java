// Stand-in for the appC SDK's screens (cut-in, exit cut-in, wall and reward service): the
// network's name and plain buttons. See AppCCloud.
package net.app_c.cloud.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import standin.AdScreen;

public class AppCActivity extends AdScreen
{
    private String mode;
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getStringExtra(AppCCloud.EXTRA_MODE);
        serviceId = getIntent().getStringExtra(AppCCloud.EXTRA_SERVICE_ID);
        show(serviceId != null ? "appC " + mode + ": " + serviceId : "appC " + mode, 0xFFE65100);
    }

    @Override
    protected void addButtons() {
        if (AppCCloud.MODE_REWARD.equals(mode)) {
            setResult(RESULT_OK, new Intent().putExtra(AppCCloud.EXTRA_SERVICE_ID, serviceId));
            button(android.R.id.button1, "Complete", new View.OnClickListener() {
                public void onClick(View v) {
                    AppCCloud.services(AppCActivity.this).edit().putBoolean(serviceId, true).commit();
                    finish();
                }
            });
        } else if (AppCCloud.MODE_FINISH.equals(mode)) {
            button(android.R.id.button1, "Exit", new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppCCloud.cutin != null) AppCCloud.cutin.activity.finish();
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (AppCCloud.MODE_CUTIN.equals(mode) || AppCCloud.MODE_FINISH.equals(mode)) {
            AppCCloud.cutin = null;
        }
    }
}
