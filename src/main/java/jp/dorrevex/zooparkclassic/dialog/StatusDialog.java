/*
 * Displays rank, population, money and cost, plus three editable values: charge, study skill and
 * study percent. Each editable value opens its own sub-dialog, and all three go to a
 * StatusDialogListener once the dialog has closed. onDialogCreate reads the values from its param
 * map. The changeCharge and changePer callbacks and the skill dialog callback write the same
 * fields that onPaint and closeComplete read. The two sub-dialogs are made once in the constructor
 * and reused, and one shared map carries their arguments.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.data.Skill;

public class StatusDialog extends ZooDialog implements StudyPerDialog.StudyPerDialogListener,
		ChargeDialog.ChargeDialogListener {

	/**
	 * Keys for onDialogCreate. Every numeric value, money included, must be an Integer because
	 * each is cast that way.
	 */
	public static final String PARAM_RANK = "rank";
	public static final String PARAM_POPULATION = "population";
	public static final String PARAM_MONEY = "money";
	public static final String PARAM_COST = "cost";
	public static final String PARAM_CHARGE = "charge";
	public static final String PARAM_STUDY_PER = "studyPer";
	public static final String PARAM_STUDY_SKILL = "studySkill";

	private static final int WINDOW_Y = 300;

	private String title;
	private String lbRank, lbPopular, lbMoney, lbCost, lbCharge, lbStudy;
	private String lbNoSkill;


	/**
	 * Keep their last values when a key is missing, so they carry over from the previous opening.
	 */
	private String rank;
	private int population, cost;
	private long money;
	private int charge, studyPer;
	private Skill studySkill;

	private Button chargeBt;

	private Image btLbImg, btLbPressImg;
	private Image btImg, btPressImg;

	private Button ok;

	private Button studySkillBt;
	private Button studyPerBt;

	private StatusDialogListener listener;

	private StudyPerDialog studyPerDialog;
	private ChargeDialog chargeDialog;
	/**
	 * Reused for every sub-dialog launch and cleared before each one.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public StatusDialog(Game game) {
		super(game, R.drawable.window_status, WINDOW_Y);

		// サブウィンドウ達
		studyPerDialog = new StudyPerDialog(game);
		studyPerDialog.setListener(this);
		chargeDialog = new ChargeDialog(game);
		chargeDialog.setListener(this);
	}

	public void setListener(StatusDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> param) {
		// A null map, or a missing key, leaves the earlier values in place.
		if (param != null) {
			if (param.get(PARAM_RANK) != null) {
				// The rank value is itself a string to translate, not display text.
				rank = Translator.translate((String) param.get(PARAM_RANK));
			}
			if (param.get(PARAM_POPULATION) != null) {
				population = (Integer) param.get(PARAM_POPULATION);
			}
			if (param.get(PARAM_MONEY) != null) {
				money = (Integer) param.get(PARAM_MONEY);
			}
			if (param.get(PARAM_COST) != null) {
				cost = (Integer) param.get(PARAM_COST);
			}
			if (param.get(PARAM_CHARGE) != null) {
				charge = (Integer) param.get(PARAM_CHARGE);
			}
			if (param.get(PARAM_STUDY_PER) != null) {
				studyPer = (Integer) param.get(PARAM_STUDY_PER);
			}
			if (param.get(PARAM_STUDY_SKILL) != null) {
				studySkill = (Skill) param.get(PARAM_STUDY_SKILL);
			}
		}

		title = Translator.translate(R.string.label_status);
		lbRank = Translator.translate(R.string.label_rank);
		lbPopular = Translator.translate(R.string.label_popular);
		lbMoney = Translator.translate(R.string.label_money);
		lbCost = Translator.translate(R.string.label_cost);
		lbCharge = Translator.translate(R.string.label_charge);
		lbStudy = Translator.translate(R.string.label_study);
		lbNoSkill = Translator.translate(R.string.label_no_skill);

		btImg = createImage(R.drawable.button1);
		btPressImg =createImage( R.drawable.button2);

		btLbImg = createImage(R.drawable.bt_label);
		btLbPressImg = createImage(R.drawable.bt_label_press);

		ok = new Button(btImg);
		ok.initLabel(Translator.translate(R.string.label_commit),
				btImg.getWidth() / 2,
				btImg.getHeight() / 2,
				40, Color.rgb(255, 240, 240), 2,
				Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		ok.setLocation(
				(getWidth() - btImg.getWidth()) / 2,
				(WINDOW_Y + getWindowHeight()) + 20);
		ok.setPartsListener(this);

		addParts(ok);

		// The three change buttons share one label image and sit at fixed heights, each in line
		// with the row it edits.
		chargeBt = new Button(btLbImg);
		chargeBt.initLabel(Translator.translate(R.string.label_change),
				btLbImg.getWidth() / 2,
				btLbImg.getHeight() / 2,
				30, Color.WHITE, 1);
		chargeBt.initPress(btLbPressImg, 0, 5, Color.LTGRAY, Color.LTGRAY);
		chargeBt.setLocation(
				getWindowX() + 554,
				760);
		chargeBt.setPartsListener(this);

		addParts(chargeBt);

		studySkillBt = new Button(btLbImg);
		studySkillBt.initLabel(Translator.translate(R.string.label_change),
				btLbImg.getWidth() / 2,
				btLbImg.getHeight() / 2,
				30, Color.WHITE, 1);
		studySkillBt.initPress(btLbPressImg, 0, 5, Color.LTGRAY, Color.LTGRAY);
		studySkillBt.setLocation(
				getWindowX() + 554,
				848);
		studySkillBt.setPartsListener(this);
		addParts(studySkillBt);

		studyPerBt = new Button(btLbImg);
		studyPerBt.initLabel(Translator.translate(R.string.label_change),
				btLbImg.getWidth() / 2,
				btLbImg.getHeight() / 2,
				30, Color.WHITE, 1);
		studyPerBt.initPress(btLbPressImg, 0, 5, Color.LTGRAY, Color.LTGRAY);
		studyPerBt.setLocation(
				getWindowX() + 554,
				937);
		studyPerBt.setPartsListener(this);
		addParts(studyPerBt);
	}

	@Override
	public void closeComplete() {
		if (listener != null) {
			// 閉じ終わった後にデータの結果を返す
			listener.statusChanged(charge, studyPer, studySkill);
		}
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public boolean onBackPressed() {
		// Back closes the same way OK does, so closeComplete still reports.
		closeDialog();
		return true;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isPress) {
		playBtSe();
		if (ok.equals(parts)) {
			closeDialog();
		} else {
			if (chargeBt.equals(parts)) {
				params.clear();
				// Passes the current charge so the sub-dialog starts from it; the result comes
				// back through changeCharge.
				params.put("charge", charge);
				getMain().showDialog(chargeDialog, params);
			}
			if (studySkillBt.equals(parts)) {
				// Opens the skill list with the current skill preselected; the callback stores the
				// choice, which paint and closeComplete then use.
				getGame().showSkillDialog(studySkill, new SkillDialog.SkillDialogListener() {
					@Override
					public void choiceSkill(Skill skill) {
						studySkill = skill;
					}
				});
			}
			if (studyPerBt.equals(parts)) {
				params.clear();
				params.put("per", studyPer);
				getMain().showDialog(studyPerDialog, params);
			}
		}

	}

	@Override
	public void changeCharge(int charge) {
		this.charge = charge;
	}

	@Override
	public void changePer(int per) {
		this.studyPer = per;
	}

	@Override
	public void onPaint(Graphics g) {

		g.setFont(40, 1);
		g.setColor(Color.BLACK);
		g.drawStringAutoSize(title, getWidth() / 2,
				WINDOW_Y + 84, 40, 186, Graphics.CENTER);

		// Labels are centred at x+136 in the left column, while values are right-aligned at x+690
		// or just left of their buttons.
		g.drawStringAutoSize(lbRank, getWindowX() + 136,
				480, 40, 186,
				Graphics.CENTER);
		g.drawStringAutoSize(lbPopular, getWindowX() + 136,
				548, 40, 186,
				Graphics.CENTER);
		g.drawStringAutoSize(lbMoney, getWindowX() + 136,
				616, 40, 186,
				Graphics.CENTER);
		g.drawStringAutoSize(lbCost, getWindowX() + 136,
				684, 40, 186,
				Graphics.CENTER);
		g.drawStringAutoSize(lbCharge, getWindowX() + 136,
				790, 40, 186,
				Graphics.CENTER);
		g.drawStringAutoSize(lbStudy, getWindowX() + 136, 922,
				40, 186, Graphics.CENTER);

		g.drawString(rank, getWindowX() + 690, 480,
				Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawString(String.valueOf(population),
				getWindowX() + 690, 548, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawString(String.valueOf(money),
				getWindowX() + 690, 616, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawString(String.valueOf(cost),
				getWindowX() + 690, 684, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		// The editable values end 20 pixels left of their change button.
		g.drawString(String.valueOf(charge), chargeBt.getX() - 20,
				790, Graphics.RIGHT | Graphics.VERTICAL_CENTER);

		if (studySkill == null) {
			// With no skill chosen, the no-skill label fills the slot.
			g.drawString(lbNoSkill, studySkillBt.getX() - 20,
					878, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		} else {
			g.drawStringAutoSize(studySkill.getName(), studySkillBt.getX() - 20,
					878, 40, 290, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
			// Sets the font back to the size and style used by the following text.
			g.setFont(40, 1);
		}
		g.drawString(studyPer + "%", studyPerBt.getX() - 20, 968,
				Graphics.RIGHT | Graphics.VERTICAL_CENTER);
	}

	/**
	 * Receives the final charge, study percent and study skill, in that order, after the dialog
	 * has fully closed.
	 */
	public static interface StatusDialogListener {
		public void statusChanged(int charge, int per, Skill skill);
	}

}
