/*
 * Shows one Icon ad at a time in one or more IconView containers and rotates between icons on a
 * timer. allIcons holds every registered icon, while icons holds only those allowed for the
 * current language flag, and rotateIndex points into icons. Before onCreate, addIcon, the setters
 * and getIconView only store values; onCreate sets raiseCreate and applies them, and after that
 * the same calls apply changes at once. onResume starts a thread that counts elapsed time and
 * switches to the next ready icon every refreshSec seconds. Every show and hide is posted to the
 * UI thread, and onPause ends the loop by clearing the thread field.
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
import jp.dorrevex.lib.ad.Icon;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;

/**
 * 回転するアイコンの表示・管理を行うクラス。
 * <p>
 * {@link #addIcon} メソッドを使用して、本クラスにアイコンを登録し、
 * {@link #getIconView} メソッドで表示を行うレイアウトを取得します。
 * その後、本クラスを{@link GameActivity} の状態に連動するように登録すれば、利用可能になります。
 */
public class RotateIconController implements AdInterface, Runnable {
	/**
	 * アイコン一覧（言語制限により、現在は表示する必要のないアイコンのインスタンスも含む）
	 */
	private ArrayList<Icon> allIcons = new ArrayList<Icon>();
	/**
	 * アイコン一覧（現在の言語で表示するアイコンのインスタンスのみが含まれる）
	 */
	private ArrayList<Icon> icons = new ArrayList<Icon>();
	/**
	 * 表示している座布団の一覧
	 */
	private ArrayList<IconView> views = new ArrayList<RotateIconController.IconView>();
	
	private int iconWidth;
	private int iconHeight;
	private int textColor;
	private boolean isTextVisible;
	private boolean raiseCreate;
	private Bundle savedInstanceState;
	/**
	 * The loop keeps running only while this field still refers to its own thread, so clearing or
	 * replacing it stops the old loop.
	 */
	private volatile Thread thread;
	private GameActivity game;
	private Icon currentIcon;
	/**
	 * Index into icons, not allIcons; it is -1 when no icon is ready.
	 */
	private int rotateIndex;
	private int refreshSec;
	/**
	 * Milliseconds counted since the last switch; both the timer thread and the UI thread reset it
	 * to 0.
	 */
	private long activeTime;
	private int langFlg = LANG_JAPAN;
	
	public RotateIconController(int refreshSec, GameActivity game){
		this.refreshSec = refreshSec;
		setGameActivity(game);
	}
	
	/**
	 * アイコンを表示したいViewを取得します
	 */
	public IconView getIconView(int id) {
		IconView view = null;
		for(int i=0; i<views.size(); i++) {
			// An existing container with the same ID is reused, so repeated calls never create
			// duplicate views.
			if(views.get(i).id == id) {
				view = views.get(i);
				break;
			}
		}
		
		if(view == null) {
			view = new IconView(id);
			views.add(view);
			// A container created after onCreate receives every icon's view right away, because
			// the loop in onCreate has already run.
			if(raiseCreate) {
				for(int j=0; j<allIcons.size(); j++) {
					Icon icon = allIcons.get(j);
					view.addIcon(icon);
				}
			}
		}
		
		return view;
	}

	/**
	 * アイコンを切り替える秒数を設定します
	 */
	public void setRefreshSec(int sec) {
		refreshSec = sec;
	}
	
	/**
	 * 表示するアイコンを追加します
	 * @param icon 自由に派生クラスを作って、追加していただけます
	 */
	public void addIcon(Icon icon) {
		allIcons.add(icon);
		
		icon.setGameActivity(getGameActivity());
		// Icons that fail the language filter still stay in allIcons, so setLanguage can check
		// them again later.
		if(icon.canUseLanguage(langFlg, Icon.class)) {
			icons.add(icon);
		}
		
		// An icon added after onCreate needs its lifecycle call and the stored text and size
		// settings applied here, since the onCreate loop will not run again.
		if(raiseCreate) {
			icon.onCreate(savedInstanceState);
			icon.setIconTextColor(textColor);
			icon.setIconTextVisible(isTextVisible);
			icon.setIconSize(iconWidth, iconHeight);
			for(int j=0; j<views.size(); j++) {
				views.get(j).addIcon(icon);
			}
		}
	}
	
	/**
	 * アイコンの文字部分の色を設定します
	 */
	public void setTextColor(int color) {
		textColor = color;
		if(raiseCreate) {
			for(int i=0; i<allIcons.size(); i++) {
				allIcons.get(i).setIconTextColor(textColor);
			}
		}
	}
	
	/**
	 * アイコンの文字部分の表示・非表示を設定します
	 */
	public void setTextVisible(boolean isVisible) {
		isTextVisible = isVisible;
		if(raiseCreate) {
			for(int i=0; i<allIcons.size(); i++) {
				allIcons.get(i).setIconTextVisible(isTextVisible);
			}
		}
	}
	
	/**
	 * アイコンのサイズを設定します
	 */
	public void setIconSize(int width, int height) {
		iconWidth = width;
		iconHeight = height;
		if(raiseCreate) {
			for(int i=0; i<allIcons.size(); i++) {
				allIcons.get(i).setIconSize(iconWidth, iconHeight);
			}
		}
	}

	@Override
	public boolean isReady(Class<?> spaceClass) {
		return NetworkUtil.canConnectionNetwork(getGameActivity());
	}
	
	@Override
	public boolean canUseLanguage(int language, Class<?> spaceClass) {
		// Checks allIcons, not the filtered list, so this is true if any registered icon supports
		// the language.
		for(int i=0; i<allIcons.size(); i++) {
			Icon icon = allIcons.get(i);
			if(icon.canUseLanguage(language, spaceClass))
				return true;
		}
		return false;
	}
	
	@Override
	public void setGameActivity(GameActivity act) {
		game = act;
	}

	@Override
	public GameActivity getGameActivity() {
		return game;
	}

	@Override
	public void setLanguage(final String language) {
		game.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// A running icon is stopped before the list is rebuilt, because the current index
				// may no longer be valid afterwards.
				if(thread != null){
					stopAd();
				}
				
				if(Locale.JAPANESE.getLanguage().equals(language)){
					langFlg = LANG_JAPAN;
				} else {
					langFlg = LANG_WORLD;
				}
				
				icons.clear();
				for(int i=0; i<allIcons.size(); i++){
					Icon icon = allIcons.get(i);
					icon.setLanguage(language);
					
					if(icon.canUseLanguage(langFlg, Icon.class)){
						icons.add(icon);
						icon.setIconTextVisible(isTextVisible);
					}
				}
				
				// If no icon matches the language, every icon is used as a fallback, with its text
				// hidden.
				if(icons.size() == 0){
					for(int i=0; i<allIcons.size(); i++){
						Icon icon = allIcons.get(i);
						icons.add(icon);
						icon.setIconTextVisible(false);
					}
				}
				
				if(icons.size() == 0)
					return;
				
				// Picks a random starting point and then searches forward for a ready icon: with 4
				// icons and Math.random() at 0.6, the search starts at (int)(2.4) = 2.
				rotateIndex = getReadyIconIdx((int)(icons.size() * Math.random()));
				
				// The display restarts only while the rotation thread is running, and activeTime
				// is reset so the new icon gets a full period.
				if(thread != null){
					if(rotateIndex != -1){
						currentIcon = icons.get(rotateIndex);
					} else {
						currentIcon = null;
					}
					startAd();
					
					activeTime = 0;
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		raiseCreate = true;
		
		this.savedInstanceState = savedInstanceState;
		for(int i=0; i<allIcons.size(); i++) {
			Icon icon = allIcons.get(i);
			icon.onCreate(savedInstanceState);
			icon.setIconTextColor(textColor);
			icon.setIconTextVisible(isTextVisible);
			icon.setIconSize(iconWidth, iconHeight);
			for(int j=0; j<views.size(); j++) {
				views.get(j).addIcon(icon);
			}
		}
		
		rotateIndex = getReadyIconIdx((int)(icons.size() * Math.random()));
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		// Each resume starts a fresh thread, and storing it here makes any older loop exit.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onPause() {
		// Clearing the field ends the loop, and that thread's final UI task then hides the current
		// icon.
		thread = null;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		for(int i=0; i<allIcons.size(); i++) {
			allIcons.get(i).onDestroy();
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
	public void onSaveInstanceState(Bundle outState) {
		// Only the icon on display saves its state.
		if(currentIcon != null) {
			currentIcon.onSaveInstanceState(outState);
		}
	}

	@Override
	public void run() {
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 前のスレッドが表示したままのアイコンを止めてから選びます
				stopAd();
				// Keeps the current index if that icon is still ready, and otherwise moves to the
				// next ready one.
				rotateIndex = getReadyIconIdx(rotateIndex);
				if(rotateIndex != -1)
					currentIcon = icons.get(rotateIndex);
				else
					currentIcon = null;
				startAd();
			}
		});
		
		while(thread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			// Elapsed time is measured from the clock rather than assumed to be 100 ms. With
			// refreshSec at 30, a switch happens once activeTime reaches 30000.
			SystemUtil.sleep(100);
			activeTime += System.currentTimeMillis() - start;
			if(activeTime >= refreshSec*1000) {
				activeTime = 0;
				
				// アイコンの切替が必要
				game.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						int nextIndex = -1;
						if(icons.size() != 0) {
							// The next index wraps around the list: with 3 icons and rotateIndex
							// at 2, the search starts at (2+1) % 3 = 0.
							nextIndex = getReadyIconIdx((rotateIndex+1) % icons.size());
						}
						
						// When the same icon is chosen again, for example because it is the only
						// ready one, it keeps running without being stopped and restarted.
						if(nextIndex != rotateIndex) {
							stopAd();
							
							rotateIndex = nextIndex;
							if(rotateIndex != -1)
								currentIcon = icons.get(rotateIndex);
							else
								currentIcon = null;
							
							startAd();
						}
						
						activeTime = 0;
					}
				});
			}
		}
		
		// 再開後の新しいスレッドがあればそちらに任せます
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The icon is hidden only when paused; currentIcon is cleared so
				// onSaveInstanceState skips it.
				if(thread == null) {
					stopAd();
					currentIcon = null;
				}
			}
		});
		
	}
	
	/**
	 * Starts the icon (onStart, then onResume) and shows its view in every container; stopAd does
	 * the reverse in the opposite order.
	 */
	private void startAd() {
		if(currentIcon != null) {
			currentIcon.onStart();
			currentIcon.onResume();
			for(int i=0; i<views.size(); i++) {
				int viewId = views.get(i).id;
				currentIcon.getIcon(viewId).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void stopAd() {
		if(currentIcon != null) {
			for(int i=0; i<views.size(); i++) {
				int viewId = views.get(i).id;
				currentIcon.getIcon(viewId).setVisibility(View.GONE);
			}
			currentIcon.onPause();
			currentIcon.onStop();
		}
	}
	
	/**
	 * 指定位置から順に、表示可能なアイコンの位置を探します（見つからなければ-1）
	 */
	private int getReadyIconIdx(int n) {
		// Returns -1 for an empty list, treats -1 as 0, then checks n first and the following
		// indices with wraparound. For example, with 4 icons and n = 2 not ready, it checks 3, 0
		// and then 1.
		if(icons.size() == 0) {
			return -1;
		}
		
		if(n == -1) {
			n = 0;
		}
		
		if(icons.get(n).isReady(Icon.class)) {
			return n;
		}
		
		for(int i=1; i<icons.size(); i++) {
			int idx = (n+i) % icons.size(); 
			if(icons.get(idx).isReady(Icon.class)) {
				return idx;
			}
		}
		
		return -1;
	}
	
	/**
	 * アイコンを表示する座布団です
	 */
	public class IconView extends LinearLayout {
		/**
		 * Tracks the views already added, so the same icon view is never added twice.
		 */
		private ArrayList<View> views = new ArrayList<View>();
		private int id;
		
		private IconView(int id) {
			super(getGameActivity());
			this.id = id;
		}
		
		public void addIcon(Icon icon) {
			View v = icon.getIcon(id);
			
			if(views.indexOf(v) == -1) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
				param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				
				// Views are added hidden, and startAd makes only the current icon's view visible.
				v.setVisibility(View.GONE);
				
				addView(v);
				views.add(v);
			}
		}
	}
}
