/*
 * Rotates a set of banner ads inside a LinearLayout, showing one at a time and switching to the
 * next ready banner after refreshSec seconds. addBanner registers banners and sorts them into a
 * rotation list by the current language flag. The banners are attached as hidden child views in
 * onCreate or, when added later, right away. onResume starts a background thread whose run loop
 * measures elapsed time and posts each switch to the UI thread, and onPause clears the thread
 * field, which ends the loop and hides the banner. startAd and stopAd drive the shown banner's own
 * lifecycle, so only the current banner is started and resumed.
 */
package jp.dorrevex.lib.ad.body;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.AdInterface;
import jp.dorrevex.lib.ad.Banner;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

/**
 * ローテートをするバナー広告のLinearLayoutです。<br>
 * <p>
 * addBannerメソッドで対象となるバナー広告を設定してください。<br>
 * </p>
 *
 * <p>
 * 言語が設定されたタイミングで対象ゲーム言語で使用できるバナーのみをローテート対象とします。<br>
 * 対象ゲーム言語で使用できるバナーが１つもない場合には、設定されたすべてのバナーが対象となります。<br>
 * </p>
 *
 */
public class RotateBanner extends LinearLayout implements AdInterface, Runnable {

    private GameActivity game;

    /**
     * Position in banners of the displayed banner, or -1 when no banner is ready.
     */
    private int rotateIndex;
    private int refreshSec;
    /**
     * Milliseconds the run loop has accumulated since the last switch check; reset to 0 after each
     * check and on a language change while running.
     */
    private long activeTime;
    /**
     * This field is the stop signal for run(): a loop continues only while it points to that
     * loop's own thread, and onPause sets it to null.
     */
    private volatile Thread thread;

    private Banner currentBanner;
    /**
     * Every banner ever added, used for lifecycle calls and for rebuilding the rotation list;
     * banners is the language-filtered subset that rotateIndex points into.
     */
    private ArrayList<Banner> allBanners;
    private ArrayList<Banner> banners;

    private int langFlg;

    /**
     * Set by onCreate so that banners added afterwards are created and attached at once with the
     * saved state kept in the next field.
     */
    private boolean raiseCreate;
    private Bundle savedInstanceState;

    /**
     * クラスを作成します。
     *
     * @param refreshSec
     *            リフレッシュ時間（秒）
     * @param game
     *            ゲーム本体
     */
    public RotateBanner(int refreshSec, GameActivity game) {
        super(game);

        allBanners = new ArrayList<Banner>();
        banners = new ArrayList<Banner>();

        // Banners added before setLanguage are filtered as Japanese.
        langFlg = LANG_JAPAN;

        this.refreshSec = refreshSec;

        setGameActivity(game);
    }

    /**
     * 次のバナーへの切り替え時間を設定します。
     * @param refreshSec
     *            リフレッシュ時間（秒）
     */
    public void setRefreshSec(int refreshSec) {
        this.refreshSec = refreshSec;
    }

    /**
     * バナー広告を追加します。<br>
     * onCreate後に追加した場合はその場でバナーを初期化して配置します。
     *
     * @param banner
     *            Banner広告
     */
    public void addBanner(Banner banner) {
        allBanners.add(banner);

        // ゲーム本体を設定し、現在の言語で使用できるならローテート対象に加えます。
        banner.setGameActivity(getGameActivity());
        // The flag used here is whatever setLanguage last chose, or LANG_JAPAN before any call.
        if (banner.canUseLanguage(langFlg, Banner.class)) {
            banners.add(banner);
        }

        // onCreate済みならここでバナーを初期化して配置します。
        if (raiseCreate) {
            banner.onCreate(savedInstanceState);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // Attached hidden; only startAd makes a banner visible.
            banner.getBanner().setVisibility(View.GONE);
            this.addView(banner.getBanner(), params);

            // 表示位置をランダムに選び直します。
            rotateIndex = getReadyBannerIdx((int) (banners.size() * Math.random()));
        }
    }

    /**
     * インターネット接続ができるかどうかを判定します。<br>
     *
     * @return trueである場合はインターネットコネクションがとれ、falseの場合はとれないことを示します。
     */
    @Override
    public boolean isReady(Class<?> spaceClass) {
        // This readiness is only network availability; each banner's own readiness is checked by
        // getReadyBannerIdx.
        return NetworkUtil.canConnectionNetwork(getGameActivity());
    }


    /**
     * 指定言語で使用できるバナーが１つでもあればTRUE<br>
     * でなければFALSEとなります。<br>
     *
     * @see jp.dorrevex.lib.ad.AdInterface#canUseLanguage(int, Class)
     */
    @Override
    public boolean canUseLanguage(int languageFlg, Class<?> spaceClass) {
        // Checks allBanners rather than the filtered list, matching the setLanguage fallback that
        // rotates all banners when none fits the language.
        for (int i = 0; i < allBanners.size(); i++) {
            Banner banner = allBanners.get(i);

            if (banner.canUseLanguage(languageFlg, spaceClass)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setGameActivity(GameActivity game) {
        this.game = game;
    }

    @Override
    public GameActivity getGameActivity() {
        return game;
    }

    @Override
    public void setLanguage(final String languageCode) {
        // Posted to the UI thread because it stops and starts banner views and rebuilds the lists
        // that the rotation reads.
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ローテートを行っている場合は停止させてから表示データ切り替えを行います。
                if (thread != null) {
                    stopAd();
                }

                // 対象ゲーム言語のバナー広告のみをローテートします。
                if (Locale.JAPANESE.getLanguage().equals(languageCode)) {
                    langFlg = LANG_JAPAN;
                } else {
                    langFlg = LANG_WORLD;
                }

                // 指定言語が利用可能な広告のみをセットアップします。
                banners.clear();
                for (int i = 0; i < allBanners.size(); i++) {
                    Banner banner = allBanners.get(i);
                    banner.setLanguage(languageCode);

                    // 利用可能言語のものだけをローテート対象とします。
                    if (banner.canUseLanguage(langFlg, Banner.class)) {
                        banners.add(banner);
                    }
                }

                // もしバナー広告が１枚もなかった場合は全て表示することにします。
                if (banners.size() == 0) {
                    for (int i = 0; i < allBanners.size(); i++) {
                        Banner banner = allBanners.get(i);
                        banner.setLanguage(languageCode);
                        banners.add(banner);
                    }
                }

                // 表示広告を新しい一覧から選択しなおします。
                rotateIndex = getReadyBannerIdx((int) (banners.size() * Math.random()));

                // 停止しなければまたローテートを行います。
                if (thread != null) {
                    // -1 means no banner in the new list is ready, so nothing is shown until a
                    // later timed check finds one.
                    if (rotateIndex != -1) {
                        currentBanner = banners.get(rotateIndex);
                        startAd();
                    } else {
                        currentBanner = null;
                    }
                    // Restarting the count gives the newly chosen banner a full refreshSec before
                    // the next switch.
                    activeTime = 0L;
                }
            }});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        raiseCreate = true;
        this.savedInstanceState = savedInstanceState;

        // 各バナー広告のイベントメソッドを実行します。
        // 事前にバナー広告を設定しておいてください。
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;


        for (int i = 0; i < allBanners.size(); i++) {
            Banner banner = allBanners.get(i);

            // Every added banner gets a view, including ones outside the current language, so
            // setLanguage can change the rotation without re-adding views.
            banner.onCreate(savedInstanceState);
            View adView = banner.getBanner();
            adView.setVisibility(View.GONE);
            this.addView(adView, params);
        }

        // 表示位置をランダムに選びます。
        rotateIndex = getReadyBannerIdx((int) (banners.size() * Math.random()));


    }

    @Override
    public void onStart() {
        // onResumeで実行するため何もしなくてOK
    }

    @Override
    public void onResume() {
        // Replaces any earlier thread; that earlier loop sees the field no longer pointing to it
        // and exits.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void onPause() {
        // Clearing the field is the stop signal; the loop notices after at most one 100 ms sleep.
        thread = null;
    }

    @Override
    public void onStop() {
        // onPauseで停止するため何もしなくてOK
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < allBanners.size(); i++) {
            Banner banner = allBanners.get(i);
            // Destroys every added banner, including those outside the current language list.
            banner.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (currentBanner != null) {
            currentBanner.onSaveInstanceState(savedInstanceState);
        }

    }

	@Override
    public void run() {
        // 初期画面をスタートさせます。
        game.runOnUiThread(new Runnable() {
            public void run() {
                // 前のスレッドが表示したままのバナーを止めてから、表示可能なバナーを選びます。
                stopAd();
                // Starts from the stored index, set by onCreate, addBanner or setLanguage, and
                // moves forward to the first ready banner.
                rotateIndex = getReadyBannerIdx(rotateIndex);
                if (rotateIndex != -1) {
                    currentBanner = banners.get(rotateIndex);
                } else {
                    currentBanner = null;
                }

                startAd();
            }
        });

        // このクラスのフィールドにあるスレッドが自身である限りローテートさせます。
        // スレッドが解放されるとローテートが解除され広告が非表示になります。
        // つまりonPauseなどにてスレッド変数をnullにすれば良いわけです。
        while (thread == Thread.currentThread()) {
            long time = System.currentTimeMillis();
            // The elapsed time is measured instead of assumed to be 100 ms, so a longer sleep
            // still counts in full.
            SystemUtil.sleep(100L);
            activeTime += System.currentTimeMillis() - time;

            // With refreshSec 30, a switch is due once about 30000 ms, roughly 300 sleeps of 100
            // ms, have accumulated.
            if (activeTime >= refreshSec * 1000) {
                game.runOnUiThread(new Runnable() {
                    public void run() {
                        // 0件なら-1とします。
                        int nextIndex = -1;
                        if (banners.size() != 0) {
                            // Wraps to the start: with 3 banners and rotateIndex 2, the next
                            // candidate is 0, and getReadyBannerIdx then skips past banners that
                            // are not ready.
                            nextIndex = (rotateIndex + 1) % banners.size();
                            nextIndex = getReadyBannerIdx(nextIndex);
                        }

                        // 表示する広告が変わる場合のみローテートを行います。
                        if (nextIndex != rotateIndex) {
                            stopAd();
                            rotateIndex = nextIndex;
                            if (rotateIndex != -1) {
                                currentBanner = banners.get(rotateIndex);
                            } else {
                                currentBanner = null;
                            }
                            startAd();
                        }
                        // Reset here on the UI thread, so the loop counts the next period from
                        // this check.
                        activeTime = 0L;
                    }
                });
            }
        }

        // ループを抜けたら広告を停止します（再開後の新しいスレッドがあればそちらに任せます）。
        game.runOnUiThread(new Runnable() {
            public void run() {
                if (thread == null) {
                    stopAd();
                    // Clearing currentBanner keeps onSaveInstanceState from forwarding state to a
                    // stopped banner.
                    currentBanner = null;
                }
            }
        });

    }

    private void startAd() {
        if (currentBanner != null) {
            // onStart then onResume bring the banner up; stopAd runs the reverse pair, onPause
            // then onStop, after hiding the view.
            currentBanner.onStart();
            currentBanner.onResume();
            currentBanner.getBanner().setVisibility(View.VISIBLE);
        }
    }

    private void stopAd() {
        if (currentBanner != null) {
            View ad = currentBanner.getBanner();
            ad.setVisibility(View.GONE);
            currentBanner.onPause();
            currentBanner.onStop();
        }
    }

    /**
     * 指定位置から順に、表示準備ができているバナーを探します。<br>
     * <br>
     * @param index
     *            最初に調べる位置（-1の場合は0）
     * @return 見つからない場合は-1
     */
    private int getReadyBannerIdx(int index) {
        if (banners.size() == 0) {
            return -1;
        }
        index = (index == -1) ? 0 : index;
        // Callers pass an index below banners.size(), from a random pick or a modulo. The start
        // index is tried first, then each following position with wraparound, so each banner is
        // checked once: with 4 banners and index 2 the order is 2, 3, 0, 1.
        if (banners.get(index).isReady(Banner.class)) {
            return index;
        } else {
            for (int i = 1; i < banners.size(); i++) {
                int next = (index + i) % banners.size();
                if (banners.get(next).isReady(Banner.class)) {
                    return next;
                }
            }
        }

        return -1;
    }

}
