/*
 * Drop-down style list dialog. The caller supplies values, position and row height with setValues,
 * sets an initial highlight with setDefaultValue or setDefaultIndex, and then shows it. A touch
 * released inside a row plays the button sound, passes that row's value and index to the
 * subclass's selectValue, and closes; a release anywhere else just closes. closeComplete clears
 * the values and the selection, so setValues must be called again before each showing.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.GameUtil;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.R;

/**
 * 設定画面でセレクタを選択中に表示されるダイアログです。
 *
 */
public abstract class SelectorDialog extends Dialog
{
	private int x, y;
	private int width, lineHeight;
	private String defaultValue;
	private String[] selectValues;
	private int selectIndex;
	private SEManager se;

	/**
	 * This may be called before or after setValues; whichever call comes second resolves the value
	 * to its index in selectValues.
	 */
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
		if(selectValues != null)
			selectIndex = ArrayUtil.indexOf(selectValues, defaultValue);
	}
	
	/**
	 * Clearing defaultValue stops a later setValues from replacing this index with a lookup.
	 */
	public void setDefaultIndex(int defaultIndex)
	{
		this.selectIndex = defaultIndex;
		this.defaultValue = null;
	}
	
	public void setValues( String[] selectValues, int x, int y, int width, int lineHeight)
	{
		this.selectValues = selectValues;
		this.x = x;
		this.y = y;
		this.width = width;
		this.lineHeight = lineHeight;
		if(defaultValue != null)
			selectIndex = ArrayUtil.indexOf(selectValues, defaultValue);
	}
	
	@Override
	public final void onCreate(HashMap<String, Object> nextParam)
	{
		super.onCreate(nextParam);
		// The sound manager is fetched once and kept for later openings.
		if(se == null)
			se = (SEManager) getMain().getManager(SEManager.class);
	}

	@Override
	public void onTouch(TouchEvent e)
	{
		if(e.isConsumed())
			return;
		
		// Every unconsumed touch moves the highlight to the row under the finger, or to none (-1)
		// when it is outside all rows. Row i spans y + lineHeight*i to y + lineHeight*(i+1); with
		// 88-pixel rows, for example, row 2 covers y+176 to y+264.
		selectIndex = -1;
		for(int i = 0; i < selectValues.length; i++)
			if(GameUtil.isHitRect(e.getX(), e.getY(), x, y + lineHeight * i, width, lineHeight))
				selectIndex = i;
		
		if(e.isReleased()) {
			for(int i = 0; i < selectValues.length; i++) {
				if(	GameUtil.isHitRect(e.getX(), e.getY(), x, y + lineHeight * i, width, lineHeight) ) {
					se.play(R.raw.bt);
					selectValue( selectValues[i], i);
					closeDialog();
				}
			}
			// This is reached on every release, so a release outside the list also dismisses it.
			closeDialog();
		}
	}
	
	/**
	 * The open and close animations have zero frames, so the list appears and disappears at once.
	 */
	@Override
	public final int getOpenAnimationFrames() { return 0; }

	@Override
	public final void onOpenAnimationPaint(Graphics g) {}

	@Override
	public final int getCloseAnimationFrames() { return 0; }

	@Override
	public final void onCloseAnimationPaint(Graphics g) {}

	@Override
	public final void onOpenLoop() {}

	@Override
	public final void onMainLoop() {}

	@Override
	public final void onPaintBack(Graphics g)
	{
		int w = width;
		int h = lineHeight * selectValues.length;
		/*
		 * 背景描画
		 */
		g.setColor(140, 100, 80);
		// Draws a 5-pixel frame around the list, then fills the background over the list area.
		g.fillRect(x - 5, y - 5, w + 10, h + 10);
		g.setColor(Const.BG_LIGHT_COLOR);
		g.fillRect(x, y, w, h);
		for(int i = 0; i < selectValues.length; i++) {
			/*
			 * 選択項目を描画
			 */
			if(i == selectIndex) {
				g.setColor(Const.SELECT_COLOR);
				g.fillRect(x, y + lineHeight * i, width, lineHeight);
				g.setColor(Color.WHITE);
				g.setWeight(2f);
			} else {
				g.setColor(Const.TEXT_COLOR);
				g.setWeight(1f);
			}
			String s = selectValues[i];
			g.drawStringAutoSize(s, x + w / 2, y + lineHeight * i + lineHeight / 2,
				40, width - 20, Graphics.CENTER);
			// A 2-pixel divider straddles the top edge of every row except the first.
			if(i != 0) {
				g.setWeight(0f);
				g.setColor(190, 120, 110);
				g.fillRect(x, y + lineHeight * i - 1, w, 2);
			}
		}
	}

	@Override
	public final void onPaintFront(Graphics g) {}

	@Override
	public void closeComplete()
	{
		super.closeComplete();
		selectIndex = -1;
		defaultValue = null;
		selectValues = null;
	}

	public abstract void selectValue(String value, int index);
}
