// Stand-in for the AdBuddiz SDK (com.purplebrain.adbuddiz.sdk.AdBuddiz): caches at once, and shows
// its interstitial as a stand-in activity (AdBuddizActivity) with a close button.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.content.Intent;

public final class AdBuddiz
{
    private static AdBuddizDelegate delegate;
    private static boolean cached;

    public static void setPublisherKey(String publisherKey) {
    }

    public static void setDelegate(AdBuddizDelegate adDelegate) {
        delegate = adDelegate;
    }

    public static void cacheAds(Activity activity) {
        cached = true;
        if (delegate != null) delegate.didCacheAd();
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return cached;
    }

    public static void showAd(Activity activity) {
        if (!cached) {
            if (delegate != null) delegate.didFailToShowAd(new AdBuddizError());
            return;
        }
        activity.startActivity(new Intent(activity, AdBuddizActivity.class));
        if (delegate != null) delegate.didShowAd();
    }

    /** called by AdBuddizActivity when it closes */
    static void hidden() {
        if (delegate != null) delegate.didHideAd();
    }
}
