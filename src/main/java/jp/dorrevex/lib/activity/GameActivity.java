/*
 * Hosts a fixed-resolution game on a full-screen SurfaceView: it scales the game area to fit the
 * display and runs a background loop that feeds touch input to stacked views, updates them and
 * paints them at a fixed frame rate. Android lifecycle and system callbacks are forwarded to
 * registered managers. Views sit in one list, where index 0 is the base screen and later entries
 * are dialogs, with the last one in front. changeView swaps the base screen in steps driven by a
 * ScreenEffect. While a progress dialog is up, a separate render thread draws the frames instead
 * of the loop. The UI thread and the game thread share the volatile thread and isActive fields and
 * the synchronized touch queue.
 */
package jp.dorrevex.lib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.dorrevex.lib.beans.Dimension;
import jp.dorrevex.lib.event.CsUncaughtExceptionHandler;
import jp.dorrevex.lib.event.DialogEvent;
import jp.dorrevex.lib.event.DialogListener;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.manager.Manager;
import jp.dorrevex.lib.util.SystemUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.DefaultViewable;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.ProgressDialog;
import jp.dorrevex.lib.view.ScreenEffect;
import jp.dorrevex.lib.view.View;
import jp.dorrevex.lib.view.Viewable;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;

public class GameActivity extends FragmentActivity implements Runnable {
    /**
     * The game loop reads this as its stop signal: onPause sets it to null and the loop thread
     * exits at the start of its next frame.
     */
    private volatile Thread thread;
    private AlertDialog alertDialog;
    private Graphics g;
    /**
     * Set by the loop thread while it runs and cleared just before it returns; onPause polls it to
     * wait until the loop has really stopped.
     */
    private volatile boolean isActive;
    /**
     * While true, the next onPause leaves the loop running and the next onResume starts no new
     * thread; onResume then clears it, so one call covers one pause/resume pair.
     */
    private boolean isKeepThread;
    private HashMap<String, Object> nextParam;
    private Handler handler;
    private ProgressDialog progressDialog;
    private boolean isViewChange;
    /**
     * Display pixels per game unit, the smaller of the width and height ratios, so the whole game
     * area fits on screen with its aspect ratio kept.
     */
    private float scale;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private InputMethodManager inputMethodManager;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private FrameLayout ownerLayout;
    /**
     * nextView and prevView are only meaningful between changeView and the end of the screen
     * effect, and fireViewChange swaps one for the other.
     */
    private View nextView;
    private View prevView;
    private ScreenEffect screenEffect;
    //・・・マネージャ
    private ArrayList<Manager> managers = new ArrayList<Manager>();
    //・・・表示オブジェクト
    private ArrayList<Viewable> views = new ArrayList<Viewable>();
    //・・・タッチ用
    private List<TouchEvent> touchs = Collections.synchronizedList(new ArrayList<TouchEvent>());
    //・・・onCreateで渡されてくるBundle
    private Bundle savedInstanceState;
    //・・・パッケージ情報
    private PackageInfo packageInfo = null;
    //・・・設定項目
    private int width, height, fps, frameWait;
    /**
     * Counts showProgressDialog calls not yet matched by hideProgressDialog; the dialog is
     * destroyed only when it drops to zero.
     */
    private int progressCount;

    public GameActivity(int width, int height, final int fps) {
        super();
        this.width = width;
        this.height = height;
        this.fps = fps;
        // Target frame length in milliseconds, using integer division: 30 fps gives 33 ms and 60
        // fps gives 16 ms. An fps of 0 throws ArithmeticException, and any fps above 1000 gives 0,
        // so the loop never sleeps.
        this.frameWait = 1000 / fps;
    }

    /* ********************** LIFE CYCLE ********************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //・・・フィールド初期化
        this.savedInstanceState = savedInstanceState;
        //・・・音量調節ボタンの処理
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //・・・フルスクリーン設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen must be requested before createViews calls setContentView, because window
        // features are fixed once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //・・・未処理の例外を拾う
        Thread.setDefaultUncaughtExceptionHandler(new CsUncaughtExceptionHandler(this));
        //・・・IMEのマネージャを初期化
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        //・・・表示オブジェクトを生成しレイアウトに配置
        createViews();
        //・・・画面解像度を取得、スクリーンのアスペクト比も計算
        Dimension dim = SystemUtil.getDisplaySize(this);
        // Example: on a 1280x720 display with a 640x480 game, widthScale is 2.0 and heightScale is
        // 1.5.
        float widthScale = ((float)dim.width) / this.width;
        float heightScale = ((float)dim.height) / this.height;
        //・・・拡大比率
        scale = Math.min(widthScale, heightScale);
        //・・・グラフィック領域
        this.g = new Graphics();
        // Scale must already be set at this point, because getScreenWidth and getScreenHeight
        // divide by it. With the 1.5 example, the screen is 853x480 game units, giving a start
        // point of (106, 0), which centres the game area horizontally.
        g.setScale(scale, scale);
        g.setStartPoint((getScreenWidth() - this.width) / 2, (getScreenHeight() - this.height) / 2);
        //・・・スレッドからメインスレッドに処理を渡すためのハンドラー
        this.handler = new Handler();
        //・・・環境設定
        sp = getSharedPreferences(getClass().getPackage().getName(), MODE_PRIVATE);
        // One Editor is shared by all callers of getEditor, so edits from different places are
        // committed together whenever any of them commits.
        editor = sp.edit();
        //・・・マネージャーを初期化する
        for(int i = 0; i < managers.size(); i++) {
            // Only managers added before this point (for example by a subclass constructor) get
            // onCreate here; onStart catches any added later.
            managers.get(i).onCreate(savedInstanceState);
        }
    }

    private void createViews() {
        //・・・レイアウトを生成し配置する
        this.ownerLayout = new FrameLayout(this);
        // The FrameLayout is the content root, and the game SurfaceView fills it; getOwnerLayout
        // also supplies the window token used to hide the IME.
        setContentView(ownerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //・・・サーフェイスを生成しレイアウトに配置
        this.surfaceView = new SurfaceView(this);
        ownerLayout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //・・・サーフェイスのホルダーを生成
        this.holder = surfaceView.getHolder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //・・・まだ生成されていないマネージャを生成
        for(int i = 0; i < managers.size(); i++) {
            Manager manager = managers.get(i);
            // Managers that have not reported onCreate yet get it here, with the same saved
            // Bundle, so every manager sees onCreate before onStart.
            if( !manager.isRaiseOnCreate() ) {
            manager.onCreate(savedInstanceState);
            }
        }
        //・・・マネージャーを開始する
        for(int i = 0; i < managers.size(); i++) {
            managers.get(i).onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //・・・イベントループを開始
        if( !isKeepThread ) {
            //・・・マネージャを再開する
            for(int i = 0; i < managers.size(); i++) {
                managers.get(i).onResume();
            }
            // A new thread is created on each resume, because a Java Thread cannot be restarted
            // after run returns.
            this.thread = new Thread(this);
            this.thread.start();
        }
        // Cleared here so that a keep request spans exactly one pause and resume.
        isKeepThread = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //・・・スレッドの終了を待つ
        if( !isKeepThread ) {
            // Clearing the field signals the loop to exit; the loop finishes its current frame,
            // calls exitLoop on the views, and then drops isActive.
            this.thread = null;
            //・・・フラグが降りるまで待つ
            while(isActive) {
                try {
                    // Polls every 100 ms on the UI thread, so managers are paused only after the
                    // loop has stopped touching views and the surface.
                    Thread.sleep(100);
                } catch(InterruptedException ie) {}
            }
            //・・・マネージャを中断する
            for(int i = 0; i < managers.size(); i++) {
                managers.get(i).onPause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //・・・マネージャを停止する
        for(int i = 0; i < managers.size(); i++) {
            managers.get(i).onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //・・・マネージャを終了する
        for(int i = 0; i < managers.size(); i++) {
            managers.get(i).onDestroy();
        }
    }

    /* ********************** OVERRIDE ********************** */

    @Override
    public void onBackPressed() {
        // Back is ignored while a screen effect is running, so a view change cannot be interrupted
        // halfway.
        if(screenEffect != null) return;
        //・・・戻るボタンの処理をマネージャから実行する
        for(int i = 0; i < managers.size(); i++) {
            // Managers get first chance, in the order they were added; the first one that returns
            // true consumes the press.
            if(managers.get(i).onBackPressed()) return;
        }
        //・・・表示オブジェクトから実行する
        for(int i = 0; i < views.size(); i++) {
            // Views are then asked front to back (last index first), so the top dialog handles
            // Back before the base screen; if none do, the activity's default Back behaviour runs.
            Viewable view = views.get(views.size() - 1 - i);
            if(view.onBackPressed()) return;
        }
        //・・・親クラスの処理
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //・・・マネージャからアクティビティからの戻り値を処理する
        for(int i = 0; i < managers.size(); i++) {
            // Stops at the first manager that claims the result, so later managers never see a
            // handled result.
            if(managers.get(i).onActivityResult(requestCode, resultCode, data)) break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //・・・マネージャーにBundleの処理を渡す
        for(int i = 0; i < managers.size(); i++) {
            // Every manager writes into the same outState Bundle, so their keys must not clash.
            managers.get(i).onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //・・・IMEを隠す
        inputMethodManager.hideSoftInputFromWindow(getOwnerLayout().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //・・・アクション判定(0:ダウン 1:アップ 2:ムーブ)
        int action = MotionEventCompat.getActionMasked(event);
        // For ACTION_MOVE the action index is 0, so a move records only the position of the
        // pointer at index 0.
        int index = MotionEventCompat.getActionIndex(event);
        int pointerId = MotionEventCompat.getPointerId(event, index);
        // Event codes are 0 for down, 1 for up and 2 for move. Actions not listed, such as cancel,
        // keep the default of 0 and are queued as downs.
        int type = 0;
        switch(action) {
            case MotionEvent.ACTION_MOVE:
                type = 2;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                type = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                type = 1;
                break;
            default:
                break;
        }
        //・・・タッチイベントキューにタッチ情報を格納する
        touchs.add(new TouchEvent(pointerId, type, (int)(MotionEventCompat.getX(event, index)/ scale) - g.getStartX(), (int)(MotionEventCompat.getY(event, index)/ scale) - g.getStartY()));
        // The touch has already been queued in game coordinates as raw/scale minus the start
        // offset. Example: with scale 1.5 and startX 106, a raw x of 400 becomes 266 - 106 = 160.
        // The game thread drains the queue, which is why it is a synchronized list.
        return super.onTouchEvent(event);
    }

    @Override
    public void run() {
        //・・・スレッド開始フラグを立てる
        this.isActive = true;
        // Before the main loop starts, the loop tries to lock the canvas once as a readiness
        // probe, retrying every frameWait while lockCanvas throws.
        boolean isFirst = true;
        //・・・イベントループ
        while(true) {
            if(isFirst) {
                //・・・画面描画ルーチン
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    // isFirst clears as soon as lockCanvas returns without throwing, whether or
                    // not it yielded a canvas.
                    isFirst = false;
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // A canvas is posted only if one was locked, because unlockCanvasAndPost needs
                    // a canvas that was actually obtained.
                    if(canvas != null) holder.unlockCanvasAndPost(canvas);
                }
            } else {
                //・・・全てのボタンステートを変更
                resetAllButtonPressed();
                //・・・表示オブジェクトにループ開始フラグを渡す
                for(int j = 0; j < views.size(); j++) {
                    Viewable view = views.get(j);
                    // Buttons are unpressed and every view gets startLoop once per thread start,
                    // so views can reset per-run state after a resume.
                    view.startLoop();
                }
                //・・・ループ開始
                while(true) {
                    //・・・スレッド切断されたらループを抜ける
                    if(thread == null) {
                        //・・・表示オブジェクトにループ解除フラグを渡す
                        for(int j = 0; j < views.size(); j++) {
                            Viewable view = views.get(j);
                            view.exitLoop();
                        }
                        //・・・スレッド終了
                        isActive = false;
                        // isActive is cleared only after exitLoop has run on every view, so
                        // onPause cannot pause the managers while views are still winding down.
                        return;
                    }
                    //・・・このループの開始時刻
                    long startTime = System.currentTimeMillis();
                    //・・・ビューが切り替わるときの処理制御
                    if(!isViewChange) {
                        //・・・更新系処理(プログレスダイアログ表示中はタッチを捨てて止まる)
                        if(progressDialog != null) touchs.clear();
                        // Update runs front to back. The first view processed, the front-most one,
                        // drains the entire touch queue, so views behind it get only touches that
                        // arrive during the frame. A modal view stops the pass after its own
                        // mainLoop, freezing the views behind it. A progress dialog skips the pass
                        // entirely.
                        for(int j = 0; progressDialog == null && j < views.size(); j++) {
                            //・・・後ろのビューから処理
                            Viewable view = views.get(views.size() - 1 - j);
                            //・・・タッチイベントをが表示オブジェクトに渡す
                            while(touchs.size() > 0) {
                                // Removing from the head keeps touches in arrival order; the null
                                // check guards entries read while the UI thread is adding.
                                TouchEvent te = touchs.get(0);
                                touchs.remove(0);
                                if(te != null) view.touch(te);
                            }
                            //・・・ビューのループ処理を実行する
                            view.mainLoop();
                            //・・・モーダルでない場合は次のビュー処理を実行する
                            if(!view.isModal()) continue;
                            // Reached only for a modal view; non-modal views continue to the next
                            // view behind them.
                            break;
                        }
                        //・・・システム処理
                        for(int i = 0; i < views.size(); i++) {
                            // systemLoop runs on every view each frame, front to back, even when a
                            // modal view or a progress dialog blocked the update pass.
                            Viewable view = views.get(views.size() - 1 - i);
                            view.systemLoop();
                        }
                        //・・・表示系処理(ダイアログが表示されている場合は処理が止まる)
                        if(progressDialog == null) {
                            // While a progress dialog is showing, its own render thread paints, so
                            // the loop skips painting to avoid two threads locking the surface.
                            Canvas canvas = null;
                            try {
                                canvas = holder.lockCanvas();
                                if(canvas != null) {
                                    g.setCanvas(canvas);
                                    // Paint goes back to front (index 0 first), so dialogs
                                    // appended later are drawn over the base screen.
                                    for(int i = 0; i < views.size(); i++) {
                                        Viewable view = views.get(i);
                                        view.paint(g);
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            } finally {
                                if(canvas != null) holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    } else {
                        //・・・ビュー切替中
                        if(this.screenEffect.isChange()) fireViewChange();
                        //・・・エフェクト完了したらmain作業に戻る
                        if(this.screenEffect.isComplete()) {
                            // At completion, flags are cleared first and the after-change
                            // callbacks fire; then nextView and screenEffect are released, which
                            // re-enables Back and the normal update path on the next frame.
                            this.isViewChange = false;
                            //・・・(次のビューに)ビュー切替イベントを送る
                            fireAfterChange();
                            // fireAfterChange must run before these are nulled, because it reads
                            // nextView.
                            this.nextView = null;
                            this.screenEffect = null;
                            // One systemLoop pass runs on the completing frame, since no update or
                            // paint happens in this branch.
                            for(int i = 0; i < views.size(); i++) {
                                Viewable view = views.get(views.size() - 1 - i);
                                view.systemLoop();
                            }
                        } else {
                            // During the effect, views are painted as usual and then the effect is
                            // painted on top. Views get no mainLoop or touches, and the queue is
                            // cleared at the end of the frame, so input during a transition is
                            // dropped.
                            if(progressDialog == null) {
                                Canvas canvas = null;
                                try {
                                    canvas = holder.lockCanvas();
                                    if(canvas != null) {
                                        g.setCanvas(canvas);

                                        for(int i = 0; i < views.size(); i++) {
                                            Viewable view = views.get(i);
                                            view.paint(g);
                                        }
                                        this.screenEffect.paint(g);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if(canvas != null) holder.unlockCanvasAndPost(canvas);
                                }
                            }

                            // The effect advances one step per frame, so its length in frames
                            // equals its step count. The swap happens on the frame where isChange
                            // reports true, and completion comes on a later frame.
                            this.screenEffect.next();

                            for(int i = 0; i < views.size(); i++) {
                                Viewable view = views.get(views.size() - 1 - i);
                                view.systemLoop();
                            }
                        }
                        //・・・タッチを消す
                        touchs.clear();
                    }
                    //・・・フレーム待ち
                    long sleepTime = frameWait - (System.currentTimeMillis() - startTime);
                    // The frame takes the time left in frameWait after work is done. Example: with
                    // frameWait 33 and a frame that took 20 ms, the loop sleeps 13 ms; if the
                    // frame took 40 ms, it starts the next one at once with no catch-up.
                    if(sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch(InterruptedException ie) {}
                    }
                }
            }
            //・・・フレーム待ち
            try {
                // Delay between canvas probe attempts; after a successful probe, this is the
                // single pause before the main loop begins.
                Thread.sleep(frameWait);
            } catch(InterruptedException ie) {}
        }
    }

    /* ********************** ACCESSOR ********************** */

    /**
     * メインスレッドを保留する
     * @param isKeepThread trueを指定するとスレッドを保留する
     */
    public void setKeepThread(boolean isKeepThread) {
        // Typically set to true before launching another activity or dialog that pauses this one,
        // so the game loop keeps running across that pause; onResume clears it again.
        this.isKeepThread = isKeepThread;
    }

    /**
     * メインスレッドでのハンドラを取得する
     * @return ハンドラ
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 環境設定の読み込みオブジェクト
     * @return 環境設定
     */
    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * 環境設定の書き込みオブジェクト
     * @return 環境設定
     */
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    /**
     * メインのレイアウトを取得する
     */
    public FrameLayout getOwnerLayout() {
        return ownerLayout;
    }

    /**
     * 処理数を取得する
     * @return フレームレート
     */
    public int getFps() {
        return fps;
    }

    /**
     * 画面表示のスケールを取得する
     * @return 画面表示のスケール
     */
    public float getScale() {
        return scale;
    }

    /**
     * スケール適用後のスクリーン幅を取得する
     * @return スクリーン幅
     */
    public final int getScreenWidth() {
        // Display width in game units, at least the game width because scale is the smaller ratio.
        // Example: 1280 / 1.5 = 853.33, truncated to 853.
        return (int)((float)SystemUtil.getDisplaySize(this).width / scale);
    }

    /**
     * スケール適用後のスクリーンX位置を取得する
     * @return スクリーンX位置
     */
    public final int getStartX() {
        // The offsets from onCreate, which are subtracted from touch coordinates to map them into
        // the game area.
        return g.getStartX();
    }

    /**
     * スケール適用後のスクリーンY位置を取得する
     * @return スクリーンY位置
     */
    public final int getStartY() {
        return g.getStartY();
    }

    /**
     * スケール適用後のスクリーン高さを取得する
     * @return スクリーン高さ
     */
    public final int getScreenHeight() {
        return (int)((float)SystemUtil.getDisplaySize(this).height / scale);
    }

    /**
     * ゲーム画面の幅を取得する
     * @return ゲーム画面の幅
     */
    public final int getViewWidth() {
        return width;
    }

    /**
     * ゲーム画面の高さを取得する
     * @return ゲーム画面の高さ
     */
    public final int getViewHeight() {
        return height;
    }

    /**
     * 先頭にある表示オブジェクトを取得する
     * @return 先頭にある表示オブジェクト
     */
    public View getCurrentView() {
        // Index 0 is the base screen that changeView replaces; returns null when the list is
        // empty, and the cast assumes index 0 always holds a View.
        return views.size() == 0 ? null : (View)views.get(0);
    }

    /**
     * 最前面の表示オブジェクトを取得する
     * @return 最前面の表示オブジェクト
     */
    public Viewable getFrontView() {
        // Returns the last entry, which is the top dialog if one is open, or else the base screen;
        // on an empty list, ArrayList throws IndexOutOfBoundsException.
        return views.get(views.size() - 1);
    }

    /**
     * スクリーンエフェクトが実行されているか
     * @return スクリーンエフェクトが実行されている場合はtrue
     */
    public boolean isScreenEffect() {
        return screenEffect != null;
    }

    /**
     * 先頭の表示オブジェクトを置き換える
     * @param nextView 置き換え先のビュー
     */
    public void changeView(View nextView) {
        changeView(nextView, ScreenEffect.NULL_EFFECT);
    }

    /**
     * 先頭の表示オブジェクトを置き換える
     * @param nextView 置き換え先のビュー
     * @param screenEffect エフェクト
     */
    public void changeView(View nextView, ScreenEffect screenEffect) {
        changeView(nextView, screenEffect, null);
    }

    /**
     * 先頭の表示オブジェクトを置き換える
     * @param nextView 置き換え先のビュー
     * @param screenEffect エフェクト
     * @param params ビュー変更イベントに渡すオブジェクト
     */
    public void changeView(View nextView, ScreenEffect screenEffect, HashMap<String, Object> params) {
        // screenEffect is assigned before isViewChange becomes true, because the loop dereferences
        // screenEffect as soon as it sees the flag.
        this.screenEffect = screenEffect;
        this.nextParam = params;
        this.nextView = nextView;
        this.isViewChange = true;
        // nextView is linked to this activity before any callback, so its beforeViewIn can already
        // reach the activity.
        this.nextView.setMain(this);
        // The outgoing view is whatever sits at index 0 now; it is only removed later, in
        // fireViewChange, when the effect reaches its change point.
        if(views.size() != 0) prevView = (View)views.get(0);

        // Before-callbacks fire on the caller's thread, before the effect is reset; the swap
        // itself and the after-callbacks happen later on the loop thread.
        fireBeforeChange();

        // The effect is reset last, after all the fields it may read through this activity have
        // been set.
        screenEffect.reset(this);
    }

    /**
     * ダイアログを表示する
     * @param dialog 表示するダイアログ
     */
    public void showDialog(Dialog dialog) {
        showDialog(dialog, null);
    }

    /**
     * ダイアログを表示する
     * @param dialog 表示するダイアログ
     * @param params ビュー変更イベントに渡すパラメータ
     */
    public void showDialog(Dialog dialog, HashMap<String, Object> params) {
        //・・・同じダイアログがすでに存在する場合は処理しない
        if(views.indexOf(dialog) != -1) return;
        // indexOf compares with equals, so a dialog equal to one already open is ignored. Creation
        // with params happens before the dialog joins the list, so the loop never sees it
        // uncreated.
        dialog.setMain(this);
        //・・・ダイアログの作成処理
        dialog.create(params);
        views.add(dialog);
        // Any button held down behind the new dialog is released, so it does not stay pressed
        // while covered.
        resetAllButtonPressed();
        //・・・表示したダイアログ以外の表示オブジェクトにダイアログ表示を通知する
        for(int i = 0; i < views.size(); i++) {
            // Views are notified front to back, skipping the dialog itself.
            Viewable view = views.get(views.size() - 1 - i);
            if(!view.equals(dialog)) view.onOpenDialog(dialog);
        }
    }

    /**
     * ボタンオブジェクトの押下状態をすべて解除する
     */
    public void resetAllButtonPressed() {
        // Only Button parts inside DefaultViewable views are cleared; other views and part types
        // are left as they are.
        for(int i = 0; i < views.size(); i++) {
            Viewable view = views.get(i);
            if(view instanceof DefaultViewable) {
                DefaultViewable dv = (DefaultViewable)view;
                for(int j = 0; j < dv.getPartsCount(); j++) {
                    Parts p = dv.getParts(j);
                    if(p instanceof Button) {
                        Button b = (Button)p;
                        b.clearPress();
                    }
                }
            }
        }
    }

    /**
     * ダイアログを閉じる
     * @param dialog 閉じるダイアログ
     */
    public void closeDialog(Dialog dialog) {
        // destroy and the notifications run even if the dialog was not in the list.
        views.remove(dialog);
        dialog.destroy();
        //・・・残りの表示オブジェクトにダイアログを閉じたことを通知する
        for(int i = 0; i < views.size(); i++) {
            Viewable view = views.get(views.size() - 1 - i);
            view.onCloseDialog(dialog);
        }
    }

    /**
     * マネージャを取得する
     * @param cls 検索するクラス
     * @return マネージャ
     */
    public Manager getManager(Class<? extends Manager> cls) {
        for(int i = 0; i < managers.size(); i++) {
            // Matches the exact runtime class, so asking for a superclass does not find a subclass
            // instance; the first match in insertion order wins, and null is returned when none
            // match.
            if(managers.get(i).getClass().equals(cls)) return managers.get(i);
        }
        return null;
    }

    /**
     * マネージャを追加する
     * @param managers 追加するマネージャ
     */
    public void addManager(Manager... managers) {
        for(int i = 0; i < managers.length; i++) {
            // Order of addition is the order in which every lifecycle, Back and activity-result
            // callback reaches the managers.
            this.managers.add(managers[i]);
            managers[i].setMain(this);
        }
    }

    /**
     * 表示用の言語コードを指定する
     * @param code 言語コード
     */
    public void setManagerLanguage(String code) {
        for(int i = 0; i < managers.size(); i++) {
            // Forwards the code to each manager; any translation itself happens in the managers.
            managers.get(i).setLanguage(code);
        }
    }

    /* ********************** UI ********************** */

    /**
     * 終了ダイアログを表示する
     */
    public void showExit() {
        // Checked on the calling thread to avoid posting when a dialog is already up, and checked
        // again on the UI thread because another posted request may have shown one in between.
        if(alertDialog == null || !alertDialog.isShowing()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(alertDialog == null || !alertDialog.isShowing()) {
                        final AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(GameActivity.this);
                        alertDlgBuilder.setMessage(Translator.translate("終了しますか？"));
                        // Not cancelable, so Back cannot dismiss it; only the two buttons close
                        // it. The cancel button simply closes the dialog.
                        alertDlgBuilder.setCancelable(false);
                        alertDlgBuilder.setPositiveButton(Translator.translate("終了"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        alertDlgBuilder.setNegativeButton(Translator.translate("キャンセル"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialog = alertDlgBuilder.create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * ダイアログ表示中の操作をロックするダイアログを表示します。文字列、イベントリスナーは指定しません。
     */
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * ダイアログ表示中の操作をロックするダイアログを表示します。メイン画面の処理は行いません。
     * 表示したダイアログを閉じる場合はhideProgressDialogを呼び出してください。
     * @param s 表示文字列
     */
    public void showProgressDialog(String s) {
        // Every call is counted, even when the dialog already exists, so each call needs a
        // matching hideProgressDialog. Example: show, show, hide leaves the count at 1 and the
        // dialog on screen.
        progressCount++;
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(s, this);
            progressDialog.create(null);
            // A separate render thread draws the frames while the dialog is up, because the main
            // loop skips both update and paint in that state. It exits once progressDialog becomes
            // null.
            new Thread(new Runnable() {
                public void run() {
                    while(true) {
                        if(progressDialog == null) break;
                        // progressDialog and screenEffect are copied into locals each pass, so a
                        // concurrent hide or effect completion cannot null them in the middle of a
                        // frame.
                        ProgressDialog dialog = progressDialog;
                        ScreenEffect effect = screenEffect;
                        if(dialog != null) {
                            // With an effect active, the effect is drawn over the views and under
                            // the dialog; otherwise only the views and the dialog are drawn.
                            // Either way, the dialog's mainLoop runs here rather than on the game
                            // loop.
                            long startTime = System.currentTimeMillis();
                            //・・・画面が上書きされないように両方でセマフォする
                            if(effect != null) {
                                Canvas canvas = null;
                                try {
                                    canvas = holder.lockCanvas();
                                    if(canvas != null) {
                                        g.setCanvas(canvas);
                                        for(int i = 0; i < views.size(); i++) {
                                            Viewable view = views.get(i);
                                            view.paint(g);
                                        }
                                        effect.paint(g);
                                        // hideProgressDialog destroys the dialog under the same lock, so its
                                        // images are not released in the middle of a paint
                                        synchronized(dialog) {
                                            // The identity check skips the dialog's work if it was
                                            // hidden, or replaced by a new one, after this pass
                                            // copied it.
                                            if(dialog == progressDialog) {
                                                dialog.mainLoop();
                                                dialog.paint(g);
                                            }
                                        }
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if(canvas != null) holder.unlockCanvasAndPost(canvas);
                                }
                            } else {
                                Canvas canvas = null;
                                try {
                                    canvas = holder.lockCanvas();
                                    if(canvas != null) {
                                        g.setCanvas(canvas);
                                        for(int i = 0; i < views.size(); i++) {
                                            Viewable view = views.get(i);
                                            view.paint(g);
                                        }
                                        // hideProgressDialog destroys the dialog under the same lock, so its
                                        // images are not released in the middle of a paint
                                        synchronized(dialog) {
                                            // Same identity check as in the effect branch.
                                            if(dialog == progressDialog) {
                                                dialog.mainLoop();
                                                dialog.paint(g);
                                            }
                                        }
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if(canvas != null) holder.unlockCanvasAndPost(canvas);
                                }
                            }
                            // Same frame pacing as the main loop, using frameWait.
                            long sleepTime = frameWait - (System.currentTimeMillis() - startTime);
                            if(sleepTime > 0) {
                                try {
                                    Thread.sleep(sleepTime);
                                } catch(InterruptedException ie) {}
                            }
                        } else {
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * showProgressDialogで表示したダイアログを閉じます。
     */
    public void hideProgressDialog() {
        progressCount--;
        // Extra hide calls drive the count below zero, and it is clamped back to 0. Example: from
        // count 1, one hide destroys the dialog, and a second hide leaves the count at 0.
        if(progressCount <= 0) {
            progressCount = 0;
            if(progressDialog != null) {
                ProgressDialog dialog = progressDialog;
                // Nulling the field and destroying the dialog happen under the dialog's lock, so a
                // render pass that holds the lock finishes painting first, and any later pass sees
                // the mismatch and skips the dialog.
                synchronized(dialog) {
                    progressDialog = null;
                    dialog.destroy();
                }
            }
        }
    }

    /**
     * OKダイアログを表示する
     * メインスレッドのUIハンドラを使用して通知を行います。
     * @param message_res メッセージのリソースID
     * @param listener ダイアログクローズイベントを受け取るオブジェクト。処理を必要としない場合はnull
     */
    public void showOkDialog(int message_res, final DialogListener listener) {
        // The resource ID is resolved to text with Translator before the dialog is built.
        showOkDialog(Translator.translate(message_res), listener);
    }

    /**
     * OKダイアログを表示する
     * メインスレッドのUIハンドラを使用して通知を行います。
     * @param message メッセージ文字列
     * @param listener ダイアログクローズイベントを受け取るオブジェクト。処理を必要としない場合はnull
     */
    public void showOkDialog(final String message, final DialogListener listener) {
        // As with showExit, a request made while any alert from this activity is showing is
        // dropped, not queued, because all of them share one alertDialog field.
        if(alertDialog == null || !alertDialog.isShowing()) {
            handler.post(new Runnable() {
                public void run() {
                    if(alertDialog == null || !alertDialog.isShowing()) {
                        final AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(GameActivity.this);
                        alertDlgBuilder.setMessage(message);
                        alertDlgBuilder.setCancelable(false);
                        // The OK button reports code 0 to the listener on the UI thread; since the
                        // dialog is not cancelable, OK is the only way to close it.
                        alertDlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //・・・イベントを通知する(0:OK)
                                if(listener != null) listener.dialogClosed(new DialogEvent(0));
                            }
                        });
                        alertDialog = alertDlgBuilder.create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * YES/NOダイアログを表示する
     * メインスレッドのUIハンドラを使用して通知を行います。
     * @param message_res メッセージのリソースID
     * @param listener ダイアログクローズイベントを受け取るオブジェクト。処理を必要としない場合はnull
     */
    public void showYesNoDialog(int message_res, final DialogListener listener) {
        // The resource ID is resolved to text with Translator, as in showOkDialog.
        showYesNoDialog(Translator.translate(message_res), listener);
    }

    /**
     * YES/NOダイアログを表示する
     * メインスレッドのUIハンドラを使用して通知を行います。
     * @param message メッセージ文字列
     * @param listener ダイアログクローズイベントを受け取るオブジェクト。処理を必要としない場合はnull
     */
    public void showYesNoDialog(final String message, final DialogListener listener) {
        if(alertDialog == null || !alertDialog.isShowing()) {
            getHandler().post(new Runnable() {
                public void run() {
                    if(alertDialog == null || !alertDialog.isShowing()) {
                        final AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(GameActivity.this);
                        alertDlgBuilder.setMessage(message);
                        alertDlgBuilder.setCancelable(false);
                        // The yes button reports code 0.
                        alertDlgBuilder.setPositiveButton(Translator.translate("はい"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //・・・イベントを通知する(0:はい)
                                if(listener != null) listener.dialogClosed(new DialogEvent(0));
                            }
                        });
                        // The no button reports code 1; the listener runs on the UI thread and may
                        // be null.
                        alertDlgBuilder.setNegativeButton(Translator.translate("いいえ"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //・・・イベントを通知する(1:いいえ)
                                if(listener != null) listener.dialogClosed(new DialogEvent(1));
                            }
                        });
                        alertDialog = alertDlgBuilder.create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * バグレポートを送信する
     */
    public void sendBugReport() {
        // Delegates to the uncaught-exception handler that onCreate installed, which owns the bug
        // report file.
        CsUncaughtExceptionHandler.sendBugFile(this);
    }

    /**
     * パッケージ情報を取得する。パッケージ情報は一度読み込むと再度読み込まれない
     * @return パッケージ情報
     */
    public PackageInfo getPackageInfo() {
        // The value is cached after the first successful lookup; if the lookup fails, null is
        // returned and the next call tries again.
        if(packageInfo == null) {
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // getVersionCode and getVersionName read fields from this result directly.
        return packageInfo;
    }

    /**
     * パッケージのバージョンコードを取得する
     * @return バージョンコード
     */
    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * パッケージのバージョン名を取得する
     * @return バージョン名
     */
    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * 文字列のIDから文字列リソースを取得する
     * @param id 文字列ID
     * @return 文字列
     */
    public String getResString(String id) {
        String string = null;
        // getIdentifier looks the name up at run time in this package's string resources and
        // returns 0 when the name is not found.
        int rID = getResources().getIdentifier(id, "string", getPackageName());
        // An unknown ID leaves the result null rather than throwing.
        if(rID != 0) string = getString(rID);
        return string;
    }

    /**
     * 文字列のリストIDから文字列配列を取得する
     * @param id 文字列ID
     * @return 文字列配列
     */
    public String[] getResStringArray(String id) {
        String[] list = null;
        // Looks up an array resource by name; null is returned when the name is not found.
        int rID = getResources().getIdentifier(id, "array", getPackageName());
        if(rID != 0) list = getResources().getStringArray(rID);
        return list;
    }

    /**
     * 文字列のリストIDから整数配列を取得する
     * @param id 整数文字列ID
     * @return 整数配列
     */
    public int[] getResIntArray(String id) {
        int[] list = null;
        // Uses the same array resource type as the string version, but reads the entries as
        // integers.
        int rID = getResources().getIdentifier(id, "array", getPackageName());
        if(rID != 0) list = getResources().getIntArray(rID);
        return list;
    }

    /* ********************** PRIVATE ********************** */

    private void fireViewChange() {
        // The old base view is unloaded, destroyed and removed from index 0, the slot changeView
        // recorded it from. When there was no previous view, only the new one is set up.
        if(prevView != null) {
            prevView.unload();
            prevView.destroy();
            this.views.remove(0);
        }

        // The new view is created and loaded with the same params passed to changeView, before any
        // view-in callback reaches it.
        nextView.create(nextParam);
        nextView.load(nextParam);
        //・・・(次のビューに)ビュー切替イベントを送る
        if(prevView != null) prevView.viewOut(nextView, nextParam);
        // The outgoing view receives viewOut before the incoming view receives viewIn. The new
        // view is then inserted at index 0, behind any open dialogs.
        nextView.viewIn(prevView, nextParam);
        //・・・ビュー配列に次のビューを追加する
        this.views.add(0, nextView);
    }

    private void fireBeforeChange() {
        // Pairs with fireAfterChange: the outgoing view's callback comes first, then the incoming
        // view's, and both get the params given to changeView.
        if(prevView != null) prevView.beforeViewOut(nextView, nextParam);
        nextView.beforeViewIn(prevView, nextParam);
    }

    private void fireAfterChange() {
        // Runs on the loop thread once the effect is complete, after the swap, so nextView is
        // already in the list.
        if(prevView != null) prevView.afterViewOut(nextView, nextParam);
        nextView.afterViewIn(prevView, nextParam);
    }
}
