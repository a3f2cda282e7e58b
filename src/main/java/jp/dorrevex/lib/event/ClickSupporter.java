/*
 * Turns raw touch events into clicks or drags. A press inside the press area starts tracking.
 * Moves are measured against the press point and the previous move. A release within the active
 * time, with no drag, reports a click to the listener. touchStartTime being zero marks "no touch
 * in progress", so moves and releases that follow a press outside the area are ignored.
 */
package jp.dorrevex.lib.event;

import jp.dorrevex.lib.util.GameUtil;

public class ClickSupporter implements ClickListener {

	private static final int DEFAULT_ACTIVE_TIME = 500;
	private static final int DEFAULT_MOVE_RANGE = 20;
	private int activeTime;
	private int moveRange;
	private ClickListener listener;

	private long touchStartTime;
	/**
	 * With these defaults the press area covers every int coordinate until setPressArea narrows
	 * it.
	 */
	private int left = Integer.MIN_VALUE;
	private int right = Integer.MAX_VALUE;
	private int top = Integer.MIN_VALUE;
	private int bottom = Integer.MAX_VALUE;

	private int startX;
	private int startY;
	private int frameStartX;
	private int frameStartY;

	// フレーム毎の移動距離
	private int frameMoveX;
	private int frameMoveY;
	// タッチ開始位置からの移動距離
	private int moveX;
	private int moveY;
	private boolean isMoving;

	/**
	 * The listener starts as this object, whose clicked does nothing, so clicks are dropped until
	 * setClickListener is called.
	 */
	public ClickSupporter(int activeTime, int moveRange) {
		setActiveTime(activeTime);
		setMoveRange(moveRange);
		setClickListener(this);
	}

	public ClickSupporter() {
		this(DEFAULT_ACTIVE_TIME, DEFAULT_MOVE_RANGE);
	}

	/**
	 * 有効なタッチの判定時間をミリ秒で設定します
	 *
	 * @param time
	 *            ミリ秒
	 */
	public void setActiveTime(int time) {
		this.activeTime = time;
	}

	/**
	 * 有効な押下の可動範囲を設定します
	 *
	 * @param range
	 *            pixel
	 */
	public void setMoveRange(int range) {
		this.moveRange = range;
	}

	/**
	 * 有効なクリック領域を設定します<br>
	 * このメソッドを使用しない場合、画面全体がタッチ有効領域になります
	 *
	 * @param x
	 *            左上X座標
	 * @param y
	 *            左上Y座標
	 * @param w
	 *            幅
	 * @param h
	 *            高さ
	 */
	public void setPressArea(int x, int y, int w, int h) {
		left = x;
		top = y;
		// Stored as edges; onTouch turns them back into width and height for the hit test.
		right = x + w;
		bottom = y + h;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void clicked(int x, int y) {
		// ignore
	}

	/**
	 * 直前の処理でスクロールが実行されていれば<code>true</code>
	 *
	 * @return 直前の処理でクリックと判断されていなければ<code>true</code>
	 */
	public boolean isMoving() {
		return isMoving;
	}

	/**
	 * 直前の処理でクリックを開始したオブジェクトの移動距離を返します<br>
	 * 縦方向の移動距離を取得する場合、{@link #getMoveY()} を使用して下さい<br>
	 *
	 * @return 横方向の移動距離(px)
	 */
	public int getMoveX() {
		return moveX;
	}

	/**
	 * 直前の処理でクリックを開始したオブジェクトの移動距離を返します<br>
	 * 横方向の移動距離を取得する場合、{@link #getMoveX()} を使用して下さい<br>
	 *
	 * @return 縦方向の移動距離(px)
	 */
	public int getMoveY() {
		return moveY;
	}

	/**
	 * 呼び出し前フレームからの横移動距離を取得します<br>
	 * 座標を示すものではなく、あくまで直前のフレームとの差を示すものです<br>
	 * 縦方向の移動距離を取得する場合、{@link #getFrameMoveY()}を使用してください<br>
	 *
	 * @return フレーム毎の移動距離
	 */
	public int getFrameMoveX() {
		return frameMoveX;
	}

	/**
	 * 呼び出し前フレームからの縦移動距離を取得します<br>
	 * 座標を示すものではなく、あくまで直前のフレームとの差を示すものです<br>
	 * 横方向の移動距離を取得する場合、{@link #getFrameMoveX()}を使用してください<br>
	 *
	 * @return フレーム毎の移動距離
	 */
	public int getFrameMoveY() {
		return frameMoveY;
	}

	/**
	 * タッチイベントを処理<br>
	 */
	public void onTouch(TouchEvent event) {
		if (event.isPressed()) {
			// A press outside the area leaves the state from any earlier touch untouched.
			if (GameUtil.isHitPointAndRect(event.getX(), event.getY(), left, top, right - left, bottom - top)) {
				isMoving = false;
				touchStartTime = System.currentTimeMillis();
				startX = event.getX();
				startY = event.getY();
				frameStartX = event.getX();
				frameStartY = event.getY();
				moveX = 0;
				moveY = 0;
				frameMoveX = 0;
				frameMoveY = 0;
			}
		}

		if (event.isMoved()) {
			if (touchStartTime != 0) {
				// Once the finger has moved moveRange pixels from the press point, isMoving stays
				// true until the next press or release. With range 20, a move of (12, 16) has
				// distance 20 and starts a drag.
				if (GameUtil.getRange(startX, startY, event.getX(), event.getY()) >= moveRange) {
					isMoving = true;
				}
				// Distances only update while dragging, so small jitter before the threshold never
				// shows up in getMoveX or getFrameMoveX.
				if (isMoving) {
					moveX = event.getX() - startX;
					moveY = event.getY() - startY;
					// Frame movement is the change since the last drag event: moves to x 110 then
					// 125 give a frame movement of 15 on the second one.
					frameMoveX = event.getX() - frameStartX;
					frameMoveY = event.getY() - frameStartY;
					frameStartX = event.getX();
					frameStartY = event.getY();
				}
			}
		}

		if (event.isReleased()) {
			if (touchStartTime != 0) {
				long time = System.currentTimeMillis() - touchStartTime;

				// A click needs both a short press (at most activeTime ms) and no drag, and it is
				// reported at the release point.
				if (time <= activeTime && !isMoving) {
					if (listener != null) {
						listener.clicked(event.getX(), event.getY());
					}
				}
				// Clearing everything, including touchStartTime, makes later moves and releases do
				// nothing until a new press lands in the area.
				isMoving = false;
				touchStartTime = 0;
				startX = 0;
				startY = 0;
				moveX = 0;
				moveY = 0;
				frameStartX = 0;
				frameStartY = 0;
				frameMoveX = 0;
				frameMoveY = 0;
			}
		}
	}
}
