package jp.dorrevex.zooparkclassic;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.dorrevex.lib.view.Viewable;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.lib.view.parts.Button;

/**
 * The park tests' moves on top of PlayDriver: where a part or a map cell is on the screen, and a
 * way into the game's private state.
 */
public class ParkPlay {
    public final PlayDriver driver = new PlayDriver(System.getProperty("park.log") != null ? System.out : null);
    public Game game;
    public Map map;

    /** From the launcher through the title's "start" and the level list to the park, intro showing. */
    public Game newGame(int level) {
        driver.start();
        assertTrue("no title", driver.waitForTitle(20000));
        driver.chooseNewGame(level);
        waitFront(jp.dorrevex.zooparkclassic.dialog.MsgDialog.class);
        closeAds();
        game = (Game) driver.main().getCurrentView();
        map = game.getMap();
        return game;
    }

    /** Closes the interstitial ad that shows (an alert or a screen of an ad stand-in), as a player does. */
    public void closeAds() {
        driver.waitMs(200);
        jp.dorrevex.lib.ad.AdManager ad = (jp.dorrevex.lib.ad.AdManager) driver.main().getManager(jp.dorrevex.lib.ad.AdManager.class);
        for (int i = 0; i < 20 && (ad.isInterstitialShowing() || driver.alert() != null); i++) {
            AlertDialog d = driver.alert();
            if (d != null) {
                for (int id : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    android.widget.Button b = d.getButton(id);
                    if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
                        b.performClick();
                        break;
                    }
                }
            } else {
                try {
                    driver.step("wait 50");
                    driver.step("open");
                    driver.opened().finish();
                    driver.step("close");
                } catch (IllegalStateException e) {
                    // nothing started yet
                }
            }
            driver.waitMs(100);
        }
    }

    public void tap(Button p) {
        driver.tap(p);
    }

    /** Taps the part held in the named field of the front view. */
    public void tapFront(String field) {
        tap((Button) get(front(), field));
    }

    /** Opens the menu if needed and taps a tool, which also retracts the menu. */
    public void tool(int i) {
        openMenu();
        tap(((Button[]) get(game, "menuBt"))[i]);
    }

    /** Opens the menu if needed and taps a system button (0 save, 1 title). */
    void sys(int i) {
        openMenu();
        tap(((Button[]) get(game, "sysBt"))[i]);
    }

    void openMenu() {
        Button handle = get(game, "menuHandleBt");
        for (int i = 0; i < 3 && (int) get(game, "menuY") != (int) get(game, "MENU_TOP"); i++) {
            if (i > 0 || handle.isImageEquals(get(game, "menuUp"))) {
                tap(handle);
            }
            driver.waitUntil(() -> (int) get(game, "menuY") == (int) get(game, "MENU_TOP"), 1500);
        }
        waitMenu("MENU_TOP");
    }

    /** Waits until the menu rests at MENU_TOP or MENU_BOTTOM. */
    void waitMenu(String end) {
        assertTrue("menu at " + get(game, "menuY") + ", not " + end + " " + get(game, end), driver.waitUntil(
                () -> (int) get(game, "menuY") == (int) get(game, end), 5000));
    }

    /** Taps row i of the selector list in front. */
    void tapRow(int i) {
        Viewable s = front();
        int x = get(s, "x"), y = get(s, "y"), w = get(s, "width"), h = get(s, "lineHeight");
        driver.step("tap " + (x + w / 2) + " " + (y + h * i + h / 2));
    }

    /** The view at the back, or null while the game thread swaps it. */
    public Object current() {
        return driver.view();
    }

    public Viewable front() {
        return driver.front();
    }

    public void waitFront(Class<?> c) {
        assertTrue("no " + c.getSimpleName() + " in front, but " + front(),
                driver.waitUntil(() -> c.isInstance(front()) && !driver.main().isScreenEffect(), 20000));
        driver.waitMs(200);
    }

    /** Waits until no dialog is left over the park. */
    public void waitPark() {
        assertTrue("the park is not in front: " + front(), driver.waitUntil(() -> front() == game, 20000));
    }

    /** Taps the menu handle and waits until the menu has slid to its other end. */
    public void toggleMenu() {
        boolean open = (int) get(game, "menuY") == (int) get(game, "MENU_TOP");
        tap((Button) get(game, "menuHandleBt"));
        waitMenu(open ? "MENU_BOTTOM" : "MENU_TOP");
    }

    /** Scrolls so that the cell is in the middle of the map; a put or move selects it there. */
    void centre(int row, int col) {
        map.setScroll(col * 24 + 12 - (int) (map.getCanvasWidth() / map.getZoom()) / 2,
                row * 24 + 12 - (int) (map.getCanvasHeight() / map.getZoom()) / 2);
    }

    /** Taps a cell, scrolled to the middle of the map first. */
    public void tapCell(int row, int col) {
        waitMenu("MENU_BOTTOM");
        centre(row, col);
        driver.step("tap " + cellX(col) + " " + cellY(row));
    }

    int cellX(int col) {
        return map.getX() + (int) ((col * 24 + 12 + map.getScrollX()) * map.getZoom());
    }

    int cellY(int row) {
        return map.getY() + (int) ((row * 24 + 12 + map.getScrollY()) * map.getZoom());
    }

    /** Taps the map's OK (ok) or cancel button of put and move mode, after a tap that places them. */
    void tapMapButton(String field, int row, int col) {
        waitMenu("MENU_BOTTOM");
        centre(row, col);
        driver.step("tap 60 " + (map.getY() + map.getCanvasHeight() - 60));
        tap((Button) get(map, field));
    }

    /** Stops the game thread, as the system does when the activity pauses. */
    public void pause() {
        ActivityController<?> c = ReflectionHelpers.getField(driver, "controller");
        c.pause();
        paused = true;
    }

    public void resume() {
        ActivityController<?> c = ReflectionHelpers.getField(driver, "controller");
        c.resume();
        paused = false;
    }

    private boolean paused;

    public void finish() {
        if (paused) {
            resume();
        }
        driver.finish();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String field) {
        return (T) ReflectionHelpers.getField(o, field);
    }

    public static void set(Object o, String field, Object value) {
        ReflectionHelpers.setField(o, field, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Object o, String method, ReflectionHelpers.ClassParameter<?>... args) {
        return (T) ReflectionHelpers.callInstanceMethod(o, method, args);
    }

    /** Shows no more dialogs over the park (while paused), as closing them would. */
    public void dropDialogs() {
        while (front() != game) {
            driver.main().closeDialog((jp.dorrevex.lib.view.Dialog) front());
        }
    }

    /** Changes to a loaded game (slot 0-3) or a new one (slot -1), as the title does, and waits until it shows. */
    public Game load(int slot, int level) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        if (slot >= 0) {
            params.put("loadSlot", slot);
        }
        params.put("level", level);
        driver.main().changeView(new Game(), jp.dorrevex.lib.view.ScreenEffect.BLACK_OUT, params);
        assertTrue(driver.waitUntil(() -> current() instanceof Game && current() != game
                && !driver.main().isScreenEffect(), 20000));
        closeAds();
        game = (Game) driver.main().getCurrentView();
        map = game.getMap();
        return game;
    }
}
