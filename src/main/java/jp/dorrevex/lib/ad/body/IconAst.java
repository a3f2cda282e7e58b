/*
 * Serves the icon ad space from one IconLoader shared by all icon cells. onCreate builds and
 * starts the loader, onResume and onPause start and stop it, and getIcon lazily creates one
 * IconCell for each index and adds it to that loader. Text color, text visibility, size and
 * refresh interval are stored in fields so that cells made later pick them up, and the setters
 * also push new values to existing cells.
 */
package jp.dorrevex.lib.ad.body;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Icon;
import jp.dorrevex.lib.util.NetworkUtil;

/**
 * This class registers itself as the loader's listener. Readiness comes only from onReceiveAd and
 * onFailedToReceiveAd, and stays false until one of them is called.
 */
public class IconAst extends DefaultAd implements Icon, IconLoader.OnLoadListener {

    private boolean isReady, isTextVisible;
    private String mediaCode;
    private IconLoader<Integer> iconLoader;
    private SparseArray<IconCell> icons = new SparseArray<IconCell>();
    /**
     * Width and height of -1 mean MATCH_PARENT; sec is the refresh interval in seconds, applied
     * when the loader is built.
     */
    private int width = -1, height = -1, textColor = Color.BLACK, sec = 30;

    public IconAst(int mediaCodeRes, GameActivity game) {
        mediaCode = game.getString(mediaCodeRes);
        setGameActivity(game);
        addLanguageFlg(Icon.class, LANG_JAPAN);
    }

    @Override
    public boolean isReady(Class<?> spaceClass) {
        // spaceClass is ignored, since only icons are served; with no network the answer is false
        // whatever the callbacks reported.
        return !NetworkUtil.canConnectionNetwork(getGameActivity()) ? false : isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader = new IconLoader<Integer>(mediaCode, getGameActivity());
        // sec may already hold a value from an earlier setIconRefreshInterval call, because that
        // setter only stores it while iconLoader is null.
        iconLoader.setRefreshInterval(sec);
        iconLoader.setOnLoadListener(this);
        // Loading starts right away, as the rotation resumes only an icon that is already ready.
        iconLoader.startLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // iconLoader is null until onCreate, so a resume or pause before it does nothing.
        if (iconLoader != null) {
            iconLoader.startLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iconLoader != null) iconLoader.stopLoading();
    }

    @Override
    public IconCell getIcon(int index) {
        IconCell icon = icons.get(index);
        if (icon == null) {
            icon = new IconCell(getGameActivity());
            icons.put(index, icon);
            // addToIconLoader needs the loader built in onCreate, so getIcon is only usable after
            // onCreate.
            icon.addToIconLoader(iconLoader);
        }
        // Current settings are reapplied on every call, so a cached cell fetched again matches the
        // latest setters.
        icon.setTitleColor(textColor);
        icon.setShouldDrawTitle(isTextVisible);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
            icon.setLayoutParams(params);
        }
        params.width = width;
        params.height = height;
        return icon;
    }

    @Override
    public void setIconSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < icons.size(); i++) {
            int index = icons.keyAt(i);
            // Each existing cell gets fresh ViewGroup.LayoutParams, which replace any params of a
            // subclass type that a parent had set.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            params.width = width;
            params.height = height;
            icons.get(index).setLayoutParams(params);
        }
    }

    @Override
    public void setIconTextColor(int color) {
        this.textColor = color;
        for (int i = 0; i < icons.size(); i++) {
            icons.get(icons.keyAt(i)).setTitleColor(color);
        }
    }

    @Override
    public void setIconTextVisible(boolean visible) {
        this.isTextVisible = visible;
        for (int i = 0; i < icons.size(); i++) {
            icons.get(icons.keyAt(i)).setShouldDrawTitle(visible);
        }
    }

    @Override
    public void setIconRefreshInterval(int sec) {
        this.sec = sec;
        if (iconLoader != null) iconLoader.setRefreshInterval(sec);
    }

    /**
     * A later failure makes isReady false again, and the next success restores it.
     */
    @Override
    public void onReceiveAd(IconLoader<?> loader) {
        isReady = true;
    }

    @Override
    public void onFailedToReceiveAd(IconLoader<?> loader) {
        isReady = false;
    }
}
