/*
 * Game-wide string keys for options, save slots, scores and saved fields, plus the game's colours,
 * text sizes and input thresholds, all added to the inherited library constants.
 */
package jp.dorrevex.zooparkclassic;

import android.graphics.Color;

/**
 * Game-wide constants; every constant of jp.dorrevex.lib.Const is inherited as well.
 */
public interface Const extends jp.dorrevex.lib.Const{

	String GAMEPARAM_LOAD_SLOT = "loadSlot";

	/**
	 * Holds the same five keys as the OPTION_* constants below, in the same order, so adding or
	 * renaming an option means changing both.
	 */
	String[] OPTION_NAMES = {"opVolume", "opAutoSave", "opGameSpeed", "opViewReport", "opViewGuest"};
	String OPTION_VOLUME = "opVolume";
	String OPTION_AUTO_SAVE = "opAutoSave";
	String OPTION_GAME_SPEED = "opGameSpeed";
	String OPTION_VIEW_REPORT = "opViewReport";
	String OPTION_VIEW_GUEST = "opViewGuest";
	/**
	 * Autosave modes run 0 to 2: none, once a month, once a year.
	 */
	int AUTOSAVE_NOTHING = 0;
	int AUTOSAVE_MONTH = 1;
	int AUTOSAVE_YEAR = 2;
	/**
	 * The helper fills this array once, when the interface is initialised; because the array stays
	 * mutable, any code that writes into it changes every later read.
	 */
	int[] GAME_SPEED = createGameSpeed();

	/**
	 * Index 0 maps to 0, then 1, 2, 4, 8, each step doubling from index 1; for example,
	 * GAME_SPEED[3] is 4.
	 */
	static int[] createGameSpeed(){
		int[] tmp = new int[5];
		tmp[0] = 0;
		tmp[1] = 1;
		tmp[2] = 2;
		tmp[3] = 4;
		tmp[4] = 8;
		return tmp;
	}

	/**
	 * One autosave slot plus three manual save slots.
	 */
	String SP_SLOT_AUTO = "slotAuto";
	String SP_SLOT1 = "slot1";
	String SP_SLOT2 = "slot2";
	String SP_SLOT3 = "slot3";

	String SCORE_TIME = "scTime";
	String SCORE_RANK = "scRank";
	String SCORE_MONEY = "scMoney";
	String SCORE_POINT = "scPoint";
	String SCORE_POPULAR = "scPopular";
	String SCORE_ANIMAL_TYPE_COUNT = "scAnimalTypeCount";

	/**
	 * Indexed as [difficulty][place]: row 0 easy, 1 normal, 2 hard, with five places each; for
	 * example, SP_SCORE[1][0] is "normalScore1".
	 */
	String[][] SP_SCORE = {{"easyScore1", "easyScore2", "easyScore3", "easyScore4", "easyScore5"},
		{"normalScore1", "normalScore2", "normalScore3", "normalScore4", "normalScore5"},
		{"hardScore1", "hardScore2", "hardScore3", "hardScore4", "hardScore5"}};


	String SAVE_DAY = "day";
	String SAVE_TIME = "systime";
	String SAVE_MONTH = "month";
	String SAVE_YEAR = "year";
	String SAVE_POPULAR = "popular";
	String SAVE_MONEY = "money";
	String SAVE_LEVEL = "level";
	String SAVE_CAN_RAISE_EVENT = "canRaiseEvent";
	String SAVE_FIRST_OPEN = "isFirstOpen";
	String SAVE_NEW_GUEST_COUNT = "newGuestCount";
	String SAVE_DATE_STATE = "dateState";
	String SAVE_BONUS = "bonus";
	String SAVE_BONUS_SKILL = "bonusSkill";
	String SAVE_STUDY_PER = "studyPer";
	String SAVE_STUDY_SPLIT = "studySplit";
	String SAVE_STUDY_SKILL = "studySkill";
	String SAVE_STUDY_REST = "studyRest";
	String SAVE_CHARGE = "charge";
	String SAVE_SKILL = "skill";
	String SAVE_MONTH_REPORT = "monthReport";
	String SAVE_MONTH_GRAPH = "monthGraph";
	String SAVE_YEAR_REPORT = "yearReport";
	String SAVE_YEAR_GRAPH = "yearGraph";
	String SAVE_MONEY_SPLIT = "moneySplit";
	String SAVE_OPTIONS = "options";

	/* 実績 */
	/** クリア大人 */
	int ACHIEVEMENT_CLEAR_EASY = 0;
	/** クリア子ども */
	int ACHIEVEMENT_CLEAR_NORMAL = 1;
	/** クリア老人 */
	int ACHIEVEMENT_CLEAR_HARD = 2;
	/** 全能力達成 */
	int ACHIEVEMENT_ALL_SKILL = 3;
	/** 動物達成 */
	int ACHIEVEMENT_ALL_ANIMAL = 4;
	/** おみやげ達成 */
	int ACHIEVEMENT_ALL_STORE = 5;
	/** 建物達成 */
	int ACHIEVEMENT_ALL_OBJECT = 6;

	float TEXT_IMG_SIZE = 50f;
	float TEXT_SIZE = 40f;
	float TEXT_WEIGTH = 2.0f;
	int TEXT_COLOR = Color.rgb(0, 0, 0);
	int BG_COLOR = Color.rgb(255, 240, 210);
	int BG_DARK_COLOR = Color.rgb(210, 150, 130);
	int BG_LIGHT_COLOR = Color.rgb(255, 210, 180);

	/**
	 * These components repeat the values of SELECT_COLOR below, so both must change together.
	 */
	int SELECT_R = 100;
	int SELECT_G = 100;
	int SELECT_B = 255;
	int SELECT_REV_R = 255;
	int SELECT_REV_G = 255;
	int SELECT_REV_B = 255;
	int SELECT_COLOR = Color.rgb(100, 100, 255);

	int TITLE_COLOR = Color.rgb(0, 0, 0);

	int CLICK_ACTIVE_TIME = 500;
	int CLICK_MOVE_RANGE = 20;
	int KEY_REPEAT_FRAMES = 5;


	String SP_REQUEST_REVIEW_COUNT = "requestReviewCount";
	String SP_REQUEST_REVIEW_NEVER = "requestReviewNever";
}
