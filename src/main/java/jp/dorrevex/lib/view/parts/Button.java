/*
 * Draws an image button and turns touch events into press, move, release, click, cancel and
 * long-press callbacks on a ButtonListener. onTouch hit-tests against the image rectangle grown by
 * the margins and sets the select and pressed flags. onMainLoop, run each tick, counts down a
 * minimum pressed-look time and a post-click cooldown, and fires the long press after a fixed
 * number of milliseconds. onPaint picks the normal or pressed drawing from the pressed flag; the
 * pressed drawing can swap the image, scale it around its center by pressScale, and shift and
 * recolor the label. Both drawings are package-visible so a list can paint one button in either
 * state for a given row.
 */
package jp.dorrevex.lib.view.parts;

import android.graphics.Color;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.GameUtil;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;

public class Button extends Parts {

	/**
	 * 長押しまでの時間
	 */
	private static final int LONG_PRESS_TIME = 200;

	private Image buttonImage,pressImage;
	private int backgroundColor,pressBackgroundColor;
	private float backgroundRoundSize;
	private boolean isBackgroundDrawable;
	/**
	 * Chooses which look is painted; it can stay true for a few ticks after release, see
	 * pressFrame.
	 */
	private boolean isPressed;
	/**
	 * True from a press inside the button until the next release; only a selected button reacts to
	 * moves and reports release, click or cancel.
	 */
	private boolean isSelect;
	/**
	 * pressFrame is the least number of ticks the pressed look is kept after a press; pressWait is
	 * a cooldown in ticks after a click during which new presses are ignored.
	 */
	private int pressFrame,pressWait;
	/**
	 * Factor applied to the image, the label image and the label size in the pressed drawing; 1
	 * draws them at normal size.
	 */
	private float pressScale = 1f;

	private Image labelImage;
	/**
	 * Offsets from the centered position, and the drawn size, of the label image.
	 */
	private int labelImageAddX,labelImageAddY,labelImageWidth,labelImageHeight;

	/**
	 * labelX and labelY are the label center relative to the button's top-left; labelAddX and
	 * labelAddY move it further when a press image is drawn.
	 */
	private int labelX,labelY,labelAddX,labelAddY;
	private int labelPressColor,labelPressBorderColor;
	private String label;
	private int labelColor,labelBorderColor;
	private float labelSize,labelWeight,labelBorderWeight;

	// マージン
	private int leftMargin,topMargin,rightMargin,bottomMargin;

	// 押されている時間
	private long pressTime;

	// 長押しかどうか
	private boolean isLongPress;

	// 押されたときに座標設定
	private int lastX,lastY;

	// 有効判定
	private boolean isEnabled = true;

	// イベント
	private ButtonListener listener;

	/**
	 * コンストラクター
	 * @param buttonImage へボタンの画像
	 */
	public Button(Image buttonImage) {
		this.buttonImage = buttonImage;
	}

	/**
	 * マージンを設定します
	 * @param margin 大きさ
	 */
	public void setMargin(int margin) {
		setMargin(margin, margin, margin, margin);
	}

	/**
	 * マージンを設定します
	 * @param left 左側
	 * @param top 上側
	 * @param right 右側
	 * @param bottom 下側
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		leftMargin = left;
		topMargin = top;
		rightMargin = right;
		bottomMargin = bottom;
	}

	/**
	 * 画像サイズを含めた横幅
	 */
	public int getWidth() {
		// Size comes from the current button image alone; margins widen only the touch area, not
		// the painted area.
		return buttonImage.getWidth();
	}
	/**
	 * 画像サイズを含めた縦幅
	 */
	public int getHeight() {
		return buttonImage.getHeight();
	}

	/**
	 * ボタン画像が同一かを判定します
	 * @param img 判定対象
	 * @return ボタン画像が同一の場合はtrue そうでない場合はfalseを返します
	 */
	public boolean isImageEquals(Image img) {
		return buttonImage.equals(img);
	}

	/**
	 * ボタン画像を設定します
	 * @param buttonImage へボタンの画像
	 */
	public void setImage(Image buttonImage) {
		this.buttonImage = buttonImage;
	}

	/**
	 * ボタン画像を設定します
	 * @param buttonImage へボタンの画像
	 * @param pressImage 押したときの画像
	 */
	public void setImage(Image buttonImage, Image pressImage) {
		this.buttonImage = buttonImage;
		this.pressImage = pressImage;
	}

	/**
	 * 図画像を設定します(ボタンの上に表示されます)
	 * @param labelImage ラベル画像
	 */
	public void setLabelImage(Image labelImage) {
		setLabelImage(labelImage,0,0);
	}

	/**
	 * 図画像を設定します(ボタンの上に表示されます)
	 * @param labelImage ラベル画像
	 */
	public void setLabelImage(Image labelImage, int addX,int addY) {
		// Uses the label image's own size as its drawn size.
		setLabelImage(labelImage,addX,addY,labelImage.getWidth(),labelImage.getHeight());
	}

	/**
	 * 図画像を設定します(ボタンの上に表示されます)
	 * @param labelImage ラベル画像
	 */
	public void setLabelImage(Image labelImage, int addX,int addY, int width,int height) {
		this.labelImage = labelImage;
		this.labelImageAddX = addX;
		this.labelImageAddY = addY;
		this.labelImageWidth = width;
		this.labelImageHeight = height;
	}

	/**
	 * ボタンが押されているかを取得します
	 * @return ボタンが押されている場合はtrue そうでない場合はfalseを返します
	 */
	public boolean isPress() {
		return isPressed;
	}

	/**
	 * 押された状態を解除します
	 */
	public void clearPress() {
		isPressed = false;
	}

	/**
	 * 押したときの画像を設定します
	 * @param pressImage へボタンの画像
	 */
	public void initPress(Image pressImage) {
		// Sets the pressed label colors to the label colors current at call time; if initLabel has
		// not run yet these are 0, and initLabel then fills them in.
		initPress(pressImage,0,0,labelColor,labelBorderColor);
	}

	/**
	 * 押したときの画像を設定します
	 * @param pressImage へボタンの画像
	 */
	public void initPress(Image pressImage, int labelAddX,int labelAddY) {
		initPress(pressImage,labelAddX,labelAddY,labelColor,labelBorderColor);
	}

	/**
	 * 押したときの画像を設定します
	 * @param pressImage へボタンの画像
	 */
	public void initPress(Image pressImage, int labelAddX,int labelAddY, int pressColor) {
		initPress(pressImage,labelAddX,labelAddY,pressColor,labelBorderColor);
	}

	/**
	 * 押したときの拡大率を設定します
	 * @param pressScale 拡大率
	 */
	public void setPressScale(float pressScale) {
		this.pressScale = pressScale;
	}

	/**
	 * 押したときの画像を設定します
	 * @param pressImage へボタンの画像
	 */
	public void initPress(Image pressImage, int labelAddX,int labelAddY, int pressColor,
			int pressBorderColor) {
		this.pressImage = pressImage;
		this.labelAddX = labelAddX;
		this.labelAddY = labelAddY;
		this.labelPressColor = pressColor;
		this.labelPressBorderColor = pressBorderColor;
	}

	/**
	 * リスナーを設定します
	 */
	public void setPartsListener(ButtonListener listener) {
		this.listener = listener;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * ラベルを取得します
	 * @return ボタンのラベル
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * ラベルを変更します
	 * @param label ラベル文字列
	 */
	public void changeLabel(String label) {
		this.label = label;
	}

	/**
	 * ボタンのラベルを初期化します
	 * @param label ボタンのラベル
	 * @param centerX ボタンのラベルX座標
	 * @param centerY ボタンのラベルY座標
	 * @param size ボタンのラベル大きさ
	 * @param color ボタンのラベル色
	 */
	public void initLabel(String label, int centerX, int centerY,
			float size, int color, float weight) {
		initLabel(label,centerX,centerY,size,color,weight,Color.BLACK,0);
	}

	/**
	 * ボタンのラベルを初期化します
	 * @param label ボタンのラベル
	 * @param centerX ボタンのラベルX座標
	 * @param centerY ボタンのラベルY座標
	 * @param size ボタンのラベル大きさ
	 * @param color ボタンのラベル色
	 */
	public void initLabel(String label, int centerX, int centerY,
			float size, int color, float weight, int borderColor, float borderWeight) {
		this.label = label;
		this.labelX = centerX;
		this.labelY = centerY;
		this.labelColor = color;
		this.labelSize = size;
		this.labelWeight = weight;
		this.labelBorderColor = borderColor;
		this.labelBorderWeight = borderWeight;

		// 押された時の色、未定義ならそのまま表示
		if (this.labelPressColor == 0 && this.labelPressBorderColor == 0) {
			this.labelPressColor = color;
			this.labelPressBorderColor = borderColor;
		}
	}

	/**
	 * ボタンの背景を表示するかを取得します
	 * @return ボタンの背景を表示する場合はtrue そうでない場合はfalseを返します
	 */
	public boolean isBackgroundDrawable() {
		return isBackgroundDrawable;
	}

	/**
	 * ボタンの背景を表示するかを設定します
	 * @param isBackgroundDrawable ボタンの背景を表示する場合はtrue そうでない場合はfalseを設定します
	 */
	public void setBackgroundDrawable(boolean isBackgroundDrawable) {
		this.isBackgroundDrawable = isBackgroundDrawable;
	}

	/**
	 * 背景色を取得します
	 * @return 背景色
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 背景色を設定します
	 * @param backgroundColor 背景色
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 押された時の背景色を取得します
	 * @return 押された時の背景色
	 */
	public int getPressBackgroundColor() {
		return pressBackgroundColor;
	}

	/**
	 * 押された時の背景色を設定します
	 * @param pressBackgroundColor 押された時の背景色
	 */
	public void setPressBackgroundColor(int pressBackgroundColor) {
		this.pressBackgroundColor = pressBackgroundColor;
	}

	/**
	 * 背景の角丸サイズを取得します
	 * @return 背景角丸サイズ
	 */
	public float getBackgroundRoundSize() {
		return backgroundRoundSize;
	}

	/**
	 * 背景の角丸サイズを設定します
	 * @param backgroundRoundSize 背景角丸サイズ
	 */
	public void setBackgroundRoundSize(float backgroundRoundSize) {
		this.backgroundRoundSize = backgroundRoundSize;
	}

	@Override
	public void onTouch(TouchEvent event) {
		// 消費しているイベントや無効の場合は反応しない
		if (event.isConsumed() || !isEnabled()) {
			return;
		}

		// 座標取得
		lastX = event.getX();
		lastY = event.getY();
		// The hit rectangle is the image grown by the margins: a 100x40 image at (10,20) with
		// margin 5 gives x 5, y 15, w 110, h 50.
		int w = buttonImage.getWidth()+leftMargin+rightMargin;
		int h = buttonImage.getHeight()+topMargin+bottomMargin;
		int x = getX()-leftMargin;
		int y = getY()-topMargin;

		// 押下の場合
		boolean isHit = GameUtil.isHitPointAndRect(event.getX(),event.getY(),x,y,w,h);
		// A pressWait above 0 means the post-click cooldown is still running, so the press is
		// ignored.
		if (event.isPressed() && isHit &&
				pressWait == 0) {
			isSelect = true;
			isPressed = true;
			// Keeps the pressed look for at least five ticks, so a quick tap is still seen even
			// when the release comes at once.
			pressFrame = 5;
			// Starts the long-press clock that onMainLoop checks.
			pressTime = System.currentTimeMillis();
			if (listener != null) {
				listener.buttonPressed(this, event.getX(), event.getY());
			}
		}
		// 移動
		if (event.isMoved() && isSelect) {
			// Sliding off the button drops the pressed state and sliding back brings it back; the
			// state at release decides between click and cancel.
			isPressed = isHit;

			if (listener != null) {
				listener.buttonMoved(this, event.getX(), event.getY());
			}
		}
		// リリースで発火
		if (event.isReleased()) {
			if (isSelect) {
				if (listener != null) {
					listener.buttonReleased(this, event.getX(), event.getY(),isLongPress);
					// The click or cancel choice, and the click cooldown, happen only when a
					// listener is set.
					if (isPressed) {
						pressWait = 5;
						listener.buttonClicked(this, event.getX(), event.getY(),isLongPress);
					} else {
						listener.buttonCanceled(this, event.getX(), event.getY());
					}
				}
			}

			// 長押し解除
			isLongPress = false;
			pressTime = 0;

			// イベント初期化
			isSelect = false;
			// If the minimum pressed time is still running, isPressed stays true, and onMainLoop
			// clears it when pressFrame reaches 0, since isSelect is now false.
			if (isPressed && pressFrame == 0) {
				isPressed = false;
			}
		}

		// 飲み込む
		if (isSelect || isHit) {
			event.consume();
		}
	}

	@Override
	public void onMainLoop() {

		// A hidden button drops any press, selection and cooldown, and skips the tick work below.
		if (!isVisible()) {
			isPressed = false;
			pressWait = 0;
			isSelect = false;
		} else {
			super.onMainLoop();

			// 押された時間を計測
			if (pressFrame > 0) {
				pressFrame--;

				// Handles a release that came while the minimum pressed time was running.
				if (pressFrame == 0 && !isSelect) {
					isPressed = false;
				}
			}

			// 押されてから一定時間後に長押し判定
			if (pressTime != 0 && !isLongPress) {
				// LONG_PRESS_TIME is compared with wall-clock milliseconds, not ticks. isLongPress
				// makes the callback fire once per press, and release resets it. The callback gets
				// the coordinates of the last touch event seen.
				if (System.currentTimeMillis()-pressTime >= LONG_PRESS_TIME) {
					isLongPress = true;

					if (listener != null) {
						listener.buttonLongPressed(this, lastX, lastY);
					}
				}
			}

			// タッチクールタイム
			if (pressWait > 0) {
				pressWait--;
			}
		}
	}

	@Override
	public void onPaint(Graphics g) {
		if (isPressed) {
			paintPressButton(g);
		} else {
			paintButton(g);
		}
	}

	void paintButton(Graphics g) {
		if (!isVisible()) {
			return;
		}

		// 背景の表示
		if (isBackgroundDrawable()) {
			// A disabled button keeps the color's RGB but sets alpha to 127, about half opacity.
			int bgColor = backgroundColor;
			if (!isEnabled) {
				bgColor = Color.argb(127, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
			}
			g.setColor(bgColor);

			// 通常の四角形
			if (backgroundRoundSize < 0.01f) {
				g.fillRect(getX(), getY(), getWidth(), getHeight());
			} else {
				g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), backgroundRoundSize);
			}
		}

		// ボタンの画像
		if (!isEnabled) {
			// Alpha is set on the Image object and set back to 255 right after drawing, so other
			// draws of the same Image are not dimmed.
			buttonImage.setAlpha(127);
		}
		g.drawImage(buttonImage, getX(), getY(), getWidth(), getHeight());
		if (!isEnabled) {
			buttonImage.setAlpha(255);
		}

		// ボタンの上に表示される画像
		if (labelImage != null) {
			if (!isEnabled) {
				labelImage.setAlpha(127);
			}
			// Centers the label image on the button image, then adds the offsets: a 100-wide
			// button with a 40-wide label image and addX 0 gives x = getX()+30.
			int x = getX()+((buttonImage.getWidth()-labelImageWidth)/2)+labelImageAddX;
			int y = getY()+((buttonImage.getHeight()-labelImageHeight)/2)+labelImageAddY;
			g.drawImage(labelImage, x, y, labelImageWidth, labelImageHeight);
			if (!isEnabled) {
				labelImage.setAlpha(255);
			}
		}

		// ボタンのラベル
		if (label != null) {
			// labelX and labelY are the label center; drawStringAutoSize is given Graphics.CENTER
			// and a width from getLabelWidth.
			int x = getX()+labelX;
			int y = getY()+labelY;
			int color = labelColor;
			int borderColor = labelBorderColor;
			if (!isEnabled) {
				color = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));
				borderColor = Color.argb(127, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor));
			}

			// ボーダーを表示
			if (labelBorderWeight > 0) {
				g.setColor(borderColor);
				g.setWeight(labelBorderWeight);
				g.drawStringAutoSize(label, x, y, labelSize,
					getLabelWidth(), Graphics.CENTER);
			}

			g.setColor(color);
			g.setWeight(labelWeight);
			g.drawStringAutoSize(label, x, y, labelSize,
					getLabelWidth(), Graphics.CENTER);
		}
	}

	void paintPressButton(Graphics g) {
		if (!isVisible()) {
			return;
		}

		// 背景の表示
		if (isBackgroundDrawable()) {
			g.setColor(pressBackgroundColor);

			// 通常の四角形
			if (backgroundRoundSize < 0.01f) {
				g.fillRect(getX(), getY(), getWidth(), getHeight());
			} else {
				g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), backgroundRoundSize);
			}
		}

		// ボタンの画像
		int imgW = (int)(getWidth()*pressScale);
		int imgH = (int)(getHeight()*pressScale);
		int imgX = getX() + (getWidth()-imgW)/2;
		int imgY = getY() + (getHeight()-imgH)/2;
		// Without a press image, the normal image is drawn scaled.
		if (pressImage != null) {
			g.drawImage(pressImage, imgX, imgY, imgW,imgH);
		} else {
			g.drawImage(buttonImage, imgX, imgY, imgW,imgH);
		}

		// ボタンの上に表示される画像
		if (labelImage != null) {
			// The label image's size and offsets scale with pressScale, and it stays centered on
			// the unscaled button image.
			int w = (int)(labelImageWidth*pressScale);
			int h = (int)(labelImageHeight*pressScale);
			int x = getX()+((buttonImage.getWidth()-w)/2)+(int)(labelImageAddX*pressScale);
			int y = getY()+((buttonImage.getHeight()-h)/2)+(int)(labelImageAddY*pressScale);
			g.drawImage(labelImage, x, y, w,h);
		}

		// ボタンのラベル
		if (label != null) {
			// The label's distance from centre shrinks with the scale, like the image. With
			// labelX 70, width 100 and scale 0.9: (70-50)*0.1 = 2, so x is getX()+68.
			int x = getX() + labelX - (int)((labelX - getWidth()/2)*(1 - pressScale));
			int y = getY() + labelY - (int)((labelY - getHeight()/2)*(1 - pressScale));
			int color = labelColor;
			int borderColor = labelBorderColor;
			// Label offsets and press colors apply only when a press image is set; otherwise the
			// label keeps its normal colors and is only moved and scaled.
			if (pressImage != null) {
				x = x + labelAddX;
				y = y + labelAddY;
				// 色を設定
				color = labelPressColor;
				borderColor = labelPressBorderColor;
			}


			// ボーダーを表示
			if (labelBorderWeight > 0) {
				g.setColor(borderColor);
				g.setWeight(labelBorderWeight);
				g.drawStringAutoSize(label, x,y, labelSize*pressScale,
						(int)(getLabelWidth()*pressScale), Graphics.CENTER);
			}

			g.setColor(color);
			g.setWeight(labelWeight);
			g.drawStringAutoSize(label, x,y, labelSize*pressScale,
					(int)(getLabelWidth()*pressScale), Graphics.CENTER);
		}
	}

	/**
	 * Width left for the label: the button width less twice the distance from the label center to
	 * the button center, times 0.9. With width 100 and labelX 70: 100-40 = 60, times 0.9 gives 54.
	 */
	private int getLabelWidth() {
		return (int) ((getWidth()-Math.abs(getWidth()/2-labelX)*2)*0.9f);
	}
}
