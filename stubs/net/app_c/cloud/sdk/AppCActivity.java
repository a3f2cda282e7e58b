// Stand-in for the appC SDK's screens (cut-in, exit cut-in, wall and reward service): the
// network's name and plain buttons. See AppCCloud.
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppCActivity extends Activity
{
    private String mode;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getStringExtra(AppCCloud.EXTRA_MODE);
        final String serviceId = getIntent().getStringExtra(AppCCloud.EXTRA_SERVICE_ID);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFE65100);
        TextView name = new TextView(this);
        name.setText(serviceId != null ? "appC " + mode + ": " + serviceId : "appC " + mode);
        name.setTextColor(Color.WHITE);
        layout.addView(name);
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
        button(android.R.id.closeButton, "Close", new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);
    }

    private void button(int id, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    public void finish() {
        super.finish();
        if (AppCCloud.MODE_CUTIN.equals(mode) || AppCCloud.MODE_FINISH.equals(mode)) {
            AppCCloud.cutin = null;
        }
    }
}
