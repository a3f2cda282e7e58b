// Stand-in for the Asta SDK's offer wall (jp.maru.mrd.astawall.MrdAstaWallActivity): the
// network's name, the media code from the extra "id", and a close button.
package jp.maru.mrd.astawall;

import android.os.Bundle;

import standin.AdScreen;

public class MrdAstaWallActivity extends AdScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show("Asta wall: " + getIntent().getStringExtra("id"), 0xFF00695C);
    }
}
