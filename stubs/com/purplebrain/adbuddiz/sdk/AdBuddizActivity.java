// Stand-in for the AdBuddiz SDK's ad screen: the network's name and a close button.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdBuddizActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFF6A1B9A);
        TextView name = new TextView(this);
        name.setText("AdBuddiz");
        name.setTextColor(Color.WHITE);
        layout.addView(name);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void finish() {
        super.finish();
        AdBuddiz.hidden();
    }
}
