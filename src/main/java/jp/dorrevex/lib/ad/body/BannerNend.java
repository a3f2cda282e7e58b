/*
 * Wraps a Nend banner view for the Banner interface. The constructor reads the spot ID and API key
 * from string resources. onCreate builds the NendAdView, registers this object as its listener and
 * starts loading, and the load callbacks set isReady. onResume and onPause pass the activity
 * lifecycle on to the view.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;
import android.view.View;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.Banner;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.util.NetworkUtil;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * 広告:Nend<br>
 * Nend<br>
 * バナー:<font color="#0000FF">◯</font><br>
 * フル:✕<br>
 * インセン:✕<br>
 * ウォール:✕
 */
public class BannerNend extends DefaultAd
implements Banner, NendAdListener
{

    /**
     * スポットID
     */
    private int spotId;

    /**
     * APIキー
     */
    private String apiKey;

    /**
     * 管理クラス
     */
    private NendAdView nendAdView;

    /**
     * 開始判定
     */
    private boolean isReady;

    /**
     * コンストラクタ
     * 
     * @param spotIdResId スポットID(R.string)
     * @param apiKeyResId APIキー(R.string)
     */
    public BannerNend(int spotIdResId, int apiKeyResId, GameActivity game)
    {
        // The spot ID resource must hold a decimal integer, or parseInt throws
        // NumberFormatException and construction fails.
        this.spotId = Integer.parseInt(game.getString(spotIdResId));
        this.apiKey = game.getString(apiKeyResId);
        setGameActivity(game);
        addLanguageFlg(Banner.class, LANG_JAPAN);
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
        if (!NetworkUtil.canConnectionNetwork(getGameActivity()))
        {
            return false;
        }

        // Reflects only the latest load result: true after onReceiveAd and false after
        // onFailedToReceiveAd.
        return isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        nendAdView = new NendAdView(getGameActivity(), spotId, apiKey);
        nendAdView.setListener(this);
        nendAdView.loadAd();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Guards against lifecycle calls that arrive before onCreate has made the view.
        if (nendAdView != null)
        {
            nendAdView.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (nendAdView != null)
        {
            nendAdView.pause();
        }
    }

    @Override
    public View getBanner()
    {
        // Null until onCreate has run.
        return nendAdView;
    }

    @Override
    public void onFailedToReceiveAd(NendAdView adView)
    {
        isReady = false;
    }

    @Override
    public void onReceiveAd(NendAdView adView)
    {
        isReady = true;
    }

    @Override
    public void onClick(NendAdView adView)
    {
    }

    @Override
    public void onDismissScreen(NendAdView adView)
    {
    }

}
