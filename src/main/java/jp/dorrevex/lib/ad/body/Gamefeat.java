/*
 * Wraps a GameFeatAppController so one object can serve the interstitial, exit, icon and wall ad
 * spaces. The controller is created in onCreate and activated in onStart with the useIcon and
 * useFull choices, and every later call goes through it, so onCreate must run first. Popup
 * listeners write the shared isShowing flag, which both isInterstitialShowing and isExitShowing
 * read. Icon views are made lazily for each index, cached, and attached to the controller, while
 * setIconSize resizes cached views and sets the size for new ones.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.basicinc.gamefeat.android.sdk.view.listener.GameFeatPopupListener;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Exit;
import jp.dorrevex.lib.ad.Icon;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.ad.Wall;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

public class Gamefeat extends DefaultAd implements Interstitial, Exit, Icon, Wall {

    /**
     * Volatile because popup listener callbacks write these flags while other threads, such as the
     * wait loop in showExit, read them; isShowing is shared by the interstitial and exit popups.
     */
    private volatile boolean useIcon, useFull, isShowing, isBusy;
    private GameFeatAppController gfAppController;
    private SparseArray<GameFeatIconView> icons = new SparseArray<GameFeatIconView>();
    /**
     * Icon size in pixels for new layout params; both stay -1, the value of
     * LayoutParams.MATCH_PARENT, until setIconSize is called.
     */
    private int width = -1, height = -1;
    private Exit.CloseListener closeListener;

    /**
     * Stores which ad types to activate and registers the LANG_JAPAN flag for each of the four
     * spaces; the controller itself is built only in onCreate.
     */
    public Gamefeat(boolean useIcon, boolean useFull, GameActivity game) {
        this.useIcon = useIcon;
        this.useFull = useFull;
        setGameActivity(game);
        addLanguageFlg(Interstitial.class, LANG_JAPAN);
        addLanguageFlg(Exit.class, LANG_JAPAN);
        addLanguageFlg(Icon.class, LANG_JAPAN);
        addLanguageFlg(Wall.class, LANG_JAPAN);
    }

    /**
     * With no network every space is not ready. Interstitial and Exit follow useFull and Icon
     * follows useIcon without checking the controller, while Wall and any other class are ready
     * once onCreate has created the controller.
     */
    @Override
    public boolean isReady(Class<?> spaceClass) {
        if (!NetworkUtil.canConnectionNetwork(getGameActivity())) {
            return false;
        }
        boolean isReady = false;
        if (Interstitial.class.equals(spaceClass)) {
            isReady = useFull;
        } else if (Exit.class.equals(spaceClass)) {
            isReady = useFull;
        } else if (Icon.class.equals(spaceClass)) {
            isReady = useIcon;
        } else if (Wall.class.equals(spaceClass)) {
            isReady = gfAppController != null;
        } else {
            isReady = gfAppController != null;
        }
        return isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gfAppController = new GameFeatAppController();
        gfAppController.init(getGameActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Activation receives the same useIcon and useFull flags that isReady reports for the icon
        // and popup spaces.
        gfAppController.activateGF(getGameActivity(), false, this.useIcon, this.useFull);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Icon rotation starts in onResume but stops in onStop, and only when icons were enabled
        // at construction.
        if (this.useIcon) {
            gfAppController.startIconAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.useIcon) {
            gfAppController.stopIconAd();
        }
    }

    @Override
    public boolean isInterstitialShowing() {
        return isShowing;
    }

    @Override
    public void showInterstitial() {
        // Returns at once; isShowing becomes true only later, when the popup listener reports
        // onViewSuccess.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gfAppController.showPopupAdDialog(getGameActivity(), new GameFeatPopupListener() {
                    @Override
                    public void onViewSuccess() {
                        isShowing = true;
                    }

                    @Override
                    public void onViewError() {
                        isShowing = false;
                    }

                    @Override
                    public void onDismiss() {
                        isShowing = false;
                    }

                    // Ignored here, so isShowing keeps its current value.
                    @Override
                    public void onClickFinished() {
                    }

                    @Override
                    public void onClickClosed() {
                        isShowing = false;
                    }
                });
            }
        });
    }

    @Override
    public boolean isExitShowing() {
        return isShowing;
    }

    @Override
    public boolean showExit() {
        // Set before posting, so the wait loop below cannot see a stale false and return before
        // the popup has been attempted.
        this.isBusy = true;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gfAppController.showExitPopupAdDialog(getGameActivity(), new GameFeatPopupListener() {
                    @Override
                    public void onViewSuccess() {
                        isShowing = true;
                        isBusy = false;
                    }

                    @Override
                    public void onViewError() {
                        isShowing = false;
                        isBusy = false;
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissal and the close button both clear isShowing and call closeExit
                        // on the listener from setCloseListener, if one is set.
                        isShowing = false;
                        if (closeListener != null) {
                            closeListener.closeExit();
                        }
                    }

                    @Override
                    public void onClickFinished() {
                        // This choice ends the activity instead of calling the close listener.
                        getGameActivity().finish();
                    }

                    @Override
                    public void onClickClosed() {
                        isShowing = false;
                        if (closeListener != null) {
                            closeListener.closeExit();
                        }
                    }
                });
            }
        });
        // Wait until the popup reports whether it could be shown
        while (isBusy) SystemUtil.sleep(100L);
        // True only if onViewSuccess ran; for example, when the popup cannot be displayed,
        // onViewError clears both flags, the loop ends and this returns false.
        return isShowing;
    }

    @Override
    public void setCloseListener(Exit.CloseListener listener) {
        closeListener = listener;
    }

    @Override
    public GameFeatIconView getIcon(int index) {
        // Each index maps to one cached view, so repeated calls return the same view instead of
        // adding new loaders.
        GameFeatIconView icon = icons.get(index);
        if (icon == null) {
            icon = new GameFeatIconView(getGameActivity());
            // Size comes from the last setIconSize call; before any call both values are -1, which
            // LinearLayout.LayoutParams reads as MATCH_PARENT.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM;
            icon.setLayoutParams(params);
            // Needs the controller built in onCreate, so getIcon is only usable after onCreate.
            icon.addLoader(gfAppController);
            icons.put(index, icon);
        }
        return icon;
    }

    @Override
    public void setIconSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The current layout params of existing views are changed in place; the stored size also
        // applies to views created later.
        for (int i = 0; i < icons.size(); i++) {
            int index = icons.keyAt(i);
            icons.get(index).getLayoutParams().width = width;
            icons.get(index).getLayoutParams().height = height;
        }
    }

    @Override
    public void setIconTextColor(int color) {
        gfAppController.setIconTextColor(color);
    }

    @Override
    public void setIconTextVisible(boolean visible) {
        gfAppController.setIconTextDisplay(visible);
    }

    @Override
    public void setIconRefreshInterval(int sec) {
    	gfAppController.setRefreshInterval(sec);
    }

    @Override
    public void showWall() {
        // Unlike the popups, this runs on the calling thread rather than being posted to the UI
        // thread.
        gfAppController.show(getGameActivity());
    }
}
