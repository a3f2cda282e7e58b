/*
 * Shows Nend full-screen interstitials. onCreate registers a completion listener on
 * NendAdInterstitial and starts loading with the key and spot ID read from resources; a successful
 * load sets isReady. showInterstitial runs on the UI thread and sets isShowing when the SDK
 * reports a successful show. A click listener clears isShowing when the user closes the ad or taps
 * download.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.util.NetworkUtil;

import net.nend.android.NendAdInterstitial;

/**
 * 広告:Nend<br>
 * Nend<br>
 * バナー:✕<br>
 * フル:<font color="#0000FF">◯</font><br>
 * インセン:✕<br>
 * ウォール:✕
 */
public class FullNend extends DefaultAd
implements Interstitial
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
     * 開始判定
     */
    private boolean isReady;

    /**
     * インタースティシャルが表示されているかどうか
     */
    private boolean isShowing;

    /**
     * コンストラクタ
     * 
     * @param spotIdResId スポットID(R.string)
     * @param apiKeyResId APIキー(R.string)
     */
    public FullNend(int spotIdResId, int apiKeyResId, GameActivity game)
    {
        // As in BannerNend, the spot ID resource must parse as an int or construction throws.
        this.spotId = Integer.parseInt(game.getString(spotIdResId));
        this.apiKey = game.getString(apiKeyResId);
        setGameActivity(game);
        addLanguageFlg(Interstitial.class, LANG_JAPAN);
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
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

        // The listener is set statically on NendAdInterstitial. Only SUCCESS sets isReady; other
        // status codes leave it unchanged, so it stays true after the first successful load.
        NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener()
        {

            @Override
            public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode state)
            {
                switch (state)
                {
                    case SUCCESS:
                        isReady = true;
                        break;

                    default:
                        break;
                }
            }

        });

        // Loading starts only after the listener is registered, so this load's completion reaches
        // it.
        NendAdInterstitial.loadAd(getGameActivity(), apiKey, spotId);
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
                // A new click listener is passed with each show, so it handles only this display.
                NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(getGameActivity(), new NendAdInterstitial.OnClickListener()
                {

                    @Override
                    public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType)
                    {
                        switch (clickType)
                        {
                            // CLOSE has no break and falls through to DOWNLOAD, so both clear
                            // isShowing; other click types leave it set.
                            case CLOSE:
                                // 閉じる
                            case DOWNLOAD:
                                // インストール
                                isShowing = false;
                                break;

                            default:
                                break;
                        }
                    }

                });

                // Any result other than AD_SHOW_SUCCESS leaves isShowing as it was.
                switch (result)
                {
                    case AD_SHOW_SUCCESS:
                        isShowing = true;
                        break;

                    default:
                        break;
                }
            }

        });
    }

}
