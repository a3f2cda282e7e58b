package jp.dorrevex.lib.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import jp.dorrevex.lib.activity.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A GameActivity that registers the managers a test makes for it, as Main registers its own.
 */
public class ManagerActivity extends GameActivity
{
    private static Function<ManagerActivity, Manager[]> managers;
    /** The controller of the last activity started, to drive its lifecycle. */
    public static ActivityController<ManagerActivity> controller;
    /** The crash handler that the last activity armed. */
    public static Thread.UncaughtExceptionHandler crashHandler;

    public ManagerActivity()
    {
        super(960, 640, 30);
        addManager(managers.apply(this));
    }

    /** Builds, creates, starts and resumes the activity with the managers given. */
    public static ManagerActivity start(Function<ManagerActivity, Manager[]> make)
    {
        managers = make;
        controller = Robolectric.buildActivity(ManagerActivity.class).setup();
        ManagerActivity a = controller.get();
        // GameActivity arms its crash handler JVM-wide; a test's own failures must still show.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        return a;
    }

    /** Runs the main looper until done holds, for callbacks that come from other threads. */
    public static void waitFor(BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void goOffline()
    {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
