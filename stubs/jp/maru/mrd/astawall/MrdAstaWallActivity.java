// Stand-in for the Asta SDK's offer wall (jp.maru.mrd.astawall.MrdAstaWallActivity): the
// network's name, the media code from the extra "id", and a close button.
package jp.maru.mrd.astawall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MrdAstaWallActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFF00695C);
        TextView name = new TextView(this);
        name.setText("Asta wall: " + getIntent().getStringExtra("id"));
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
}
