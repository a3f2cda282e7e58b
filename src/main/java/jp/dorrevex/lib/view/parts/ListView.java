/*
 * Draws a vertical list of equal-height rows inside a ScrollPanel by reusing one set of child
 * parts for every row. For each row, onPartsSetValue lets a subclass set up the shared children
 * for that row before they are touched or painted. Painting goes into a one-row offscreen canvas
 * that is copied to the row's place. Touches become row-relative events, and the first child
 * Button that reports a press is remembered with its row, so its click reaches onClickButton with
 * that row and only that row paints it pressed.
 */
package jp.dorrevex.lib.view.parts;

import java.util.ArrayList;

import android.graphics.Color;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.ImageCanvas;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;

/**
 * リスト形式のビューワー
 */
public abstract class ListView extends ScrollPanel.ScrollView implements ButtonListener {

	/**
	 * borderHeight is the gap below each row where the separator is drawn; the distance from one
	 * row to the next is lineHeight+borderHeight.
	 */
	private int lineWidth,lineHeight,borderHeight,borderColor;
	/**
	 * c is a canvas one row in size, cleared and redrawn for each visible row.
	 */
	private ImageCanvas c;
	private Graphics canvasG;
	/**
	 * One shared set of parts, set up again for each row by onPartsSetValue rather than kept one
	 * set per row.
	 */
	private ArrayList<Parts> children = new ArrayList<Parts>();
	private boolean isEnabled = true;

	// 押下中のボタン
	private Button pressBt;
	/**
	 * Row on which pressBt was pressed; used to send the click for that row and to paint the
	 * pressed look there only.
	 */
	private int pressBtLine;

	/**
	 * コンストラクター
	 * @param lineWidth ラインの横幅
	 * @param lineHeight ラインの縦幅
	 */
	public ListView(int lineWidth, int lineHeight) {
		this.lineWidth = lineWidth;
		this.lineHeight = lineHeight;
		this.c = new ImageCanvas(lineWidth,lineHeight,1); // コンストラクタで画像サイズを設定
		this.canvasG = new Graphics();
		this.canvasG.setCanvas(c.getCanvas());
	}

	/**
	 * 線の設定を行います
	 * @param height 線の高さ
	 * @param color 線の色
	 */
	public void setBorder(int height, int color) {
		this.borderHeight = height;
		this.borderColor = color;
	}

	/**
	 * このパネルが有効か判定します
	 * @return このパネルが有効の場合はtrue そうでない場合はfalseを返します
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * このパネルの有効無効を設定します
	 * @param isEnabled このパネルが有効の場合はtrue そうでない場合はfalseを設定します
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * ViewPartsを追加する
	 * @param parts ViewParts
	 */
	public void addViewParts(Parts ... parts) {
		if (parts == null) return;

		for (int i=0; i<parts.length; i++) {
			if (parts[i] == null) continue;

			children.add(parts[i]);
		}
	}

	/**
	 * ViewPartsを指定したインデックス位置に追加する
	 * @param parts ViewParts
	 */
	public void addViewParts(int index, Parts ... parts) {
		if (parts == null) return;

		// idx advances only for non-null parts, so they are inserted one after another from index,
		// in the order given.
		for (int i=0,idx=0; i<parts.length; i++) {
			if (parts[i] == null) continue;

			children.add(index+(idx++), parts[i]);
		}
	}

	/**
	 * ViewPartsを削除する
	 */
	public void removeParts(Parts parts) {
		children.remove(parts);
	}

	/**
	 * 全てのViewPartsを削除
	 */
	public void removeAllParts() {
		children.clear();
	}

	/**
	 * ボタンが押された時の処理を実行します
	 * @param lineIndex 行数
	 * @param button ボタン
	 */
	public void onClickButton(int lineIndex, Button button) {
	}

	/**
	 * タッチイベントのライン上の処理
	 * @param lineIndex 行数
	 * @param event タッチイベント
	 */
	public void onTouchLine(int lineIndex, TouchEvent event) {
	}

	/**
	 * 更新処理のライン上の処理
	 * @param lineIndex 行数
	 */
	public void onMainLoopLine(int lineIndex) {
	}

	/**
	 * 描画処理のライン上の背面処理
	 * @param lineIndex 行数
	 */
	public abstract void onPaintLineBack(int lineIndex, Graphics g);

	/**
	 * 描画処理のライン上の前面処理
	 * @param lineIndex 行数
	 */
	public abstract void onPaintLineFront(int lineIndex, Graphics g);

	/**
	 * パーツに設定を行う処理を行います
	 * @param lineIndex 行数
	 * @param parts 表示するパーツ
	 */
	public void onPartsSetValue(int lineIndex, ArrayList<Parts> parts) {}

	/**
	 * このリストが空の場合に描画します
	 * @param g グラフィック
	 */
	public abstract void onPaintNoData(Graphics g);

	/**
	 * 表示するラインの数を取得します
	 * @return 表示するラインの数
	 */
	public abstract int getLineCount();

	@Override
	public void buttonPressed(Parts parts, int x, int y) { }

	@Override
	public void buttonMoved(Parts parts, int x, int y) { }

	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean isLongPress) { }

	@Override
	public void buttonCanceled(Parts parts, int x, int y) { }

	/**
	 * pressBt and pressBtLine are recorded in onTouch when the button first reports a press, so
	 * the click is reported for the row it was pressed on.
	 */
	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		if (isEnabled()) {
			onClickButton(pressBtLine, pressBt);
		}
	}

	@Override
	public void buttonLongPressed(Parts parts, int x, int y) { }

	@Override
	public final void onTouch(TouchEvent event) {
		super.onTouch(event);

		if (!isEnabled()) {
			return;
		}

		// 座標を実座標に変更
		int x = event.getX()-getX()-getOwner().getX();
		int y = event.getY()-getY()-getOwner().getY();

		// タッチ不可範囲
		if (x < 0 || x > getWidth()) return;
		if (y < 0 || y >= getHeight()) return;

		// タッチイベントのラインを判定
		int line = y/(lineHeight+borderHeight);

		// タッチ座標を変更
		int lineX = x;
		int lineY = y-((lineHeight+borderHeight)*line);
		TouchEvent lineEvent = new TouchEvent(event.getId(), event.getType(), lineX,lineY);

		// ラインタッチイベントを送信
		onPartsSetValue(line, children);
		for (int j=0; j<children.size(); j++) {
			int idx = children.size()-1-j;
			children.get(idx).touch(lineEvent);

			// ボタンがまだ押されていない場合
			if (pressBt == null && children.get(idx) instanceof Button &&
					((Button) children.get(idx)).isPress()) {
				pressBt = (Button) children.get(idx);
				pressBt.setPartsListener(this);
				pressBtLine = line;
			}

			// イベントを消費した場合は処理を終了
			if (lineEvent.isConsumed() || event.isConsumed()) {
				event.consume();
				return;
			}
		}
		// Only a touch that no child consumed reaches onTouchLine.
		if (!lineEvent.isConsumed() && !event.isConsumed()) {
			onTouchLine(line, lineEvent);
		} else {
			event.consume();
		}
	}

	@Override
	public final void onMainLoop() {
		super.onMainLoop();

		// ボタンが押されていない場合は、他のボタンを派生できる
		if (pressBt != null && !pressBt.isPress()) {
			pressBt = null;
			pressBtLine = 0;
		}

		// 全ての行を回る
		for (int i=0; i<getLineCount(); i++) {

			// パーツ処理
			for (int j=0; j<children.size(); j++) {
				int idx = children.size()-1-j;
				children.get(idx).mainLoop();
			}

			// ライン上の処理
			onMainLoopLine(i);

		}
	}

	@Override
	public final void onPaint(Graphics g) {
		final int ownerH = getOwner().getHeight();

		// ラインが存在しない場合
		if (getLineCount() == 0) {

			//---表示用のCanvasを透明色で初期化
			canvasG.setColor(0);
			// DUFF_CLEAR over a rectangle 10 pixels past every edge wipes the reused canvas to
			// transparent before drawing.
			canvasG.setDuffMode(Graphics.DUFF_CLEAR);
			canvasG.fillRect(-10,-10,c.getWidth()+20,c.getHeight()+20);
			canvasG.setDuffMode(Graphics.DUFF_NONE);

			canvasG.setColor(Color.BLACK);

			// The no-data content is drawn into the one-row canvas and shown at the list's
			// position.
			onPaintNoData(canvasG);

			// 本体に描画
			g.drawImage(c, getX(), getY(), lineWidth, lineHeight);

		} else {

			// 全ての行の描画
			for (int i=0,y=0; i<getLineCount(); i++) {

				y = getY()+((lineHeight+borderHeight)*i);

				// 表示範囲外の行は描画しない
				if (lineHeight+y < 0 || y > ownerH) {
					continue;
				}

				//---表示用のCanvasを透明色で初期化
				canvasG.setColor(0);
				canvasG.setDuffMode(Graphics.DUFF_CLEAR);
				canvasG.fillRect(-10,-10,c.getWidth()+20,c.getHeight()+20);
				canvasG.setDuffMode(Graphics.DUFF_NONE);

				canvasG.setColor(Color.BLACK);

				// 背面処理
				onPaintLineBack(i, canvasG);

				// パーツ一括処理
				onPartsSetValue(i, children);

				// パーツ描画
				for (int j=0; j<children.size(); j++) {
					Parts p = children.get(j);

					// ボタン押下の場合
					if (p instanceof Button) {
						Button bt = (Button)p;
						// Only the remembered button on its recorded row is drawn pressed; the
						// same Button object is drawn normally on every other row.
						if (bt.equals(pressBt) && i == pressBtLine) {
							bt.paintPressButton(canvasG);
						} else {
							bt.paintButton(canvasG);
						}
						continue;
					}
					p.paint(canvasG);
				}

				// 前面処理
				onPaintLineFront(i, canvasG);

				// 無効な場合は透過
				if (!isEnabled()) {
					// Dims the whole row when disabled, then sets alpha back so the canvas is
					// opaque for the next row.
					c.setAlpha(127);
				}

				// 本体に描画
				g.drawImage(c, getX(), y, lineWidth, lineHeight);

				// 画像の設定を戻す
				if (!isEnabled()) {
					c.setAlpha(255);
				}

				// 線の描画
				if (borderHeight > 0) {
					g.setColor(borderColor);
					// The separator is drawn right below the row, in the borderHeight gap.
					g.drawRect(getX(), lineHeight+y, lineWidth, borderHeight);
				}
			}
		}
	}

	@Override
	public final int getWidth() {
		return lineWidth;
	}

	@Override
	public final int getHeight() {
		// Total height from the row step: 10 rows of height 80 with a 2-pixel border give 820.
		return (lineHeight+borderHeight)*getLineCount();
	}

	/**
	 * 1行の横幅を取得します
	 * @return 1行の横幅
	 */
	public int getLineWidth() {
		return this.lineWidth;
	}

	/**
	 * 一行の縦幅を取得します
	 * @return 一行の縦幅
	 */
	public int getLineHeight() {
		return this.lineHeight;
	}
}
