/*
 * Shows AdBuddiz full-screen ads through the Interstitial interface. onCreate sets the publisher
 * key, makes this object the SDK's delegate and starts caching. Readiness is asked of the SDK on
 * each call, and the delegate's show and hide callbacks keep isShowing in step with the screen.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.util.NetworkUtil;

/**
 * 広告:AdBuddiz<br>
 * AdBuddiz<br>
 * バナー:✕<br>
 * フル:<font color="#0000FF">◯</font><br>
 * インセン:✕<br>
 * ウォール:✕
 */
public class FullAdBuddiz extends DefaultAd
implements Interstitial, AdBuddizDelegate
{

    /**
     * パブリッシャーキー
     */
    private String id;

    /**
     * インタースティシャルが表示されているかどうか
     */
    private boolean isShowing;

    /**
     * コンストラクタ
     *
     * @param idResId パブリッシャーキー(R.string)
     */
    public FullAdBuddiz(int idResId, GameActivity game)
    {
        this.id = game.getString(idResId);
        setGameActivity(game);
        // Flagged LANG_WORLD, unlike the Japan-only networks in this package.
        addLanguageFlg(Interstitial.class, LANG_WORLD);
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
        if (!NetworkUtil.canConnectionNetwork(getGameActivity()))
        {
            return false;
        }
        // Readiness comes straight from the SDK's cache state, so no field here needs updating
        // when an ad is cached.
        return AdBuddiz.isReadyToShowAd(getGameActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The key and delegate are set before caching starts, so caching runs with this key and
        // reports to this object.
        AdBuddiz.setPublisherKey(id);
        AdBuddiz.setDelegate(this);
        AdBuddiz.cacheAds(getGameActivity());
    }

    @Override
    public boolean isInterstitialShowing()
    {
        return isShowing;
    }

    @Override
    public void showInterstitial()
    {
        getGameActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Readiness is checked again on the UI thread, since it may have changed after
                // isReady was called.
                if (AdBuddiz.isReadyToShowAd(getGameActivity()))
                {
                    // Set only when an ad is actually about to be shown.
                    getGameActivity().setKeepThread(true);
                    AdBuddiz.showAd(getGameActivity());
                }
            }

        });
    }

    @Override
    public void didCacheAd()
    {
    }

    @Override
    public void didShowAd()
    {
        // isShowing changes only in this callback and didHideAd; a failed show leaves it
        // unchanged.
        isShowing = true;
    }

    @Override
    public void didHideAd()
    {
        isShowing = false;
    }

    @Override
    public void didFailToShowAd(AdBuddizError error)
    {
    }

    @Override
    public void didClick()
    {
    }

}
