/*
 * Serves interstitial, banner, wall and icon spaces through the static ImobileSdkAd API, with each
 * space using its own spot id from a setter. An init method registers, starts and adds a listener
 * to a spot only once onCreate has run and that spot's id is known, so the setters work before or
 * after onCreate. Listeners set per-space readiness flags that isReady reads, and the full-screen
 * listener also tracks whether the interstitial is on screen. onResume, onPause and onDestroy
 * start, stop and tear down all spots together, and icon appearance settings apply only to icon
 * containers created later.
 */
package jp.dorrevex.lib.ad.body;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.Banner;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Icon;
import jp.dorrevex.lib.ad.Interstitial;
import jp.dorrevex.lib.ad.Wall;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

public class Imobile extends DefaultAd implements Interstitial, Banner, Wall, Icon {

	/**
	 * Reference icon size in dp and the font size that goes with it; setIconSize scales the font
	 * by DEFAULT_ICON_FONT_SIZE over DEFAULT_ICON_SIZE and never below MIN_ICON_SIZE.
	 */
	private static final int DEFAULT_ICON_SIZE = 75;
	private static final int MIN_ICON_SIZE = 8;
	private static final int DEFAULT_ICON_FONT_SIZE = 10;

    /**
     * isCreated gates every init method; each ready flag stays false until its spot's listener
     * reports onAdReadyCompleted.
     */
    private boolean isReadyFull, isShowFull, isReadyBanner, isReadyWall, isReadyIcon, isCreated; 
    private String publisherId, mediaId, fullSpotId, bannerSpotId, wallSpotId, iconSpotId;
    private SparseArray<LinearLayout> icons = new SparseArray<LinearLayout>();
    private LinearLayout banner;

	private int iconSize = DEFAULT_ICON_SIZE, iconFontSize = DEFAULT_ICON_FONT_SIZE;
    /**
     * Color as a #RRGGBB string, the form passed to setIconTitleFontColor.
     */
    private String iconTextColor = "#000000";
	private boolean isIconTextVisible = true;

    public Imobile(int publisherIdRes, int mediaIdRes, GameActivity game) {
        publisherId	= game.getString(publisherIdRes);
        mediaId		= game.getString(mediaIdRes);
        setGameActivity(game);
        addLanguageFlg(Interstitial.class, LANG_JAPAN);
        addLanguageFlg(Banner.class, LANG_JAPAN);
        addLanguageFlg(Wall.class, LANG_JAPAN);
        addLanguageFlg(Icon.class, LANG_JAPAN);
    }
    
    /**
     * If onCreate has already run, the spot is registered at once; otherwise onCreate does it.
     * Each call after onCreate registers the spot again.
     */
    public void setFullSpotId(int fullSpotIdRes){
    	fullSpotId = getGameActivity().getString(fullSpotIdRes);
    	initFull();
    }
    
    public void setBannerSpotId(int bannerSpotIdRes){
    	bannerSpotId = getGameActivity().getString(bannerSpotIdRes);
    	initBanner();
    }

    public void setWallSpotId(int wallSpotIdRes){
    	wallSpotId = getGameActivity().getString(wallSpotIdRes);
    	initWall();
    }

    public void setIconSpotId(int iconSpotIdRes){
    	iconSpotId = getGameActivity().getString(iconSpotIdRes);
    	initIcon();
    }
    
    @Override
    public boolean isReady(Class<?> spaceClass) {
        if (!NetworkUtil.canConnectionNetwork(getGameActivity())) {
            return false;
        }
        boolean isReady = false;
        if (Interstitial.class.equals(spaceClass)) {
        	isReady = isReadyFull;
        } else if (Banner.class.equals(spaceClass)) {
        	isReady = isReadyBanner;
        } else if (Wall.class.equals(spaceClass)) {
        	isReady = isReadyWall;
        } else if (Icon.class.equals(spaceClass)) {
        	isReady = isReadyIcon;
        } else {
        	// An unrecognised space class counts as ready once the network is up.
        	isReady = true;
        }
        return isReady;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before the init calls below, since each returns without registering while
        // isCreated is false.
        this.isCreated = true;
        super.onCreate(savedInstanceState);
        initFull();
        initBanner();
        initWall();
        initIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
		ImobileSdkAd.startAll();
    }

    @Override
    public void onPause() {
        // Spots are stopped before super.onPause, while onResume starts them after super.onResume.
        ImobileSdkAd.stopAll();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ImobileSdkAd.activityDestory();
        super.onDestroy();
    }
    
    @Override
    public boolean isInterstitialShowing() {
        return isShowFull;
    }

	@Override
    public void showInterstitial() {
        // Display is posted to the UI thread; isShowFull turns true only when the listener reports
        // onAdShowCompleted.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImobileSdkAd.showAd(getGameActivity(), fullSpotId);
            }
        });
    }
	
	@Override
	public View getBanner() {
		// Built once: the ad is requested into this container on the first call and later calls
		// return the same view, so bannerSpotId must be set before that first call.
		if (banner == null) {
			banner = new LinearLayout(getGameActivity());
			ImobileSdkAd.showAd(getGameActivity(), bannerSpotId, banner);
		}
		return banner;
	}
	
    @Override
    public void showWall() {
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	ImobileSdkAd.showAd(getGameActivity(), wallSpotId);
            }
        });
    }

	@Override
	public View getIcon(int index) {
		// One container per index, each holding a single icon; settings are read only here at
		// creation, so later setter calls affect only containers made afterwards.
		LinearLayout icon = icons.get(index);
		if (icon == null) {
			ImobileIconParams iip = new ImobileIconParams();
			iip.setIconNumber(1);
			iip.setIconSize(iconSize);
			iip.setIconTitleFontSize(iconFontSize);
			iip.setIconTitleFontColor(iconTextColor);
			iip.setIconTitleShadowEnable(false);
			iip.setIconTitleEnable(isIconTextVisible);
            icon = new LinearLayout(getGameActivity());
			ImobileSdkAd.showAd(getGameActivity(), iconSpotId, icon, iip);
			icons.put(index, icon);
		}
		return icon;
	}

	@Override
	public void setIconRefreshInterval(int sec) {
		// Passed straight to the SDK for the icon spot, unlike the size and text settings, which
		// wait for the next new container.
		ImobileSdkAd.setShowAdIntervalTime(iconSpotId, sec);
	}

	/**
	 * Width and height arrive in pixels; the smaller of the width and the height less 8 becomes
	 * the icon size.
	 */
	@Override
	public void setIconSize(int width, int height) {
		// Icon size in dp; the font scales with it but never drops below the minimum
		this.iconSize = SystemUtil.px2dp(Math.min(width, height - 8), getGameActivity());
		// Integer division: at iconSize 75 the font is 75*10/75 = 10, and at 30 it is 300/75 = 4,
		// which the minimum raises to 8.
		this.iconFontSize = Math.max(iconSize * DEFAULT_ICON_FONT_SIZE / DEFAULT_ICON_SIZE, MIN_ICON_SIZE);
	}

	@Override
	public void setIconTextColor(int color) {
		// Example: 0xFF336699 gives ff336699, padded to 000000ff336699, and the last six
		// characters make #336699; 0xFF pads to #0000ff, and the alpha byte is always dropped.
		String str = "000000" + Integer.toHexString(color);
		str = str.substring(str.length() - 6, str.length());
		this.iconTextColor = "#" + str;
	}

	@Override
	public void setIconTextVisible(boolean visible) {
		this.isIconTextVisible = visible;
	}
	
	private void initFull() {
		// Registration waits for both onCreate and the spot id, so whichever of the setter and
		// onCreate comes second performs it.
		if (isCreated && fullSpotId != null) {
        	ImobileSdkAd.registerSpotFullScreen(getGameActivity(), publisherId, mediaId, fullSpotId);
        	ImobileSdkAd.start(fullSpotId);
        	// This listener alone clears its ready flag, on onFailed, and it also tracks display
        	// by setting isShowFull on show and clearing it on close.
        	ImobileSdkAd.setImobileSdkAdListener(fullSpotId, new ImobileSdkAdListener() {
				@Override
                public void onAdReadyCompleted() { 
                    super.onAdReadyCompleted(); isReadyFull = true; }
                @Override
                public void onAdShowCompleted() { 
                    super.onAdShowCompleted(); isShowFull = true; }
                @Override
                public void onAdCliclkCompleted() { 
                	super.onAdCliclkCompleted(); }
                @Override
                public void onAdCloseCompleted() { 
                	super.onAdCloseCompleted(); isShowFull = false; }
                @Override
                public void onFailed(FailNotificationReason reason) { 
                	super.onFailed(reason); isReadyFull = false; }
            });
		}
	}

	private void initBanner() {
		if (isCreated && bannerSpotId != null) {
			ImobileSdkAd.registerSpotInline(getGameActivity(), publisherId, mediaId, bannerSpotId);
			ImobileSdkAd.start(bannerSpotId);
			// The banner, wall and icon listeners only ever set their ready flag to true, so a
			// later failure leaves it set.
			ImobileSdkAd.setImobileSdkAdListener(bannerSpotId, new ImobileSdkAdListener() {
                @Override
                public void onAdReadyCompleted() { 
                	super.onAdReadyCompleted(); isReadyBanner = true; }
                @Override
                public void onAdShowCompleted() { 
                	super.onAdShowCompleted(); }
                @Override
                public void onAdCliclkCompleted() { 
                	super.onAdCliclkCompleted(); }
                @Override
                public void onAdCloseCompleted() { 
                	super.onAdCloseCompleted(); }
                @Override
                public void onFailed(FailNotificationReason reason) { 
                	super.onFailed(reason); }
            });
		}
	}

	private void initWall() {
		if (isCreated && wallSpotId != null) {
			ImobileSdkAd.registerSpotFullScreen(getGameActivity(), publisherId, mediaId, wallSpotId);
			ImobileSdkAd.start(wallSpotId);
			ImobileSdkAd.setImobileSdkAdListener(wallSpotId, new ImobileSdkAdListener() {
                @Override
                public void onAdReadyCompleted() { 
                    super.onAdReadyCompleted(); isReadyWall = true; }
                @Override
                public void onAdShowCompleted() { 
                    super.onAdShowCompleted(); }
                @Override
                public void onAdCliclkCompleted() { 
                	super.onAdCliclkCompleted(); }
                @Override
                public void onAdCloseCompleted() { 
                	super.onAdCloseCompleted(); }
                @Override
                public void onFailed(FailNotificationReason reason) { 
                	super.onFailed(reason); }
            });
		}
	}

	private void initIcon() {
		if (isCreated && iconSpotId != null) {
			// Registered as inline like the banner, matching getIcon, which has the ads drawn into
			// LinearLayout containers.
			ImobileSdkAd.registerSpotInline(getGameActivity(), publisherId, mediaId, iconSpotId);
			ImobileSdkAd.start(iconSpotId);
			ImobileSdkAd.setImobileSdkAdListener(iconSpotId, new ImobileSdkAdListener() {
                @Override
                public void onAdReadyCompleted() { 
                	super.onAdReadyCompleted(); isReadyIcon = true; }
                @Override
                public void onAdShowCompleted() { 
                	super.onAdShowCompleted(); }
                @Override
                public void onAdCliclkCompleted() { 
                	super.onAdCliclkCompleted(); }
                @Override
                public void onAdCloseCompleted() { 
                	super.onAdCloseCompleted(); }
                @Override
                public void onFailed(FailNotificationReason reason) { 
                	super.onFailed(reason); }
            });
		}
	}
}
