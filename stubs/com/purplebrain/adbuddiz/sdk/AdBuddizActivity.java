// Stand-in for the AdBuddiz SDK's ad screen: the network's name and a close button.
package com.purplebrain.adbuddiz.sdk;

import android.os.Bundle;

import standin.AdScreen;

public class AdBuddizActivity extends AdScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show("AdBuddiz", 0xFF6A1B9A);
    }

    @Override
    public void finish() {
        super.finish();
        AdBuddiz.hidden();
    }
}
