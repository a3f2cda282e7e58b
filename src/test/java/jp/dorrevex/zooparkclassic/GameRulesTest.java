package jp.dorrevex.zooparkclassic;

import static jp.dorrevex.zooparkclassic.ParkPlay.call;
import static jp.dorrevex.zooparkclassic.ParkPlay.get;
import static jp.dorrevex.zooparkclassic.ParkPlay.set;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.data.AnimalData;
import jp.dorrevex.zooparkclassic.data.CastData;
import jp.dorrevex.zooparkclassic.data.GuestData;
import jp.dorrevex.zooparkclassic.data.ObjectData;
import jp.dorrevex.zooparkclassic.data.Skill;
import jp.dorrevex.zooparkclassic.dialog.SkillDialog;

/**
 * The rules the park's jobs rest on (data-dialogs.md 5), on a game that Main started. The game
 * thread is paused, as when the activity pauses, and the test calls the game's own steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
    private final ParkPlay p = new ParkPlay();

    @After
    public void tearDown() {
        p.finish();
    }

    /** Prices and costs by level, the rank, admission split into money and research, the report's money types; a new game's reports start empty. */
    @Test
    public void levelPricesRankAdmissionAndReports() {
        Game game = p.newGame(2);
        p.pause();
        Map map = p.map;
        Resources res = p.driver.main().getResources();
        int[] price = res.getIntArray(R.array.item_price_animal), cost = res.getIntArray(R.array.item_cost_animal);
        int[] shopPrice = res.getIntArray(R.array.item_price_shop), objectPrice = res.getIntArray(R.array.item_price_object);
        int[] skillCost = res.getIntArray(R.array.skill_cost);
        Skill[] skills = get(game, "skills");
        for (int i = 0; i < price.length; i++) {
            assertEquals((int) (price[i] * 1.5f), game.mANIMAL[i].getPrice());
            assertEquals((int) (cost[i] * 2f), game.mANIMAL[i].getCost());
            assertEquals(cost[i], game.mANIMAL[i].getPopular());
            assertEquals(game.mANIMAL[i].getPrice() / 2, game.mANIMAL[i].getSellPrice());
        }
        assertEquals((int) (shopPrice[2] * 1.5f) / 2, ((jp.dorrevex.zooparkclassic.data.Item) game.mSHOP[2]).getSellPrice());
        assertEquals((int) (objectPrice[3] * 1.5f) / 2, ((jp.dorrevex.zooparkclassic.data.Item) game.mOBJE[3]).getSellPrice());
        assertEquals((int) (skillCost[20] * 1.5f), skills[20].getCost());
        // Hard starts with only the skills that cost nothing.
        for (int i = 0; i < skills.length; i++) {
            assertEquals(skillCost[i] == 0, skills[i].isMaster());
        }

        // Animal popularity 60 + 30 + 20 + 15 = 125 is rank 7; every animal type is rank 9.
        int[] byPopular = {10, 9, 8, 7};
        for (int i = 0; i < byPopular.length; i++) {
            map.putItem(game.mANIMAL[byPopular[i]], 2, 2 + i * 4);
        }
        call(game, "countValues");
        assertEquals(7, game.getRankIndex());
        assertEquals(Translator.translateArray(R.array.rank_name)[7], game.getRank());
        for (int i = 0; i < 7; i++) {
            map.putItem(game.mANIMAL[i], 6 + (i / 5) * 4, 2 + (i % 5) * 4);
        }
        call(game, "countValues");
        assertEquals(9, game.getRankIndex());

        // Two guests at charge 500 and study 50%: 5000 units each side per guest; the second
        // makes 10000, one coin on hard to money and one booked in and out for research.
        map.removeObject(map.getObject(Game.LAYER_OBJECT, 29, 19));
        map.putItem(game.mDOOR_OPEN, 29, 19);
        set(game, "charge", 500);
        set(game, "studyPer", 50);
        set(game, "studySkill", skills[4]);
        set(game, "newGuestCount", 2);
        set(game, "day", 15);
        int money = get(game, "money");
        int[] month = Game.monthReport.clone();
        call(game, "gameMain");
        assertEquals(money, (int) get(game, "money"));
        assertEquals(5000, skills[4].getMoney());
        set(game, "day", 31);
        call(game, "gameMain");
        assertEquals(2, map.getHumans(Game.LAYER_FIELD).size());
        assertEquals(money + 1, (int) get(game, "money"));
        assertEquals(month[Game.MONEYTYPE_CHARGE] + 2, Game.monthReport[Game.MONEYTYPE_CHARGE]);
        assertEquals(month[Game.MONEYTYPE_STUDY] - 1, Game.monthReport[Game.MONEYTYPE_STUDY]);
        assertTrue(skills[4].isMaster());

        // Each kind of money goes to its own column of both reports.
        int[] year = Game.yearReport.clone();
        month = Game.monthReport.clone();
        for (int type = 0; type < 7; type++) {
            game.addMoney((type + 1) * (type < 3 ? 10 : -10), type);
        }
        for (int type = 0; type < 7; type++) {
            assertEquals(month[type] + (type + 1) * (type < 3 ? 10 : -10), Game.monthReport[type]);
            assertEquals(year[type] + (type + 1) * (type < 3 ? 10 : -10), Game.yearReport[type]);
        }

        // A new game's first reports hold only its own amounts.
        p.dropDialogs();
        p.resume();
        p.load(-1, 0);
        assertArrayEquals(new int[7], Game.monthReport);
        assertArrayEquals(new int[7], Game.yearReport);
    }

    /** Study and mastery, unlocking, the bonus skill and its cost; a game saved while studying the bonus skill loads studying it. */
    @Test
    public void skillsAndBonusSkill() {
        Game game = p.newGame(0);
        p.pause();
        // A new game's bonus skill starts at the base cost, not mastered.
        int base = Integer.parseInt(p.driver.main().getString(R.string.skill_bonus_cost_base));
        assertEquals(base, game.bonusSkill.getCost());
        assertFalse(game.bonusSkill.isMaster());
        Skill[] skills = get(game, "skills");
        // A parent must be mastered first; surplus study money is handed back.
        assertTrue(skills[9].canStudy());
        assertFalse(skills[14].canStudy());
        assertEquals(0, skills[11].addMoney(skills[11].getCost() - 1));
        assertFalse(skills[11].isMaster());
        assertEquals(4, skills[11].addMoney(5));
        assertTrue(skills[11].isMaster());
        assertTrue(skills[14].canStudy());

        // Mastered skills unlock their items, in skill order.
        for (Skill s : skills) {
            s.addMoney(s.getCost());
        }
        call(game, "refreshViewItems");
        Object[] animals = get(game, "viewAnimals");
        assertEquals(Arrays.asList((Object[]) game.mANIMAL), Arrays.asList(animals));

        // With nothing left to study, only the bonus skill is offered.
        game.showSkillDialog(null, game);
        assertArrayEquals(new Skill[] {game.bonusSkill}, get(p.front(), "viewSkills"));
        p.dropDialogs();

        // Mastering it raises the bonus and starts it again at base + level x add.
        int add = Integer.parseInt(p.driver.main().getString(R.string.skill_bonus_cost_add));
        String baseName = p.driver.main().getString(R.string.skill_bonus_name);
        set(game, "studySkill", game.bonusSkill);
        game.bonusSkill.addMoney(game.bonusSkill.getCost());
        game.onMainLoop();
        assertEquals(1, (int) get(game, "bonus"));
        assertEquals(base + add, game.bonusSkill.getCost());
        assertEquals(0, game.bonusSkill.getMoney());
        assertEquals(Translator.translate(baseName + 2), game.bonusSkill.getName());
        game.onMainLoop();
        assertEquals(1, (int) get(game, "bonus"));

        game.bonusSkill.addMoney(1234);
        game.doSave(1);
        p.dropDialogs();
        p.resume();
        Game loaded = p.load(1, 0);
        assertSame(loaded.bonusSkill, get(loaded, "studySkill"));
        assertEquals(1, (int) get(loaded, "bonus"));
        assertEquals(1234, loaded.bonusSkill.getMoney());
        assertEquals(base + add, loaded.bonusSkill.getCost());
    }

    /** Every data class round-trips through a save and a load; the loaded animal saves its staff link again before any frame resolves it. */
    @Test
    public void saveAndLoadKeepEveryObject() {
        Game game = p.newGame(0);
        p.pause();
        Map map = p.map;
        Skill[] skills = get(game, "skills");
        skills[5].addMoney(77);
        map.putItem(game.mROAD, 20, 20);
        map.putItem(game.mSHOP[Game.ITEM_SHOP_COFFEE], 10, 30);
        map.putItem(game.mANIMAL[0], 10, 10);
        map.putItem(game.mDUST, 21, 21);
        AnimalData animal = (AnimalData) map.getObject(Game.LAYER_OBJECT, 10, 10);
        animal.addDamage(30, 40, 150);
        map.putItem(game.mCAST[Game.ITEM_CAST_KEEPER], 11, 11);
        CastData keeper = (CastData) map.getHuman(Game.LAYER_OBJECT, 11, 11)[0];
        keeper.setTargetLoc(10, 10);
        keeper.setWalkState(1);
        call(keeper, "stepEnd", from(int.class, 11), from(int.class, 11), from(int.class, 11), from(int.class, 11));
        assertSame(keeper, animal.getCast());
        map.putItem(game.mGUEST[0], 20, 21);
        GuestData guest = (GuestData) map.getHumans(Game.LAYER_FIELD).get(0);
        guest.setTargetLoc(12, 11);
        ObjectData shop = (ObjectData) map.getObject(Game.LAYER_OBJECT, 10, 30);
        shop.setVisitor(10, 30, guest);
        List<String> saved = shares(map);
        game.doSave(2);

        p.resume();
        Game loaded = p.load(2, 0);
        p.pause();
        assertEquals(saved, shares(loaded.getMap()));
        assertEquals(77, ((Skill[]) get(loaded, "skills"))[5].getMoney());
        AnimalData loadedAnimal = (AnimalData) loaded.getMap().getObject(Game.LAYER_OBJECT, 10, 10);
        assertSame(loaded.getMap().getHumans(Game.LAYER_OBJECT).get(0), loadedAnimal.getCast());
    }

    /** The share string of every listed object and human, layer by layer. */
    private static List<String> shares(Map map) {
        List<String> list = new ArrayList<>();
        for (int layer = 0; layer < Game.LAYER_COUNT; layer++) {
            for (int i = 0; i < map.getObjectCount(layer); i++) {
                list.add(map.getLayerObject(layer, i).getShareData());
            }
        }
        for (int layer = 0; layer < 2; layer++) {
            for (Map.MapHuman h : map.getHumans(layer)) {
                list.add(h.getShareData());
            }
        }
        return list;
    }
}
