/*
 * Provides a base modal dialog for the game. It dims the screen, draws a window image centred
 * horizontally at a fixed Y, grows that window in over three frames and shrinks it out over three,
 * and runs the game's menu loop on every tick. Subclasses supply onDialogCreate, onDialogLoop and
 * onPaint, and may draw between the overlay and the window through the intersect hooks. An
 * optional shared TextView on Main shows HTML text over the window; its message and rectangle are
 * kept here, pushed to Main when opening completes, and hidden on close.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.HashMap;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.Main;
import jp.dorrevex.zooparkclassic.R;

public abstract class ZooDialog extends Dialog implements ButtonListener,
		Html.ImageGetter {

	/** Colour and alpha of the overlay drawn behind the window */
	private static final int CR = 0x00;
	private static final int CG = 0x00;
	private static final int CB = 0x00;
	private static final int ALPHA = 50;

	private Game game;

	// Window image and layout
	private int windowImgResId;
	private Image windowImg;
	private int windowY;
	private float windowScale = 1f;
	private int windowW;
	private int windowH;
	private int windowX;

	/**
	 * Decides whether setTextViewMsg pushes text to Main at once or leaves it for openComplete to
	 * apply.
	 */
	private boolean isOpen;
	private boolean useTextView;
	private String text;
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;

	private ImageManager im;
	private SEManager se;

	public ZooDialog(Game game, int windowImgResId, int windowY) {
		this.game = game;
		this.windowImgResId = windowImgResId;
		this.windowY = windowY;
	}

	public ZooDialog(Game game, Image windowImg, int windowY) {
		this.game = game;
		this.windowImg = windowImg;
		this.windowY = windowY;
	}

	@Override
	public Main getMain() {
		return (Main) super.getMain();
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Enables the TextView at a position relative to the window.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void initTextView(int x, int y, int width, int height) {
		useTextView = true;
		// The offset is fixed at call time from the current windowX. Until setWindowScale has run
		// with a window image, windowX is still 0, so call this after onCreate has laid out the
		// window, for example from onDialogCreate.
		textX = getWindowX() + x;
		textY = getWindowY() + y;
		textWidth = width;
		textHeight = height;
	}

	/**
	 * Sets the TextView message; shown immediately if the dialog is open.
	 * 
	 * @param text
	 */
	public void setTextViewMsg(String text) {
		this.text = text;
		if (isOpen) {
			if (text == null) {
				getMain().setTextViewText("");
			} else {
				// Newlines become <br> because HTML rendering ignores raw line breaks; img tags
				// resolve through this dialog's getDrawable.
				getMain().setTextViewText(
						Html.fromHtml(text.replaceAll("\n", "<br>"), this,
								null));
			}
		}
	}

	@Override
	public void openComplete() {
		super.openComplete();
		isOpen = true;
		// A message stored before the dialog opened is applied here, then the view is positioned,
		// styled and made visible.
		if (useTextView) {
			if (text == null) {
				getMain().setTextViewText("");
			} else {
				getMain().setTextViewText(
						Html.fromHtml(text.replaceAll("\n", "<br>"), this,
								null));
			}
			getMain().setTextViewRect(textX, textY, textWidth, textHeight);
			getMain().setTextViewFontSize(Const.TEXT_SIZE);
			getMain().setTextViewFontColor(Const.TEXT_COLOR);
			getMain().setTextViewVisible(true);
		}
	}

	@Override
	public void closeDialog() {
		super.closeDialog();
		isOpen = false;
		if (useTextView) {
			getMain().setTextViewVisible(false);
		}
	}

	/**
	 * Loads a drawable resource by name, scaled for inline display in the
	 * TextView.
	 * 
	 * @param source
	 * @return the drawable, or null if no such resource exists
	 */
	public Drawable getTextViewDrawable(String source) {
		// getIdentifier returns 0 when no drawable of that name exists, so null is returned and
		// the image is left out.
		int id = getMain().getResources().getIdentifier(source, "drawable",
				getMain().getPackageName());
		Drawable d = null;
		if (id != 0) {
			d = getMain().getResources().getDrawable(id);
			float size = Const.TEXT_IMG_SIZE;
			// Height is fixed at TEXT_IMG_SIZE times the view scale and width keeps the aspect
			// ratio. A 40x20 drawable with size 20 and scale 1.5 gives 40*(20/20)*1.5 = 60 by 30.
			int w = (int) (d.getIntrinsicWidth() * (size / d
					.getIntrinsicHeight()) * getMain().getScale());
			int h = (int) (size * getMain().getScale());
			d.setBounds(0, 0, w, h);
		}
		return d;
	}

	@Override
	public final Drawable getDrawable(String source) {
		return getTextViewDrawable(source);
	}

	public void setWindowScale(float windowScale) {
		this.windowScale = windowScale;
		// With the resource-id constructor the image is null before onCreate, so only the scale is
		// stored here and onCreate recomputes the layout. Example: view width 480, image width
		// 400, scale 0.5 gives windowW 200 and windowX 140.
		if (windowImg != null) {
			windowW = (int) (windowImg.getWidth() * windowScale);
			windowH = (int) (windowImg.getHeight() * windowScale);
			windowX = (getWidth() - windowW) / 2;
		}
	}

	@Override
	public int getWidth() {
		// Window layout uses the view size, while the overlay fills the screen size.
		return game.getMain().getViewWidth();
	}

	@Override
	public int getHeight() {
		return game.getMain().getViewHeight();
	}

	/**
	 * Returns the ImageManager, looking it up on first use.
	 * 
	 * @return ImageManager
	 */
	public ImageManager getImageManager() {
		// The lookup result is cached, so Main is asked only until a non-null manager is found.
		if (im == null) {
			im = (ImageManager) getMain().getManager(ImageManager.class);
		}
		return im;
	}

	/**
	 * Returns the SEManager, looking it up on first use.
	 * 
	 * @return SEManager
	 */
	public SEManager getSEManager() {
		if (se == null) {
			se = (SEManager) getMain().getManager(SEManager.class);
		}
		return se;
	}

	/**
	 * Creates an image through the ImageManager.
	 * 
	 * @param resid
	 * @return Image
	 */
	public Image createImage(int resid) {
		return getImageManager().create(resid, this);
	}

	/**
	 * Plays the button sound effect.
	 */
	public void playBtSe() {
		getSEManager().play(R.raw.bt);
	}

	public int getWindowX() {
		return windowX;
	}

	public int getWindowY() {
		return windowY;
	}

	public int getWindowWidth() {
		return windowW;
	}

	public int getWindowHeight() {
		return windowH;
	}

	@Override
	public final void onCreate(HashMap<String, Object> nextParam) {
		super.onCreate(nextParam);
		if (windowImgResId != 0) {
			windowImg = createImage(windowImgResId);
		}
		// Re-applies any scale set before creation now that the image exists.
		setWindowScale(windowScale);
		onDialogCreate(nextParam);
	}

	public abstract void onDialogCreate(HashMap<String, Object> nextParam);

	public final void onDialogCloseComplete() {
	}

	@Override
	public final int getOpenAnimationFrames() {
		return 3;
	}

	@Override
	public final void onOpenAnimationPaint(Graphics g) {
		// Integer division fades the overlay in. With ALPHA 50 over 3 frames, alpha is 16, 33 and
		// then 50.
		g.setColor(CR, CG, CB, ALPHA * getFrame() / getOpenAnimationFrames());
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		intersectOpenAnimationPaint(g);
		int w = windowW * getFrame() / getOpenAnimationFrames();
		int h = windowH * getFrame() / getOpenAnimationFrames();
		// The window scales about the centre of its final rectangle, so it grows outward from the
		// middle.
		g.drawImage(windowImg, (getWidth() - w) / 2, windowY
				+ (windowH - h) / 2, w, h);
	}

	public void intersectOpenAnimationPaint(Graphics g) {
	}

	@Override
	public final int getCloseAnimationFrames() {
		return 3;
	}

	@Override
	public final void onCloseAnimationPaint(Graphics g) {
		// This mirrors the open fade. Alpha is 34, 17 and then 0, and the window shrinks toward
		// its centre.
		g.setColor(CR, CG, CB, ALPHA - ALPHA * getFrame()
				/ getCloseAnimationFrames());
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		intersectCloseAnimationPaint(g);

		int w = windowW - windowW * getFrame() / getOpenAnimationFrames();
		int h = windowH - windowH * getFrame() / getOpenAnimationFrames();
		g.drawImage(windowImg, (getWidth() - w) / 2, windowY
				+ (windowH - h) / 2, w, h);
	}

	public void intersectCloseAnimationPaint(Graphics g) {
	}

	@Override
	public final void onOpenLoop() {
		// The game keeps updating behind the dialog during the open animation; onDialogLoop runs
		// only once the main loop starts.
		game.doMenuLoop();
	}

	public abstract void onDialogLoop();

	@Override
	public final void onMainLoop() {
		game.doMenuLoop();
		onDialogLoop();
	}

	@Override
	public void onTouch(TouchEvent e) {
	}

	public abstract void onPaint(Graphics g);

	@Override
	public final void onPaintBack(Graphics g) {
		g.setColor(CR, CG, CB, ALPHA);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		intersectPaintBack(g);
		// The overlay and hook are drawn first, then the window, so subclass painting in onPaint
		// lands on top of the window.
		g.drawImage(windowImg, windowX, windowY, windowW, windowH);
		onPaint(g);
	}

	public void intersectPaintBack(Graphics g) {
	}

	@Override
	public final void onPaintFront(Graphics g) {
		onPaintPartsFront(g);
	}

	public void onPaintPartsFront(Graphics g) {
	}

	@Override
	public void buttonClicked(Parts parts, int touchX, int touchY,
			boolean isCancel) {
	}

	@Override
	public void buttonPressed(Parts parts, int touchX, int touchY) {
	}

	@Override
	public void buttonMoved(Parts parts, int touchX, int touchY) {
	}

	@Override
	public void buttonReleased(Parts parts, int touchX, int touchY,
			boolean isInside) {
	}

	@Override
	public void buttonLongPressed(Parts parts, int touchX, int touchY) {
	}

	@Override
	public void buttonCanceled(Parts parts, int touchX, int touchY) {
	}

	/**
	 * These overloads are final and empty, so subclasses must override the versions that take a
	 * boolean to react to clicks and releases.
	 */
	public final void buttonClicked(Parts parts, int touchX, int touchY) {
	}

	public final void buttonReleased(Parts parts, int touchX, int touchY) {
	}
}
