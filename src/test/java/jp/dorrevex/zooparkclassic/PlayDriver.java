package jp.dorrevex.zooparkclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.dorrevex.lib.util.SystemUtil;
import jp.dorrevex.lib.view.parts.Button;
import standin.StandInServer;

/**
 * Runs Main as the host would: the stand-in server, the activity, and the steps of a play script
 * (README, "Play"). Used by the Play runner and by the tests. The test class that uses it needs
 * {@code @Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)} and
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}.
 */
public class PlayDriver {
    /** A portrait screen of 900x1600 px in Japanese. */
    public static final String QUALIFIERS = "ja-w900dp-h1600dp-port-mdpi";
    /** Real time per slice of a wait: one game frame at 20 fps. */
    private static final int SLICE = 50;
    /** The wait after a touch ends: a button takes no new press for 5 frames after a click. */
    private static final int AFTER_TOUCH = 300;

    private final PrintStream out;
    private ActivityController<Main> controller;
    private ActivityController<? extends Activity> opened;
    private ShadowActivity.IntentForResult lastStarted;
    private ShadowActivity.IntentForResult openedFor;
    private AlertDialog lastAlert;
    private int logIndex;
    private int toastCount;
    private final List<Intent> intents = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private final List<Throwable> crashes = new ArrayList<>();

    /** @param out where each step's report goes, or null for none */
    public PlayDriver(PrintStream out) {
        this.out = out;
    }

    /** Starts the stand-in server and Main, as the launcher would. */
    public Main start() {
        StandInServer.start();
        // A new process: the display size that SystemUtil caches is measured again.
        ReflectionHelpers.setStaticField(SystemUtil.class, "displaySize", null);
        // the device's media player can play the app's raw sounds
        Context app = RuntimeEnvironment.getApplication();
        for (Field f : R.raw.class.getFields()) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + ReflectionHelpers.getStaticField(f));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        logIndex = ShadowLog.getLogs().size();
        toastCount = ShadowToast.shownToastCount();
        controller = Robolectric.buildActivity(Main.class).setup();
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            crashes.add(e);
            e.printStackTrace();
            if (handler != null) {
                handler.uncaughtException(t, e);
            }
        });
        print("> start");
        collect();
        return main();
    }

    /** Runs the non-blank lines of a script that don't start with '#'. */
    public void run(Path script) throws IOException {
        for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                step(line);
            }
        }
    }

    /** Runs one step (README, "Play") and reports what the app did meanwhile. */
    public void step(String line) {
        print("> " + line);
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "wait":
                waitMs(Integer.parseInt(a[1]));
                break;
            case "tap":
                // shorter than a long press (200 ms)
                touch(MotionEvent.ACTION_DOWN, num(a[1]), num(a[2]));
                waitMs(30);
                touch(MotionEvent.ACTION_UP, num(a[1]), num(a[2]));
                waitMs(AFTER_TOUCH);
                break;
            case "hold":
                touch(MotionEvent.ACTION_DOWN, num(a[1]), num(a[2]));
                waitMs(Integer.parseInt(a[3]));
                touch(MotionEvent.ACTION_UP, num(a[1]), num(a[2]));
                waitMs(AFTER_TOUCH);
                break;
            case "drag":
                drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]));
                break;
            case "back":
                if (alert() != null) {
                    alert().onBackPressed();
                } else {
                    main().onBackPressed();
                }
                idle();
                break;
            case "alert":
                answer(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
                break;
            case "open":
                open();
                break;
            case "close":
                close();
                break;
            case "net":
                setNetwork("on".equals(a[1]));
                break;
            case "shot":
                shot(a[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        collect();
        checkCrash(line);
    }

    /** Sleeps and advances the main looper by the same time, a frame at a time. */
    public void waitMs(long ms) {
        for (long left = ms; left > 0; left -= SLICE) {
            long slice = Math.min(SLICE, left);
            try {
                Thread.sleep(slice);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            collect();
        }
        idle();
        checkCrash("wait " + ms);
    }

    private void checkCrash(String where) {
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed at: " + where, crashes.get(0));
        }
    }

    /** Waits until cond holds or maxMs have passed; returns cond. */
    public boolean waitUntil(BooleanSupplier cond, long maxMs) {
        for (long t = 0; t < maxMs && !cond.getAsBoolean(); t += SLICE) {
            waitMs(SLICE);
        }
        return cond.getAsBoolean();
    }

    /** Taps the centre of a button. */
    public void tap(Button b) {
        step("tap " + (b.getX() + b.getWidth() / 2) + " " + (b.getY() + b.getHeight() / 2));
    }

    /** On the title: taps "start", then the given level in the list that opens under it. */
    public void chooseNewGame(int level) {
        Button start = ((Button[]) ReflectionHelpers.getField(view(), "buttons"))[0];
        tap(start);
        step("tap 450 " + (start.getY() + start.getHeight() + level * 100 + 50));
    }

    /** Waits until the title is in front with no screen effect running. */
    public boolean waitForTitle(long maxMs) {
        return waitForView(Title.class, maxMs) && waitUntil(() -> frame() != null, maxMs);
    }

    /** Waits until a view of the given class is the current one and no screen effect runs. */
    public boolean waitForView(Class<? extends jp.dorrevex.lib.view.View> cls, long maxMs) {
        return waitUntil(() -> cls.isInstance(view()) && !main().isScreenEffect(), maxMs);
    }

    /** The frontmost engine view or dialog, or null while there is none. */
    public jp.dorrevex.lib.view.Viewable front() {
        try {
            return main().getFrontView();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The current engine view, or null while the game thread swaps it. */
    public jp.dorrevex.lib.view.View view() {
        try {
            return main().getCurrentView();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stops Main (and an opened activity) so that the game thread ends. */
    public void finish() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
        if (controller != null) {
            // the process ends here: a loop kept for another screen stops too
            main().setKeepThread(false);
            Thread loop = ReflectionHelpers.getField(main(), "thread");
            if (loop != null && !crashes.isEmpty()) {
                try {
                    loop.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (loop != null && !loop.isAlive()) {
                // the game thread died: on a device the process would have gone with it, and
                // onPause would wait for it forever
                ReflectionHelpers.setField(main(), "isActive", false);
            }
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    public Main main() {
        return controller.get();
    }

    /** The activity that the last {@code open} started, or null. */
    public Activity opened() {
        return opened == null ? null : opened.get();
    }

    /** The latest AlertDialog while it shows, else null. */
    public AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every intent the app started so far. */
    public List<Intent> intents() {
        return intents;
    }

    /** The text of every toast shown so far. */
    public List<String> toasts() {
        return toasts;
    }

    /** What ended the game thread or another thread, so far. */
    public List<Throwable> crashes() {
        return crashes;
    }

    /** A copy of the last frame that the game loop posted, or null before the first. */
    public Bitmap frame() {
        FrameLayout layout = main().getOwnerLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SurfaceView) {
                BitmapSurfaceViewShadow s = Shadow.extract(layout.getChildAt(i));
                return s.lastFrame();
            }
        }
        return null;
    }

    /** The last frame with the activity's visible Android views drawn over it. */
    public Bitmap screen() {
        Bitmap frame = frame();
        FrameLayout layout = main().getOwnerLayout();
        Bitmap bmp = frame != null ? frame
                : Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int[] at = new int[2];
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (!(v instanceof SurfaceView) && v.getVisibility() == View.VISIBLE) {
                v.getLocationInWindow(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                v.draw(canvas);
                canvas.restore();
            }
        }
        return bmp;
    }

    /** Writes {@link #screen()} to target/play/NAME.png. */
    public File shot(String name) {
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float num(String s) {
        return Float.parseFloat(s);
    }

    /** Sends a MotionEvent at game coordinates through the activity. */
    private void touch(int action, float x, float y) {
        Main main = main();
        float px = (x + main.getStartX()) * main.getScale();
        float py = (y + main.getStartY()) * main.getScale();
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, px, py, 0);
        main.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        waitMs(SLICE * 2);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            waitMs(SLICE);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitMs(AFTER_TOUCH);
    }

    private void answer(String which, int item) {
        AlertDialog d = alert();
        if (d == null) {
            throw new IllegalStateException("no alert shows");
        }
        switch (which) {
            case "positive":
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "negative":
                d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "neutral":
                d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                break;
            case "item":
                shadowOf(d).clickOnItem(item);
                break;
            default:
                throw new IllegalArgumentException("alert " + which);
        }
        idle();
    }

    /** Starts the last activity the app asked for, pausing Main behind it as the system does. */
    @SuppressWarnings("unchecked")
    private void open() {
        if (lastStarted == null) {
            throw new IllegalStateException("the app asked for no activity");
        }
        Intent intent = lastStarted.intent;
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = main().getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                throw new IllegalStateException("no activity here handles " + intent);
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName(), true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + cn.getClassName(), e);
        }
        openedFor = lastStarted;
        lastStarted = null;
        controller.pause();
        opened = Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)).setup();
        controller.stop();
        idle();
    }

    /** Finishes the opened activity and hands its result back to Main, which comes to the front. */
    private void close() {
        if (opened == null) {
            throw new IllegalStateException("nothing is open");
        }
        Activity a = opened.get();
        if (!a.isFinishing()) {
            a.finish();
        }
        opened.pause();
        controller.restart();
        if (openedFor.requestCode >= 0) {
            ShadowActivity sa = shadowOf(a);
            shadowOf(main()).callOnActivityResult(openedFor.requestCode, sa.getResultCode(), sa.getResultIntent());
        }
        controller.resume();
        opened.stop().destroy();
        opened = null;
        idle();
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Collects and prints the intents, alerts, toasts and log lines since the last time. */
    private void collect() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowActivity.IntentForResult started;
        while ((started = app.getNextStartedActivityForResult()) != null) {
            app.getNextStartedActivity();
            intents.add(started.intent);
            lastStarted = started;
            print("  intent " + started.intent + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
        }
        AlertDialog d = alert();
        if (d != null && d != lastAlert) {
            ShadowAlertDialog s = shadowOf(d);
            print("  alert " + s.getTitle() + " / " + s.getMessage() + buttons(d)
                    + (d.getListView() != null ? " items " + String.join(" | ", s.getItems()) : ""));
        }
        lastAlert = d;
        List<Toast> shown = app.getShownToasts();
        for (; toastCount < shown.size(); toastCount++) {
            String text = ReflectionHelpers.getField(Shadow.extract(shown.get(toastCount)), "text");
            toasts.add(text);
            print("  toast " + text);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem l = logs.get(logIndex);
            print("  log " + "VDIWEA".charAt(Math.max(0, Math.min(5, l.type - 2))) + "/" + l.tag + ": " + l.msg
                    + (l.throwable != null ? " " + l.throwable : ""));
        }
    }

    private static String buttons(AlertDialog d) {
        StringBuilder sb = new StringBuilder();
        int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        String[] names = {"positive", "negative", "neutral"};
        for (int i = 0; i < ids.length; i++) {
            android.widget.Button b = d.getButton(ids[i]);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                sb.append(" [").append(names[i]).append(": ").append(b.getText()).append("]");
            }
        }
        return sb.toString();
    }

    private void print(String s) {
        if (out != null) {
            out.println(s);
        }
    }
}
