package jp.dorrevex.zooparkclassic;

import static jp.dorrevex.zooparkclassic.ParkPlay.get;
import static org.junit.Assert.*;

import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.dorrevex.lib.ad.AdManager;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.ad.body.DorrevexReward;
import jp.dorrevex.lib.manager.BGMManager;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.data.AnimalData;
import jp.dorrevex.zooparkclassic.data.CastData;
import jp.dorrevex.zooparkclassic.data.Item;
import jp.dorrevex.zooparkclassic.data.Skill;
import jp.dorrevex.zooparkclassic.dialog.*;

/** The park's touch jobs, played through Main as a player does (game.md 1.3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkTouchTest {
    private final ParkPlay p = new ParkPlay();

    @After
    public void tearDown() {
        p.finish();
    }

    /** Intro, music, menu, advice, zoom, scroll and pinch, mini-map, help, settings, fast-forward, status, coins. */
    @Test
    public void menuPanelsAndView() {
        Game game = p.newGame(0);
        Map map = p.map;
        assertEquals(Translator.translate(R.string.msg_new_game), get(p.front(), "msg"));
        BGMManager bgm = (BGMManager) p.driver.main().getManager(BGMManager.class);
        assertEquals(R.raw.bgm, (int) get(bgm, "bgmResId"));
        assertTrue(((MediaPlayer) get(bgm, "mediaPlayer")).isPlaying());
        assertEquals(0.5f, bgm.getVolume(), 0f);
        p.driver.step("back");
        p.waitPark();

        // The menu opens at the start; the handle retracts it.
        assertEquals((int) get(game, "MENU_TOP"), (int) get(game, "menuY"));
        p.toggleMenu();
        assertEquals((int) get(game, "MENU_BOTTOM"), (int) get(game, "menuY"));

        // Advice: nothing placed and no skill studied.
        p.tap(get(game, "guideBt"));
        p.waitFront(MsgDialog.class);
        assertEquals(Translator.translate(R.string.guide_no_animal_no_open), get(p.front(), "msg"));
        p.driver.step("back");
        p.waitPark();

        p.tap(get(game, "zoomUpBt"));
        assertEquals(5f, map.getZoom(), 0f);
        p.tap(get(game, "zoomDownBt"));
        assertEquals(4f, map.getZoom(), 0f);

        // A drag scrolls the map by the distance over the zoom.
        int scrollY = map.getScrollY();
        p.driver.step("drag 450 600 450 800");
        assertEquals(scrollY + 50, map.getScrollY());

        // Two fingers spreading apart zoom in. The driver has one finger, so the touches go
        // straight to the park while its thread is paused.
        p.pause();
        game.touch(new TouchEvent(0, 0, 350, 700));
        game.touch(new TouchEvent(1, 0, 550, 700));
        game.touch(new TouchEvent(1, 2, 750, 700));
        game.touch(new TouchEvent(1, 1, 750, 700));
        game.touch(new TouchEvent(0, 1, 350, 700));
        p.resume();
        assertEquals(4f + 200f / 46f, map.getZoom(), 0.01f);

        p.tool(8);
        p.waitFront(MapDialog.class);
        int mapX = ParkPlay.call(p.front(), "mapX"), mapY = ParkPlay.call(p.front(), "mapY");
        p.driver.step("tap " + (mapX + 5) + " " + (mapY + 5));
        assertNotEquals(scrollY + 50, map.getScrollY());
        // The touched point of the mini-map becomes the centre of the view.
        p.driver.step("tap " + (mapX + 350) + " " + (mapY + 250));
        assertEquals(350 / 0.7f, -map.getScrollX() + map.getCanvasWidth() / map.getZoom() / 2, 2f);
        assertEquals(250 / 0.7f, -map.getScrollY() + map.getCanvasHeight() / map.getZoom() / 2, 2f);
        p.tapFront("ok");
        p.waitPark();

        p.tool(10);
        p.waitFront(HelpDialog.class);
        p.tapFront("right");
        assertEquals(1, (int) get(p.front(), "selectIndex"));
        p.driver.step("back");
        assertTrue(p.front() instanceof HelpDialog);
        p.tapFront("ok");
        p.waitPark();

        // Settings: the speed list sets "stop", the slider the volume of music and sounds.
        p.tool(11);
        p.waitFront(SettingDialog.class);
        SettingDialog setting = (SettingDialog) p.front();
        p.tapFront("btGameSpeed");
        p.tapRow(0);
        assertEquals(0, game.getOption("opGameSpeed"));
        p.tapFront("btViewGuest");
        p.tapRow(0);
        Button slider = get(setting, "slider");
        int sliderX = get(setting, "sliderX"), sliderW = get(setting, "sliderW");
        int y = slider.getY() + slider.getHeight() / 2;
        p.driver.step("drag " + (slider.getX() + slider.getWidth() / 2) + " " + y + " " + (sliderX + sliderW / 4) + " " + y);
        int volume = game.getOption("opVolume");
        assertEquals(25, volume, 1);
        assertEquals(volume / 100f, bgm.getVolume(), 0f);
        p.tapFront("ok");
        p.waitPark();
        assertFalse(map.isVisibleHumanLayer(Game.LAYER_FIELD));

        // Stopped time runs only while the fast-forward button is held.
        int day = get(game, "day");
        p.driver.step("wait 300");
        assertEquals(day, (int) get(game, "day"));
        Button quick = get(game, "quickBt");
        p.driver.step("hold " + (quick.getX() + quick.getWidth() / 2) + " " + (quick.getY() + quick.getHeight() / 2) + " 1000");
        assertTrue((int) get(game, "day") >= day + 8 * 5);

        // Status: admission charge, study share and the skill studied.
        p.tool(9);
        p.waitFront(StatusDialog.class);
        p.tapFront("chargeBt");
        p.waitFront(ChargeDialog.class);
        p.tapFront("right");
        p.tapFront("ok");
        p.waitFront(StatusDialog.class);
        p.tapFront("studyPerBt");
        p.waitFront(StudyPerDialog.class);
        p.tapFront("right");
        p.tapFront("ok");
        p.waitFront(StatusDialog.class);
        p.tapFront("studySkillBt");
        p.waitFront(SkillDialog.class);
        Skill[] listed = get(p.front(), "viewSkills");
        p.driver.step("tap 450 570");
        p.tapFront("ok");
        p.waitFront(StatusDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertEquals(100, game.getCharge());
        assertEquals(60, (int) get(game, "studyPer"));
        assertSame(listed[1], get(game, "studySkill"));

        // Coins: "Get" adds the points earned through the rewards and saves to the auto slot;
        // a reward button saves once and shows the reward.
        Incentive reward = null;
        for (Incentive in : ((AdManager) p.driver.main().getManager(AdManager.class)).getIncentives()) {
            if (in instanceof DorrevexReward) {
                reward = in;
            }
        }
        reward.addIncentivePoint(300);
        int money = money();
        p.tap(get(game, "btMoney"));
        p.waitFront(CoinGetDialog.class);
        p.tapFront("getBt");
        assertEquals(money + 300, money());
        assertEquals(0, reward.getIncentivePoint());
        assertEquals(money + 300, p.driver.main().getSlotSp(Game.SLOT_AUTO_SAVE).getInt("money", 0));
        int intents = p.driver.intents().size();
        p.tap(((Button[]) get(p.front(), "bt"))[0]);
        for (int i = 0; i < 10 && p.driver.intents().size() == intents; i++) {
            p.driver.step("wait 500");
        }
        assertEquals(DorrevexReward.AppliList.class.getName(),
                p.driver.intents().get(intents).getComponent().getClassName());
    }

    /** Gate, roads and grass by area, animals, shops, ground, facilities, staff; inspect, rest, move, sell, remove, dismiss. */
    @Test
    public void buildInspectAndRemove() {
        Game game = p.newGame(0);
        Map map = p.map;
        game.setOption("opGameSpeed", 0);
        game.addMoney(5000, Game.MONEYTYPE_IN_OTHER);
        p.driver.step("back");
        p.waitPark();

        // The item list reports OK as the item chosen; a later back as one cancel only.
        ItemSelectDialog select = get(game, "itemSelectDialog");
        final int[] calls = new int[2];
        select.setListener(new ItemSelectDialog.ItemSelectDialogListener() {
            @Override
            public void selectedItem(Item item, int index) {
                calls[0]++;
                game.selectedItem(item, index);
            }

            @Override
            public void cancelItem() {
                calls[1]++;
                game.cancelItem();
            }
        });
        p.tool(3);
        p.waitFront(ItemSelectDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertSame(game.mANIMAL[0], map.getPutItem());
        p.tapMapButton("cancelBt", 10, 10);
        p.tool(3);
        p.waitFront(ItemSelectDialog.class);
        p.driver.step("back");
        p.waitPark();
        assertArrayEquals(new int[] {1, 1}, calls);
        assertNull(map.getPutItem());
        select.setListener(game);

        // Roads by area: one charge for the cells that take a road.
        int money = money();
        p.tool(2);
        p.waitFront(ItemSelectDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertEquals(Translator.translate(R.string.msg_put_area_start), get(game, "infoBarLabel"));
        p.tapMapButton("okBt", 20, 10);
        assertEquals(Translator.translate(R.string.msg_put_area_end), get(game, "infoBarLabel"));
        p.tapMapButton("okBt", 20, 14);
        for (int c = 10; c <= 14; c++) {
            assertSame(game.mROAD, map.getObjectItem(Game.LAYER_OBJECT, 20, c));
        }
        assertEquals(money - 5 * game.mROAD.getPrice(), money());
        p.tapMapButton("cancelBt", 20, 14);
        assertNull(map.getPutItem());

        // Grass by area pays only for the cells that change.
        int mud = 0;
        for (int r = 5; r <= 7; r++) {
            for (int c = 5; c <= 7; c++) {
                mud += map.getObjectItem(Game.LAYER_FIELD, r, c) == game.mFIELD[Game.ITEM_FIELD_GRASS] ? 0 : 1;
            }
        }
        money = money();
        p.tool(5);
        p.waitFront(ItemSelectDialog.class);
        assertSame(game.mFIELD[Game.ITEM_FIELD_GRASS], ((Item[]) get(p.front(), "items"))[0]);
        p.tapFront("ok");
        p.waitPark();
        p.tapMapButton("okBt", 5, 5);
        p.tapMapButton("okBt", 7, 7);
        p.tapMapButton("cancelBt", 7, 7);
        for (int r = 5; r <= 7; r++) {
            for (int c = 5; c <= 7; c++) {
                assertSame(game.mFIELD[Game.ITEM_FIELD_GRASS], map.getObjectItem(Game.LAYER_FIELD, r, c));
            }
        }
        assertEquals(money - mud * game.mFIELD[Game.ITEM_FIELD_GRASS].getPrice(), money());

        // An animal centred on the top row is tried from row 0, where the wall stands.
        p.tool(3);
        p.waitFront(ItemSelectDialog.class);
        p.tapFront("ok");
        p.waitPark();
        p.tapMapButton("okBt", 0, 20);
        p.waitFront(MsgDialog.class);
        assertEquals(Translator.translate(R.string.msg_cant_put), get(p.front(), "msg"));
        assertEquals(0, map.getSelectRow());
        p.driver.step("back");
        p.waitPark();
        p.tapMapButton("cancelBt", 0, 20);

        // One of each: mud, an animal, a shop, a facility and a staff member.
        Item mudItem = game.mFIELD[Game.ITEM_FIELD_MAD];
        place(5, 1, 6, 6);
        assertSame(mudItem, map.getObjectItem(Game.LAYER_FIELD, 6, 6));
        money = money();
        place(3, 0, 10, 20);
        AnimalData animal = (AnimalData) map.getObject(Game.LAYER_OBJECT, 10, 20);
        assertSame(game.mANIMAL[0], animal.getItem());
        assertEquals(money - game.mANIMAL[0].getPrice(), money());
        place(4, 0, 10, 26);
        assertSame(game.mSHOP[Game.ITEM_SHOP_COFFEE], map.getObjectItem(Game.LAYER_OBJECT, 10, 26));
        place(6, 0, 16, 26);
        assertSame(game.mOBJE[Game.ITEM_OBJECT_DUSTBOX], map.getObjectItem(Game.LAYER_OBJECT, 16, 26));
        place(7, 0, 16, 30);
        assertEquals(1, map.getHuman(Game.LAYER_OBJECT, 16, 30).length);
        CastData cast = (CastData) map.getHuman(Game.LAYER_OBJECT, 16, 30)[0];
        assertSame(game.mCAST[Game.ITEM_CAST_DUSTMAN], cast.getItem());

        // Inspect: a tab for the ground and one for the animal; "rest" puts it to sleep.
        p.tapCell(11, 21);
        p.waitFront(TabDialog.class);
        assertEquals(2, ((java.util.List<?>) get(p.front(), "tabs")).size());
        assertSame(animal, ((TabDialog) p.front()).getSelectTab());
        p.tap(((Button[]) get(p.front(), "cmdBt"))[2]);
        p.waitPark();
        assertTrue(animal.isRest());

        // Move it three rows down.
        p.tapCell(11, 21);
        p.waitFront(TabDialog.class);
        p.tap(((Button[]) get(p.front(), "cmdBt"))[1]);
        p.waitPark();
        assertSame(animal, map.getMoveItem());
        p.tapMapButton("okBt", 14, 21);
        assertSame(animal, map.getObject(Game.LAYER_OBJECT, 13, 20));
        assertNull(map.getObject(Game.LAYER_OBJECT, 10, 20));

        // Sell it for half its price.
        money = money();
        p.tapCell(14, 21);
        p.waitFront(TabDialog.class);
        p.tap(((Button[]) get(p.front(), "cmdBt"))[0]);
        p.waitFront(YesNoDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertNull(map.getObject(Game.LAYER_OBJECT, 13, 20));
        assertEquals(money + game.mANIMAL[0].getPrice() / 2, money());

        // The remove tool takes a road away.
        p.tool(1);
        p.waitPark();
        p.tapCell(20, 12);
        p.waitFront(YesNoDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertNull(map.getObject(Game.LAYER_OBJECT, 20, 12));

        // Move the staff member one cell down, then dismiss it through its tab.
        p.tool(0);
        p.waitPark();
        p.tapCell(16, 30);
        p.waitFront(TabDialog.class);
        p.tap(((Button[]) get(p.front(), "cmdBt"))[1]);
        p.waitPark();
        p.tapMapButton("okBt", 17, 30);
        p.tapMapButton("cancelBt", 17, 30);
        assertEquals(17, cast.getRow());
        p.tapCell(17, 30);
        p.waitFront(TabDialog.class);
        assertSame(cast, ((TabDialog) p.front()).getSelectTab());
        p.tap(((Button[]) get(p.front(), "cmdBt"))[0]);
        p.waitFront(YesNoDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertEquals(0, map.getHumans(Game.LAYER_OBJECT).size());

        // The gate opens and closes through a question.
        ParkPlay.set(game, "isFirstOpen", false);
        p.tapCell(29, 19);
        p.waitFront(YesNoDialog.class);
        assertEquals(Translator.translate(R.string.msg_ask_open), get(p.front(), "msg"));
        p.tapFront("ok");
        p.waitPark();
        assertSame(game.mDOOR_OPEN, map.getObjectItem(Game.LAYER_OBJECT, 29, 19));
        p.tapCell(29, 20);
        p.waitFront(YesNoDialog.class);
        p.tapFront("ok");
        p.waitPark();
        assertSame(game.mDOOR_CLOSE, map.getObjectItem(Game.LAYER_OBJECT, 29, 19));
    }

    private int money() {
        return get(p.game, "money");
    }

    /** Chooses a tool's item and puts it with its top-left cell at (row, col). */
    private void place(int tool, int index, int row, int col) {
        p.tool(tool);
        p.waitFront(ItemSelectDialog.class);
        for (int i = 0; i < index; i++) {
            p.tapFront("right");
        }
        Item item = ((Item[]) get(p.front(), "items"))[index];
        p.tapFront("ok");
        p.waitPark();
        int centreRow = row + (item.getChipRows() - 1) / 2, centreCol = col + (item.getChipCols() - 1) / 2;
        p.tapMapButton("okBt", centreRow, centreCol);
        p.tapMapButton("cancelBt", centreRow, centreCol);
    }

    /** Save to a slot and back to the title, where the slot loads again. */
    @Test
    public void saveAndBackToTitle() {
        Game game = p.newGame(1);
        p.driver.step("back");
        p.waitPark();
        game.addMoney(1234, Game.MONEYTYPE_IN_OTHER);
        p.sys(0);
        p.waitFront(SaveDialog.class);
        p.tap(((Button[]) get(p.front(), "slot"))[1]);
        p.closeAds();
        p.waitFront(MsgDialog.class);
        assertEquals(Translator.translate(R.string.msg_saved), get(p.front(), "msg"));
        assertEquals(money(), p.driver.main().getSlotSp(1).getInt("money", 0));
        assertEquals(1, p.driver.main().getSlotSp(1).getInt("level", 0));
        p.driver.step("back");
        p.waitPark();

        p.sys(1);
        p.waitFront(YesNoDialog.class);
        assertEquals(Translator.translate(R.string.msg_exit), get(p.front(), "msg"));
        p.tapFront("ok");
        assertTrue(p.driver.waitForTitle(20000));
        // The park's music stops with it.
        BGMManager bgm = (BGMManager) p.driver.main().getManager(BGMManager.class);
        assertFalse(((MediaPlayer) get(bgm, "mediaPlayer")).isPlaying());

        Title title = (Title) p.driver.main().getCurrentView();
        p.tap(((Button[]) get(title, "buttons"))[1]);
        p.waitFront(LoadDialog.class);
        p.tap(((Button[]) get(p.front(), "slot"))[1]);
        p.closeAds();
        assertTrue(p.driver.waitUntil(() -> p.current() instanceof Game
                && !p.driver.main().isScreenEffect(), 20000));
        assertEquals(money(), (int) get(p.driver.main().getCurrentView(), "money"));
    }
}
