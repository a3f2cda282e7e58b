package jp.dorrevex.zooparkclassic;

import static jp.dorrevex.zooparkclassic.ParkPlay.get;
import static jp.dorrevex.zooparkclassic.ParkPlay.set;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.data.AnimalData;
import jp.dorrevex.zooparkclassic.data.Skill;
import jp.dorrevex.zooparkclassic.dialog.*;

/**
 * The park's timed jobs (game.md 1.4). Time runs on the game thread as in play; the tests only
 * move the clock ahead, while a dialog holds it, to reach a month's or year's end quickly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkTimeTest {
    private final ParkPlay p = new ParkPlay();

    @After
    public void tearDown() {
        p.finish();
    }

    /** First opening, guests paying admission split into money and research, mastering a skill, a random event. */
    @Test
    public void openingGuestsStudyAndEvents() {
        Game game = p.newGame(0);
        Map map = p.map;
        game.setOption("opAutoSave", 0);
        map.putItem(game.mANIMAL[0], 10, 18);
        set(game, "newGuestCount", 4);
        p.driver.step("back");
        p.waitPark();
        p.toggleMenu();

        p.tapCell(29, 19);
        p.waitFront(YesNoDialog.class);
        p.tapFront("ok");
        // First opening: the message, the skill list, the second message, the status.
        p.waitFront(MsgDialog.class);
        assertEquals(Translator.translate(R.string.msg_first_open) + "\n" + Translator.translate(R.string.msg_first_skill),
                get(p.front(), "msg"));
        p.tapFront("ok");
        p.waitFront(SkillDialog.class);
        Skill skill = get(p.front(), "selectSkill");
        p.tapFront("ok");
        p.waitFront(MsgDialog.class);
        assertSame(skill, get(game, "studySkill"));
        p.tapFront("ok");
        p.waitFront(StatusDialog.class);
        set(p.front(), "charge", 1000);
        set(p.front(), "studyPer", 50);
        p.tapFront("ok");

        // The first guest pays 1000: 100 x 50 x 2 = 10000 units to money, worth 5 coins on
        // easy, and as many to research, which the report books as 1 in and 1 out. They master
        // the skill at once; its message leads to the next skill, and its item is unlocked.
        int money = get(game, "money");
        p.waitFront(MsgDialog.class);
        assertEquals(1, map.getHumans(Game.LAYER_FIELD).size());
        assertEquals(3, (int) get(game, "newGuestCount"));
        assertEquals(money + 5, (int) get(game, "money"));
        assertEquals(5 + 1, Game.monthReport[Game.MONEYTYPE_CHARGE]);
        assertEquals(-1, Game.monthReport[Game.MONEYTYPE_STUDY]);
        assertTrue(skill.isMaster());
        assertEquals(Translator.translate(R.string.msg_master_skill).replace("#1", skill.getName()), get(p.front(), "msg"));
        assertTrue(java.util.Arrays.asList((Object[]) get(game, "viewFields")).contains(skill.getLockItems()[0]));
        p.tapFront("ok");
        p.waitFront(SkillDialog.class);
        // The 9000 units beyond the skill's cost are kept for the next one; dropped here, with
        // no more study share, so that no skill is mastered meanwhile.
        assertEquals(9000, (int) get(game, "studyRest"));
        set(game, "studyPer", 0);
        set(game, "studyRest", 0);

        // A random event in the second half of the month: the "select" event, whose yes leads
        // on to a money event.
        set(game, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 4 ? 0 : Math.min(2, bound - 1);
            }
        });
        set(game, "day", 470);
        set(game, "canRaiseEvent", false);
        p.tapFront("ok");
        p.waitFront(YesNoDialog.class);
        assertEquals(Translator.translateArray(R.array.event_random_msg)[2], get(p.front(), "msg"));
        set(game, "random", new Random());
        p.tapFront("ok");
        p.waitFront(MsgDialog.class);
        int other = Game.monthReport[Game.MONEYTYPE_IN_OTHER];
        p.tapFront("ok");
        p.waitPark();
        int[] value1 = p.driver.main().getResources().getIntArray(R.array.event_random_value1);
        assertEquals(other + value1[value1[2]], Game.monthReport[Game.MONEYTYPE_IN_OTHER]);

        // Guests walk on; with no study share the next ones pay 10 coins each.
        jp.dorrevex.lib.view.parts.Map.MapHuman guest = map.getHumans(Game.LAYER_FIELD).get(0);
        int row = guest.getRow(), col = guest.getCol();
        int charge = Game.monthReport[Game.MONEYTYPE_CHARGE];
        Button quick = get(game, "quickBt");
        p.driver.step("hold " + (quick.getX() + quick.getWidth() / 2) + " " + (quick.getY() + quick.getHeight() / 2) + " 1000");
        assertTrue(row != guest.getRow() || col != guest.getCol());
        assertTrue(Game.monthReport[Game.MONEYTYPE_CHARGE] >= charge + 10);
        assertEquals(0, (Game.monthReport[Game.MONEYTYPE_CHARGE] - charge) % 10);
    }

    /** Month end (upkeep, selling what can't be kept, report, auto-save), year 10's end (reports, graphs, ranking, "continue?"). */
    @Test
    public void monthAndTenthYearEnd() {
        Game game = p.newGame(1);
        Map map = p.map;
        map.putItem(game.mANIMAL[0], 10, 18);
        map.putItem(game.mSHOP[Game.ITEM_SHOP_COFFEE], 10, 24);
        map.putItem(game.mCAST[Game.ITEM_CAST_DUSTMAN], 16, 30);
        int animalCost = game.mANIMAL[0].getCost(), shopCost = game.mSHOP[0].getCost(), castCost = game.mCAST[0].getCost();
        // Money for the animal and the shop, but not for the staff member.
        set(game, "money", animalCost + shopCost + castCost - 1);
        set(game, "month", 11);
        set(game, "year", 9);
        set(game, "day", 950);
        // A popularity below the cap of twice the animal types.
        set(game, "popular", 1);
        p.driver.step("back");
        p.waitPark();
        p.toggleMenu();

        p.waitFront(MsgDialog.class);
        String name = game.mCAST[0].getName();
        assertEquals(Translator.translate(R.string.msg_sell_cant_keep_object).replace("#1", name).replace("#2", "0"),
                get(p.front(), "msg"));
        p.tapFront("ok");
        p.waitFront(ReportDialog.class);
        assertEquals(0, map.getHumans(Game.LAYER_OBJECT).size());
        assertEquals(castCost - 1, (int) get(game, "money"));
        assertEquals(String.valueOf(-animalCost - shopCost), ((String[]) get(p.front(), "valueStr"))[5]);
        assertEquals(Translator.translate(R.string.label_report_month), get(p.front(), "title"));
        p.tapFront("ok");
        p.waitFront(ReportDialog.class);
        assertEquals(Translator.translate(R.string.label_report_year), get(p.front(), "title"));
        p.tapFront("ok");
        p.waitFront(GraphDialog.class);
        p.tapFront("ok");
        p.closeAds();
        p.waitFront(GraphDialog.class);
        assertSame(get(game, "yearGraph"), get(p.front(), "valueList"));
        p.tapFront("ok");

        // The score goes into the ranking of the level, then the ranking shows.
        p.waitFront(MsgDialog.class);
        SharedPreferences score = p.driver.main().getScoreSp(1, 0);
        assertEquals(game.getPoint(), score.getInt("scPoint", -1));
        // Its population is the park's, as the year's last graph row holds it.
        assertEquals(((int[][]) get(game, "monthGraph"))[11][1], score.getInt("scPopular", -1));
        assertTrue(score.getLong("scTime", 0) > 0);
        String[] achievements = p.driver.main().getResources().getStringArray(R.array.google_achievement);
        p.tapFront("ok");
        p.waitFront(RankingDialog.class);
        assertTrue(((GoogleManager) p.driver.main().getManager(GoogleManager.class)).isCompleteAchievement(achievements[1]));
        p.tapFront("btClose");

        // "Continue?" yes: the eleventh year begins and is saved to the auto slot.
        p.waitFront(YesNoDialog.class);
        assertEquals(Translator.translate(R.string.msg_10years), get(p.front(), "msg"));
        p.tapFront("ok");
        assertTrue(p.driver.waitUntil(() -> (int) get(game, "year") == 10, 5000));
        assertEquals(0, (int) get(game, "month"));
        assertTrue(p.driver.waitUntil(() -> p.driver.main().getSlotSp(Game.SLOT_AUTO_SAVE).getInt("year", 0) == 10, 5000));
    }
}
