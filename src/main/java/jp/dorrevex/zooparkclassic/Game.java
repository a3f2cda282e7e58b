/*
 * Runs the main play screen of a zoo-park building game. create builds the tile map and the item
 * catalogues for fields, road, animals, shops, facilities, walls, staff and guests, plus the skill
 * tree, with prices scaled by the chosen difficulty level; it then lays out a fresh walled park or
 * restores a save slot. Each frame onMainLoop handles skill mastery and slides the menu. When
 * nothing is being placed or moved, and the menu sits fully at MENU_BOTTOM, it calls gameMain.
 * gameMain advances time, admits guests, splits entrance fees between money and study, updates
 * animals and people, and steps through month-end and year-end work. The Map calls back through
 * the listener and creator interfaces to charge for placements and to build or rebuild data
 * objects, and dialogs report back through their listeners, all sharing money, popularity, the
 * date, dateState and the removal queue.
 */
package jp.dorrevex.zooparkclassic;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import jp.dorrevex.lib.ad.AdManager;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.BGMManager;
import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil.ShareableObject;
import jp.dorrevex.lib.util.SharedPreferencesUtil.SharedbleObjectCreator;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.ScreenEffect;
import jp.dorrevex.lib.view.View;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.lib.view.parts.Map.MapHuman;
import jp.dorrevex.lib.view.parts.Map.MapHumanCreator;
import jp.dorrevex.lib.view.parts.Map.MapItem;
import jp.dorrevex.lib.view.parts.Map.MapObject;
import jp.dorrevex.lib.view.parts.Map.MapObjectCreator;
import jp.dorrevex.lib.view.parts.Map.MapValue;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.lib.view.parts.listener.MapListener;
import jp.dorrevex.zooparkclassic.data.AnimalData;
import jp.dorrevex.zooparkclassic.data.BonusSkill;
import jp.dorrevex.zooparkclassic.data.CastData;
import jp.dorrevex.zooparkclassic.data.GuestData;
import jp.dorrevex.zooparkclassic.data.HumanData;
import jp.dorrevex.zooparkclassic.data.Item;
import jp.dorrevex.zooparkclassic.data.ItemAnimal;
import jp.dorrevex.zooparkclassic.data.ItemDust;
import jp.dorrevex.zooparkclassic.data.ItemField;
import jp.dorrevex.zooparkclassic.data.ItemHuman;
import jp.dorrevex.zooparkclassic.data.ItemRoad;
import jp.dorrevex.zooparkclassic.data.ItemShop;
import jp.dorrevex.zooparkclassic.data.ObjectData;
import jp.dorrevex.zooparkclassic.data.SingleObjectData;
import jp.dorrevex.zooparkclassic.data.Skill;
import jp.dorrevex.zooparkclassic.data.TabbedItem;
import jp.dorrevex.zooparkclassic.dialog.CoinGetDialog;
import jp.dorrevex.zooparkclassic.dialog.GraphDialog;
import jp.dorrevex.zooparkclassic.dialog.HelpDialog;
import jp.dorrevex.zooparkclassic.dialog.ItemSelectDialog;
import jp.dorrevex.zooparkclassic.dialog.ItemSelectDialog.ItemSelectDialogListener;
import jp.dorrevex.zooparkclassic.dialog.MapDialog;
import jp.dorrevex.zooparkclassic.dialog.MapDialog.MapDialogListener;
import jp.dorrevex.zooparkclassic.dialog.MsgDialog;
import jp.dorrevex.zooparkclassic.dialog.MsgDialog.MsgDialogListener;
import jp.dorrevex.zooparkclassic.dialog.RankingDialog;
import jp.dorrevex.zooparkclassic.dialog.ReportDialog;
import jp.dorrevex.zooparkclassic.dialog.SaveDialog;
import jp.dorrevex.zooparkclassic.dialog.SaveDialog.SaveDialogListener;
import jp.dorrevex.zooparkclassic.dialog.SettingDialog;
import jp.dorrevex.zooparkclassic.dialog.SkillDialog;
import jp.dorrevex.zooparkclassic.dialog.SkillDialog.SkillDialogListener;
import jp.dorrevex.zooparkclassic.dialog.StatusDialog;
import jp.dorrevex.zooparkclassic.dialog.StatusDialog.StatusDialogListener;
import jp.dorrevex.zooparkclassic.dialog.TabDialog;
import jp.dorrevex.zooparkclassic.dialog.YesNoDialog;
import jp.dorrevex.zooparkclassic.dialog.YesNoDialog.YesNoDialogListener;

/**
 * Game is its own map listener, object and human factory, save-object factory, button listener,
 * and listener for the skill, status, map, item-select and save dialogs. Every callback from those
 * parts therefore lands in this class and works on the same fields.
 */
public class Game extends View implements MapListener, MapObjectCreator, MapHumanCreator,
		SharedbleObjectCreator, ButtonListener, SkillDialogListener, StatusDialogListener,
		MapDialogListener, ItemSelectDialogListener, SaveDialogListener {
	
	// マップのサイズ
	private static final int ROWS = 30;
	/**
	 * With ROWS this gives a 30 by 40 grid. The entrance is on the bottom row at columns COLS/2-1
	 * and COLS/2, that is 19 and 20, which create leaves free of wall.
	 */
	private static final int COLS = 40;
	
	// マップチップの画像サイズ
	public static final int MAPCHIP_SIZE = 24;
	
	// マップのレイヤー数
	public static final int LAYER_COUNT = 3;
	// マップのレイヤー
	public static final int LAYER_FIELD = 0;
	/**
	 * Animals, shops, facilities, road, walls and doors all live on this layer. getPutAnimals,
	 * countValues and beforeNextMonth scan it to find animals and to total upkeep.
	 */
	public static final int LAYER_OBJECT = 1;
	/**
	 * Dust has a layer of its own, so countValues reads the dust count directly as this layer's
	 * object count.
	 */
	public static final int LAYER_DUST = 2;
	
	// 0:簡単 1:普通 2:難しい
	private int level;
	
	// 価格の変更割合
	private static final float[] PRICE_PER = {0.8f, 1f, 1.5f};
	// 経費の変更割合
	private static final float[] COST_PER = {0.2f, 1f, 2f};
	// スキル費用の変更割合
	private static final float[] SKILL_COST_PER = {0.5f, 1f, 1.5f};
	// 所持金獲得の変更割合
	private static final float[] CHARGE_PER = {5f, 2f, 1f};
	
	// 初期取得スキル
	private static final int[][] DEFAULT_SKILL = {{4,7,10},{4},{}};
	// 初期人気
	private static final int[] DEFAULT_POPULAR = {10,5,1};
	// 初期所持金
	private static final int DEFAULT_MONEY = 1000;
	
	// 最大の入場客数
	public static final int MAX_GUEST = 300; 
	
	// 収益のタイプ
	public static final int MONEYTYPE_CHARGE = 0;
	/**
	 * These values index monthReport and yearReport, whose length of 7 matches them. addMoney adds
	 * its signed amount into the named slot: income types 0 to 2 receive positive amounts, while
	 * put price, cost and other spending receive negative ones. Study is subtracted directly in
	 * gameMain.
	 */
	public static final int MONEYTYPE_SHOP_SELL = 1;
	public static final int MONEYTYPE_IN_OTHER = 2;
	public static final int MONEYTYPE_PUT_PRICE = 3;
	public static final int MONEYTYPE_COST = 4;
	public static final int MONEYTYPE_STUDY = 5;
	public static final int MONEYTYPE_OUT_OTHER = 6;
	
	// 病気の動物を取り除く値
	private static final int REMOVE_SICK_VALUE = 400;
	
	// オルオのスキル番号
	public static final int SKILL_ANIMAL_ORUO = 30;
	
	public int getPopular() {
		return popular;
	}
	
	// 人気値の下限
	public int getLowerPopulate() {
		// The lower bound is the smaller of 70 percent (integer division) and two below the
		// current value. For example, popularity 20 gives min(14, 18) = 14, and popularity 3 gives
		// min(2, 1) = 1.
		return Math.min(getPopular() * 70 / 100, getPopular() - 2);
	}
	
	// 配置されている動物を取得	
	public AnimalData[] getPutAnimals() {
		// Counts the animals first so the array has exactly the right size, then fills it in a
		// second pass in layer order. Both passes use the same instanceof test, so the fill count
		// always equals the size.
		int count = 0;
		for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
			if (map.getLayerObject(Game.LAYER_OBJECT, i) instanceof AnimalData) {
				count++;
			}
		}
		AnimalData[] ret = new AnimalData[count];
		int count1 = 0;
		for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
			if (map.getLayerObject(Game.LAYER_OBJECT, i) instanceof AnimalData) {
				ret[count1++] = (AnimalData) map.getLayerObject(Game.LAYER_OBJECT, i);
			}
		}
		return ret;
	}
	
	// 配置されている指定種類の動物を取得	
	public AnimalData[] getPutAnimals(ItemAnimal animal) {
		// Same two-pass fill, limited to animals whose item equals the given ItemAnimal. With no
		// match it returns an empty array, not null.
		int count = 0;
		for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
			if (map.getLayerObject(Game.LAYER_OBJECT, i) instanceof AnimalData &&
			((AnimalData) map.getLayerObject(Game.LAYER_OBJECT, i)).getItem().equals(animal)) {
				count++;
			}
		}
		AnimalData[] ret = new AnimalData[count];
		int count1 = 0;
		for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
			if (map.getLayerObject(Game.LAYER_OBJECT, i) instanceof AnimalData &&
			((AnimalData) map.getLayerObject(Game.LAYER_OBJECT, i)).getItem().equals(animal)) {
				ret[count1++] = (AnimalData) map.getLayerObject(Game.LAYER_OBJECT, i);
			}
		}
		return ret;
	}
	
	/**
	 * This is a cached count of distinct animal kinds on the map, rebuilt only by countValues.
	 * getRankIndex, getPoint, convertMaxPopulation and resetGuideMsg all read this cached value
	 * rather than scanning the map.
	 */
	private int animalTypeCount;
	/**
	 * Distinct kinds that have at least one animal not resting, also from countValues.
	 * resetGuideMsg compares it with animalTypeCount to decide whether too many kinds are asleep.
	 */
	private int animalActiveTypeCount;
	
	// 配置されている動物の種類数を取得	
	public int getAnimalTypeCount() {
		return animalTypeCount;
	}
	
	// 活動中の動物の種類数を取得	
	public int getActiveAnimalTypeCount() {
		return animalActiveTypeCount;
	}
	
	// ランク名
	private String[] rankName;
	
	/**
	 * Sum of getPopular over every placed animal, rebuilt in countValues. In this class it is read
	 * only by the rank thresholds in getRankIndex.
	 */
	private int animalPoint;
	
	/**
	 * getRankIndex can return 9, so the rank_name resource needs at least ten entries.
	 */
	public String getRank() {
		return rankName[getRankIndex()];
	}
	
	/**
	 * Placing every animal kind outranks any point total. Otherwise animalPoint is matched against
	 * rising thresholds from the top down. For example, 50 points clears 41 but not 77 and gives
	 * index 5; 0 points gives index 0.
	 */
	public int getRankIndex() {
		int ret;
		if (getAnimalTypeCount() == mANIMAL.length) {
			ret = 9;
		} else if (animalPoint >= 215) {
			ret = 8;
		} else if (animalPoint >= 122) {
			ret = 7;
		} else if (animalPoint >= 77) {
			ret = 6;
		} else if (animalPoint >= 41) {
			ret = 5;
		} else if (animalPoint >= 24) {
			ret = 4;
		} else if (animalPoint >= 11) {
			ret = 3;
		} else if (animalPoint >= 5) {
			ret = 2;
		} else if (animalPoint >= 1) {
			ret = 1;
		} else {
			ret = 0;
		}
		return ret;
	}
	
	// ポイントの取得
	public int getPoint() {
		// Example: 25,000 money, a capped popularity of 30, 4 animal kinds and 1 bonus level give
		// 25 + 150 + 80 + 10 = 265 points. The popularity term adds current guest points before
		// capping, so guestPoint must be fresh from countValues.
		int point = 0;
		// 所持金/1000点
		point += this.money / 1000;
		// 最終的に収容できる人気の数(5点)
		point += convertMaxPopulation(popular + guestPoint) * 5;
		// 動物の種類(20点)
		point += animalTypeCount * 20;
		// ボーナススキル(10点)
		point += this.bonus * 10;
		return point;
	}
	
	/**
	 * gameMain writes its monthly or yearly autosave to this slot, apart from the slot the player
	 * picks in the save dialog.
	 */
	public static final int SLOT_AUTO_SAVE = 3; 

	// オプション
	private int[] options = new int[5];
	/**
	 * Option names map to their positions in Const.OPTION_NAMES. The five-entry options array
	 * therefore follows that order, and callers must use names from that list.
	 */
	public int getOption(String optionName) {
		int idx = ArrayUtil.indexOf(Const.OPTION_NAMES, optionName);
		return options[idx];
	}
	/**
	 * Game speed value 4 hides the fast-forward button, and gameMain ignores quickBt while it is
	 * hidden. create builds quickBt before the new-game defaults call this.
	 */
	public void setOption(String optionName, int value) {
		int idx = ArrayUtil.indexOf(Const.OPTION_NAMES, optionName);
		options[idx] = value;
		if ("opGameSpeed".equals(optionName)) {
			quickBt.setVisible(value != 4);
		}
	}
	
	// 選択した道具
	private static final int TOOL_SELECT = 0;
	/**
	 * The TOOL_* values also index menuBt, the menu images and toolName. The order of the menu
	 * images in create and of the tool_name resource must follow them.
	 */
	private static final int TOOL_REMOVE = 1;
	private static final int TOOL_ROAD = 2;
	private static final int TOOL_ANIMAL = 3;
	private static final int TOOL_SHOP = 4;
	private static final int TOOL_FIELD = 5;
	private static final int TOOL_OBJECT = 6;
	private static final int TOOL_HUMAN = 7;
	private static final int TOOL_MAP = 8;
	private static final int TOOL_STATUS = 9;
	private static final int TOOL_HELP = 10;
	private static final int TOOL_SETTING = 11;
	
	/**
	 * Indexes into mFIELD. Mud and grass are the two ground kinds used to fill the map, and the
	 * paradise achievement check treats them as always placed.
	 */
	public static final int ITEM_FIELD_MAD = 0;
	public static final int ITEM_FIELD_GRASS = 1;
	public static final int ITEM_FIELD_WOOD = 2;
	public static final int ITEM_FIELD_TREE = 3;
	
	/**
	 * Indexes into mSHOP, in the order of the shop resource arrays.
	 */
	public static final int ITEM_SHOP_COFFEE = 0;
	public static final int ITEM_SHOP_FOOD = 1;
	public static final int ITEM_SHOP_RESTAULANT = 2;
	public static final int ITEM_SHOP_GOODS = 3;
	public static final int ITEM_SHOP_STORE = 4;
	public static final int ITEM_SHOP_VENDOR = 5;
	
	/**
	 * Indexes into mOBJE, in the order of the object resource arrays.
	 */
	public static final int ITEM_OBJECT_GUIDE = 0;
	public static final int ITEM_OBJECT_MAP = 1;
	public static final int ITEM_OBJECT_BENCH = 2;
	public static final int ITEM_OBJECT_REST = 3;
	public static final int ITEM_OBJECT_WATER = 4;
	public static final int ITEM_OBJECT_BIG_WATER = 5;
	public static final int ITEM_OBJECT_DUSTBOX = 6;

	/**
	 * Indexes into mCAST, in the order of the cast resource arrays.
	 */
	public static final int ITEM_CAST_DUSTMAN = 0;
	public static final int ITEM_CAST_KEEPER = 1;
	public static final int ITEM_CAST_DOCTOR = 2;
	
	// 月間概況
	private static final int MONTHLY_STATE_COST = 0;
	/**
	 * beforeNextMonth handles states 0 to 2 in order. Each call either does one step and returns
	 * true, or falls through to the next check.
	 */
	private static final int MONTHLY_STATE_REPORT = 1;
	private static final int MONTHLY_STATE_GRAPH = 2;
	
	// 年間概況
	private static final int YEARLY_STATE_REPORT = 3;
	/**
	 * beforeNextYear continues the same counter from 3 after the monthly steps have run.
	 */
	private static final int YEARLY_STATE_GRAPH = 4;
	private static final int YEARLY_STATE_AD = 5;
	private static final int YEARLY_STATE_9YEAR_MSG = 6;
	private static final int YEARLY_STATE_10YEAR_GRAPH = 7;
	private static final int YEARLY_STATE_10YEAR_SCORE = 8;
	private static final int YEARLY_STATE_10YEAR_ASK = 9;
	
	// 1ヶ月分の日数
	private int MONTH_OF_DAYS = 30;
	// 1日分の時間
	private int DAY_OF_TIME = 32;
	// 1ヶ月分の時間
	private int MONTH_OF_TIME = MONTH_OF_DAYS * DAY_OF_TIME;
	
	// 月間・年間の収支報告
	static int[] monthReport = new int[7];
	/**
	 * Static, so these outlive a Game instance. doLoad replaces them; a new game clears both reports
	 * and writes only row 0 of each graph.
	 */
	static int[] yearReport = new int[7];
	
	/**
	 * Twelve rows, one per month, each holding money, capped popularity and points.
	 * beforeNextMonth overwrites the current month's row at each month end.
	 */
	private static int[][] monthGraph = new int[12][3];
	/**
	 * Eleven rows. Row 0 holds the opening state, and rows 1 to 10 hold the end of each of the
	 * first ten years, copied from the December row in beforeNextYear.
	 */
	private static int[][] yearGraph = new int[11][3];
	
	/**
	 * Per-emotion counts of placed animals, rebuilt in countValues and compared against a third of
	 * the kind count in resetGuideMsg.
	 */
	private int[] animalEmothions = new int[AnimalData.EMOTHION_COUNT];
	/**
	 * Per-emotion counts of guests in the park. resetGuideMsg compares them with a third of
	 * popularity to pick a guest hint.
	 */
	private int[] guestEmothions = new int[HumanData.EMOTHION_COUNT];
	
	/**
	 * Monthly upkeep: every staff member plus every layer-1 object, recomputed by countValues.
	 * resetGuideMsg compares the balance with it.
	 */
	private int cost;
	public int getCost() {
		return cost;
	}
	/**
	 * Entrance fee set through the status dialog. gameMain splits charge/10 of it per admitted
	 * guest between money and study.
	 */
	private int charge;
	public int getCharge() {
		return charge;
	}
	/**
	 * studySplit and moneySplit accumulate fee shares in units of 1/10000. gameMain moves whole
	 * units out once 10000 is reached and keeps the remainder for the next guest.
	 */
	private int studySplit;
	private int moneySplit;
	/**
	 * Holds whatever studySkill.addMoney returned and is fed back in with the next guest's study
	 * share.
	 */
	private int studyRest;
	/**
	 * Percentage of each fee routed to study; the remainder, 100 minus this, goes to money.
	 */
	private int studyPer;
	private Skill studySkill;
	private int money;
	/**
	 * The balance is capped at 999,999,999, but both reports still record the full amount passed
	 * in. There is no lower bound, so negative amounts can take the balance below zero.
	 */
	public void addMoney(int addMoney, int moneyType) {
		money = Math.min(money + addMoney, 999999999);
		monthReport[moneyType] += addMoney;
		yearReport[moneyType] += addMoney;
	}
	private int popular;
	/**
	 * The result goes through convertMaxPopulation, so event changes stay between the lower bound
	 * and the ceiling of twice the animal-kind count (unless popularity is already above it), and
	 * never exceed 255.
	 */
	public void addPopular(int addPopular) {
		popular = convertMaxPopulation(popular + addPopular);
	}
	/**
	 * Unlike addPopular, this stores the value without any clamping.
	 */
	public void setPopular(int popular) {
		this.popular = popular;
	}
	/**
	 * Guests still to be admitted. It is refilled at each month change, reduced by one per
	 * admitted guest, and saved with the game.
	 */
	private int newGuestCount;
	private int year;
	private int month;
	private int day;
	/**
	 * Marks progress through the end-of-period steps. It is saved, so a load resumes in the middle
	 * of the sequence.
	 */
	private int dateState;
	private boolean isFirstOpen = true;
	/**
	 * Number of bonus-skill levels mastered. Each adds 10 points in getPoint and sets the bonus
	 * skill's next level.
	 */
	private int bonus;
	/**
	 * Set during the first half of a month and cleared by the one random-event roll made in the
	 * second half, so at most one roll happens per month.
	 */
	private boolean canRaiseEvent;
	
	// データ
	private Skill[] skills;
	/**
	 * A repeatable skill. Mastering it raises bonus and resets it to the new level, and doLoad
	 * matches it by name apart from the regular skills.
	 */
	public BonusSkill bonusSkill;
	
	/**
	 * The item catalogues are built once in create. Their array positions are the ITEM_* indexes
	 * and also the numbers the skill lock resource uses.
	 */
	public ItemField[] mFIELD;
	public ItemRoad mROAD;
	public Item[] mOBJE;
	public ItemDust mDUST;
	public Item mWALL_T;
	public Item mWALL_B;
	public Item mWALL_L;
	public Item mWALL_R;
	public Item mWALL_TL;
	public Item mWALL_TR;
	public Item mWALL_BL;
	public Item mWALL_BR;
	public Item mDOOR_OPEN;
	public Item mDOOR_CLOSE;
	public Item[] mSHOP;
	public ItemAnimal[] mANIMAL;
	public Item[] mCAST;
	public Item[] mGUEST;
	
	// それぞれのデータ
	public SingleObjectData sFIELD_MAD;
	/**
	 * These singletons stand for every cell of common tiles. createObject and
	 * createSharedbleObject hand back the same instance instead of building a new object per cell.
	 */
	public SingleObjectData sFIELD_GRASS;
	public SingleObjectData sOBJECT_DUST;
	public SingleObjectData sOBJECT_ROAD;
	public SingleObjectData sWALL_T;
	public SingleObjectData sWALL_B;
	public SingleObjectData sWALL_L;
	public SingleObjectData sWALL_R;

	// 気分表示用の画像
	public Image[] HUMAN_EMOTIONS;
	/**
	 * Indexed by animal emotion. create fills it with stress, tired and sick, sharing the stress
	 * image with the guest list.
	 */
	public Image[] ANIMAL_EMOTIONS;
	public Image ANIMAL_REST;
	
	public Map getMap() {
		return map;
	}
	
	@Override
	public Main getMain() {
		return (Main) super.getMain();
	}
	
	/**
	 * While this screen is shown, the banner and the top-left icon are visible; beforeViewOut
	 * hides both again.
	 */
	@Override
	public void afterViewIn(View oldView, HashMap<String,Object> nextParam) {
		super.afterViewIn(oldView, nextParam);
		Main main = getMain();
		main.setBannerVisible(true);
		main.setIconLocation(0, 30, 30, 0, 0, Gravity.LEFT | Gravity.TOP);
		main.setIconVisible(true, 0);
	}

	@Override
	public void beforeViewOut(View newView, HashMap<String,Object> nextParam) {
		super.beforeViewOut(newView, nextParam);
		Main main = getMain();
		main.setBannerVisible(false);
		main.setIconVisible(false);
	}
	
	/**
	 * The steps here run in a fixed order. Items must exist before the shared tile objects, skills
	 * and dialogs that refer to them, and doLoad needs skills, bonusSkill and the map already
	 * built because it fills them in place.
	 */
	@Override
	public void create(HashMap<String,Object> nextParam) {
		super.create(nextParam);
		
		// データの読み込み
		level = (Integer) nextParam.get("level");
		// nextParam must supply level 0, 1 or 2, since it indexes these tables. A loaded save
		// later overwrites level, but the catalogue prices stay scaled for the level passed in
		// here.
		float pricePer = PRICE_PER[level];
		float costPer = COST_PER[level];
		float skillCostPer = SKILL_COST_PER[level];
		ImageManager im = (ImageManager) getMain().getManager(ImageManager.class);
		bgm = (BGMManager) getMain().getManager(BGMManager.class);
		se = (SEManager) getMain().getManager(SEManager.class);
		ad = (AdManager) getMain().getManager(AdManager.class);
		gm = (GoogleManager) getMain().getManager(GoogleManager.class);
		
		getMain().showProgressDialog(Translator.translate(R.string.msg_loading));
		getMain().showFullAd();
		
		// -1 means a new game; any other value is the save slot restored near the end of create.
		int loadSlot = -1;
		if (nextParam != null && nextParam.get("loadSlot") != null){
			loadSlot = (Integer) nextParam.get("loadSlot");
		}
		
		// マップ初期化
		int headH = 200;
		// The map gets the screen height left after the 200-pixel header, the footer and the
		// 125-pixel menu strip, and is placed just below the header.
		int menuH = 125;
		map = new Map(getWidth(), getHeight() - headH - getMain().getFooterHeight() - menuH, getMain().getScale(), MAPCHIP_SIZE, MAPCHIP_SIZE,
				ROWS, COLS, LAYER_COUNT, getMain());
		map.setLocation(0, headH);
		map.setBackgroundColor(180, 120, 80);
		map.setZoom(4f);
		map.setMinZoom(2f);
		map.setMaxZoom(10f);
		// A margin of half the canvas on every side lets the outer edges of the park scroll into
		// the middle of the view.
		map.setMargin(map.getCanvasWidth() / 2, map.getCanvasHeight() / 2,
				map.getCanvasWidth() / 2, map.getCanvasHeight() / 2);
		map.setSelectColor(Const.SELECT_R, Const.SELECT_G, Const.SELECT_B);
		// The view starts centred horizontally and scrolled toward the bottom rows, where the
		// entrance is.
		map.setScroll((int) (map.getMapWidth() - map.getCanvasWidth() / map.getZoom()) / 2,
				(int) (map.getMapHeight() - map.getCanvasHeight() / map.getZoom()) + 300);
		// Registers this Game as the target for map events and as the factory that turns items
		// into map objects and humans.
		map.setMapListener(this);
		map.setObjectCreator(this);
		map.setHumanCreator(this);

		// 場所種類のデータ
		int[] fieldLayers = getMain().getResources().getIntArray(R.array.item_layer_field);
		String[] fieldNames = Translator.translateArray(R.array.item_name_field);
		String[] fieldInfos = Translator.translateArray(R.array.item_info_field);
		int[] fieldPrices = getMain().getResources().getIntArray(R.array.item_price_field);
		int[] fieldCosts = getMain().getResources().getIntArray(R.array.item_cost_field);
		String[] fieldImgs = getMain().getResources().getStringArray(R.array.item_img_field);
		
		// Each field price and cost is multiplied by the level factor and truncated toward zero.
		// For example, a price of 3 on easy (0.8) becomes 2.
		mFIELD = new ItemField[fieldNames.length];
		for (int i = 0; i < mFIELD.length; i++) {
			fieldPrices[i] = (int) (fieldPrices[i] * pricePer);
			fieldCosts[i] = (int) (fieldCosts[i] * costPer);
			// Entry 1 is raised to 1 when scaling drops it to 0. For example, a base price of 1
			// times 0.8 truncates to 0 and is set back to 1, so that kind is never free.
			if (fieldPrices[1] == 0) {
				// 0の場合は無料になるので最安値を1にする
				fieldPrices[1] = 1;
			}
			mFIELD[i] = new ItemField(i, im.create(getMain().getResources().getIdentifier(
					fieldImgs[i], "drawable", getMain().getPackageName()), this, 1f, false),
					fieldLayers[i], fieldNames[i], fieldInfos[i], fieldPrices[i], fieldCosts[i]);
		}
		// Grass is marked for side repainting. Mud registers grass as its neighbour below, so the
		// mud tiles next to grass can show an edge image.
		mFIELD[ITEM_FIELD_GRASS].setSideRepaint(true);
		// 草地と接する土の画像を追加 (1:上 2:下 4:左 8:右)
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tblr, this, 1f, false), 15);
		// Each mask is the sum of the sides that touch grass. For example, 7 = 1 + 2 + 4 means
		// grass above, below and left. All fifteen non-zero masks get an image; mask 0 gets none
		// here.
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tbl, this, 1f, false), 7);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tbr, this, 1f, false), 11);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tlr, this, 1f, false), 13);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_blr, this, 1f, false), 14);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tb, this, 1f, false), 3);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tl, this, 1f, false), 5);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_tr, this, 1f, false), 9);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_bl, this, 1f, false), 6);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_br, this, 1f, false), 10);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_lr, this, 1f, false), 12);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_t, this, 1f, false), 1);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_b, this, 1f, false), 2);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_l, this, 1f, false), 4);
		mFIELD[ITEM_FIELD_MAD].addSide(mFIELD[ITEM_FIELD_GRASS], im.create(R.drawable.field_mad_r, this, 1f, false), 8);
		mFIELD[ITEM_FIELD_WOOD].setListable(true);
		mFIELD[ITEM_FIELD_TREE].setListable(true);
		
		// 道のデータ
		mROAD = new ItemRoad(im.create(R.drawable.road, this, 1f, false),
				Translator.translate(R.string.item_name_road),
				Translator.translate(R.string.item_info_road),
				(int) (getMain().getResources().getInteger(R.integer.item_price_road) * pricePer),
				(int) (getMain().getResources().getInteger(R.integer.item_cost_road) * costPer));
		// Road counts other road as a connecting neighbour, and both door items are added below.
		// Road pieces next to the entrance therefore link up with the door.
		mROAD.addSideItem(mROAD);
		
		// 隣接状態ごとの道の画像 (1:上 2:下 4:左 8:右)
		mROAD.addSideImage(im.create(R.drawable.road_tblr, this, 1f, false), 15);
		// Same four-bit side masks as the mud tiles. For example, 11 = 1 + 2 + 8 connects up, down
		// and right, and 12 = 4 + 8 is a straight left-right piece.
		mROAD.addSideImage(im.create(R.drawable.road_tbl, this, 1f, false), 7);
		mROAD.addSideImage(im.create(R.drawable.road_tbr, this, 1f, false), 11);
		mROAD.addSideImage(im.create(R.drawable.road_tlr, this, 1f, false), 13);
		mROAD.addSideImage(im.create(R.drawable.road_blr, this, 1f, false), 14);
		mROAD.addSideImage(im.create(R.drawable.road_tb, this, 1f, false), 3);
		mROAD.addSideImage(im.create(R.drawable.road_tl, this, 1f, false), 5);
		mROAD.addSideImage(im.create(R.drawable.road_tr, this, 1f, false), 9);
		mROAD.addSideImage(im.create(R.drawable.road_bl, this, 1f, false), 6);
		mROAD.addSideImage(im.create(R.drawable.road_br, this, 1f, false), 10);
		mROAD.addSideImage(im.create(R.drawable.road_lr, this, 1f, false), 12);
		mROAD.addSideImage(im.create(R.drawable.road_t, this, 1f, false), 1);
		mROAD.addSideImage(im.create(R.drawable.road_l, this, 1f, false), 4);
		mROAD.addSideImage(im.create(R.drawable.road_r, this, 1f, false), 8);
		mROAD.addSideImage(im.create(R.drawable.road_b, this, 1f, false), 2);
		
		// The animal_frame resource picks one of these three frames by index, so its values must
		// be 0, 1 or 2.
		Image[] frameImg = new Image[3];
		frameImg[0] = im.create(R.drawable.frame1, this, 1f, false);
		frameImg[1] = im.create(R.drawable.frame2, this, 1f, false);
		frameImg[2] = im.create(R.drawable.frame3, this, 1f, false);
		
		// 動物のデータ
		String[] name = Translator.translateArray(R.array.item_name_animal);
		String[] info = Translator.translateArray(R.array.item_info_animal);
		int[] price = getMain().getResources().getIntArray(R.array.item_price_animal);
		int[] cost = getMain().getResources().getIntArray(R.array.item_cost_animal);
		int[] frame = getMain().getResources().getIntArray(R.array.animal_frame);
		
		Image sleepImg = im.create(R.drawable.animal_sleep, this, 1f, false);
		
		// Sprites are looked up as animal_<n>_1 and animal_<n>_2 with n starting at 1, so drawable
		// names run one ahead of the mANIMAL index. The unscaled base cost is passed alongside the
		// scaled one.
		mANIMAL = new ItemAnimal[name.length];
		for (int i = 0; i < name.length; i++) {
			mANIMAL[i] = new ItemAnimal(i, ItemAnimal.CageType.WEAK,
					frameImg[frame[i]], name[i], info[i], (int) (price[i] * pricePer), 
					(int) (cost[i] * costPer), cost[i],
					im.create(getMain().getResources().getIdentifier(
							"animal_" + (i + 1) + "_1", "drawable", getMain().getPackageName()), this, 1f, false),
					im.create(getMain().getResources().getIdentifier(
							"animal_" + (i + 1) + "_2", "drawable", getMain().getPackageName()), this, 1f, false),
					sleepImg);
		}
		
		// 商店のデータ
		String[] shopNames = Translator.translateArray(R.array.item_name_shop);
		String[] shopInfos = Translator.translateArray(R.array.item_info_shop);
		int[] shopPrices = getMain().getResources().getIntArray(R.array.item_price_shop);
		int[] shopCosts = getMain().getResources().getIntArray(R.array.item_cost_shop);
		int[] shopMins = getMain().getResources().getIntArray(R.array.item_sales_min_shop);
		int[] shopMaxs = getMain().getResources().getIntArray(R.array.item_sales_max_shop);
		String[] shopImgs = getMain().getResources().getStringArray(R.array.item_img_shop);
		int[] shopRows = getMain().getResources().getIntArray(R.array.item_rows_shop);
		int[] shopCols = getMain().getResources().getIntArray(R.array.item_cols_shop);
		
		mSHOP = new Item[shopNames.length];
		// Shops get their footprint in rows and columns, and a sales minimum and maximum from
		// resources. Only price and cost are scaled by level.
		for (int i = 0; i < mSHOP.length; i++) {
			mSHOP[i] = new ItemShop(i, im.create(getMain().getResources().getIdentifier(
					shopImgs[i], "drawable", getMain().getPackageName()), this, 1f, false),
					shopRows[i], shopCols[i],
					shopNames[i], shopInfos[i], (int) (shopPrices[i] * pricePer), (int) (shopCosts[i] * costPer),
					shopMins[i], shopMaxs[i]);
		}

		// 施設のデータ
		String[] objectNames = Translator.translateArray(R.array.item_name_object);
		String[] objectInfos = Translator.translateArray(R.array.item_info_object);
		int[] objectPrices = getMain().getResources().getIntArray(R.array.item_price_object);
		int[] objectCosts = getMain().getResources().getIntArray(R.array.item_cost_object);
		String[] objectImgs = getMain().getResources().getStringArray(R.array.item_img_object);
		int[] objectRows = getMain().getResources().getIntArray(R.array.item_rows_object);
		int[] objectCols = getMain().getResources().getIntArray(R.array.item_cols_object);
		
		mOBJE = new Item[objectNames.length];
		for (int i = 0; i < mOBJE.length; i++) {
			// Facility ids are object_<i>. The sell price is half the scaled price by integer
			// division; for example, base 150 on easy becomes 120 and sells for 60.
			mOBJE[i] = new Item("object_" + i, im.create(getMain().getResources().getIdentifier(
					objectImgs[i], "drawable", getMain().getPackageName()), this, 1f, false), LAYER_OBJECT, objectRows[i], objectCols[i],
					objectNames[i], objectInfos[i], (int) (objectPrices[i] * pricePer),
					(int) (objectCosts[i] * costPer), (int) (objectPrices[i] * pricePer) / 2);
			mOBJE[i].setListable(true);
		}
		
		// ゴミのデータ
		mDUST = new ItemDust(im.create(R.drawable.dust, this, 1f, false));
		
		// 壁データ
		mWALL_T = new Item("WALL_T", im.create(R.drawable.wall_t, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_B = new Item("WALL_B", im.create(R.drawable.wall_b, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_L = new Item("WALL_L", im.create(R.drawable.wall_l, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_R = new Item("WALL_R", im.create(R.drawable.wall_r, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_TL = new Item("WALL_TL", im.create(R.drawable.wall_tl, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_TR = new Item("WALL_TR", im.create(R.drawable.wall_tr, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_BL = new Item("WALL_BL", im.create(R.drawable.wall_bl, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		mWALL_BR = new Item("WALL_BR", im.create(R.drawable.wall_br, this, 1f, false), Game.LAYER_OBJECT, 1, 1);
		// Doors are one row by two columns, matching the two-cell gap create leaves in the bottom
		// wall at columns 19 and 20.
		mDOOR_OPEN = new Item("DOOR_OPEN", im.create(R.drawable.door_open, this, 1f, false), Game.LAYER_OBJECT, 1, 2);
		mDOOR_CLOSE = new Item("DOOR_CLOSE", im.create(R.drawable.door_close, this, 1f, false), Game.LAYER_OBJECT, 1, 2);
		mROAD.addSideItem(mDOOR_OPEN);
		mROAD.addSideItem(mDOOR_CLOSE);
		
		// 削除不可とする
		mWALL_T.setDefaultRemoveable(false);
		mWALL_B.setDefaultRemoveable(false);
		mWALL_L.setDefaultRemoveable(false);
		mWALL_R.setDefaultRemoveable(false);
		mWALL_TL.setDefaultRemoveable(false);
		mWALL_TR.setDefaultRemoveable(false);
		mWALL_BL.setDefaultRemoveable(false);
		mWALL_BR.setDefaultRemoveable(false);
		mDOOR_OPEN.setDefaultRemoveable(false);
		mDOOR_CLOSE.setDefaultRemoveable(false);
		
		// タブ非対象とする
		mDUST.setCanTabbed(false);
		mWALL_T.setCanTabbed(false);
		mWALL_B.setCanTabbed(false);
		mWALL_L.setCanTabbed(false);
		mWALL_R.setCanTabbed(false);
		mWALL_TL.setCanTabbed(false);
		mWALL_TR.setCanTabbed(false);
		mWALL_BL.setCanTabbed(false);
		mWALL_BR.setCanTabbed(false);
		mDOOR_OPEN.setCanTabbed(false);
		mDOOR_CLOSE.setCanTabbed(false);
		
		// 人間のデータ (0:南 1:北 2:東 3:西 4〜7:歩行)
		String[] castNames = Translator.translateArray(R.array.item_name_cast);
		String[] castInfos = Translator.translateArray(R.array.item_info_cast);
		int[] castPrices = getMain().getResources().getIntArray(R.array.item_price_cast);
		int[] castCosts = getMain().getResources().getIntArray(R.array.item_cost_cast);
		String[] castImgs = getMain().getResources().getStringArray(R.array.item_img_cast);
		
		mCAST = new Item[castNames.length];
		for (int i = 0; i < mCAST.length; i++) {
			// Slots 0 to 3 hold the standing frame for south, north, east and west. Slots 4 to 7
			// hold two-frame walks in the same order, each pairing frame 2 with frame 1.
			Image[][] imgs = new Image[8][];
			imgs[1] = new Image[] {im.create(getMain().getResources().getIdentifier(
					castImgs[i] + "north1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[0] = new Image[] {im.create(getMain().getResources().getIdentifier(
					castImgs[i] + "south1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[2] = new Image[] {im.create(getMain().getResources().getIdentifier(
					castImgs[i] + "east1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[3] = new Image[] {im.create(getMain().getResources().getIdentifier(
					castImgs[i] + "west1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[5] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "north2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "north1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[4] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "south2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "south1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[6] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "east2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "east1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[7] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "west2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							castImgs[i] + "west1", "drawable", getMain().getPackageName()), this, 1f, false)};
			// Staff carry a name, info, scaled price and scaled cost. beforeNextMonth charges that
			// cost and mapPutCommit charges the price.
			mCAST[i] = new ItemHuman(i, castNames[i], castInfos[i], (int) (castPrices[i] * pricePer), (int) (castCosts[i] * costPer), imgs);
		}
		
		String[] guestImgs = getMain().getResources().getStringArray(R.array.item_img_guest);
		
		mGUEST = new Item[guestImgs.length];
		for (int i = 0; i < mGUEST.length; i++) {
			Image[][] imgs = new Image[8][];
			imgs[1] = new Image[] {im.create(getMain().getResources().getIdentifier(
					guestImgs[i] + "north1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[0] = new Image[] {im.create(getMain().getResources().getIdentifier(
					guestImgs[i] + "south1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[2] = new Image[] {im.create(getMain().getResources().getIdentifier(
					guestImgs[i] + "east1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[3] = new Image[] {im.create(getMain().getResources().getIdentifier(
					guestImgs[i] + "west1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[5] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "north2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "north1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[4] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "south2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "south1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[6] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "east2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "east1", "drawable", getMain().getPackageName()), this, 1f, false)};
			imgs[7] = new Image[] {
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "west2", "drawable", getMain().getPackageName()), this, 1f, false), 
					im.create(getMain().getResources().getIdentifier(
							guestImgs[i] + "west1", "drawable", getMain().getPackageName()), this, 1f, false)};
			// Guests carry only an index and sprites, with no name, price or cost.
			mGUEST[i] = new ItemHuman(i, imgs);
		}

		// One shared data object per common tile kind, built after the items it wraps and after
		// the map exists.
		sFIELD_MAD = new SingleObjectData(mFIELD[ITEM_FIELD_MAD], map, this);
		sFIELD_GRASS = new SingleObjectData(mFIELD[ITEM_FIELD_GRASS], map, this);
		sOBJECT_DUST = new SingleObjectData(mDUST, map, this);
		sOBJECT_ROAD = new SingleObjectData(mROAD, map, this);
		sWALL_T = new SingleObjectData(mWALL_T, map, this);
		sWALL_B = new SingleObjectData(mWALL_B, map, this);
		sWALL_L = new SingleObjectData(mWALL_L, map, this);
		sWALL_R = new SingleObjectData(mWALL_R, map, this);

		// 気分画像
		Image emStress = im.create(R.drawable.emotion_stress, this, 1f, false);
		Image emTired = im.create(R.drawable.emotion_tired, this, 1f, false);
		Image emHungry = im.create(R.drawable.emotion_hungry, this, 1f, false);
		Image emFun = im.create(R.drawable.emotion_fun, this, 1f, false);
		Image emLost = im.create(R.drawable.emotion_lost, this, 1f, false);
		Image emSick = im.create(R.drawable.emotion_sick, this, 1f, false);
		// The order here must match the human emotion indexes that countValues tallies.
		HUMAN_EMOTIONS = new Image[] {emStress, emTired, emHungry, emFun, emLost};
		ANIMAL_EMOTIONS = new Image[] {emStress, emTired, emSick};
		
		// 寝てる画像
		ANIMAL_REST = im.create(R.drawable.animal_sleep, this);
		
		// スキルデータの読み込み
		String[] names = Translator.translateArray(R.array.skill_name);
		String[] infos = Translator.translateArray(R.array.skill_info);
		int[] costs = getMain().getResources().getIntArray(R.array.skill_cost);
		String[] parents = getMain().getResources().getStringArray(R.array.skill_parent);
		String[] lockItemType = getMain().getResources().getStringArray(R.array.skill_lock_type);
		int[] lockItemNum = getMain().getResources().getIntArray(R.array.skill_lock_num);
		
		// レベルラベルとしてセット
		String levelLabel = Translator.translate(R.string.label_level);
		Skill.setLevelLabel(levelLabel);
		
		// Skill costs are scaled by level. The lock type names a catalogue and lock_num gives an
		// index into it; a type matching none of the five names leaves the skill without lock
		// items.
		skills = new Skill[names.length];
		for (int i = 0; i < skills.length; i++) {
			skills[i] = new Skill(names[i], infos[i], (int) (costs[i] * skillCostPer));
			if ("field".equals(lockItemType[i])) {
				skills[i].setLockItems(mFIELD[lockItemNum[i]]);
			}
			if ("animal".equals(lockItemType[i])) {
				skills[i].setLockItems(mANIMAL[lockItemNum[i]]);
			}
			if ("shop".equals(lockItemType[i])) {
				skills[i].setLockItems(mSHOP[lockItemNum[i]]);
			}
			if ("object".equals(lockItemType[i])) {
				skills[i].setLockItems(mOBJE[lockItemNum[i]]);
			}
			if ("human".equals(lockItemType[i])) {
				skills[i].setLockItems(mCAST[lockItemNum[i]]);
			}
		}
		// Parents are resolved in a second pass, so a skill may name a later index. Each
		// comma-separated token is trimmed, and tokens that are not numeric are skipped.
		for (int i = 0; i < skills.length; i++) {
			String[] nums = parents[i].split(",");
			for (int j = 0; j < nums.length; j++) {
				String num = nums[j].trim();
				if (StringUtil.isNumeric(num)) {
					skills[i].addParent(skills[Integer.parseInt(num)]);
				}
			}
		}
		bonusSkill = new BonusSkill(this);
		
		// 初期スキルの選択
		for (int i = 0; i < DEFAULT_SKILL[level].length; i++) {
			skills[DEFAULT_SKILL[level][i]].addMoney(skills[DEFAULT_SKILL[level][i]].getCost());
		}
		
		// ランダムイベントの読み込み
		this.eventRandomRaise = getMain().getResources().getStringArray(R.array.event_random_raise);
		this.eventRandomType = getMain().getResources().getStringArray(R.array.event_random_type);
		this.eventRandomMsg = Translator.translateArray(R.array.event_random_msg);
		this.eventRandomValue1 = getMain().getResources().getIntArray(R.array.event_random_value1);
		this.eventRandomValue2 = getMain().getResources().getIntArray(R.array.event_random_value2);
		
		// 画像ロード
		statusBar = im.create(R.drawable.status_bar, this);

		// Tapping it opens the coin dialog; buttonClicked handles it before any other check.
		btMoney = new Button(im.create(R.drawable.bt_plus, this));
		btMoney.initPress(im.create(R.drawable.bt_plus_press, this));
		btMoney.setLocation(797, 113);
		btMoney.setPartsListener(this);
		btMoney.setMargin(50);
		
		menuBar = im.create(R.drawable.menu_bar, this);
		
		menu = new Image[] {
				im.create(R.drawable.menu_select, this),
				im.create(R.drawable.menu_remove, this),
				im.create(R.drawable.menu_road, this),
				im.create(R.drawable.menu_animal, this),
				im.create(R.drawable.menu_shop, this),
				im.create(R.drawable.menu_wood, this),
				im.create(R.drawable.menu_object, this),
				im.create(R.drawable.menu_human, this),
				im.create(R.drawable.menu_map, this),
				im.create(R.drawable.menu_status, this),
				im.create(R.drawable.menu_help, this),
				im.create(R.drawable.menu_setting, this)};
		
		menuBtImg = im.create(R.drawable.menu_bt, this);
		menuBtPressImg = im.create(R.drawable.menu_bt_press, this);
		sysBtImg = im.create(R.drawable.sys_bt, this);
		sysPressImg = im.create(R.drawable.sys_bt_press, this);
		menuUp = im.create(R.drawable.menu_up, this);
		menuUpPress = im.create(R.drawable.menu_up_press, this);
		menuDown = im.create(R.drawable.menu_down, this);
		menuDownPress = im.create(R.drawable.menu_down_press, this);
		dayImg = im.create(R.drawable.day, this);
		coinImg = im.create(R.drawable.money, this);
		
		// Six menu buttons per row, 110 pixels apart starting at x 30. For example, button 7 sits
		// at x 140 in the second row; setMenuY sets the y of each row.
		menuBt = new Button[menu.length];
		for (int i = 0; i < menuBt.length; i++) {
			menuBt[i] = new Button(menuBtImg);
			menuBt[i].initPress(menuBtPressImg);
			menuBt[i].setLabelImage(menu[i]);
			menuBt[i].setX(i % 6 * 110 + 30);
			menuBt[i].setPartsListener(this);
		}
		
		String[] sysLabel = Translator.translateArray(R.array.sys_name);
		// System buttons stack in one column at x 690, and setMenuY spaces them 110 apart.
		sysBt = new Button[sysLabel.length];
		for (int i = 0; i < sysBt.length; i++) {
			sysBt[i] = new Button(sysBtImg);
			sysBt[i].initLabel(sysLabel[i], sysBtImg.getWidth() / 2, sysBtImg.getHeight() / 2, 40f, Const.TITLE_COLOR, 2f);
			sysBt[i].initPress(sysPressImg);
			sysBt[i].setX(690);
			sysBt[i].setPartsListener(this);
		}
		
		// The handle starts on the down image, which doMenuLoop reads as moving toward MENU_TOP.
		// The menu therefore opens at the top, and game time stays paused until the player closes
		// it.
		menuHandleBt = new Button(menuDown);
		menuHandleBt.initPress(menuDownPress);
		menuHandleBt.setX(770);
		menuHandleBt.setPartsListener(this);
		
		// Hidden until resetGuideMsg finds a hint to show.
		guideBt = new Button(im.create(R.drawable.guide, this));
		guideBt.initPress(im.create(R.drawable.guide_press, this));
		guideBt.setVisible(false);
		guideBt.setLocation(getWidth() - guideBt.getWidth() - 10, 210);
		guideBt.setPartsListener(this);
		
		zoomUpBt = new Button(im.create(R.drawable.zoom_up, this));
		zoomUpBt.initPress(im.create(R.drawable.zoom_up_press, this));
		zoomUpBt.setLocation(10, 210);
		zoomUpBt.setPartsListener(this);
		
		zoomDownBt = new Button(im.create(R.drawable.zoom_down, this));
		zoomDownBt.initPress(im.create(R.drawable.zoom_down_press, this));
		zoomDownBt.setLocation(zoomUpBt.getWidth() + 20, 210);
		zoomDownBt.setPartsListener(this);
		
		// Placed just below the guide button. setOption hides it at game speed 4.
		quickBt = new Button(im.create(R.drawable.btn_quick, this));
		quickBt.initPress(im.create(R.drawable.btn_quick_press, this));
		quickBt.setLocation(getWidth() - quickBt.getWidth() - 10, guideBt.getY() + guideBt.getHeight() + 20);
		quickBt.setPartsListener(this);
		
		// Only these parts go through the view's part list. The menu, system and handle buttons
		// are touched, looped and painted by hand in touch, onMainLoop and onPaintFront.
		addParts(btMoney);
		addParts(guideBt);
		addParts(zoomUpBt);
		addParts(zoomDownBt);
		addParts(quickBt);
		addParts(map);
		
		// メニューの位置調整
		MENU_TOP = getHeight() - getMain().getFooterHeight() - menuBar.getHeight();
		// The menu slides 240 pixels between open at MENU_TOP and closed at MENU_BOTTOM, 50 per
		// frame, so a full slide takes five frames.
		MENU_BOTTOM = MENU_TOP + 240;
		setMenuY(MENU_TOP);
		
		toolName = Translator.translateArray(R.array.tool_name);
		
		rankName = Translator.translateArray(R.array.rank_name);
		
		// Achievement ids, indexed by the Const.ACHIEVEMENT_* numbers passed to the Google
		// manager.
		achievementId = getMain().getResources().getStringArray(R.array.google_achievement);
		
		// ダイアログの読み込み
		msgDialog = new MsgDialog(this);
		yesNoDialog = new YesNoDialog(this);
		skillDialog = new SkillDialog(skills, this);
		skillDialog.setListener(this);
		statusDialog = new StatusDialog(this);
		statusDialog.setListener(this);
		mapDialog = new MapDialog(map, this);
		mapDialog.setListener(this);
		itemSelectDialog = new ItemSelectDialog(this);
		itemSelectDialog.setListener(this);
		helpDialog = new HelpDialog(this);
		saveDialog = new SaveDialog(this);
		saveDialog.setListener(this);
		graphDialog = new GraphDialog(this);
		reportDialog = new ReportDialog(this);
		coinGetDialog = new CoinGetDialog(this);
		// The override applies the guest-visibility option again each time the settings dialog
		// completes.
		settingDialog = new SettingDialog(this) {
			@Override
			public void settingComplete() {
				map.setVisibleHumanLayer(HumanData.LAYER_GUEST, getOption("opViewGuest") == 1);
			}
		};
		tabDialog = new TabDialog(this);
		
		// 新規ゲームまたはロード
		if (loadSlot == -1) {
			setOption("opVolume", 50);
			setOption("opAutoSave", Const.AUTOSAVE_MONTH);
			setOption("opGameSpeed", 2);
			setOption("opViewReport", 1);
			setOption("opViewGuest", 1);
			
			money = DEFAULT_MONEY;
			popular = DEFAULT_POPULAR[level];
			charge = 0;
			studyPer = 50;
			studySkill = null;
			day = 0;
			month = 0;
			year = 0;
			ArrayUtil.clear(monthReport);
			ArrayUtil.clear(yearReport);
			monthGraph[month][0] = money;
			monthGraph[month][1] = 0;
			monthGraph[month][2] = getPoint();
			yearGraph[year][0] = money;
			yearGraph[year][1] = 0;
			yearGraph[year][2] = getPoint();
			isFirstOpen = true;
			
			// 初期設定
			showMsgDialog(R.string.msg_new_game, null);
			// Covers the field layer with mud and grass, using a ratio argument of 0.3, before the
			// entrance and walls are placed.
			map.fill(mFIELD[ITEM_FIELD_MAD], mFIELD[ITEM_FIELD_GRASS], 0.3f);
			// The closed door sits at row 29, column 19 and, being two columns wide, also covers
			// 20. The two road tiles just inside at row 28 lead to it.
			map.putItem(mDOOR_CLOSE, 29, 19);
			map.putItem(sOBJECT_ROAD, 28, 19);
			map.putItem(sOBJECT_ROAD, 28, 20);
			map.putItem(mWALL_TL, 0, 0);
			map.putItem(mWALL_TR, 0, COLS - 1);
			map.putItem(mWALL_BL, ROWS - 1, 0);
			map.putItem(mWALL_BR, ROWS - 1, COLS - 1);
			// Side walls fill rows 1 to 28 on both edges. The top row is filled all the way
			// across, while the bottom row skips columns 19 and 20 where the door is.
			for (int r = 1; r < ROWS - 1; r++) {
				map.putItem(sWALL_L, r, 0);
				map.putItem(sWALL_R, r, COLS - 1);
			}
			for (int c = 1; c < COLS - 1; c++) {
				map.putItem(sWALL_T, 0, c);
				if (c != COLS / 2 - 1 && c != COLS / 2) {
					map.putItem(sWALL_B, ROWS - 1, c);
				}
			}
		} else {
			doLoad(loadSlot);
		}
		
		// Runs on both paths, so the loaded or default guest-visibility option takes effect.
		map.setVisibleHumanLayer(HumanData.LAYER_GUEST, getOption("opViewGuest") == 1);
		
		map.repaintMap();
		// refreshViewItems needs the skills restored or funded, and resetGuideMsg reads the totals
		// that countValues has just rebuilt.
		refreshViewItems();
		countValues();
		resetGuideMsg();
		
		getMain().hideProgressDialog();
		
		// BGMのセット
		bgm.setVolume(getOption("opVolume") / 100f);
		se.setVolume(getOption("opVolume") / 100f);
		bgm.playBgm(R.raw.bgm, true);
	}

	@Override
	public void destroy() {
		map.destroy();
		bgm.stopBgm();
		super.destroy();
	}
	
	private String[] toolName;
	private String[] eventRandomMsg;
	private Map map;
	private Image statusBar;
	private Button btMoney;
	private Image[] menu;
	private Image menuBar;
	private Button[] menuBt;
	private Button[] sysBt;
	private Button menuHandleBt;
	private Button guideBt;
	private Button zoomUpBt;
	private Button zoomDownBt;
	// 早送りボタン
	private Button quickBt;
	private Image menuBtImg;
	private Image menuBtPressImg;
	private Image sysBtImg;
	private Image sysPressImg;
	private Image coinImg;
	private Image dayImg;
	private Image menuUp;
	private Image menuUpPress;
	private Image menuDown;
	private Image menuDownPress;
	private BGMManager bgm;
	private SEManager se;
	private AdManager ad;
	private GoogleManager gm;
	
	// イベントを発生させられるか
	private String[] eventRandomRaise;
	// イベントの種類
	private String[] eventRandomType;
	// イベントの値(money,popularの値、selectのはいの次イベント)
	private int[] eventRandomValue1;
	// selectのいいえの次イベント
	private int[] eventRandomValue2;

	/**
	 * A single shared listener. doRemoveItems gives it one item before each forced-removal
	 * message.
	 */
	private RemoveItemListener removeItemListener = new RemoveItemListener();
	/**
	 * removeItemList and removeMsgs are parallel queues: entry i of removeMsgs is the message for
	 * entry i here. addRemoveList appends to both, and doRemoveItems pops from the front of both.
	 */
	private ArrayList<Map.MapValue> removeItemList = new ArrayList<Map.MapValue>();
	private ArrayList<String> removeMsgs = new ArrayList<String>();
	private RemoveMsgListener removeListener = new RemoveMsgListener();
	/**
	 * Reused for every random event; raiseRandomEvent clears it before configuring it.
	 */
	private EventMsgListener eventMsgListener = new EventMsgListener();
	private Random random = new Random();
	
	// in
	private int MENU_TOP;
	// out
	private int MENU_BOTTOM;
	/**
	 * Current top of the menu bar. touch consumes any event at or below it, and onPaintFront draws
	 * the bar there.
	 */
	private int menuY;
	
	// 選択している道具
	private int selectTool;
	/**
	 * Each old* field is the last item picked in its category and becomes the default selection
	 * when that menu opens again. The view* arrays hold the items unlocked so far, rebuilt by
	 * refreshViewItems.
	 */
	private Item oldAnimal;
	private Map.MapItem[] viewAnimals;
	private Item oldShop;
	private Map.MapItem[] viewShops;
	private Item oldField;
	private Map.MapItem[] viewFields;
	private Item oldObject;
	private Map.MapItem[] viewObjects;
	private Item oldHuman;
	private Map.MapItem[] viewHumans;
	
	// システムメニュー
	private static final int SYS_SAVE = 0;
	private static final int SYS_EXIT = 1;
	
	/**
	 * Pixels the menu moves per frame in doMenuLoop.
	 */
	private static final int MENU_MOVE = 50;
	
	// ダイアログ
	private MsgDialog msgDialog;
	private YesNoDialog yesNoDialog;
	private SkillDialog skillDialog;
	private StatusDialog statusDialog;
	private MapDialog mapDialog;
	private ItemSelectDialog itemSelectDialog;
	private HelpDialog helpDialog;
	private SaveDialog saveDialog;
	private GraphDialog graphDialog;
	private ReportDialog reportDialog;
	private CoinGetDialog coinGetDialog;
	private SettingDialog settingDialog;
	private TabDialog tabDialog;
	
	// ダイアログのパラメータ
	private HashMap<String,Object> dialogParams = new HashMap<String, Object>();
	
	/**
	 * Set while an area placement shows the dark information bar. buttonClicked ignores zoom and
	 * guide taps while it is not null.
	 */
	private String infoBarLabel;
	/**
	 * When set, the information bar doubles in height to show the running price of the dragged
	 * area.
	 */
	private String infoBarMoney;
	
	// メニュータッチ時
	private void menuClicked() {
		// The handle's image is the menu's only open/closed state. doMenuLoop reads it each frame
		// to decide which way to slide.
		if (menuHandleBt.isImageEquals(menuUp)) {
			// 展開
			menuHandleBt.setImage(menuDown, menuDownPress);
		} else {
			// 退避
			menuHandleBt.setImage(menuUp, menuUpPress);
		}
	}
	
	// メニュー移動時にボタンの座標を指定(上部基準)
	private void setMenuY(int baseY) {
		// All positions are relative to baseY: 1240 - 1100 puts the first button row 140 below the
		// bar top, further rows 110 apart, and the handle 20 below. For example, baseY 1000 puts
		// the second menu row at 1250.
		menuY = baseY;
		final int minus = 1100;
		for (int i = 0; i < menuBt.length; i++) {
			menuBt[i].setY(baseY + 1240 + i / 6 * 110 - minus);
		}
		for (int i = 0; i < sysBt.length; i++) {
			sysBt[i].setY(baseY + 1240 + i * 110 - minus);
		}
		menuHandleBt.setY(baseY + 1120 - minus);
	}
	
	// メニューのループ
	public void doMenuLoop() {
		// 取っ手が上を示しているとき、移動する
		if (menuHandleBt.isImageEquals(menuUp) && menuY < MENU_BOTTOM) {
			// Example: with MENU_TOP at 1500, MENU_BOTTOM is 1740. Closing steps through 1550,
			// 1600, 1650 and 1700, then clamps at 1740 instead of 1750.
			menuY += MENU_MOVE;
			if (menuY > MENU_BOTTOM) {
				menuY = MENU_BOTTOM;
			}
			setMenuY(menuY);
		}
		// 取っ手が下を示しているとき、移動する
		if (menuHandleBt.isImageEquals(menuDown) && menuY > MENU_TOP) {
			menuY -= MENU_MOVE;
			if (menuY < MENU_TOP) {
				menuY = MENU_TOP;
			}
			setMenuY(menuY);
		}
	}

	/**
	 * Anything outside the staff and guest catalogues counts as an object, including walls, doors
	 * and dust.
	 */
	@Override
	public boolean isMapObject(MapItem item) {
		// 人間以外はオブジェクト
		return ArrayUtil.indexOf(mCAST, item) == -1 &&
				ArrayUtil.indexOf(mGUEST, item) == -1;
	}

	/**
	 * Common tiles reuse their shared SingleObjectData, so every such cell holds the same
	 * instance. Animals get a new AnimalData, other Items a new ObjectData, and anything else
	 * gives null.
	 */
	@Override
	public MapObject createObject(MapItem item) {
		// 同一インスタンスを使う
		return this.sFIELD_MAD.getItem().equals(item) ? this.sFIELD_MAD :
			this.sFIELD_GRASS.getItem().equals(item) ? this.sFIELD_GRASS :
			this.sOBJECT_DUST.getItem().equals(item) ? this.sOBJECT_DUST :
			this.sOBJECT_ROAD.getItem().equals(item) ? this.sOBJECT_ROAD :
			this.sWALL_T.getItem().equals(item) ? this.sWALL_T :
			this.sWALL_B.getItem().equals(item) ? this.sWALL_B :
			this.sWALL_L.getItem().equals(item) ? this.sWALL_L :
			this.sWALL_R.getItem().equals(item) ? this.sWALL_R :
			// 動物
			ArrayUtil.indexOf(mANIMAL, item) != -1 ? new AnimalData((ItemAnimal) item, map, this) :
			// その他のアイテム
			item instanceof Item ? new ObjectData((Item) item, map, this) : null;
	}

	/**
	 * Returns an ObjectData with no item, without reading the string.
	 */
	@Override
	public MapObject createObject(String shareDataStr) {
		return new ObjectData(null, map, this);
	}

	/**
	 * This is the exact complement of isMapObject, so every item is either a human or an object.
	 */
	@Override
	public boolean isMapHuman(MapItem item) {
		// Guest,Castのみを人間とする
		return ArrayUtil.indexOf(mCAST, item) != -1 ||
				ArrayUtil.indexOf(mGUEST, item) != -1;
	}

	/**
	 * Staff become CastData and guests GuestData; an item in neither catalogue gives null.
	 */
	@Override
	public MapHuman createHuman(MapItem item) {
		return ArrayUtil.indexOf(mCAST, item) != -1 ? new CastData((ItemHuman) item, map, this) :
			ArrayUtil.indexOf(mGUEST, item) != -1 ? new GuestData((ItemHuman) item, map, this) : null;
	}

	@Override
	public MapHuman createHuman(String shareDataStr) {
		return null;
	}

	@Override
	public <S extends ShareableObject> S createSharedbleObject(
			String data) {
		// The saved string is a list of key=value pairs separated by semicolons. Its class entry
		// picks the type. A SingleObjectData entry is matched by item id to one of the eight
		// shared tile singletons, so loaded cells share one instance as new ones do.
		String className = ArrayUtil.getHashValue(data.split(";"), "class", "=");
		if (SingleObjectData.class.getSimpleName().equals(className)) {
			String id = ArrayUtil.getHashValue(data.split(";"), "id", "=");
			// 同一インスタンスを取得する
			if (this.sFIELD_MAD.getItem().getId().equals(id)) {
				return (S) this.sFIELD_MAD;
			}
			if (this.sFIELD_GRASS.getItem().getId().equals(id)) {
				return (S) this.sFIELD_GRASS;
			}
			if (this.sOBJECT_DUST.getItem().getId().equals(id)) {
				return (S) this.sOBJECT_DUST;
			}
			if (this.sOBJECT_ROAD.getItem().getId().equals(id)) {
				return (S) this.sOBJECT_ROAD;
			}
			if (this.sWALL_T.getItem().getId().equals(id)) {
				return (S) this.sWALL_T;
			}
			if (this.sWALL_B.getItem().getId().equals(id)) {
				return (S) this.sWALL_B;
			}
			if (this.sWALL_L.getItem().getId().equals(id)) {
				return (S) this.sWALL_L;
			}
			if (this.sWALL_R.getItem().getId().equals(id)) {
				return (S) this.sWALL_R;
			}
		}
		// Other class names are rebuilt through each type's static create. An unknown class, or a
		// SingleObjectData id that matches no singleton, gives null.
		return (S) (ObjectData.class.getSimpleName().equals(className) ?ObjectData.create(data, this, map, this) :
			AnimalData.class.getSimpleName().equals(className) ? AnimalData.create(data, this, map, this) :
			CastData.class.getSimpleName().equals(className) ? CastData.create(data, this, map, this) :
			GuestData.class.getSimpleName().equals(className) ? GuestData.create(data, this, map, this) :
			null);
	}
	
	/**
	 * Turns a saved item id back into its catalogue entry by linear search: road, fields, animals,
	 * shops, facilities, staff and guests, then dust, walls and doors. Unknown ids give null.
	 */
	@Override
	public MapItem getMapItem(String id) {
		if (id.equals(mROAD.getId())) {
			return mROAD;
		}
		for (int i = 0; i < mFIELD.length; i++) {
			if (id.equals(mFIELD[i].getId())) {
				return mFIELD[i];
			}
		}
		for (int i = 0; i < mANIMAL.length; i++) {
			if (id.equals(mANIMAL[i].getId())) {
				return mANIMAL[i];
			}
		}
		for (int i = 0; i < mSHOP.length; i++) {
			if (id.equals(mSHOP[i].getId())) {
				return mSHOP[i];
			}
		}
		for (int i = 0; i < mOBJE.length; i++) {
			if (id.equals(mOBJE[i].getId())) {
				return mOBJE[i];
			}
		}
		for (int i = 0; i < mCAST.length; i++) {
			if (id.equals(mCAST[i].getId())) {
				return mCAST[i];
			}
		}
		for (int i = 0; i < mGUEST.length; i++) {
			if (id.equals(mGUEST[i].getId())) {
				return mGUEST[i];
			}
		}
		return id.equals(mDUST.getId()) ? mDUST :
			id.equals(mWALL_T.getId()) ? mWALL_T :
			id.equals(mWALL_B.getId()) ? mWALL_B :
			id.equals(mROAD.getId()) ? mROAD :
			id.equals(mWALL_L.getId()) ? mWALL_L :
			id.equals(mWALL_R.getId()) ? mWALL_R :
			id.equals(mWALL_TL.getId()) ? mWALL_TL :
			id.equals(mWALL_TR.getId()) ? mWALL_TR :
			id.equals(mWALL_BL.getId()) ? mWALL_BL :
			id.equals(mWALL_BR.getId()) ? mWALL_BR :
			id.equals(mDOOR_OPEN.getId()) ? mDOOR_OPEN :
			id.equals(mDOOR_CLOSE.getId()) ? mDOOR_CLOSE : null;
	}
	
	// タッチ処理
	@Override
	public void touch(TouchEvent event) {
		// The menu, system and handle buttons get the event first because they are not registered
		// parts. Then any touch at or below menuY is consumed, so the map behind the menu cannot
		// react. An event that arrives already consumed is dropped without reaching super.touch.
		if (!event.isConsumed()) {
			for (int i = 0; i < menuBt.length; i++) {
				menuBt[i].touch(event);
			}
			for (int i = 0; i < sysBt.length; i++) {
				sysBt[i].touch(event);
			}
			menuHandleBt.touch(event);
			
			// 背面はクリック出来ないようにする
			if (event.getY() >= menuY) {
				event.consume();
			}
			super.touch(event);
			return;
		}
	}

	@Override
	public void onTouch(TouchEvent event) {
	}

	@Override
	public void mapClicked(int row, int col, int fieldNum, int itemNum) {
		// 設置・移動モードでない
		if (map.getPutItem() == null && map.getMoveItem() == null) {
			final Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row, col);
			final Map.MapHuman[] casts = map.getHuman(HumanData.LAYER_CAST, row, col);
			// 選択ツール
			if (selectTool == TOOL_SELECT) {
				// 扉の開閉
				if (object != null) {
					// After a yes answer, the door is swapped for the other door item at the same
					// cell. The captured object still reports its row and column after removal, so
					// the new door goes where the old one was.
					if (object.getItem().equals(mDOOR_CLOSE)) {
						// 扉を開くか
						showYesNoDialog(R.string.msg_ask_open, R.string.label_open, R.string.label_cancel, new YesNoDialogListener() {
							@Override
							public void choiceYes() {
								map.removeObject(object);
								map.putItem(mDOOR_OPEN, object.getRow(), object.getCol());
							}
							@Override
							public void choiceNo() {
							}
						});
						return;
					}
					if (object.getItem().equals(mDOOR_OPEN)) {
						// 扉を閉じるか
						showYesNoDialog(R.string.msg_ask_close, R.string.label_close, R.string.label_cancel, new YesNoDialogListener() {
							@Override
							public void choiceYes() {
								map.removeObject(object);
								map.putItem(mDOOR_CLOSE, object.getRow(), object.getCol());
							}
							@Override
							public void choiceNo() {
							}
						});
						return;
					}
				}
				// Tabbed objects, or any staff standing on the cell, open the tab dialog with the
				// field, object and staff found there.
				if (object instanceof TabbedItem || casts.length > 0) {
					// Row rows-2, which is 28, at columns 19 and 20 holds the road just inside the
					// entrance. Both the select and remove tools ignore it.
					if (row == map.getRows() - 2 && 
							(col == map.getCols() / 2 - 1 || col == map.getCols() / 2)) {
						// 入り口は除外
						return;
					}
					dialogParams.clear();
					dialogParams.put("field", map.getObject(Game.LAYER_FIELD, row, col));
					dialogParams.put("object", object);
					dialogParams.put("casts", casts);
					getMain().showDialog(tabDialog, dialogParams);
				}
			}
			// Removal is offered only for objects whose isRemoveable is true, so walls and doors,
			// set as non-removable in create, are skipped.
			if (selectTool == TOOL_REMOVE) {
				if (row == map.getRows() - 2 && 
						(col == map.getCols() / 2 - 1 || col == map.getCols() / 2)) {
					// 入り口は除外
					return;
				}
				// リムーブは取り壊し
				if (object != null && object.isRemoveable()) {
					showItemRemoveDialog(object);
				}
			}
		}
	}

	@Override
	public void mapMoving(int scrollX, int scrollY) {
		// 処理不要
	}

	@Override
	public void mapPutCommit(MapItem item, int row, int col) {
		// 置くときの支払い処理
		if (item instanceof ItemHuman) {
			Item it = (Item) item;
			// Staff are charged and placed with no placement check. A price of 0 skips the money
			// test, so free staff can be placed even with a negative balance.
			if (it.getPrice() != 0 && money < it.getPrice()) {
				showMsgDialog(R.string.msg_money_short, null);
			} else {
				addMoney(-it.getPrice(), MONEYTYPE_PUT_PRICE);
				map.putItem(item, row, col);
			}
		} else {
			boolean canPut = true;
			// Layer-1 items use map.canPut and report failure, except over road, where they fail
			// silently. Field items fail only when the cell already has that same field kind, and
			// always fail silently.
			boolean isShowMsg = item.getLayer() == Game.LAYER_OBJECT ? true : false;
			Item it = (Item) item;
			// 検証
			if (isShowMsg) {
				if (!map.canPut(item, row, col)) {
					canPut = false;
					// 道の上ならメッセージを出さない
					if (mROAD.equals(map.getObjectItem(Game.LAYER_OBJECT, row, col))) {
						isShowMsg = false;
					}
				}
			} else {
				if (item.equals(map.getObject(Game.LAYER_FIELD, row, col).getItem())) {
					canPut = false;
				}
			}
			

			// The money test comes before canPut, so a short balance shows the money message even
			// where the item would not fit.
			if (it.getPrice() != 0 && money < it.getPrice()) {
				showMsgDialog(R.string.msg_money_short, null);
			} else if (canPut) {
				addMoney(-it.getPrice(), MONEYTYPE_PUT_PRICE);
				// 配置
				map.putItem(item, row, col);
				// The achievement scan runs only while at least one of the three placement
				// achievements is still open. It rebuilds a placed flag for each kind from the
				// whole object layer.
				if (!gm.isCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_ANIMAL]) ||
						!gm.isCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_STORE]) ||
						!gm.isCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_OBJECT])) {
					boolean[] isPutAnimal = new boolean[mANIMAL.length];
					boolean[] isPutShop = new boolean[mSHOP.length];
					boolean[] isPutTree = new boolean[mFIELD.length];
					boolean[] isPutObje = new boolean[mOBJE.length];
					
					// すべての動物種類/商店種類/木の種類/施設種類を配置
					int size = map.getObjectCount(Game.LAYER_OBJECT);
					for (int i = 0; i < size; i++) {
						MapObject mapObject = map.getObject(Game.LAYER_OBJECT, i);
						MapItem mapItem = mapObject.getItem();
						int idx = 0;
						if ((idx = ArrayUtil.indexOf(mANIMAL, mapItem)) != -1) {
							isPutAnimal[idx] = true;
						}
						if ((idx = ArrayUtil.indexOf(mSHOP, mapItem)) != -1) {
							isPutShop[idx] = true;
						}
						if ((idx = ArrayUtil.indexOf(mFIELD, mapItem)) != -1) {
							isPutTree[idx] = true;
						}
						if ((idx = ArrayUtil.indexOf(mOBJE, mapItem)) != -1) {
							isPutObje[idx] = true;
						}
					}
					// Mud and grass are forced to true so they never stop isAllPutTree; only the
					// remaining field kinds decide it.
					isPutTree[ITEM_FIELD_MAD] = true;
					isPutTree[ITEM_FIELD_GRASS] = true;
					
					boolean isAllPutAnimal = ArrayUtil.equals(isPutAnimal, true);
					boolean isAllPutShop = ArrayUtil.equals(isPutShop, true);
					boolean isAllPutTree = ArrayUtil.equals(isPutTree, true);
					boolean isAllPutObje = ArrayUtil.equals(isPutObje, true);
					if (isAllPutAnimal) {
						// すべての動物を配置した
						gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_ANIMAL]);
					}
					if (isAllPutShop) {
						// すべての商店配置した
						gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_STORE]);
					}
					if (isAllPutAnimal && isAllPutShop && isAllPutTree && isAllPutObje) {
						// 楽園
						gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_OBJECT]);
					}
				}
			} else {
				// 配置不可
				if (isShowMsg) {
					showMsgDialog(R.string.msg_cant_put, null);
				}
			}
		}
	}

	@Override
	public void mapPutAreaCommitStart(MapItem item, int startRow, int startCol) {
		infoBarLabel = Translator.translate(R.string.msg_put_area_end);
	}
	
	@Override
	public void mapPutAreaMove(MapItem item, int startRow, int startCol, int endRow, int endCol) {
		// The drag rectangle is normalised from either corner. For example, start (5,8) to end
		// (3,10) covers rows 3 to 5 and columns 8 to 10, nine cells. Each cell that would change
		// adds one price.
		int row = Math.min(startRow, endRow);
		int col = Math.min(startCol, endCol);
		int rowCount = Math.abs(startRow - endRow) + 1;
		int colCount = Math.abs(startCol - endCol) + 1;
		
		Item it = (Item) item;
		boolean isObject = item.getLayer() == Game.LAYER_OBJECT ? true : false;
		
		// This local total is only the preview price; inside this method it hides the balance
		// field of the same name.
		int money = 0;
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < colCount; c++) {
				if (isObject && map.canPut(item, row + r, col + c)) {
					money += it.getPrice();
				} else if (!isObject && !item.equals(map.getObject(Game.LAYER_FIELD, row + r, col + c).getItem())) {
					money += it.getPrice();
				}
			}
		}
		infoBarMoney = String.valueOf(money);
	}

	@Override
	public void mapPutAreaCommitEnd(MapItem item, int startRow, int startCol, int endRow, int endCol) {
		int row = Math.min(startRow, endRow);
		int col = Math.min(startCol, endCol);
		int rowCount = Math.abs(startRow - endRow) + 1;
		int colCount = Math.abs(startCol - endCol) + 1;
		
		Item it = (Item) item;
		// The same per-cell test as the preview decides the price. canPut becomes true if any
		// single cell qualifies, and only cells that would change are charged.
		boolean canPut = false;
		boolean isObject = item.getLayer() == Game.LAYER_OBJECT ? true : false;
		
		// 置ける場所と価格を検証
		int price = 0;
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < colCount; c++) {
				if (isObject) {
					if (map.canPut(item, row + r, col + c)) {
						canPut = true;
						price += it.getPrice();
					}
				} else {
					if (!item.equals(map.getObject(Game.LAYER_FIELD, row + r, col + c).getItem())) {
						canPut = true;
						price += it.getPrice();
					}
				}
			}
		}
		
		// The whole rectangle is refused when the total is more than the balance; it is never
		// partly placed.
		if (money < price) {
			// お金不足
			showMsgDialog(R.string.msg_money_short, null);
			canPut = false;
		}
		
		if (canPut) {
			addMoney(-price, MONEYTYPE_PUT_PRICE);
			for (int r = 0; r < rowCount; r++) {
				for (int c = 0; c < colCount; c++) {
					if (isObject && map.canPut(item, row + r, col + c)) {
						map.putItem(item, row + r, col + c);
					} else {
						if (!isObject && !item.equals(map.getObject(Game.LAYER_FIELD, row + r, col + c).getItem())) {
							map.putItem(item, row + r, col + c);
						}
					}
				}
			}
		}
		// The bar resets to its start prompt and "0", so area mode stays on for the next
		// rectangle.
		infoBarLabel = Translator.translate(R.string.msg_put_area_start);
		infoBarMoney = "0";
	}

	@Override
	public void mapPutCancel(MapItem item) {
		// 選択道具無し
		selectTool = TOOL_SELECT;
		infoBarLabel = null;
		infoBarMoney = null;
	}

	@Override
	public void mapMoveCommit(MapValue value, int fromRow, int fromCol, int toRow, int toCol) {
		// Humans only change location. Objects are removed at the source cell of their own layer
		// and put again at the target, and only objects clear the move item afterwards.
		if (map.canMove(value, fromRow, fromCol, toRow, toCol)) {
			if (value instanceof MapHuman) {
				MapHuman human = (MapHuman) value;
				human.setLocation(toRow, toCol);
			}
			if (value instanceof MapObject) {
				MapObject object = (MapObject) value;
				map.removeObject(object.getItem().getLayer(), fromRow, fromCol);
				map.putItem(object, toRow, toCol);
				map.setMoveItem(null, 0, 0);
			}
		} else {
			showMsgDialog(R.string.msg_cant_put, null);
		}
	}

	@Override
	public void mapMoveCancel(MapValue value) {
		selectTool = TOOL_SELECT;
		infoBarLabel = null;
		infoBarMoney = null;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		// The coin and handle buttons work even during an area placement. Zoom and guide come next
		// and are skipped while infoBarLabel is set.
		if (btMoney.equals(parts)) {
			getMain().showDialog(coinGetDialog);
			return;
		}
		
		if (menuHandleBt.equals(parts)) {
			// メニューの展開または退避
			menuClicked();
			return;
		}
		
		// エリア設置中はズーム・ガイドを無視する
		if (infoBarLabel == null) {
			if (zoomUpBt.equals(parts)) {
				// Zoom snaps to the next whole step. For example, 4.6 - 0.6 + 1 = 5, and zooming
				// down from 4.6 gives 3. create gave the map limits of 2 and 10.
				map.setZoom(map.getZoom() - map.getZoom() % 1.0f + 1.0f);
				return;
			}
			if (zoomDownBt.equals(parts)) {
				map.setZoom(map.getZoom() - map.getZoom() % 1.0f - 1.0f);
				return;
			}
			if (guideBt.equals(parts)) {
				// 改善法を示す
				if (guideMsg != null) {
					showMsgDialog(guideMsg, null);
				}
				return;
			}
		}
		// 道具の選択
		for (int i = 0; i < menuBt.length; i++) {
			// Tapping any tool also toggles the handle, so picking a tool from the open menu sets
			// it sliding closed.
			if (menuBt[i].equals(parts)) {
				// メニュー展開または退避
				menuClicked();
				
				// 選択を選択
				if (i == TOOL_SELECT) {
					selectTool = i;
					map.setPutItem(null, false);
				}
				// 取り壊しを選択
				if (i == TOOL_REMOVE) {
					selectTool = i;
					map.setPutItem(null, false);
				}
				// 道を選択
				if (i == TOOL_ROAD) {
					// A placement tool becomes the selected tool only when the item dialog
					// actually opens. An empty unlocked list shows a message and keeps the
					// previous tool.
					if (showItemSelectDialog(new Item[] {mROAD}, mROAD)) {
						selectTool = i;
					}
				}
				// Animalを選択
				if (i == TOOL_ANIMAL) {
					if (showItemSelectDialog(viewAnimals, oldAnimal)) {
						selectTool = i;
					}
				}
				// Shopを選択
				if (i == TOOL_SHOP) {
					if (showItemSelectDialog(viewShops, oldShop)) {
						selectTool = i;
					}
				}
				// 床を選択
				if (i == TOOL_FIELD) {
					if (showItemSelectDialog(viewFields, oldField)) {
						selectTool = i;
					}
				}
				// Objectを選択
				if (i == TOOL_OBJECT) {
					if (showItemSelectDialog(viewObjects, oldObject)) {
						selectTool = i;
					}
				}
				// Humanを選択
				if (i == TOOL_HUMAN) {
					if (showItemSelectDialog(viewHumans, oldHuman)) {
						selectTool = i;
					}
				}
				// マップを選択
				if (i == TOOL_MAP) {
					getMain().showDialog(mapDialog);
				}
				// 状態を選択
				if (i == TOOL_STATUS) {
					showStatusDialog();
				}
				// ヘルプを選択
				if (i == TOOL_HELP) {
					getMain().showDialog(helpDialog);
				}
				// 設定を選択
				if (i == TOOL_SETTING) {
					getMain().showDialog(settingDialog);
				}
				return;
			}
		}
		// システムメニューの選択
		for (int i = 0; i < sysBt.length; i++) {
			if (sysBt[i].equals(parts)) {
				// メニュー展開または退避
				menuClicked();
				// The save dialog opens on the slot last used for a manual save.
				if (i == SYS_SAVE) {
					// セーブ実行
					dialogParams.clear();
					dialogParams.put("defaultSlot", currentSaveSlot);
					getMain().showDialog(saveDialog, dialogParams);
				}
				if (i == SYS_EXIT) {
					// タイトルへ戻る
					doExit();
				}
				return;
			}
		}
	}

	@Override
	public void buttonCanceled(Parts parts, int x, int y) {
		// 処理不要
	}

	@Override
	public void buttonPressed(Parts parts, int x, int y) {
		// 処理不要
	}

	@Override
	public void buttonMoved(Parts parts, int x, int y) {
		// 処理不要
	}

	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean isLongPress) {
		// 処理不要
	}

	@Override
	public void buttonLongPressed(Parts parts, int x, int y) {
		// 処理不要
	}

	private int currentSaveSlot;

	@Override
	public void choiceSkill(Skill skill) {
		// 学習するスキルを選択する
		studySkill = skill;
	}

	@Override
	public void selectedItem(Item selectItem, int selectIndex) {
		// The pick is remembered in its category. Area mode is turned on only for grass and road,
		// and a null pick clears the put item and the information bar.
		boolean isAreaMode = false;
		if (selectItem != null) {
			if (ArrayUtil.indexOf(viewAnimals, selectItem) != -1) {
				oldAnimal = selectItem;
			}
			if (ArrayUtil.indexOf(viewShops, selectItem) != -1) {
				oldShop = selectItem;
			}
			if (ArrayUtil.indexOf(viewFields, selectItem) != -1) {
				oldField = selectItem;
				isAreaMode = this.mFIELD[ITEM_FIELD_GRASS].equals(selectItem);
			}
			if (ArrayUtil.indexOf(viewObjects, selectItem) != -1) {
				oldObject = selectItem;
			}
			if (ArrayUtil.indexOf(viewHumans, selectItem) != -1) {
				oldHuman = selectItem;
			}
			if (mROAD.equals(selectItem)) {
				isAreaMode = true;
			}
		}
		map.setPutItem(selectItem, isAreaMode);
		if (isAreaMode) {
			infoBarLabel = Translator.translate(R.string.msg_put_area_start);
			infoBarMoney = "0";
		} else {
			infoBarLabel = null;
			infoBarMoney = null;
		}
	}

	@Override
	public void cancelItem() {
		map.setPutItem(null, false);
		selectTool = TOOL_SELECT;
		infoBarLabel = null;
		infoBarMoney = null;
	}

	@Override
	public void statusChanged(int charge, int studyPer, Skill studySkill) {
		this.charge = charge;
		this.studyPer = studyPer;
		this.studySkill = studySkill;
	}

	@Override
	public void closeMap() {
	}

	@Override
	public void selectSaveSlot(int slot) {
		// doSave blocks this thread for at least a second between showing and hiding the progress
		// dialog.
		currentSaveSlot = slot;
		String msg = Translator.translate(R.string.msg_saving);
		getMain().showProgressDialog(msg);
		
		// 広告を出す
		getMain().showFullAd();
		
		doSave(slot);
		getMain().hideProgressDialog();
		showMsgDialog(R.string.msg_saved, null);
	}
	
	@Override
	public void onMainLoop() {
		// スキルマスター処理
		if (studySkill != null && studySkill.isMaster()) {
			String msg;
			if (skills[SKILL_ANIMAL_ORUO].equals(studySkill)) {
				msg = Translator.translate(R.string.msg_master_oruo);
			} else {
				msg = getStringOnParam(R.string.msg_master_skill, studySkill.getName());
			}
			// Mastering the bonus skill adds one to bonus and resets the skill at that level, so
			// it can be studied again.
			if (bonusSkill.equals(studySkill)) {
				// 新しくレベルを上げる
				bonus++;
				bonusSkill.reset();
				bonusSkill.setLevel(bonus);
			}
			showMsgDialog(msg, new MsgDialogListener() {
				@Override
				public void choiceOk() {
					// スキルダイアログを出す
					showSkillDialog(null, Game.this);
				}
			});
			// isAllMaster stays true only when no skill reports canStudy.
			boolean isAllMaster = true;
			for (int i = 0; i < skills.length; i++) {
				if (skills[i].canStudy()) {
					// 満了でないものが存在した
					isAllMaster = false;
					break;
				}
			}
			if (isAllMaster) {
				gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_ALL_SKILL]);
			}
			refreshViewItems();
			return;
		}
		
		for (int i = 0; i < menuBt.length; i++) {
			menuBt[i].mainLoop();
		}
		for (int i = 0; i < sysBt.length; i++) {
			sysBt[i].mainLoop();
		}
		menuHandleBt.mainLoop();
		
		// Game time stops while an interstitial ad shows, while an item is being placed or moved,
		// during the first-open messages, and whenever the menu is not fully closed at
		// MENU_BOTTOM.
		if (!ad.isInterstitialShowing()) {
			doMenuLoop();
			if (map.getPutItem() == null && map.getMoveItem() == null) {
				if (!doFirstOpenEvent()) {
					if (menuY == MENU_BOTTOM) {
						gameMain();
					}
				}
			}
		}
	}

	public void showMsgDialog(int msgResId, MsgDialogListener listener) {
		showMsgDialog(Translator.translate(msgResId), listener);
	}
	
	public void showMsgDialog(String msg, MsgDialogListener listener) {
		// メッセージ
		dialogParams.clear();
		dialogParams.put("msg", msg);
		msgDialog.setListener(listener);
		getMain().showDialog(msgDialog, dialogParams);
	}

	public void showYesNoDialog(int msgResId, int yesLabelResId, int noLabelResId, YesNoDialogListener listener) {
		showYesNoDialog(Translator.translate(msgResId),
				Translator.translate(yesLabelResId),
				Translator.translate(noLabelResId),
				listener);
	}
	
	// YES|NO
	public void showYesNoDialog(String msg, YesNoDialogListener listener) {
		showYesNoDialog(msg, null, null, listener);
	}

	// YES|NO
	public void showYesNoDialog(String msg, String yesLabel, String noLabel, YesNoDialogListener listener) {
		dialogParams.clear();
		dialogParams.put("msg", msg);
		dialogParams.put("labelYes", yesLabel);
		dialogParams.put("labelNo", noLabel);
		yesNoDialog.setListener(listener);
		getMain().showDialog(yesNoDialog, dialogParams);
	}
	
	public void showStatusDialog() {
		// ステータスを出す
		dialogParams.clear();
		dialogParams.put("rank", getRank());
		dialogParams.put("population", getPopular());
		dialogParams.put("money", money);
		dialogParams.put("cost", getCost());
		dialogParams.put("charge", charge);
		dialogParams.put("studyPer", studyPer);
		dialogParams.put("studySkill", studySkill);
		getMain().showDialog(statusDialog, dialogParams);	
	}
	
	public void showSkillDialog(Skill defaultSelectSkill, SkillDialogListener listener) {
		// スキルメニューを出す
		skillDialog.setListener(listener);
		dialogParams.clear();
		dialogParams.put("selectSkill", defaultSelectSkill);
		getMain().showDialog(skillDialog, dialogParams);
	}
	
	// アイテムを選択する
	public boolean showItemSelectDialog(Map.MapItem[] itemList, Item defaultSelectItem) {
		boolean result;
		// Returns false, after showing a message, when the list is null or empty; buttonClicked
		// then keeps the current tool.
		if (itemList == null || itemList.length == 0) {
			// 選択できるアイテムがない場合はメッセージを出す
			showMsgDialog(R.string.msg_nothing_item, null);
			result = false;
		} else {
			dialogParams.clear();
			dialogParams.put("items", itemList);
			dialogParams.put("selectItem", defaultSelectItem);
			getMain().showDialog(itemSelectDialog, dialogParams);
			result = true;
		}
		return result;
	}
	
	public void showGraphDialog(String title, String unitLabel, int unitStart, int[][] valueList) {
		dialogParams.clear();
		dialogParams.put("title", title);
		dialogParams.put("valueList", valueList);
		dialogParams.put("unitLabel", unitLabel);
		dialogParams.put("unitStart", unitStart);
		getMain().showDialog(graphDialog, dialogParams);
	}
	
	// 報告ダイアログ
	public void showReportDialog(String title, int[] valueList) {
		dialogParams.clear();
		dialogParams.put("title", title);
		dialogParams.put("valueList", valueList);
		getMain().showDialog(reportDialog, dialogParams);
	}
	
	// 取り壊し・売却の確認
	public void showItemRemoveDialog(MapObject object) {
		// A sell price of 0 gives a remove question, and any other price gives a sell question
		// quoting it. removeListener keeps the object and its price for the yes answer.
		Item item = (Item) object.getItem();
		String name = item.getName();
		int sellPrice = item.getSellPrice();
		removeListener.setObjectData(object);
		if (sellPrice == 0) {
			showYesNoDialog(getStringOnParam(R.string.msg_remove_ask, name), removeListener);
		} else {
			showYesNoDialog(getStringOnParam(R.string.msg_sell_ask, name, String.valueOf(sellPrice)),
					removeListener);
		}
	}
	
	// スタッフ解雇の確認
	public void showItemRemoveDialog(HumanData human) {
		// Dismissing staff gives no refund; setHumanData sets the price to 0.
		Item item = human.getItem();
		String name = item.getName();
		removeListener.setHumanData(human);
		showYesNoDialog(getStringOnParam(R.string.msg_restr_ask, name), removeListener);
	}
	
	public void onPaintBack(Graphics g) {
		// ステータスバーを書く
		g.setColor(0,0,0);
		// The fill starts at minus the graphics origin and covers the whole screen, so nothing
		// drawn in the previous frame shows through.
		g.fillRect(-g.getStartX(), -g.getStartY(), getScreenWidth(), getScreenHeight());
		g.drawImage(statusBar, 0, 0);
	}

	public void onPaintFront(Graphics g) {
		// 情報バーを書く
		if (infoBarLabel != null) {
			int fontH = (int) g.getFontHeight();
			// The bar is one font line plus 20 pixels, doubled when the area price line is shown.
			int barH = fontH + 20;
			if (infoBarMoney != null) {
				barH *= 2;
			}
			g.setFont(40f, 2f);
			g.setColor(0, 0, 0, 180);
			
			g.fillRect(0, statusBar.getHeight(), getWidth(), barH);

			g.setColor(255, 255, 255);
			g.drawStringAutoSize(infoBarLabel, getWidth() / 2,
					statusBar.getHeight() + 10 + fontH / 2, 40f, getWidth() - 20, Graphics.CENTER);
			
			if (infoBarMoney != null) {
				int y2 = statusBar.getHeight() + 30 + fontH + fontH / 2;
				// The coin is drawn just left of the right-aligned price, sized to the font
				// height.
				g.drawImage(coinImg, getWidth() - 30 - (int) g.stringWidths(infoBarMoney) - fontH, y2 - fontH / 2, fontH, fontH);
				g.drawStringAutoSize(infoBarMoney, getWidth() - 20, y2, 40f, getWidth() - 20, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
			}
		}
		
		// いろいろ描画
		g.setColor(0,0,0);
		
		int dayX = getWidth() - dayImg.getWidth() - 20;
		int dayY = 10;
		g.drawImage(dayImg, dayX, dayY);
		// The day shown runs from 1 to 30 as day × 30 / 960 + 1, so 500 time units show day 16.
		g.drawStringBorder(String.valueOf(day * MONTH_OF_DAYS / MONTH_OF_TIME + 1), dayX + dayImg.getWidth() / 2,
				dayY + dayImg.getHeight() / 2, Graphics.CENTER, 40f, 1f, 5f, Color.WHITE, Color.DKGRAY);
		g.drawStringBorder(getMain().getYearsStr(year, month), 200, 30, Graphics.LEFT | Graphics.TOP, 50f, 1, 10f, Color.WHITE, Color.DKGRAY);
		g.drawStringBorder(String.valueOf(money), 760, 138, Graphics.RIGHT | Graphics.VERTICAL_CENTER, 50f, 1, 10f, Color.WHITE, Color.DKGRAY);
		
		// メニューボタンの描画
		g.drawImage(menuBar, 0, menuY);
		menuHandleBt.paint(g);
		for (int i = 0; i < menuBt.length; i++) {
			menuBt[i].paint(g);
		}
		for (int i = 0; i < sysBt.length; i++) {
			sysBt[i].paint(g);
		}
		// The menu image and toolName are both indexed by selectTool, so toolName needs one entry
		// per TOOL_* value.
		g.drawImage(menu[selectTool], 30, menuY + 20);
		g.setColor(Color.BLACK);
		g.setFont(50f, 2f);
		g.drawString(toolName[selectTool], 200, menuY + 70, Graphics.LEFT | Graphics.VERTICAL_CENTER);
		
		g.setColor(Color.BLACK);
		int h = getMain().getFooterHeight();
		// Paints the footer strip black over anything drawn beneath it.
		g.fillRect(0, getHeight() - h, getWidth(), h * 2);
	}
	
	private int dustCount;
	/**
	 * Sum of every guest's points, rebuilt in countValues. getPoint and the ranking add it to
	 * popularity before capping.
	 */
	private int guestPoint;
	// 各値のチェック
	private void countValues() {
		// 経費
		cost = 0;
		// ごみ
		dustCount = map.getObjectCount(Game.LAYER_DUST);
		
		// 人気値とお客
		guestPoint = 0;
		// countValues rebuilds every cached total from the map in one call: cost, dust, guest
		// points and emotions, animal points, kind counts and animal emotions. Callers run it
		// before reading any of them.
		ArrayUtil.clear(guestEmothions);
		ArrayList<MapHuman> guests = map.getHumans(HumanData.LAYER_GUEST);
		for (int i = 0; i < guests.size(); i++) {
			GuestData guest = (GuestData) guests.get(i);
			guestEmothions[guest.getEmothion()]++;
			guestPoint += guest.getPoint();
		}
		
		// スタッフの経費
		ArrayList<MapHuman> casts = map.getHumans(HumanData.LAYER_CAST);
		for (int i = 0; i < casts.size(); i++) {
			CastData cast = (CastData) casts.get(i);
			cost += cast.getItem().getCost();
		}
		
		// 動物の経費、各動物種類数
		boolean[] animalType = new boolean[mANIMAL.length];
		boolean[] activeType = new boolean[mANIMAL.length];
		
		// 動物の気分
		ArrayUtil.clear(animalEmothions);
		
		animalPoint = 0;
		
		for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
			MapObject mapObject = map.getLayerObject(Game.LAYER_OBJECT, i);
			
			if (mapObject instanceof AnimalData) {
				AnimalData animal = (AnimalData) mapObject;
				animalEmothions[animal.getEmothion()]++;
				int idx = ArrayUtil.indexOf(mANIMAL, animal.getItem());
				animalPoint += animal.getPopular();
				animalType[idx] = true;
				if (!animal.isRest()) {
					activeType[idx] = true;
				}
			}
			// Every layer-1 object adds its item cost, walls and doors included, while only
			// AnimalData adds to the emotion, point and kind tallies.
			cost += ((Item) map.getLayerObject(Game.LAYER_OBJECT, i).getItem()).getCost();
		}
		animalTypeCount = ArrayUtil.count(animalType, true);
		animalActiveTypeCount = ArrayUtil.count(activeType, true);
	}
	
	private void resetGuideMsg() {
		guideMsg = null;
		int animalTypeCount = getAnimalTypeCount();
		// The checks run in priority order and the first match wins. For example, with 6 kinds, a
		// study skill set and a charge of 1500, 1500/100 = 15 > 12 picks the high-charge hint
		// before any money check.
		if (animalTypeCount == 0 && studySkill == null) {
			guideMsg = Translator.translate(R.string.guide_no_animal_no_open);
		} else if (animalTypeCount > 0 && studySkill == null) {
			guideMsg = Translator.translate(R.string.guide_no_open);
		} else if (animalTypeCount == 0 && studySkill != null) {
			guideMsg = Translator.translate(R.string.guide_no_animal);
		} else if (charge / 100 > animalTypeCount * 2) {
			guideMsg = Translator.translate(R.string.guide_charge_high);
		} else if (money < getCost()) {
			guideMsg = Translator.translate(R.string.guide_cost_high);
		} else if (money < getCost() * 3) {
			guideMsg = Translator.translate(R.string.guide_cost_highest);
		} else if (charge / 100 < animalTypeCount / 3) {
			guideMsg = Translator.translate(R.string.guide_cost_low);
		} else if (animalTypeCount - getActiveAnimalTypeCount() > animalTypeCount / 3) {
			guideMsg = Translator.translate(R.string.guide_many_rest_animal);
		} else if (dustCount > animalTypeCount / 2) {
			guideMsg = Translator.translate(R.string.guide_many_dust);
		} else if (animalEmothions[AnimalData.EMOTHION_SICK] > animalTypeCount / 3) {
			guideMsg = Translator.translate(R.string.guide_many_sick_animal);
		} else if (animalEmothions[AnimalData.EMOTHION_BAD] > animalTypeCount / 3) {
			guideMsg = Translator.translate(R.string.guide_many_stress_animal);
		} else if (animalEmothions[AnimalData.EMOTHION_TIRED] > animalTypeCount / 3) {
			guideMsg = Translator.translate(R.string.guide_many_tired_animal);
		} else if (guestEmothions[HumanData.EMOTHION_LOSE_WAY] > Math.max(popular / 3, 0)) {
			guideMsg = Translator.translate(R.string.guide_many_lose_way_guest);
		} else if (guestEmothions[HumanData.EMOTHION_HUNGER] > Math.max(popular / 3, 0)) {
			guideMsg = Translator.translate(R.string.guide_many_hunger_guest);
		} else if (guestEmothions[HumanData.EMOTHION_TIRED] > Math.max(popular / 3, 0)) {
			guideMsg = Translator.translate(R.string.guide_many_tired_guest);
		} else if (guestEmothions[HumanData.EMOTHION_BAD] > Math.max(popular / 3, 0)) {
			guideMsg = Translator.translate(R.string.guide_many_stress_guest);
		}
		guideBt.setVisible(guideMsg == null ? false : true);
	}
	
	public int convertMaxPopulation(int point) {
		// 人気値の下限未満なら、下限または現在の人気値までとする
		int convert;
		// Example with 5 kinds, so a ceiling of 10. Popularity 8 and point 14 give 10. Popularity
		// 12 and point 14 keep 12. Point 3 with popularity 8 falls below the lower bound min(5, 6)
		// = 5 and gives 5. Every result is capped at 255.
		if (point < getLowerPopulate()) {
			if (getPopular() < getLowerPopulate()) {
				convert = Math.min(getPopular(), 255);
			} else {
				convert = Math.min(getLowerPopulate(), 255);
			}
		} else if (point <= animalTypeCount * 2) {
			// 動物種類数の2倍までは上昇できる
			convert = Math.min(point, 255);
		} else {
			// 動物種類数の2倍より大きい場合
			if (point < getPopular()) {
				// 現在の人気値より低い場合はそのまま
				convert = Math.min(point, 255);
			} else {
				if (getPopular() > animalTypeCount * 2) {
					// 現在の人気値が上限より大きければ維持する
					convert = Math.min(getPopular(), 255);
				} else {
					// 動物種類数の2倍が上限
					convert = Math.min(animalTypeCount * 2, 255);
				}
			}
		}
		return convert;
	}
	
	public void addRemoveList(MapValue object, int msgResId, String... msgParams) {
		// The message is built now, with the parameters filled in, so it keeps the name and price
		// as they were when the item was queued.
		removeItemList.add(object);
		removeMsgs.add(getStringOnParam(msgResId, msgParams));
	}
	
	private String getStringOnParam(int strResId, String... params) {
		return getStringOnParam(Translator.translate(strResId),
				params);
	}

	// #1, #2... をパラメータで置き換える
	private String getStringOnParam(String text, String... params) {
		// Each #n is replaced by params[n-1]. For example, a template with #1 and #2 and the
		// parameters ("Lion", "300") gets both replaced in order.
		for (int i = 0; i < params.length; i++) {
			String tag = "#" + (i + 1);
			text = text.replace(tag, params[i]);
		}
		return text;
	}
	
	private String guideMsg;
	
	// メインループ
	private void gameMain() {
		// Queued removals are shown one per frame before anything else happens, so time stands
		// still until the queue is empty.
		if (doRemoveItems()) {
			return;
		}
		
		// 各値を更新
		countValues();
		resetGuideMsg();
		
		// ゲームスピードのセット
		int speed = Const.GAME_SPEED[getOption("opGameSpeed")];
		
		// 早送りボタン押下中は最速にする
		if (quickBt.isVisible() && quickBt.isPress()) {
			speed = Const.GAME_SPEED[Const.GAME_SPEED.length - 1];
		}
		
		// 0の時は停止
		if (speed == 0) {
			return;
		}
		
		// 次の時間
		int nextDay = day + speed - (day % speed);
		
		// A month lasts 960 time units, so it takes 960/speed steps.
		boolean isNextMonth = nextDay >= MONTH_OF_TIME ? true : false;
		boolean isNextYear = isNextMonth && month + 1 == 12 ? true : false;
		
		if (isNextYear) {
			// Each before* call does at most one step and returns true to end the frame. The date
			// rolls over only when every pending step has run and returned false.
			if (beforeNextMonth() || beforeNextYear()) {
				return;
			}
			year++;
			month = 0;
			day = 0;
		} else if (isNextMonth) {
			if (beforeNextMonth()) {
				return;
			}
			month++;
			day = 0;
			
			// 新規客の登録(30人まで)
			int point = 0;
			ArrayList<MapHuman> guests = map.getHumans(HumanData.LAYER_GUEST);
			for (int i = 0; i < guests.size(); i++) {
				point += ((GuestData) guests.get(i)).getPoint();
			}
			// The count is refilled only when below 30. It becomes the capped popularity,
			// including guest points, plus a random 0 to 2, with 30 as the limit.
			if (newGuestCount < 30) {
				newGuestCount = Math.min(Math.max(convertMaxPopulation(
						popular + point), 0) + Math.abs(
						random.nextInt(3)), 30);
			}
		} else {
			if (beforeNextDay()) {
				return;
			}
			day = nextDay;
		}
		// 開園なら客を追加する
		int in = newGuestCount > 30 ? 8 : 16;
		// A guest enters when the day is a multiple of 16, the door is open, guests remain to be
		// admitted and fewer than 300 are in. The spawn column alternates between 19 and 20 with
		// the count's parity, at row index 30, one past the last row. At a speed of 5, only
		// multiples of 80 qualify.
		if (day % in == 0 && isOpen() && newGuestCount > 0 &&
				map.getHumans(HumanData.LAYER_GUEST).size() < MAX_GUEST) {
			map.putItem(mGUEST[random.nextInt(mGUEST.length)], map.getRows(), map.getCols() / 2 - (newGuestCount % 2));
			newGuestCount--;
			
			// 入場料を所持金と学習に分配する
			int addMoney = charge / 10 * (100 - studyPer) * 2; 
			int addStudy = charge / 10 * studyPer * 2;
			moneySplit += addMoney;
			studySplit += addStudy;
			if (studySkill != null) {
				studyRest = studySkill.addMoney(studyRest + addStudy);
			}
			if (moneySplit >= 10000) {
				addMoney((int) (moneySplit * CHARGE_PER[level] / 10000f), MONEYTYPE_CHARGE);
				moneySplit = moneySplit % 10000;
			}
			// Study money never reaches the balance. Whole units are booked as charge income and
			// the same amount as study spending, so the two cancel out in the reports.
			if (studySplit >= 10000) {
				int value = studySplit / 10000;
				studySplit = studySplit % 10000;
				monthReport[MONEYTYPE_CHARGE] += value;
				yearReport[MONEYTYPE_CHARGE] += value;
				// 学習費として計上する
				monthReport[MONEYTYPE_STUDY] -= value;
				yearReport[MONEYTYPE_STUDY] -= value;
			}
		}
		// 動物の状態更新
		if (day % 80 == 0) {
			for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
				MapValue val = map.getLayerObject(Game.LAYER_OBJECT, i);
				if (val instanceof AnimalData) {
					AnimalData animal = (AnimalData) val;
					animal.mainLoop();
					if (animal.getSick() > REMOVE_SICK_VALUE) {
						addRemoveList(animal, R.string.msg_remove_sick_animal,
								animal.getItem().getName());
					}
				}
			}
		}
		
		// Staff and guests each move by speed every step. Their lists are fetched after the
		// admission above, so a newly added guest moves on this same step.
		ArrayList<MapHuman> casts = map.getHumans(HumanData.LAYER_CAST);
		for (int i = 0; i < casts.size(); i++) {
			HumanData data = (HumanData) casts.get(i);
			data.move(speed);
		}
		ArrayList<MapHuman> guests = map.getHumans(HumanData.LAYER_GUEST);
		for (int i = 0; i < guests.size(); i++) {
			HumanData data = (HumanData) guests.get(i);
			data.move(speed);
		}
		
		// オートセーブ
		if (isNextMonth && getOption("opAutoSave") == Const.AUTOSAVE_MONTH ||
				isNextYear && getOption("opAutoSave") == Const.AUTOSAVE_YEAR) {
			String msg = Translator.translate(R.string.msg_saving);
			getMain().showProgressDialog(msg);
			doSave(SLOT_AUTO_SAVE);
			getMain().hideProgressDialog();
		}
	}

	private boolean doFirstOpenEvent() {
		// Fires once, on the first frame the door is open. Without a study skill it chains the
		// message, the skill choice, a status hint and the status dialog; otherwise it skips the
		// skill step. Returning true holds the game step for that frame.
		if (isFirstOpen && isOpen()) {
			isFirstOpen = false;
			// First Openイベント
			String msg = Translator.translate(R.string.msg_first_open);
			if (studySkill == null) {
				msg += "\n" + Translator.translate(R.string.msg_first_skill);
				showMsgDialog(msg, new MsgDialogListener() {
					@Override
					public void choiceOk() {
						showSkillDialog(null, new SkillDialogListener() {
							@Override
							public void choiceSkill(Skill skill) {
								studySkill = skill;
								String msg = Translator.translate(R.string.msg_first_status);
								msg += "\n" + Translator.translate(R.string.msg_first_study_per);
								showMsgDialog(msg, new MsgDialogListener() {
									@Override
									public void choiceOk() {
										showStatusDialog();
									}
								});
							}
						});
					}
				});
			} else {
				showMsgDialog(msg, new MsgDialogListener() {
					@Override
					public void choiceOk() {
						String msg = Translator.translate(R.string.msg_first_status);
						msg += "\n" + Translator.translate(R.string.msg_first_study_per);
						showMsgDialog(msg, new MsgDialogListener() {
							@Override
							public void choiceOk() {
								showStatusDialog();
							}
						});
					}
				});
			}
			return true;
		}
		return false;
	}

	private boolean doRemoveItems() {
		// Takes the head of both queues and centres the map on it. The value is removed only when
		// the player confirms the message, through RemoveItemListener.choiceOk.
		if (removeItemList.size() > 0) {
			MapValue removeItem = removeItemList.get(0);
			String msg = removeMsgs.get(0);
			removeItemListener.setRemoveItem(removeItem);
			
			// リストから削除
			removeItemList.remove(0);
			removeMsgs.remove(0);
			
			map.scrollToCenter(removeItem);
			showMsgDialog(msg, removeItemListener);
			return true;
		}
		return false;
	}
	
	private boolean beforeNextDay() {
		resetGuideMsg();
		
		// Called only on ordinary steps. It puts dateState back to the upkeep stage, so the next
		// month end starts from the first step.
		dateState = MONTHLY_STATE_COST;
		// イベント関連 月の前半でフラグを立てる
		if (day < MONTH_OF_TIME / 2) {
			canRaiseEvent = true;
		}
		// 月の後半にイベントを判定する
		else if (canRaiseEvent && isOpen()) {
			// 1ヶ月に一度だけ判定する
			canRaiseEvent = false;
			// One roll per month, with a 1 in 4 chance, and only while the door is open. The index
			// moves forward past entries whose raise flag is false, so event_random_raise needs at
			// least one other entry for the search to finish.
			if (Math.abs(random.nextInt(4)) == 0) {
				// イベント発生
				int idx = random.nextInt(eventRandomRaise.length);
				// 発生させないイベントなら次のイベントにする
				while(eventRandomRaise[idx].equals("false")) {
					idx = (idx + 1) % eventRandomRaise.length;
				}
				raiseRandomEvent(idx);
				return true;
			}
		}
		return false;
	}
	
	private boolean beforeNextMonth() {
		// 経費の支払い
		if (dateState == MONTHLY_STATE_COST) {
			// dateState steps through the end-of-period work: 0 upkeep, 1 monthly report, 2
			// monthly graph, 3 yearly report, 4 yearly graph, 5 full-screen ad, 6 to 9 the
			// tenth-year messages, named by the MONTHLY_STATE_* and YEARLY_STATE_*
			// constants. beforeNextDay sets it back to 0 on every ordinary day.
			ArrayList<MapHuman> casts;
			// Upkeep is paid per animal, then per other object, then per staff member, in map
			// order. Anything whose cost would take the balance below zero is queued for removal
			// and credited its sell price instead of being charged.
			for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
				MapObject mapObject = map.getLayerObject(Game.LAYER_OBJECT, i);
				if (mapObject instanceof AnimalData) {
					AnimalData data = (AnimalData) mapObject;
					ItemAnimal item = data.getItem();
					// Example: balance 50 and cost 80. Since 50 - 80 < 0, the animal is queued and
					// its sell price added; a later item costing 40 is then tested against the
					// larger balance.
					if (item.getCost() != 0 && money - item.getCost() < 0) {
						int sellPrice = data.getItem().getSellPrice();
						addRemoveList(data, R.string.msg_sell_cant_keep_object,
								item.getName(), String.valueOf(sellPrice));
						// 即座に売った扱いにする
						addMoney(sellPrice, MONEYTYPE_IN_OTHER);
					} else {
						addMoney(-item.getCost(), MONEYTYPE_COST);
					}
				}
			}
			// コスト以上出す金がない場合は削除対象となる
			for (int i = 0; i < map.getObjectCount(Game.LAYER_OBJECT); i++) {
				MapObject mapObject = map.getLayerObject(Game.LAYER_OBJECT, i);
				if (mapObject instanceof ObjectData) {
					ObjectData data = (ObjectData) mapObject;
					Item item = data.getItem();
					if (item.getCost() != 0 && money - item.getCost() < 0) {
						int sellPrice = data.getItem().getSellPrice();
						addRemoveList(data, R.string.msg_sell_cant_keep_object,
								item.getName(), String.valueOf(sellPrice));
						// 即座に売った扱いにする
						addMoney(sellPrice, MONEYTYPE_IN_OTHER);
					} else {
						addMoney(-item.getCost(), MONEYTYPE_COST);
					}
				}
			}
			casts = map.getHumans(HumanData.LAYER_CAST);
			for (int i = 0; i < casts.size(); i++) {
				CastData data = (CastData) casts.get(i);
				ItemHuman item = data.getItem();
				if (item.getCost() != 0 && money - item.getCost() < 0) {
					int sellPrice = data.getItem().getSellPrice();
					addRemoveList(data, R.string.msg_sell_cant_keep_object,
							item.getName(), String.valueOf(sellPrice));
					// 即座に売った扱いにする
					addMoney(sellPrice, MONEYTYPE_IN_OTHER);
				} else {
					addMoney(-item.getCost(), MONEYTYPE_COST);
				}
			}
			// 削除処理を行う
			dateState++;
			if (removeItemList.size() > 0) {
				return true;
			}
		}
		
		// 月報・概況
		if (dateState == MONTHLY_STATE_REPORT) {
			// The report is shown only when opViewReport is 1, but the monthly figures are cleared
			// either way.
			if (getOption("opViewReport") == 1) {
				showReportDialog(Translator.translate(R.string.label_report_month), monthReport);
			}
			ArrayUtil.clear(monthReport);
			dateState++;
			return true;
		}
		// グラフ
		if (dateState == MONTHLY_STATE_GRAPH) {
			// This month's graph row gets money, capped popularity including guest points, and
			// points.
			int point = 0;
			ArrayList<MapHuman> guests = map.getHumans(HumanData.LAYER_GUEST);
			for (int i = 0; i < guests.size(); i++) {
				point += ((GuestData) guests.get(i)).getPoint();
			}
			monthGraph[month][0] = money;
			monthGraph[month][1] = convertMaxPopulation(popular + point);
			monthGraph[month][2] = getPoint();
			
			// 次回は年報
			dateState++;
			return true;
		}
		return false;
	}
	
	private boolean beforeNextYear() {
		// 年報
		if (dateState == YEARLY_STATE_REPORT) {
			showReportDialog(Translator.translate(R.string.label_report_year), yearReport);
			ArrayUtil.clear(yearReport);
			dateState++;
			return true;
		}
		// 1年間のグラフ
		if (dateState == YEARLY_STATE_GRAPH) {
			// Only years 0 to 9 fill yearGraph rows 1 to 10; later years are shown but not stored.
			if (year + 1 < yearGraph.length) {
				yearGraph[year + 1][0] = monthGraph[month][0];
				yearGraph[year + 1][1] = monthGraph[month][1];
				yearGraph[year + 1][2] = monthGraph[month][2];
			}
			showGraphDialog(Translator.translate(R.string.label_graph_1year),
					Translator.translate(R.string.label_month), 1, monthGraph);
			dateState++;
			return true;
		}
		// 広告を挟む
		if (dateState == YEARLY_STATE_AD) {
			dateState++;
			getMain().showFullAd();
			return true;
		}
		// 9年目イベント
		if (dateState == YEARLY_STATE_9YEAR_MSG) {
			// Year and month are zero-based, so this is December of the ninth year; the final-year
			// message comes one year ahead.
			if (year == 8 && month == 11) {
				showMsgDialog(R.string.event_last_1year, null);
				dateState++;
				return true;
			}
			dateState++;
		}
		// 10年目のグラフイベント
		if (dateState == YEARLY_STATE_10YEAR_GRAPH) {
			if (year == 9 && month == 11) {
				showGraphDialog(Translator.translate(R.string.label_graph_10year),
						Translator.translate(R.string.label_year), 0, yearGraph);
				dateState++;
				return true;
			}
			dateState++;
		}
		// 10年目の結果を表示
		if (dateState == YEARLY_STATE_10YEAR_SCORE) {
			if (year == 9 && month == 11) {
				int point = monthGraph[month][2];
				// ランキングの登録位置を探す
				int saveIndex = -1;
				// Finds the first of five ranking slots this game beats: an empty slot (time 0),
				// or a lower point total. Ties are broken by animal kinds, then capped popularity,
				// then money, where equal money also wins the slot.
				for (int i = 0; i < 5; i++) {
					int recPoint = getMain().getScoreSp(level, i).getInt("scPoint", 0);
					int recAnimalTypeCount = getMain().getScoreSp(level, i).getInt("scAnimalTypeCount", 0);
					int recPopular = getMain().getScoreSp(level, i).getInt("scPopular", 0);
					int recMoney = getMain().getScoreSp(level, i).getInt("scMoney", 0);
					long recTime = getMain().getScoreSp(level, i).getLong("scTime", 0);
					
					if (recTime == 0) {
						// データがない場所
						saveIndex = i;
						break;
					}
					
					if (recPoint < getPoint()) {
						// ポイント
						saveIndex = i;
						break;
					}
					if (recPoint == getPoint()) {
						// 動物種類
						if (recAnimalTypeCount < getAnimalTypeCount()) {
							saveIndex = i;
							break;
						}
						if (recAnimalTypeCount == getAnimalTypeCount()) {
							// 人気
							if (recPopular < convertMaxPopulation(popular + guestPoint)) {
								saveIndex = i;
								break;
							}
							if (recPopular == convertMaxPopulation(popular + guestPoint)) {
								// 所持金
								if (recMoney <= money) {
									saveIndex = i;
									break;
								}
							}
						}
					}
				}
				// insertScoreSp stores at the slot found. When no slot was beaten, idx stays -1
				// and that value goes to the ranking dialog.
				if (saveIndex != -1) {
					// ランキングに記録
					getMain().insertScoreSp(level, saveIndex, getRankIndex(), getPoint(), getAnimalTypeCount(),
							convertMaxPopulation(popular + guestPoint), money, System.currentTimeMillis());
				}
				final int idx = saveIndex;
				
				StringBuilder sb = new StringBuilder();
				sb.append("<b>【" + Translator.translate(R.string.label_current_game) + "】</b>");
				sb.append("\n");
				sb.append(" ・");
				sb.append(Translator.translate(R.string.label_point) + " : " + point + " pt");
				sb.append("\n");
				sb.append(" ・");
				sb.append(Translator.translate(R.string.label_rank) + " : " + getRank());
				sb.append("\n");
				sb.append(" ・");
				sb.append(Translator.translate(R.string.label_animal_type_count) + " : " + animalTypeCount);
				sb.append("\n");
				sb.append(" ・");
				sb.append(Translator.translate(R.string.label_popular) + " : " + popular);
				sb.append("\n");
				sb.append(" ・");
				sb.append(Translator.translate(R.string.skill_bonus_name) + " : " + bonus);
				sb.append("\n");
				sb.append(" ・");
				sb.append("<img src=\"money\"/>");
				sb.append(String.valueOf(money));
				sb.append("\n");
				showMsgDialog(sb.toString(), new MsgDialogListener() {
					@Override
					public void choiceOk() {
						// ランキング画面を表示
						RankingDialog dialog = new RankingDialog(getMain());
						dialogParams.clear();
						dialogParams.put("flashLevel", level);
						dialogParams.put("flashIndex", idx);
						getMain().showDialog(dialog, dialogParams);
					}
				});
				
				// スコア実績
				switch (level) {
				case 0:
					gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_CLEAR_EASY]);
					break;
				case 1:
					gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_CLEAR_NORMAL]);
					break;
				case 2:
					gm.doCompleteAchievement(achievementId[Const.ACHIEVEMENT_CLEAR_HARD]);
					break;
				}
				
				dateState++;
				return true;
			}
			dateState++;
		}
		if (dateState == YEARLY_STATE_10YEAR_ASK) {
			// ゲーム続行の可否
			if (year == 9 && month == 11) {
				// Clears the month-0 graph row before asking whether to keep playing past ten
				// years.
				monthGraph[0][0] = 0;
				monthGraph[0][1] = 0;
				monthGraph[0][2] = 0;
				showYesNoDialog(Translator.translate(R.string.msg_10years), new YesNoDialogListener() {
					@Override
					public void choiceYes() {
						// 続行
					}
					@Override
					public void choiceNo() {
						getMain().changeView(new Title(), ScreenEffect.BLACK_OUT);
					}
				});
				dateState++;
				return true;
			}
			dateState++;
		}
		return false;
	}
	
	/**
	 * Serves both the forced-removal message (OK) and a yes/no confirm. Either acceptance removes
	 * the stored value and resets the map's selection centre.
	 */
	private class RemoveItemListener implements MsgDialogListener, YesNoDialogListener {
		private MapValue removeItem;
		
		public void setRemoveItem(MapValue removeItem) {
			this.removeItem = removeItem;
		}
		
		@Override
		public void choiceOk() {
			map.removeValue(removeItem);
			map.resetSelectCenter();
		}

		@Override
		public void choiceYes() {
			map.removeValue(removeItem);
			map.resetSelectCenter();
		}

		@Override
		public void choiceNo() {
		}
	}
	
	/**
	 * Holds either an object with its sell price or a staff member with price 0. Each setter
	 * clears the other, so a yes removes only one of them.
	 */
	private class RemoveMsgListener implements YesNoDialogListener {
		private HumanData human;
		private MapObject object;
		private int sellPrice;
		
		public void setObjectData(MapObject object) {
			this.object = object;
			this.sellPrice = ((Item)object.getItem()).getSellPrice();
			this.human = null;
		}
		
		public void setHumanData(HumanData human) {
			this.human = human;
			this.sellPrice = 0;
			this.object = null;
		}
		
		@Override
		public void choiceYes() {
			if (object != null) {
				// A shared tile singleton stands for many cells, so it is removed by the selected
				// cell instead of by instance.
				if (object instanceof SingleObjectData) {
					map.removeObject(object.getItem().getLayer(), map.getSelectRow(), map.getSelectCol());
				} else {
					map.removeObject(object);
				}
			}
			if (human != null) {
				map.removeHuman(human);
			}
			// For staff this adds 0 to the other-income slot.
			addMoney(sellPrice, MONEYTYPE_IN_OTHER);
		}
		
		@Override
		public void choiceNo() {
		}
	}
	
	private void raiseRandomEvent(int idx) {
		// Types: msg shows text only; money and popular append the signed change and apply it on
		// OK; select asks yes or no and chains to the event numbers in value1 or value2, where -1
		// ends the chain.
		eventMsgListener.clear();
		String msg = eventRandomMsg[idx];
		if ("msg".equals(eventRandomType[idx])) {
			showMsgDialog(msg, null);
		}
		if ("money".equals(eventRandomType[idx])) {
			eventMsgListener.setMoney(eventRandomValue1[idx]);
			msg += "<br><img src=\"money\"> " + StringUtil.addPlusMark(eventRandomValue1[idx]);
			showMsgDialog(msg, eventMsgListener);
		}
		if ("popular".equals(eventRandomType[idx])) {
			eventMsgListener.setPopular(eventRandomValue1[idx]);
			msg += "<br>" + Translator.translate(R.string.label_popular) + " " + StringUtil.addPlusMark(eventRandomValue1[idx]);
			showMsgDialog(msg, eventMsgListener);
		}
		if ("select".equals(eventRandomType[idx])) {
			eventMsgListener.setNext(eventRandomValue1[idx], eventRandomValue2[idx]);
			showYesNoDialog(msg, eventMsgListener);
		}
	}
	
	/**
	 * One instance is reused for every event, and clear runs first in each raiseRandomEvent, so
	 * values from one event never carry into the next.
	 */
	private class EventMsgListener implements MsgDialogListener, YesNoDialogListener {
		private int money;
		private int popular;
		private int yesIdx = -1;
		private int noIdx = -1;
		
		@Override
		public void choiceOk() {
			if (money != 0) {
				// Positive amounts are booked as other income and negative ones as other spending.
				addMoney(money, money > 0 ? MONEYTYPE_IN_OTHER : MONEYTYPE_OUT_OTHER);
			}
			if (popular != 0) {
				addPopular(popular);
			}
		}

		@Override
		public void choiceYes() {
			if (yesIdx != -1) {
				raiseRandomEvent(yesIdx);
			}
		}

		@Override
		public void choiceNo() {
			if (noIdx != -1) {
				raiseRandomEvent(noIdx);
			}
		}
		
		public void clear() {
			money = 0;
			popular = 0;
			yesIdx = -1;
			noIdx = -1;
		}
		
		public void setMoney(int money) {
			this.money = money;
		}
		
		public void setPopular(int popular) {
			this.popular = popular;
		}
		
		public void setNext(int yesIdx, int noIdx) {
			this.yesIdx = yesIdx;
			this.noIdx = noIdx;
		}
	}
	
	// 入り口の扉が開いているか
	private boolean isOpen() {
		// The door's left cell, row 29 at column 19, decides: the park is open only when that cell
		// holds the open-door item.
		return map.getObject(Game.LAYER_OBJECT, map.getRows() - 1, map.getCols() / 2 - 1) == null ? false : 
			mDOOR_OPEN.equals(map.getObject(Game.LAYER_OBJECT, map.getRows() - 1, map.getCols() / 2 - 1).getItem());
	}

	// 保存
	public void doSave(int slot) {
		// Writes every game field and the map into the slot's preferences in one commit, then
		// sleeps so the save takes at least one second. For example, a 300 ms save waits 700 ms
		// more.
		long startTime = System.currentTimeMillis();
		SharedPreferences.Editor ed = getMain().getSlotEd(slot);
		
		ed.putLong("systime", System.currentTimeMillis());

		ed.putInt("level", level);
		ed.putInt("year", year);
		ed.putInt("month", month);
		ed.putInt("day", day);
		ed.putInt("money", money);
		ed.putInt("moneySplit", moneySplit);
		ed.putInt("studySplit", studySplit);
		ed.putInt("studyRest", studyRest);
		ed.putInt("charge", charge);
		ed.putInt("studyPer", studyPer);
		
		SharedPreferencesUtil.putShareableObjectList("skill", skills, "skill", ed);
		
		// The study skill is stored by name and restored in doLoad by matching names, so skill
		// names must be unique among skills and the bonus skill.
		ed.putString("studySkill", studySkill == null ? "" : studySkill.getName());
		ed.putInt("popular", popular);
		ed.putBoolean("isFirstOpen", isFirstOpen);
		SharedPreferencesUtil.putIntArray2("monthGraph", monthGraph, ed);
		SharedPreferencesUtil.putIntArray2("yearGraph", yearGraph, ed);
		SharedPreferencesUtil.putIntArray("monthReport", monthReport, ed);
		SharedPreferencesUtil.putIntArray("yearReport", yearReport, ed);
		ed.putInt("bonus", bonus);
		ed.putString("bonusSkill", bonusSkill.getShareData());
		ed.putInt("newGuestCount", newGuestCount);
		ed.putInt("dateState", dateState);
		ed.putBoolean("canRaiseEvent", canRaiseEvent);
		
		SharedPreferencesUtil.putIntArray("options", options, ed);
		
		map.setSaveData(ed);
		// The commit is synchronous; the sleep below is measured after it.
		ed.commit();
		
		// 最低1000msかかる
		long wait = 1000 - (System.currentTimeMillis() - startTime);
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException ix) {}
		}
	}
	
	// ロード
	public void doLoad(int slot) {
		SharedPreferences sp = getMain().getSlotSp(slot);
		
		// doLoad must run after skills, bonusSkill and the map exist, because it fills them in
		// place. The static graphs and reports are replaced by new arrays read from storage.
		level = sp.getInt("level", 0);
		year = sp.getInt("year", 0);
		month = sp.getInt("month", 0);
		day = sp.getInt("day", 0);
		money = sp.getInt("money", 0);
		moneySplit = sp.getInt("moneySplit", 0);
		studySplit = sp.getInt("studySplit", 0);
		studyRest = sp.getInt("studyRest", 0);
		charge = sp.getInt("charge", 0);
		studyPer = sp.getInt("studyPer", 0);
		
		SharedPreferencesUtil.loadShareableObjectList("skill", skills, sp, this);
		bonus = sp.getInt("bonus", 0);
		bonusSkill.setLevel(bonus);
		
		// The saved name is looked up first in skills, then against the bonus skill. If neither
		// matches, studySkill stays as it was.
		int studySkillIdx = ArrayUtil.indexOf(skills, "getName", sp.getString("studySkill", null));
		if (studySkillIdx != -1) {
			studySkill = skills[studySkillIdx];
		} else if (bonusSkill.getName().equals(sp.getString("studySkill", null))) {
			studySkill = bonusSkill;
		}
		popular = sp.getInt("popular", 0);
		isFirstOpen = sp.getBoolean("isFirstOpen", false);
		monthGraph = SharedPreferencesUtil.getIntArray2("monthGraph", sp);
		yearGraph = SharedPreferencesUtil.getIntArray2("yearGraph", sp);
		monthReport = SharedPreferencesUtil.getIntArray("monthReport", sp);
		yearReport = SharedPreferencesUtil.getIntArray("yearReport", sp);
		bonusSkill.setShareData(sp.getString("bonusSkill", null), this);
		newGuestCount = sp.getInt("newGuestCount", 0);
		dateState = sp.getInt("dateState", 0);
		canRaiseEvent = sp.getBoolean("canRaiseEvent", false);
		
		int[] vals = SharedPreferencesUtil.getIntArray("options", sp);
		// Copies only as many option values as were saved into the fixed five-entry array. It
		// writes them directly, without going through setOption.
		for (int i = 0; i < vals.length; i++) {
			options[i] = vals[i];
		}
		
		map.loadSaveData(sp, this);
	}

	private void doExit() {
		String msg = Translator.translate(R.string.msg_exit);
		showYesNoDialog(msg, new YesNoDialogListener() {
			@Override
			public void choiceYes() {
				getMain().changeView(new Title(), ScreenEffect.BLACK_OUT);
			}
			@Override
			public void choiceNo() {
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		// The back key always opens the exit confirmation and reports the key as handled.
		doExit();
		return true;
	}

	// 習得済みスキルで解放されたアイテムの一覧を作成する
	private void refreshViewItems() {
		// Two passes over mastered skills. The first counts unlocked items per category, each view
		// array is replaced only when its count changed, and the second pass fills the arrays in
		// skill order.
		int animalCount = 0;
		int shopCount = 0;
		int fieldCount = 0;
		int objectCount = 0;
		int humanCount = 0;
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].isMaster()) {
				Map.MapItem[] items = skills[i].getLockItems();
				if (items != null) {
					for (int j = 0; j < items.length; j++) {
						if (ArrayUtil.indexOf(mANIMAL, items[j]) != -1) {
							animalCount++;
						}
						if (ArrayUtil.indexOf(mSHOP, items[j]) != -1) {
							shopCount++;
						}
						if (ArrayUtil.indexOf(mFIELD, items[j]) != -1) {
							fieldCount++;
						}
						if (ArrayUtil.indexOf(mOBJE, items[j]) != -1) {
							objectCount++;
						}
						if (ArrayUtil.indexOf(mCAST, items[j]) != -1) {
							humanCount++;
						}
					}
				}
			}
		}
		// When the size is unchanged, the existing array is reused and overwritten in place.
		if (this.viewAnimals == null || this.viewAnimals.length != animalCount) {
			this.viewAnimals = new Item[animalCount];
		}
		if (this.viewShops == null || this.viewShops.length!= shopCount) {
			this.viewShops = new Item[shopCount];
		}
		if (this.viewFields == null || this.viewFields.length != fieldCount) {
			this.viewFields = new Item[fieldCount];
		}
		if (this.viewObjects == null || this.viewObjects.length != objectCount) {
			this.viewObjects = new Item[objectCount];
		}
		if (this.viewHumans == null || this.viewHumans.length!= humanCount) {
			this.viewHumans = new Item[humanCount];
		}
		animalCount = 0;
		shopCount = 0;
		fieldCount = 0;
		objectCount = 0;
		humanCount = 0;
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].isMaster()) {
				Map.MapItem[] items = skills[i].getLockItems();
				if (items != null) {
					for (int j = 0; j < items.length; j++) {
						if (ArrayUtil.indexOf(mANIMAL, items[j]) != -1) {
							this.viewAnimals[animalCount++] = items[j];
						}
						if (ArrayUtil.indexOf(mSHOP, items[j]) != -1) {
							this.viewShops[shopCount++] = items[j];
						}
						if (ArrayUtil.indexOf(mFIELD, items[j]) != -1) {
							this.viewFields[fieldCount++] = items[j];
						}
						if (ArrayUtil.indexOf(mOBJE, items[j]) != -1) {
							this.viewObjects[objectCount++] = items[j];
						}
						if (ArrayUtil.indexOf(mCAST, items[j]) != -1) {
							this.viewHumans[humanCount++] = items[j];
						}
					}
				}
			}
		}
	}
	
	// アチーブメントのID
	private String[] achievementId;
}
