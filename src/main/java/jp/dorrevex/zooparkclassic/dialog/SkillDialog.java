/*
 * Shows a scrollable list of the skills whose canStudy() is true, or only the game's bonus skill
 * when none qualify. Tapping a row selects it and shows its info text, and the choice goes to a
 * SkillDialogListener once the dialog finishes closing. onDialogCreate builds the list, the
 * starting scroll and the scrollbar size. onTouch and onDialogLoop share scroll and moveY to drag
 * the list and then let it coast. intersectPaintBack draws each visible row into one reused
 * offscreen canvas and copies it to the screen. listItemImg is made on the first onDialogCreate,
 * so touch and paint handling need that call to come first.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.event.ClickListener;
import jp.dorrevex.lib.event.ClickSupporter;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.graphics.ImageCanvas;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.data.Skill;

public class SkillDialog extends ZooDialog implements ClickListener, Const {

	private static final int BACK_COLOR = BG_COLOR;
	private static final int FRONT_COLOR = Color.BLACK;
	private static final int SELECT_BACK_COLOR = SELECT_COLOR;
	private static final int SELECT_FRONT_COLOR = Color.WHITE;

	private static final int WINDOW_Y = 300;

	private static final int LIST_X = 38;
	private static final int LIST_Y = 150;
	private static final int LIST_W = 668;
	private static final int LIST_H = 308;

	public static final String PARAM_SELECT_SKILL = "selectSkill";

	private ImageCanvas listItemImg;
	private Graphics listG;
	/**
	 * Turns touches inside the list area into drag distances and into taps that are passed to
	 * clicked(); its press area is set on the first create.
	 */
	private ClickSupporter cs = new ClickSupporter(CLICK_ACTIVE_TIME, CLICK_MOVE_RANGE);
	/**
	 * Pixel offset of the list's top edge past the first row, kept between 0 and rows * rowHeight
	 * - LIST_H by every path that changes it.
	 */
	private int scroll;

	/**
	 * Scrollbar thumb height and its offset from the list top, in pixels.
	 */
	private int barH, barY;
	/**
	 * Visible height divided by full list height; multiplying scroll by it gives barY.
	 */
	private float barScale;

	private Skill selectSkill;
	private Skill[] allSkills;
	private Skill[] viewSkills;
	private SkillDialogListener listener;

	private String title;

	/**
	 * Last per-frame drag step, kept after release as a velocity for coasting in onDialogLoop.
	 */
	private int moveY;

	private String lbOk;
	private Image btImg, btPressImg;

	private Button ok;

	public SkillDialog(Skill[] allSkills, Game game) {
		super(game, R.drawable.window_skill, WINDOW_Y);
		this.allSkills = allSkills;
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> param) {
		// One-time setup of the 648x80 row canvas and the tap area, so reopening the dialog
		// neither reallocates nor re-registers them.
		if (listItemImg == null) {
			listItemImg = new ImageCanvas(
					648,
					80,
					getMain().getScale());
			listG = new Graphics();
			listG.setCanvas(listItemImg.getCanvas());
			listG.setAntiAlias(true);

			cs.setClickListener(this);
			cs.setPressArea(
					getWindowX() + LIST_X,
					WINDOW_Y + LIST_Y,
					listItemImg.getWidth(),
					LIST_H);
		}
		// 表示する項目を確定させる
		int i, len = 0;

		// The first pass counts and the second fills, so viewSkills is sized to exactly the
		// studyable skills.
		for (i = 0; i < allSkills.length; i++) {
			if (allSkills[i].canStudy()) {
				len++;
			}
		}
		viewSkills = new Skill[len];
		int cnt = 0;
		for (i = 0; i < allSkills.length; i++) {
			if (allSkills[i].canStudy()) {
				viewSkills[cnt++] = allSkills[i];
			}
		}

		// 学習可能なスキルが無い場合、ボーナススキルのみを表示させる
		if (cnt == 0) {
			viewSkills = new Skill[]{getGame().bonusSkill};
		}

		scroll = 0;

		// Scrolls so that the preselected row is at the top, then clamps. With 80-pixel rows and 5
		// rows, index 4 gives 320, which clamps to 400-308=92; with 3 rows, 240-308 is negative
		// and clamps to 0. A skill not in the list leaves scroll at 0 and highlights no row.
		if (param.get(PARAM_SELECT_SKILL) != null) {
			selectSkill = (Skill) param.get(PARAM_SELECT_SKILL);
			for (i = 0; i < viewSkills.length; i++) {
				if (viewSkills[i].equals(selectSkill)) {
					scroll = i * listItemImg.getHeight();
					if (scroll > viewSkills.length
							* listItemImg.getHeight() - LIST_H) {
						scroll = viewSkills.length *
								listItemImg.getHeight() - LIST_H;
					}
					if (scroll < 0) {
						scroll = 0;
					}
					break;
				}
			}
		} else {
			// Without a preselected skill the first row is chosen; param itself must not be null
			// here.
			selectSkill = viewSkills[0];
		}

		lbOk = Translator.translate(R.string.label_commit);
		title = Translator.translate(R.string.label_choose_skill);

		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);

		// A new OK button is built on each create, centred and placed 20 pixels below the window.
		ok = new Button(btImg);
		ok.initLabel(lbOk,
				btImg.getWidth() / 2,
				btImg.getHeight() / 2,
				40, Color.rgb(255, 240, 240), 2,
				Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10,
				Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		ok.setLocation(
				(getWidth() - btImg.getWidth()) / 2,
				(WINDOW_Y + getWindowHeight()) + 20);
		ok.setPartsListener(this);
		addParts(ok);

		// スクロールバーの高さを算出
		if (viewSkills.length == 0) {
			barScale = 0f;
			barY = barH = 0;
		} else {
			// With 10 rows of 80 pixels: 308/800 = 0.385, so barH = 118. A list shorter than the
			// area gives a scale above 1, so the thumb is clamped to the full height.
			barScale = (float) LIST_H / (listItemImg.getHeight() * viewSkills.length);
			barH = (int) (LIST_H * barScale);
			barY = (int) (scroll * barScale);
			if (barH > LIST_H) {
				barH = LIST_H;
				barY = 0;
			}
		}

		initTextView(36, 492, 672, 216);

		// スキル説明文を表示
		if (selectSkill == null) {
			setTextViewMsg("");
		} else {
			setTextViewMsg(selectSkill.getInfo());
		}
	}

	@Override
	public void closeComplete() {
		if (listener != null) {
			// 選択したスキルを返す
			listener.choiceSkill(selectSkill);
		}
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isPress) {
		playBtSe();
		if (ok.equals(parts)) {
			closeDialog();
		}
	}

	@Override
	public void intersectOpenAnimationPaint(Graphics g) {
		// The rectangle grows from the window centre in proportion to the frame; frame 5 of 10
		// fills half the width and height.
		int w = getWindowWidth() * getFrame() / getOpenAnimationFrames();
		int h = getWindowHeight() * getFrame() / getOpenAnimationFrames();
		int x = (getWidth() - w) / 2;
		int y = ((getWindowHeight() - h) / 2) + WINDOW_Y;
		g.setColor(BG_LIGHT_COLOR);
		g.fillRect(x, y, w, h);
	}

	@Override
	public void intersectCloseAnimationPaint(Graphics g) {
		// The same ratio is used in reverse, so the rectangle shrinks to nothing as the frames run
		// out.
		int w = getWindowWidth() - (getWindowWidth() * getFrame() / getOpenAnimationFrames());
		int h = getWindowHeight() - (getWindowHeight() * getFrame() / getOpenAnimationFrames());
		int x = (getWidth() - w) / 2;
		int y = ((getWindowHeight() - h) / 2) + WINDOW_Y;
		g.setColor(BG_LIGHT_COLOR);
		g.fillRect(x, y, w, h);
	}

	@Override
	public void onTouch(TouchEvent e) {
		// Touches already used by other parts, such as the OK button, never move the list.
		if (!e.isConsumed()) {
			cs.onTouch(e);

			if (e.isPressed()) {
				// A new press stops any coasting left over from the last drag.
				moveY = 0;
			}
			if (cs.isMoving() && e.isMoved()) {
				// The negated per-frame drag is used both as this frame's scroll step and as the
				// velocity kept for coasting.
				moveY = -cs.getFrameMoveY();
				scroll += moveY;
				if (scroll > viewSkills.length
						* listItemImg.getHeight() - LIST_H) {
					scroll = viewSkills.length *
							listItemImg.getHeight() - LIST_H;
				}
				if (scroll < 0) {
					scroll = 0;
				}
				barY = (int) (scroll * barScale);
			}
			if (e.isReleased()) {
				// A release slower than 10 pixels per frame stops the list at once instead of
				// coasting.
				if (Math.abs(moveY) < 10) {
					moveY = 0;
				}
			}
		}
	}

	@Override
	public void clicked(int x, int y) {
		// タップされた位置の項目を選択する
		int idx = (y - WINDOW_Y - LIST_Y + scroll) / listItemImg.getHeight();
		// Taps below the last row of a short list select nothing.
		if (idx < viewSkills.length) {
			selectSkill = viewSkills[idx];
			setTextViewMsg(selectSkill.getInfo());
		}
	}

	@Override
	public void onDialogLoop() {
		// Coasts only while no drag is in progress, slowing by 5 per loop. A speed of 23 moves 23,
		// 18, 13, 8 and 3 pixels, 65 in total, then stops.
		if (!cs.isMoving() && moveY != 0) {
			scroll += moveY;
			if (scroll > viewSkills.length
					* listItemImg.getHeight() - LIST_H) {
				scroll = viewSkills.length *
						listItemImg.getHeight() - LIST_H;
			}
			if (scroll < 0) {
				scroll = 0;
			}
			barY = (int) (scroll * barScale);

			// 慣性
			if (moveY < 0) {
				moveY += 5;
				if (moveY > 0) {
					moveY = 0;
				}
			}
			if (moveY > 0) {
				moveY -= 5;
				if (moveY < 0) {
					moveY = 0;
				}
			}
		}
	}

	@Override
	public void intersectPaintBack(Graphics g) {
		g.setColor(BG_LIGHT_COLOR);
		g.fillRect(getWindowX() + LIST_X - 10,
				LIST_Y + WINDOW_Y - 10, LIST_W + 20, LIST_H + 20);
		for (int i = 0; i < viewSkills.length; i++) {
			int y = (i * listItemImg.getHeight()) - scroll;

			// 画面内ならば
			if (y + listItemImg.getHeight() > 0 &&
					y < LIST_H) {

				listG.setColor(Color.DKGRAY);
				listG.fillRect(0, 0, listItemImg.getWidth(),
						listItemImg.getHeight());
				if (viewSkills[i].equals(selectSkill)) {
					listG.setColor(SELECT_BACK_COLOR);
					listG.fillRect(1, 1, listItemImg.getWidth() - 2,
							listItemImg.getHeight() - 2);
					listG.setColor(SELECT_FRONT_COLOR);
					listG.setFont(40, 2);
				} else {
					listG.setColor(BACK_COLOR);
					listG.fillRect(1, 1, listItemImg.getWidth() - 2,
							listItemImg.getHeight() - 2);
					listG.setColor(FRONT_COLOR);
					listG.setFont(40, 1);
				}
				listG.drawString(viewSkills[i].getName(), 10,
						listItemImg.getHeight() / 2,
						Graphics.LEFT | Graphics.VERTICAL_CENTER);

				if (viewSkills[i].getMoney() > 0) {
					// Shows the money already spent as a whole percent of the cost; 150 of 400
					// shows 37%.
					int per = viewSkills[i].getMoney() * 100 / viewSkills[i].getCost();
					listG.drawString(per + "%",
							listItemImg.getWidth() - 10,
							listItemImg.getHeight() / 2,
							Graphics.RIGHT | Graphics.VERTICAL_CENTER);
				}

				g.drawImage(listItemImg,
						getWindowX() + LIST_X,
						WINDOW_Y + LIST_Y + y,
						listItemImg.getWidth(),
						listItemImg.getHeight());
			}
		}
	}

	@Override
	public void onPaint(Graphics g) {
		g.setFont(40, 1);
		g.setColor(Color.BLACK);
		g.drawString(title, getWidth() / 2, WINDOW_Y + 84, Graphics.CENTER);

		// Semi-transparent thumb, 20 pixels wide, drawn just right of the rows.
		g.setColor(80, 0, 0, 200);
		g.fillRect(
				getWindowX() + LIST_X + listItemImg.getWidth(),
				WINDOW_Y + LIST_Y + barY,
				20, barH);
	}

	public void setListener(SkillDialogListener listener) {
		this.listener = listener;
	}

	public static interface SkillDialogListener {
		public void choiceSkill(Skill skill);
	}
}
