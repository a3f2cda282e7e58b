/*
 * Serves the icon ad space with one NendAdIconLoader, built from a numeric spot id and an API key
 * read from string resources. onCreate creates the loader, registers this object for success and
 * failure callbacks and starts loading, while onResume and onPause resume and pause it. getIcon
 * creates one NendAdIconView for each index, adds it to the loader, and reapplies the stored text
 * color, text visibility and size on every call.
 */
package jp.dorrevex.lib.ad.body;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Icon;
import jp.dorrevex.lib.util.NetworkUtil;

import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendIconError;

public class IconNend extends DefaultAd implements Icon, NendAdIconLoader.OnReceiveListner, NendAdIconLoader.OnFailedListner {

    /**
     * isReady is written only by the loader callbacks; width and height of -1 mean MATCH_PARENT.
     */
    private boolean isReady, isTextVisible;
    private String apiKey;
    private int spotId;
    private NendAdIconLoader iconLoader;
    private SparseArray<NendAdIconView> icons = new SparseArray<NendAdIconView>();
    private int width = -1, height = -1, textColor = Color.BLACK;

    public IconNend(int spotIdRes, int apiKeyRes, GameActivity game) {
        // The spot id resource must hold a decimal integer string, or Integer.parseInt throws
        // NumberFormatException during construction.
        spotId = Integer.parseInt(game.getString(spotIdRes));
        apiKey = game.getString(apiKeyRes);
        setGameActivity(game);
        addLanguageFlg(Icon.class, LANG_JAPAN);
    }

    @Override
    public boolean isReady(Class<?> spaceClass) {
        // With no network the answer is false; otherwise the last callback decides, and spaceClass
        // is ignored.
        return !NetworkUtil.canConnectionNetwork(getGameActivity()) ? false : isReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader = new NendAdIconLoader(getGameActivity(), spotId, apiKey);
        iconLoader.setOnReceiveLisner(this);
        iconLoader.setOnFailedListner(this);
        // Loading starts right away in onCreate; isReady changes only when a callback arrives.
        iconLoader.loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader exists only after onCreate, hence the null checks here and in onPause.
        if (iconLoader != null) iconLoader.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iconLoader != null) iconLoader.pause();
    }

    @Override
    public NendAdIconView getIcon(int index) {
        NendAdIconView icon = icons.get(index);
        if (icon == null) {
            icon = new NendAdIconView(getGameActivity());
            icons.put(index, icon);
            // Added once per view, since the cache stops a second call for the same index from
            // reaching this branch.
            iconLoader.addIconView(icon);
        }
        icon.setTitleColor(textColor);
        icon.setTitleVisible(isTextVisible);
        // Disabled again on every call, together with the title color and visibility.
        icon.setIconSpaceEnabled(false);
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
            // Replaces the params of existing views; getIcon later mutates these same objects, so
            // the stored and applied sizes stay equal.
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
            icons.get(icons.keyAt(i)).setTitleVisible(visible);
        }
    }

    /**
     * The refresh interval is not configurable through this class; the call is accepted and
     * ignored.
     */
    @Override
    public void setIconRefreshInterval(int sec) {
    }

    /**
     * A failure after a success makes isReady false again, and the next success restores it.
     */
    @Override
    public void onReceiveAd(NendAdIconView view) {
        isReady = true;
    }

    @Override
    public void onFailedToReceiveAd(NendIconError error) {
        isReady = false;
    }
}
