/*
 * Wraps one AdMob banner view: the constructor resolves the ad unit ID, onCreate builds the view
 * and requests one ad, a listener keeps a ready flag in step with the last load result, and the
 * lifecycle calls pass through to the view.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.Banner;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.util.NetworkUtil;

/**
 * 広告:AdMob<br>
 * AdMob<br>
 * バナー:<font color="#0000FF">◯</font><br>
 * フル:✕<br>
 * インセン:✕<br>
 * ウォール:✕
 * <p>
 * Used for worldwide devices (LANG_WORLD), like AdBuddiz, the other worldwide network.
 */
public class BannerAdMob extends DefaultAd
implements Banner
{

    /**
     * 広告ユニットID
     */
    private String adUnitId;

    /**
     * バナー
     */
    private AdView adView;

    /**
     * 開始判定
     */
    private boolean isReady;

    /**
     * コンストラクタ
     *
     * @param adUnitIdResId 広告ユニットID(R.string)
     */
    public BannerAdMob(int adUnitIdResId, GameActivity game)
    {
        this.adUnitId = game.getString(adUnitIdResId);
        setGameActivity(game);
        // Marks this ad for the Banner role under LANG_WORLD through DefaultAd.
        addLanguageFlg(Banner.class, LANG_WORLD);
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
        // Without a network connection the answer is false even if an ad loaded earlier; the clazz
        // argument is not used.
        if (!NetworkUtil.canConnectionNetwork(getGameActivity()))
        {
            return false;
        }

        return isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view exists only after onCreate; until then getBanner returns null and the null
        // checks make onResume, onPause and onDestroy skip it.
        adView = new AdView(getGameActivity());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener()
        {

            @Override
            public void onAdLoaded()
            {
                isReady = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // A failed load after a successful one clears the flag again.
                isReady = false;
            }

        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (adView != null)
        {
            adView.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // The view is destroyed before the superclass's own teardown runs.
        if (adView != null)
        {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public View getBanner()
    {
        return adView;
    }

}
