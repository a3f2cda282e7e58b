/*
 * Adapts the AppCCloud SDK to the library's banner, interstitial, exit, reward, wall and incentive
 * interfaces. onCreate builds the AppCCloud instance, starts it and opens the SharedPreferences
 * store. The SDK's start callback sets isReady and fills the banner container if getBanner has
 * already made it, so the banner appears whichever of the two runs first. Incentive points are
 * kept in SharedPreferences under one key, and both handleActivityResult and the refresh methods
 * credit them through checkAndGetPoint. The exit ad is watched by a background ExitChecker thread
 * that calls the close listener after the cut-in disappears.
 */
package jp.dorrevex.lib.ad.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import jp.dorrevex.lib.ad.Banner;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Exit;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.ad.Reward;
import jp.dorrevex.lib.ad.Wall;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

import net.app_c.cloud.sdk.AppCCloud;

/**
 * 広告:AppC<br>
 * クラウド広告, インクリルアド<br>
 * バナー:<font color="#0000FF">◯</font><br>
 * フル:△<br>
 * インセン:◯<br>
 * ウォール:◯
 */
public class AppC extends DefaultAd
implements Banner, Interstitial, Exit, Reward, Wall, Incentive
{

    /**
     * Name of the SharedPreferences file that onCreate opens with MODE_PRIVATE.
     */
    private static final String SP_NAME = "AppC_Data";

    /**
     * Key under which the running point total is stored as an int; when the key is absent,
     * getIncentivePoint reads 0.
     */
    private static final String SP_POINT = "AppC_Incentive_Point";

    /**
     * Assigned at the end of onCreate's try block, so it stays null if any earlier step there
     * throws; every point method reads through it or the editor.
     */
    private SharedPreferences preferences;

    /**
     * One editor is reused for every write, and each change is followed by commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor editor;

    /**
     * インセンティブリスト
     */
    private ArrayList<IncentiveData> incentives = new ArrayList<AppC.IncentiveData>();

    /**
     * クラウド広告
     */
    private AppCCloud appCCloud;

    /**
     * 開始判定
     */
    private boolean isReady;

    /**
     * バナー広告
     */
    private LinearLayout banner;

    /**
     * 全画面広告を使うかどうか
     */
    private boolean useFull;

    /**
     * リワード広告を使うかどうか
     */
    private boolean useReward;

    /**
     * {@link jp.dorrevex.lib.ad.Exit.CloseListener}
     */
    private Exit.CloseListener closeListener;

    /**
     * コンストラクタ
     * 
     * @param useFull 全画面広告を使うかどうか
     * @param useReward リワード広告を使うかどうか
     */
    public AppC(boolean useFull, boolean useReward)
    {
        // The constructor only records options and language flags; the SDK itself is created in
        // onCreate.
        this.useFull = useFull;
        this.useReward = useReward;
        // Banner, interstitial and exit are flagged LANG_JAPAN, while reward, wall and incentive
        // get the flag value 3.
        addLanguageFlg(Banner.class, LANG_JAPAN);
        addLanguageFlg(Interstitial.class, LANG_JAPAN);
        addLanguageFlg(Exit.class, LANG_JAPAN);
        addLanguageFlg(Reward.class, 3);
        addLanguageFlg(Wall.class, 3);
        addLanguageFlg(Incentive.class, 3);
    }

    /**
     * インセンティブ用のサービスIDを追加します.
     * 
     * @param language 言語
     * @param serviceId サービスID
     * @param point 報酬
     */
    public void addIncentive(Locale language, String serviceId, int point)
    {
        // Only the language code is kept, e.g. Locale.JAPAN gives "ja", which showReward later
        // compares with getLanguage(). Entries are appended without a duplicate check.
        incentives.add(new IncentiveData(language.getLanguage(), serviceId, point));
    }

    /**
     * インセンティブ用のサービスIDを追加します.
     * 
     * @param language 言語コード
     * @param serviceId サービスID
     * @param point 報酬
     */
    public void addIncentive(String language, String serviceId, int point)
    {
        // The code is stored as given, so it must equal getLanguage() exactly, case included, for
        // showReward to choose it.
        incentives.add(new IncentiveData(language, serviceId, point));
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#getIncentivePoint()
     */
    @Override
    public int getIncentivePoint()
    {
        return preferences.getInt(SP_POINT, 0);
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#clearIncentivePoint()
     */
    @Override
    public void clearIncentivePoint()
    {
        editor.remove(SP_POINT);
        editor.commit();
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#setIncentivePoint(int)
     */
    @Override
    public void setIncentivePoint(int point)
    {
        editor.putInt(SP_POINT, point);
        editor.commit();
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#addIncentivePoint(int)
     */
    @Override
    public void addIncentivePoint(int point)
    {
        // Clamps at zero, so a negative amount can only reduce the total to 0: with 30 stored,
        // adding -50 gives max(-20, 0) = 0.
        point = Math.max(getIncentivePoint() + point, 0);
        setIncentivePoint(point);
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#refreshIncentive()
     */
    @Override
    public void refreshIncentive()
    {
        // Does nothing until the SDK start callback has set isReady. Each registered service is
        // checked in turn on the thread SystemUtil provides.
        if (isReady)
        {
            SystemUtil.runBackgroundThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Each entry is checked on its own, so several services can add points in a
                    // single pass.
                    for (int i = 0; i < incentives.size(); i++)
                    {
                        checkAndGetPoint(incentives.get(i));
                    }
                }

            }, getGameActivity());
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.dorrevex.lib.ad.Incentive#refreshIncentiveForWait()
     */
    @Override
    public void refreshIncentiveForWait()
    {
        // Skipped entirely until the SDK start callback has set isReady.
        if (isReady)
        {
            // The same per-service scan as refreshIncentive, handed to
            // SystemUtil.runBackgroundThreadForWait instead.
            SystemUtil.runBackgroundThreadForWait(new Runnable()
            {

                @Override
                public void run()
                {
                    for (int i = 0; i < incentives.size(); i++)
                    {
                        checkAndGetPoint(incentives.get(i));
                    }
                }

            }, getGameActivity());
        }
    }

    @Override
    public boolean isReady(Class<?> clazz)
    {
        // Until the SDK has started, or while there is no network, every ad type reports not
        // ready.
        if (!NetworkUtil.canConnectionNetwork(getGameActivity()) || !isReady)
        {
            return false;
        }

        // Interstitial and reward also depend on the constructor flags; banner, exit, wall and
        // incentive are ready as soon as the SDK has started.
        if (Interstitial.class.equals(clazz))
        {
            return useFull;
        }
        else if (Reward.class.equals(clazz))
        {
            return useReward;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The start listener sets isReady whatever flg value it receives.
            appCCloud = new AppCCloud(getGameActivity(),
                    new AppCCloud.OnAppCCloudStartedListener()
                    {

                        @Override
                        public void onAppCCloudStarted(boolean flg)
                        {
                            isReady = true;
                            // If getBanner has already made the container, the SDK banner view is
                            // attached here; otherwise getBanner attaches it itself later.
                            if (banner != null)
                            {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                banner.addView(appCCloud.Ad.loadBannerView(), params);
                            }
                        }
                    });

            // The reward API is enabled only when the constructor asked for it, and before start()
            // is called.
            if (useReward)
            {
                appCCloud.on(AppCCloud.API.REWARD);
            }

            appCCloud.start();

            preferences = getGameActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // While the cut-in is on screen the press is reported as handled and the parent class is
        // not consulted.
        if (isInterstitialShowing())
        {
            return true;
        }
        else
        {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Inside try because appCCloud is still null if onCreate failed before creating it;
            // super.onDestroy runs either way.
            appCCloud.finish();
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The cut-in is set up again on every resume. The null checks cover a resume that comes
        // before onCreate's setup has succeeded.
        if (useFull && isReady && appCCloud != null && appCCloud.Ad != null)
        {
            try
            {
                appCCloud.Ad.initCutin();
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int responseCode, Intent data)
    {
        // 33582: リワードサービス画面からの戻り
        if (isReady && requestCode == 33582 && responseCode == Activity.RESULT_OK)
        {
            // Takes the first incentive whose service ID matches. If none matches, incentive stays
            // null, checkAndGetPoint does nothing, and the result is still reported as handled.
            String serviceId = data.getExtras().getString("service_id");
            IncentiveData incentive = null;
            for (int i = 0; i < incentives.size(); i++)
            {
                if (incentives.get(i).serviceId.equals(serviceId))
                {
                    incentive = incentives.get(i);
                    break;
                }
            }

            checkAndGetPoint(incentive);
            return true;
        }

        return super.handleActivityResult(requestCode, responseCode, data);
    }

    @Override
    public View getBanner()
    {
        // The container is created once and reused. The SDK view is added now only if the SDK has
        // already started; otherwise the start callback adds it.
        if (banner == null)
        {
            banner = new LinearLayout(getGameActivity());
            if (isReady)
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                banner.addView(appCCloud.Ad.loadBannerView(), params);
            }
        }
        return banner;
    }

    @Override
    public boolean isInterstitialShowing()
    {
        boolean result = false;
        try
        {
            // Any exception, such as appCCloud still being null, is reported as not showing.
            result = appCCloud.Ad.isCutinView();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    @Override
    public void showInterstitial()
    {
        getGameActivity().setKeepThread(true);
        // There is no try block here, so onCreate must have created the SDK first.
        appCCloud.Ad.callCutin();
    }

    @Override
    public boolean isExitShowing()
    {
        boolean result = false;
        try
        {
            // Exit and interstitial use the same cut-in view, so both report the same state.
            result = appCCloud.Ad.isCutinView();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    @Override
    public boolean showExit()
    {
        boolean result = false;
        try
        {
            // The checker thread starts before the exit cut-in is requested, so its polling of
            // isExitShowing catches the cut-in as soon as it appears.
            new ExitChecker();
            appCCloud.Ad.callCutinFinish();
            // Only says whether the cut-in is visible right after the request; the close listener
            // is notified later by ExitChecker.
            result = appCCloud.Ad.isCutinView();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    @Override
    public void setCloseListener(jp.dorrevex.lib.ad.Exit.CloseListener listener)
    {
        // Read by the ExitChecker thread when the cut-in closes; while null, nothing is notified.
        closeListener = listener;
    }

    @Override
    public void showReward()
    {
        // With no registered services there is no screen to open.
        if (incentives.size() == 0)
        {
            return;
        }

        IncentiveData incentiveData = null;
        // Keeps the last entry whose language matches getLanguage(), then falls back to the last
        // English entry, then to the first entry. With [ja:A, en:B, en:C] on an English or French
        // device, C is opened; with [ja:A, de:D] on a French device, A is opened.
        for (int i = 0; i < incentives.size(); i++)
        {
            if (incentives.get(i).languageCode.equals(getLanguage()))
            {
                incentiveData = incentives.get(i);
            }
        }

        if (incentiveData == null)
        {
            for (int i = 0; i < incentives.size(); i++)
            {
                if (incentives.get(i).languageCode.equals(Locale.ENGLISH.getLanguage()))
                {
                    incentiveData = incentives.get(i);
                }
            }
        }

        if (incentiveData == null)
        {
            incentiveData = incentives.get(0);
        }

        // appCCloud.Reward is used without a guard, so onCreate must have succeeded.
        appCCloud.Reward.callRewardServiceActivity(incentiveData.serviceId);
    }

    @Override
    public void showWall()
    {
        try
        {
            // Exceptions are swallowed, so a wall request made before the SDK exists does nothing.
            appCCloud.Ad.callWebActivity();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * インセンティブを確認します.
     */
    private synchronized void checkAndGetPoint(IncentiveData incentive)
    {
        // A null here comes from handleActivityResult when no registered service ID matched, and
        // it is ignored.
        if (incentive != null)
        {
            String serviceId = incentive.serviceId;
            int point = incentive.point;
            // Points are added only while the SDK reports the service, and the service is then
            // cleared. Because the method is synchronized, a background refresh and an activity
            // result cannot both see the service before it is cleared.
            if (appCCloud.Reward.isService(serviceId))
            {
                addIncentivePoint(point);
                appCCloud.Reward.clearService(serviceId);
            }
        }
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
                    // Waits up to 5000 × 10 ms = 50 s for the exit cut-in to appear. If it never
                    // appears, the listener is not called.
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
                        // When the cut-in never appeared, this loop ends on its first check.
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
                        // Called on this background thread, not the UI thread.
                        closeListener.closeExit();
                    }
                }

            };
            thread.start();
        }

    }

    /**
     * インセンティブデータ
     */
    private class IncentiveData
    {

        /**
         * Compared with getLanguage() in showReward.
         */
        private String languageCode;

        /**
         * Matched against the service_id extra in handleActivityResult and passed to the SDK.
         */
        private String serviceId;

        /**
         * Added to the stored total each time checkAndGetPoint finds the service reported.
         */
        private int point;

        public IncentiveData(String languageCode, String serviceId, int point)
        {
            this.languageCode = languageCode;
            this.serviceId = serviceId;
            this.point = point;
        }

    }

}
