// Base of the stand-in ad screens (stubs/): a plain page in the network's colour with its name and
// buttons, closed by "Close".
package standin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AdScreen extends Activity
{
    private LinearLayout layout;

    /** Shows the page: name on the colour, then the buttons that {@link #addButtons()} adds, then "Close". */
    protected void show(String name, int color) {
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(color);
        TextView text = new TextView(this);
        text.setText(name);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        addButtons();
        button(android.R.id.closeButton, "Close", new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);
    }

    protected void addButtons() {
    }

    protected void button(int id, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
