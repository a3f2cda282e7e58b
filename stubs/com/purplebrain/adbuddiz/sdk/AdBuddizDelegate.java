// Stand-in for the AdBuddiz SDK's delegate (com.purplebrain.adbuddiz.sdk.AdBuddizDelegate).
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate
{
    void didCacheAd();

    void didShowAd();

    void didHideAd();

    void didFailToShowAd(AdBuddizError error);

    void didClick();
}
