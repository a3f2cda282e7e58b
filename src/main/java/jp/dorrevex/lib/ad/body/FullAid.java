/*
 * Shows AID dialogs as both the interstitial and the exit ad. onCreate creates the AdController
 * once. The controller preloads while the activity is resumed and stops on pause, and its
 * isDialogShown state answers both showing checks. showExit starts an ExitChecker thread, posts
 * the exit dialog to the UI thread and blocks the caller until that post has run, so the returned
 * state covers the dialog just requested. The checker later calls the close listener once the
 * dialog goes away.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;

import jp.live_aid.aid.AdController;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Exit;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

/**
 * 広告:AID<br>
 * AID<br>
 * バナー:✕<br>
 * フル:<font color="#0000FF">◯</font><br>
 * インセン:✕<br>
 * ウォール:✕
 */
public class FullAid extends DefaultAd
implements Interstitial, Exit
{

    /**
     * メディアコード
     */
    private String mediaCode;

    /**
     * AID
     */
    private AdController mAidAdController;

    /**
     * {@link jp.dorrevex.lib.ad.Exit.CloseListener}
     */
    private Exit.CloseListener closeListener;

    /**
     * 実行中かどうか
     */
    private volatile boolean isRun;

    /**
     * コンストラクタ
     * 
     * @param mediaCodeResId メディアコード(R.string)
     */
    public FullAid(int mediaCodeResId, GameActivity game)
    {
        this.mediaCode = game.getString(mediaCodeResId);
        setGameActivity(game);
        addLanguageFlg(Interstitial.class, LANG_JAPAN);
        addLanguageFlg(Exit.class, LANG_JAPAN);
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
        // Ready once onCreate has created the controller and the network is available; whether an
        // ad has preloaded is not checked.
        return NetworkUtil.canConnectionNetwork(getGameActivity()) && mAidAdController != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created only once, so a repeated onCreate keeps the existing controller.
        if (mAidAdController == null)
        {
            mAidAdController = new AdController(mediaCode, getGameActivity());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // There is no null check, so onCreate must have created the controller first; the same
        // holds in onPause.
        mAidAdController.startPreloading();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mAidAdController.stopPreloading();
    }

    @Override
    public boolean isInterstitialShowing()
    {
        return mAidAdController.isDialogShown();
    }

    @Override
    public void showInterstitial()
    {
        getGameActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // Posted to the UI thread so that callers on any thread can request the dialog.
                mAidAdController.showDialog(AdController.DialogType.ON_DEMAND);
            }

        });
    }

    @Override
    public boolean isExitShowing()
    {
        // Interstitial and exit share one dialog state, so this also reads true while an
        // interstitial is open.
        return mAidAdController.isDialogShown();
    }

    @Override
    public boolean showExit()
    {
        // The checker starts polling before the dialog is posted, so it sees the dialog as soon as
        // it appears.
        new ExitChecker();
        // The flag is set before posting; if it were set afterwards, the UI task could clear it
        // first and the wait loop below would never end.
        isRun = true;
        getGameActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                mAidAdController.showDialog(AdController.DialogType.ON_EXIT);
                isRun = false;
            }

        });

        // Polls every 100 ms until the posted task has shown the dialog. When showExit itself runs
        // on the UI thread, runOnUiThread has already run the task, so this loop is skipped.
        while (isRun)
        {
            SystemUtil.sleep(100);
        }

        return mAidAdController.isDialogShown();
    }

    @Override
    public void setCloseListener(jp.dorrevex.lib.ad.Exit.CloseListener listener)
    {
        // Read from the ExitChecker thread; while null, nothing is notified.
        closeListener = listener;
    }

    /**
     * 終了広告チェック
     */
    private class ExitChecker
    {

        public ExitChecker()
        {
            Thread thread = new Thread()
            {

                @Override
                public void run()
                {
                    // Waits up to 5000 × 10 ms = 50 s for the dialog to appear, then polls every
                    // 100 ms until it closes and notifies the listener. A dialog that never
                    // appears is not reported as closed.
                    boolean shown = false;
                    for (int i = 0; i < 5000; i++)
                    {
                        if (isExitShowing())
                        {
                            shown = true;
                            break;
                        }
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                    while (true)
                    {
                        if (!isExitShowing())
                        {
                            break;
                        }
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }

                    if (shown && closeListener != null)
                    {
                        // Runs on the checker thread, not the UI thread.
                        closeListener.closeExit();
                    }
                }

            };
            thread.start();
        }
    }

}
