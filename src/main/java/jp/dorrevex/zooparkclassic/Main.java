/*
 * Acts as the game's single activity: the constructor registers the managers, and onCreate shows a
 * splash screen, loads sounds, opens the save-slot and score preference files, and adds a text
 * overlay, a self bar, a rotating banner and two ad icon views to the owner layout, all hidden at
 * first. The splash loop waits for its first paint, sends the bug report, attaches the self bar to
 * the ad manager, applies the language and then switches to the Title view. Later screens call the
 * public methods here to read or write preferences, to insert ranked scores, and to place, fill,
 * show or hide the overlays. Most of those methods post the view work to the activity handler
 * rather than touching views directly. The review prompt and the daily reward reset keep their own
 * counters and flags in preferences.
 */
package jp.dorrevex.zooparkclassic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.AdManager;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.ad.body.AppC;
import jp.dorrevex.lib.ad.body.BannerAdMob;
import jp.dorrevex.lib.ad.body.BannerNend;
import jp.dorrevex.lib.ad.body.FullAdBuddiz;
import jp.dorrevex.lib.ad.body.FullAid;
import jp.dorrevex.lib.ad.body.FullNend;
import jp.dorrevex.lib.ad.body.Gamefeat;
import jp.dorrevex.lib.ad.body.IconAst;
import jp.dorrevex.lib.ad.body.IconNend;
import jp.dorrevex.lib.ad.body.Imobile;
import jp.dorrevex.lib.ad.body.DorrevexReward;
import jp.dorrevex.lib.ad.body.RotateBanner;
import jp.dorrevex.lib.ad.body.RotateIconController;
import jp.dorrevex.lib.ad.body.SelfBar;
import jp.dorrevex.lib.ad.body.WallAst;
import jp.dorrevex.lib.ad.body.Belvevo;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.manager.BGMManager;
import jp.dorrevex.lib.manager.FacebookManager;
import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.manager.TwitterManager;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.util.Translator.MsgType;
import jp.dorrevex.lib.view.ScreenEffect;
import jp.dorrevex.lib.view.Splash;

public class Main extends GameActivity {

    /**
     * View
     */
    private SelfBar selfBar;
    private RotateBanner banner;
    private RotateIconController icon;
    /**
     * Fixed at two entries; onCreate fills each slot from the icon controller by the same index,
     * and iconLayouts below is a parallel array so that icons[i] is always laid out by
     * iconLayouts[i].
     */
    private RotateIconController.IconView[] icons = new RotateIconController.IconView[2];
    private FrameLayout.LayoutParams[] iconLayouts = new FrameLayout.LayoutParams[icons.length];
    private TextView textView;
    /**
     * Kept as a field so setTextViewRect can change the same LayoutParams object that was passed
     * to addView, rather than building a new one.
     */
    private FrameLayout.LayoutParams textViewParams;

    /**
     * Manager
     */
    private BGMManager mBgm = new BGMManager();
    private SEManager mSe = new SEManager(5);
    private ImageManager mImage = new ImageManager();
    private FacebookManager mFacebook = new FacebookManager();
    private GoogleManager mGoogle = new GoogleManager(this, 1);
    private TwitterManager mTwitter = new TwitterManager(
            R.string.twitter_callback, R.string.twitter_key, R.string.twitter_secret);
    private AdManager mAd = new AdManager(this);

    /**
     * SharedPreferences
     */
    private SharedPreferences[] slotSp;
    /**
     * Parallel to slotSp; each editor is taken once in onCreate and reused by every caller of
     * getSlotEd.
     */
    private SharedPreferences.Editor[] slotEd;

    /**
     * Indexed as [level][rank] and shaped like Const.SP_SCORE, so each level can hold a different
     * number of ranks.
     */
    private SharedPreferences[][] scoreSp;
    private SharedPreferences.Editor[][] scoreEd;

    /**
     * Field initializers run after the super call and before this body, so every manager passed to
     * addManager is already constructed here.
     */
    public Main() {
        super(900, 1600, 20);
        addManager(mBgm, mSe, mImage, mFacebook, mGoogle, mTwitter, mAd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Translator.initialize(R.string.project_name, this);
        setManagerLanguage(Translator.getLanguage().getCode());

        // Does nothing until paint has run once. On frame 0 it records the start time, and on
        // frame 1 it sets up the self bar and language. From frame 2 on, the Title view is
        // requested as soon as 2000 ms have passed since frame 0; if frame 1 ends 300 ms after
        // frame 0, the switch happens on the first later frame at or past the 2000 ms mark.
        Splash splash = new Splash(R.drawable.dorrevex_logo) {
            private long startTime;
            private int frame;
            private boolean isPainted;

            @Override
            public void onMainLoop() {
                if (isPainted) {

                    if (frame == 0) {
                        // 初回のみ、先に起動画面を表示させる
                        startTime = System.currentTimeMillis();
                        sendBugReport();
                    }

                    if (frame == 1) {
                        // 初回のみ、ロゴを表示してから広告表示
                        mAd.add(selfBar);
                        changeLanguage(Translator.getLanguage().getCode());
                    }

                    // 表示されてから2秒あける
                    if (frame > 1 && System.currentTimeMillis() - startTime >= 2000) {
                        changeView(new Title(), ScreenEffect.BLACK_OUT);
                    }

                    frame++;
                }
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                isPainted = true;
            }
        };
        changeView(splash, ScreenEffect.NULL_EFFECT);

        mSe.add(R.raw.title_bt);
        mSe.add(R.raw.bt);
        mSe.setVolume(0.5f);

        mBgm.setVolume(0.5f);

        // Indices 0 to 2 map to the three manual slots and index 3 to the auto slot; getSlotSp and
        // getSlotEd use these positions directly.
        slotSp = new SharedPreferences[]{
                getSharedPreferences("slot1", Context.MODE_PRIVATE),
                getSharedPreferences("slot2", Context.MODE_PRIVATE),
                getSharedPreferences("slot3", Context.MODE_PRIVATE),
                getSharedPreferences("slotAuto", Context.MODE_PRIVATE),
        };
        slotEd = new SharedPreferences.Editor[slotSp.length];
        for (int i = 0; i < slotEd.length; i++) {
            slotEd[i] = slotSp[i].edit();
        }

        // The outer arrays are sized here and each inner array is sized per level in the loop,
        // which opens one preferences file per level and rank name.
        scoreSp = new SharedPreferences[Const.SP_SCORE.length][];
        scoreEd = new SharedPreferences.Editor[Const.SP_SCORE.length][];
        for (int i = 0; i < Const.SP_SCORE.length; i++) {
            scoreSp[i] = new SharedPreferences[Const.SP_SCORE[i].length];
            scoreEd[i] = new SharedPreferences.Editor[Const.SP_SCORE[i].length];
            for (int j = 0; j < Const.SP_SCORE[i].length; j++) {
                scoreSp[i][j] = getSharedPreferences(Const.SP_SCORE[i][j], Context.MODE_PRIVATE);
                scoreEd[i][j] = scoreSp[i][j].edit();
            }
        }

        // Starts hidden, unfocusable and scrollable, with a 10 by 10 placeholder size until
        // setTextViewRect gives it real bounds.
        textView = new TextView(this);
        textView.setVisibility(View.GONE);
        textView.setFocusable(false);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textViewParams = new FrameLayout.LayoutParams(10, 10);
        textViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        getOwnerLayout().addView(textView, textViewParams);

        // セルフバー設定
        selfBar = new SelfBar(this);
        selfBar.setVisibility(View.GONE);
        // The height is 120 logical units scaled to pixels by getScale, so it follows the same
        // scaling as the game drawing.
        FrameLayout.LayoutParams selfBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (120 * getScale()));
        selfBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        getOwnerLayout().addView(selfBar, selfBarParams);

        // アプリ紹介広告設定
        AppC appC = new AppC(true, true);
        appC.addIncentive(Locale.JAPANESE, "zoo_ja", 500);
        appC.addIncentive(Locale.ENGLISH, "zoo_en", 500);
        appC.addIncentive("zh-CN", "zoo_zh-CN", 500);
        appC.addIncentive("zh-TW", "zoo_zh-TW", 500);
        appC.addIncentive(Locale.KOREAN, "zoo_ko", 500);
        mAd.add(appC);

        // Gamefeat
        Gamefeat gamefeat = new Gamefeat(true, true, this);
        mAd.add(gamefeat);

        Imobile imobile = new Imobile(R.string.imobile_publisher_id, R.string.imobile_media_id, this);
        imobile.setFullSpotId(R.string.imobile_spot_full);
        imobile.setBannerSpotId(R.string.imobile_spot_banner);
        imobile.setWallSpotId(R.string.imobile_spot_wall);
        imobile.setIconSpotId(R.string.imobile_spot_icon);
        mAd.add(imobile);

        Belvevo belvevo = new Belvevo(R.string.project_name, R.string.belvevo_media_id, R.string.belvevo_security_key, this);
        mAd.add(belvevo);

        // The same appC and imobile objects are registered with the ad manager and also added to
        // this banner rotation, so they are shared instances, not copies.
        banner = new RotateBanner(15, this);
        banner.addBanner(new BannerAdMob(R.string.admob_banner, this));
        banner.addBanner(new BannerNend(R.string.nend_spot_id, R.string.nend_api_key, this));
        banner.addBanner(appC);
        banner.addBanner(imobile);
        banner.setVisibility(View.GONE);
        mAd.add(banner);
        // Fixed at 320 by 50 dp, centered along the bottom, and hidden until setBannerVisible
        // shows it; getFooterHeight reads its real height.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(SystemUtil.dp2px(320, this), SystemUtil.dp2px(50, this));
        bannerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        getOwnerLayout().addView(banner, bannerParams);

        // gamefeat and imobile are the same instances already added to the ad manager above.
        icon = new RotateIconController(10, this);
        icon.addIcon(gamefeat);
        icon.addIcon(new IconNend(R.string.nend_icon_spot_id, R.string.nend_icon_api_key, this));
        icon.addIcon(new IconAst(R.string.ast_icon_id, this));
        icon.addIcon(imobile);
        icon.setTextColor(Color.BLACK);
        icon.setTextVisible(true);
        icon.setIconSize((int) (120 * getScale()), (int) (120 * getScale()));
        mAd.add(icon);

        // Each icon view starts hidden at the top left with wrap-content size; setIconLocation
        // later moves it by changing iconLayouts[i].
        for (int i = 0; i < icons.length; i++) {
            icons[i] = icon.getIconView(i);
            icons[i].setVisibility(View.GONE);
            iconLayouts[i] = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            iconLayouts[i].gravity = Gravity.LEFT | Gravity.TOP;
            getOwnerLayout().addView(icons[i], iconLayouts[i]);
        }

        mAd.add(new FullAid(R.string.aid_id, this));
        mAd.add(new FullAdBuddiz(R.string.adbuddiz_id, this));
        mAd.add(new FullNend(R.string.nend_full_sopt_id, R.string.nend_full_api_key, this));

        mAd.add(new WallAst(R.string.ast_wall_id, this));
        // The date formatted as yyyyMMdd gives an integer that grows with each calendar day.
        // Comparing it with the stored "last" value resets the reward list on the first launch of
        // a new day. A missing value defaults to 0, so the very first launch also resets it. The
        // format uses the default locale and time zone.
        DorrevexReward reward = new DorrevexReward(R.string.label_money, 100);
        SharedPreferences sp = getSharedPreferences("reward_date", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int date = Integer.parseInt(sdf.format(new Date()));
        if (date > sp.getInt("last", 0)) {
            reward.resetAppliList(this);

            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("last", date);
            ed.commit();
        }
        mAd.add(reward);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity resumes, every incentive from the ad manager is refreshed off the
        // UI thread.
        SystemUtil.runBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Incentive[] ins = mAd.getIncentives();
                for (int i = 0; i < ins.length; i++) {
                    ins[i].refreshIncentive();
                }
            }
        }, this);
    }

    /**
     * 言語を変更する
     * @param languageCode
     * @return 言語が変更されたか
     */
    public boolean changeLanguage(String languageCode) {
        // Returns false without any work when the requested code matches the current language.
        // Otherwise it shows a progress dialog, asks Translator to convert from the language in
        // R.string.language, and updates the managers only if that call succeeds. The dialog is
        // hidden in both outcomes.
        boolean isChange = false;
        if (Translator.getLanguage() == null
                || !Translator.getLanguage().getCode().equals(languageCode)) {
            String from = getString(R.string.language);
            showProgressDialog(Translator.getMsg(MsgType.DOWNLOAD, Translator.getLanguage(languageCode), Main.this));
            if (Translator.changeLanguage(from, languageCode)) {
                setManagerLanguage(languageCode);
                isChange = true;
            }
            hideProgressDialog();
        }
        return isChange;
    }

    /**
     * No bounds check; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and the
     * score getters below behave the same way.
     */
    public SharedPreferences getSlotSp(int index) {
        return slotSp[index];
    }

    public SharedPreferences.Editor getSlotEd(int index) {
        return slotEd[index];
    }

    public SharedPreferences getScoreSp(int level, int rank) {
        return scoreSp[level][rank];
    }

    public SharedPreferences.Editor getScoreEd(int level, int rank) {
        return scoreEd[level][rank];
    }

    /**
     * Shifts every entry from the ranking position down by one, dropping the last, then writes the
     * new score at ranking. The loop runs from the bottom up, so each source is read before it is
     * overwritten. For example, with 5 ranks and ranking 1 the loop runs 3 times, copying 3 to 4,
     * then 2 to 3, then 1 to 2, before writing rank 1. With ranking 4 the loop does not run and
     * the last entry is replaced. Each rank is committed separately.
     */
    public void insertScoreSp(int level, int ranking,
                              int parkRankIndex, int point, int animalTypeCount, int popular, int money, long time) {
        SharedPreferences[] scoreSp = this.scoreSp[level];
        SharedPreferences.Editor[] scoreEd = this.scoreEd[level];

        for (int i = 0; i < scoreSp.length - ranking - 1; i++) {
            int to = scoreSp.length - 1 - i;
            int from = to - 1;
            scoreEd[to].putInt("scRank", scoreSp[from].getInt("scRank", 0));
            scoreEd[to].putInt("scPoint", scoreSp[from].getInt("scPoint", 0));
            scoreEd[to].putInt("scAnimalTypeCount", scoreSp[from].getInt("scAnimalTypeCount", 0));
            scoreEd[to].putInt("scPopular", scoreSp[from].getInt("scPopular", 0));
            scoreEd[to].putInt("scMoney", scoreSp[from].getInt("scMoney", 0));
            scoreEd[to].putLong("scTime", scoreSp[from].getLong("scTime", 0));
            scoreEd[to].commit();
        }

        int i = ranking;

        scoreEd[i].putInt("scRank", parkRankIndex);
        scoreEd[i].putInt("scPoint", point);
        scoreEd[i].putInt("scAnimalTypeCount", animalTypeCount);
        scoreEd[i].putInt("scPopular", popular);
        scoreEd[i].putInt("scMoney", money);
        scoreEd[i].putLong("scTime", time);
        scoreEd[i].commit();
    }

    public String getYearsStr(int year, int month) {
        // month is zero-based here: year 2 with month 0 builds "2年 1ヶ月目" before translation.
        String ct = year + "年 " + (month + 1) + "ヶ月目";
        return Translator.translate(ct);

    }

    /**
     * Coordinates are logical units: they are shifted by getStartX and getStartY and then scaled.
     * For example, x 100 with start 0 and scale 1.5 gives a left margin of 150 px. The work is
     * posted to the handler, so callers on other threads do not touch the view themselves.
     */
    public void setTextViewRect(final int x, final int y, final int width, final int height) {
        getHandler().post(new Runnable() {
            public void run() {
                textViewParams.width = (int) (width * getScale());
                textViewParams.height = (int) (height * getScale());
                textViewParams.setMargins((int) ((x + getStartX()) * getScale()), (int) ((y + getStartY()) * getScale()), 0, 0);
                int padding = (int) (20 * getScale());
                textView.setPadding(padding, padding, padding, padding);
            }
        });
    }

    /**
     * size is in logical pixels and is scaled into raw pixels, so text grows with the screen
     * scale.
     */
    public void setTextViewFontSize(final float size) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * getScale());
            }
        });
    }

    public void setTextViewFontColor(final int color) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                textView.setTextColor(color);
            }
        });
    }

    /**
     * Scrolls back to the top so new text is not shown at the previous scroll offset.
     */
    public void setTextViewText(final CharSequence text) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
                textView.scrollTo(0, 0);
            }
        });
    }

    public void setTextViewVisible(final boolean isVisible) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Hiding is always posted, but showing is skipped entirely when there is no network
     * connection; setBannerVisible and both setIconVisible methods follow the same rule.
     */
    public void setSelfBarVisible(final boolean isVisible) {
        if (!isVisible || NetworkUtil.canConnectionNetwork(this)) {
            getHandler().post(new Runnable() {
                public void run() {
                    selfBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }

    }

    public void setBannerVisible(final boolean isVisible) {
        if (!isVisible || NetworkUtil.canConnectionNetwork(this)) {
            getHandler().post(new Runnable() {
                public void run() {
                    banner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }

    }

    /**
     * Not posted to the handler: the shared LayoutParams are changed on the caller's thread and
     * take effect on the next layout of the icon. The right and bottom margins are also offset by
     * getStartX and getStartY before scaling.
     */
    public void setIconLocation(int index, int left, int top, int right, int bottom, int gravity) {
        iconLayouts[index].gravity = gravity;
        iconLayouts[index].setMargins((int) ((getStartX() + left) * getScale()), (int) ((getStartY() + top) * getScale()), (int) ((getStartX() + right) * getScale()), (int) ((getStartY() + bottom) * getScale()));

    }

    public void setIconVisible(final boolean isVisible) {
        if (!isVisible || NetworkUtil.canConnectionNetwork(this)) {
            getHandler().post(new Runnable() {
                public void run() {
                for (int i = 0; i < icons.length; i++) {
                    icons[i].setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                }
            });
        }

    }

    public void setIconVisible(final boolean isVisible, final int index) {
        if (!isVisible || NetworkUtil.canConnectionNetwork(this)) {
            getHandler().post(new Runnable() {
                public void run() {
                icons[index].setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }

    }

    public void showWall() {
        mAd.showWall();
    }

    /**
     * Skips the request while an interstitial is already showing, so repeated calls do not stack
     * ads.
     */
    public void showFullAd() {
        if (!mAd.isInterstitialShowing()) {
            mAd.showInterstitial();
        }
    }

    @Override
    public void showExit() {
        if (!mAd.isExitShowing()) {
            mAd.showExit();
        }
    }

    /**
     * Posted to the handler so that callers on any thread can request a toast.
     */
    public void showToast(final String msg, final int duration) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Main.this, msg, duration).show();
            }
        });
    }

    /**
     * The list dialog is built on the handler thread. The chosen language is applied on a
     * background thread, and the view returns to Title only when changeLanguage reports a real
     * change.
     */
    public void showLanguageChangeDialog() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                final Translator.Language[] langs = Translator.getSupportLanguages();
                CharSequence[] items = new CharSequence[langs.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = langs[i].getName();
                }
                AlertDialog.Builder listDlg = new AlertDialog.Builder(Main.this);
                listDlg.setTitle(Translator.translate(R.string.label_language));
                listDlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String nextCode = langs[which].getCode();
                        SystemUtil.runBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                if (changeLanguage(nextCode)) {
                                    changeView(new Title(), ScreenEffect.BLACK_OUT);
                                }
                            }
                        }, Main.this);
                    }
                });
                listDlg.create().show();
            }
        });
    }

    /**
     * Does nothing once "requestReviewNever" is set. While the count is at most 5, each call only
     * increments it, so from a count of 0 the dialog first appears on the seventh call. With no
     * network it returns without changing the count. "Later" resets the count to 0 and restarts
     * the cycle. "Write" sets the never flag and opens market_url, while "never" only sets the
     * flag.
     */
    public void showRequestReview() {
        if (getSp().getBoolean("requestReviewNever", false)) {
            return;
        }

        if (getSp().getInt("requestReviewCount", 0) <= 5) {
            SharedPreferences.Editor ed = getEditor();
            ed.putInt("requestReviewCount", getSp().getInt("requestReviewCount", 0) + 1);
            ed.commit();
            return;
        }

        if (!NetworkUtil.canConnectionNetwork(this)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSp().getInt("requestReviewCount", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                builder.setTitle(Translator.getMsg(MsgType.REVIEW_TITLE, Translator.getLanguage(), Main.this));
                builder.setMessage(Translator.getMsg(MsgType.REVIEW_MSG, Translator.getLanguage(), Main.this));

                builder.setPositiveButton(Translator.getMsg(MsgType.REVIEW_WRITE, Translator.getLanguage(), Main.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor ed = getEditor();
                                ed.putBoolean("requestReviewNever", true);
                                ed.commit();
                                Uri uri = Uri.parse(getString(R.string.market_url));
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                            }
                        });
                builder.setNeutralButton(Translator.getMsg(MsgType.REVIEW_LATER, Translator.getLanguage(), Main.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor ed = getEditor();
                                ed.putInt("requestReviewCount", 0);
                                ed.commit();
                            }
                        });
                builder.setNegativeButton(Translator.getMsg(MsgType.REVIEW_NEVER, Translator.getLanguage(), Main.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor ed = getEditor();
                                ed.putBoolean("requestReviewNever", true);
                                ed.commit();
                            }
                        });
                builder.setCancelable(true);
                builder.create().show();

            }
        });

    }


    /**
     * Converts the banner's pixel height back to logical units: 150 px at scale 1.5 gives 100. The
     * value is 0 before the banner has been laid out.
     */
    public int getFooterHeight() {
        return (int) (banner.getHeight() / getScale());
    }
}
