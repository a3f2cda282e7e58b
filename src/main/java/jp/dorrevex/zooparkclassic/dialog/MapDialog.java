/*
 * Shows the whole map at 0.7 scale inside a window, with a frame marking the part currently in
 * view, and lets a touch or drag on the map move that view there. The Map is passed in through the
 * constructor, so setScroll acts on the map object the caller supplied. mapX, mapY, mapW and mapH
 * centre the scaled map in the window, and both the painting and the touch hit test use them. The
 * OK button closes the dialog, and closeComplete then tells the listener.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

/**
 * マップを表示するダイアログ。
 */
public class MapDialog extends ZooDialog {

	/** ウィンドウの開始Y座標 */
	private static final int WINDOW_Y = 400;

	/** マップ図の表示倍率 */
	private static final float SCALE = 0.7f;

	/** リスナ */
	private MapDialogListener listener;

	/** 決定ボタン */
	private Button ok;
	
	/** ボタン画像 */
	private Image btImg;

	/** 押下ボタン画像 */
	private Image btPressImg;
	
	/** マップ */
	private Map map;

	/**
	 * Create new instance.
	 */
	public MapDialog(Map map, Game game) {
		super(game, R.drawable.window_map, WINDOW_Y);
		this.map = map;
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> hm) {
		// イメージの読み込み
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);

		ok = new Button(btImg);
		ok.initLabel(Translator.translate(R.string.label_ok),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		// Centred horizontally, 20 pixels below the window's bottom edge.
		ok.setLocation((getWidth() - btImg.getWidth()) / 2, getWindowHeight() + WINDOW_Y + 20);
		ok.setPartsListener(this);
		addParts(ok);
	}
	
	/**
	 * set listener
	 * 
	 * @param l
	 */
	public void setListener(MapDialogListener l) {
		this.listener = l;
	}
	
	@Override
	public void closeComplete() {
		if (listener != null) {
			listener.closeMap();
		}
	}
	
	@Override
	public void buttonClicked(Parts source, int x, int y, boolean isLongClick) {
		playBtSe();
		if (ok.equals(source)) {
			closeDialog();
		}
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public void onTouch(TouchEvent e) {
		// Only unconsumed touches that fall inside the scaled map rectangle, edges included, move
		// the view.
		if (!e.isConsumed() &&
				e.getX() >= mapX() && e.getX() <= mapX() + mapW()
				&& e.getY() >= mapY() && e.getY() <= mapY() + mapH()) {
			if (e.isPressed() || e.isMoved()) {
				// The view frame size in minimap pixels is the canvas size times SCALE, divided by
				// the zoom. For example, a canvas 1000 pixels wide at zoom 2 gives a frame 350
				// pixels wide.
				int w = (int)(map.getCanvasWidth() * SCALE / map.getZoom());
				int h = (int)(map.getCanvasHeight() * SCALE / map.getZoom());

				// The touch offset is shifted by half the frame size, then divided by SCALE to
				// return to map units, so the touched point becomes the centre of the view.
				int x = (int)((e.getX() - mapX() - w / 2)/SCALE);
				int y = (int)((e.getY() - mapY() - h / 2)/SCALE);

				map.setScroll(x, y);
			}
		}
	}

	@Override
	public void intersectOpenAnimationPaint(Graphics g) {
		// A dark backing rectangle with a 10-pixel margin grows with the window during the open
		// animation.
		int w = getWindowWidth() * getFrame()
				/ getOpenAnimationFrames();
		int h = getWindowHeight() * getFrame()
				/ getOpenAnimationFrames();
		int x = (getWidth() - w) / 2;
		int y = (getWindowHeight() - h) / 2 + WINDOW_Y;

		g.setColor(Const.BG_DARK_COLOR);
		g.fillRect(x - 10, y - 10, w + 20, h + 20);
	}

	@Override
	public void intersectCloseAnimationPaint(Graphics g) {
		// The backing shrinks as the window closes. It divides by the open frame count.
		int w = getWindowWidth()
				- getWindowWidth() * getFrame()
				/ getOpenAnimationFrames();
		int h = getWindowHeight()
				- getWindowHeight() * getFrame()
				/ getOpenAnimationFrames();
		int x = (getWidth() - w) / 2;
		int y = (getWindowHeight() - h) / 2 + WINDOW_Y;

		g.setColor(Const.BG_DARK_COLOR);
		g.fillRect(x - 10, y - 10, w + 20, h + 20);
	}

	@Override
	public void intersectPaintBack(Graphics g) {
		g.setColor(Const.BG_DARK_COLOR);
		g.fillRect(getWindowX() - 10, getWindowY() - 10, getWindowWidth() + 20, getWindowHeight() + 20);
	}

	@Override
	public void onPaint(Graphics g) {
		// マップ描画
		g.drawImage(map.getMapImage(), mapX(), mapY(), mapW(), mapH());
		map.paintAnimation(g, mapX(), mapY(), SCALE, 2);

		// マップ内位置表示枠を描画
		g.setColor(Const.SELECT_COLOR);
		int w = (int)(map.getCanvasWidth() * SCALE / map.getZoom());
		int h = (int)(map.getCanvasHeight() * SCALE / map.getZoom());
		// The scroll offset is negated and scaled to place the frame, so a scroll of -100 puts the
		// frame 70 pixels into the minimap.
		int x = mapX() + (int)(-map.getScrollX() * SCALE);
		int y = mapY() + (int)(-map.getScrollY() * SCALE);
		g.drawRect(x, y, w, h);
	}

	/**
	 * マップダイアログのリスナ
	 * 
	 */
	public interface MapDialogListener {

		/**
		 * 閉じる
		 */
		public void closeMap();
		
	}

	/**
	 * マップX座標
	 */
	private int mapX() {
		// Centres the scaled map horizontally in the window. mapY does the same vertically.
		return getWindowX() + (getWindowWidth() - mapW()) / 2;
	}

	/**
	 * マップY座標
	 */
	private int mapY() {
		return getWindowY() + (getWindowHeight() - mapH()) / 2;
	}

	/**
	 * マップ幅
	 */
	private int mapW() {
		return (int)(map.getMapWidth() * SCALE);
	}

	/**
	 * マップ高さ
	 */
	private int mapH() {
		return (int)(map.getMapHeight() * SCALE);
	}
}
