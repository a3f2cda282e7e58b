package jp.dorrevex.zooparkclassic.data;

import static jp.dorrevex.zooparkclassic.ParkPlay.call;
import static jp.dorrevex.zooparkclassic.ParkPlay.get;
import static jp.dorrevex.zooparkclassic.ParkPlay.set;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.BitmapSurfaceViewShadow;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.ParkPlay;
import jp.dorrevex.zooparkclassic.PlayDriver;

/** Animal, staff and guest rules, on the objects of a game that Main started (thread paused). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataRulesTest {
    private final ParkPlay p = new ParkPlay();

    @After
    public void tearDown() {
        p.finish();
    }

    @Test
    public void animalsStaffAndGuests() throws InterruptedException {
        Game game = p.newGame(0);
        p.pause();
        Map map = p.map;

        // Animals: trees beside the cage absorb stress first; sickness, then tiredness, then
        // stress above 200 set the mood.
        map.putItem(game.mANIMAL[0], 10, 10);
        AnimalData animal = (AnimalData) map.getObject(Game.LAYER_OBJECT, 10, 10);
        set(animal, "cutStress", 3);
        animal.addDamage(0, 0, 5);
        assertEquals(2, animal.getStress());
        // A tree right below the 3x3 cage and one right beside it are its neighbours too. On
        // grass the cage adds no stress, which would use them up.
        for (int i = 0; i < 9; i++) {
            map.putItem(game.mFIELD[Game.ITEM_FIELD_GRASS], 10 + i / 3, 10 + i % 3);
        }
        ItemField tree = game.mFIELD[Game.ITEM_FIELD_TREE];
        map.putItem(tree, 13, 10);
        animal.mainLoop();
        assertEquals(1, (int) get(animal, "cutStress"));
        map.putItem(tree, 10, 13);
        animal.mainLoop();
        assertEquals(2, (int) get(animal, "cutStress"));
        animal.addDamage(201, 0, 0);
        assertEquals(AnimalData.EMOTHION_TIRED, animal.getEmothion());
        animal.addDamage(0, 201, 0);
        assertEquals(AnimalData.EMOTHION_SICK, animal.getEmothion());

        // A keeper looks for the nearest stressed animal, and for a tired one when none is.
        map.putItem(game.mANIMAL[1], 10, 20);
        AnimalData tired = (AnimalData) map.getObject(Game.LAYER_OBJECT, 10, 20);
        tired.addDamage(250, 0, 0);
        map.removeObject(animal);
        map.putItem(game.mCAST[Game.ITEM_CAST_KEEPER], 20, 5);
        CastData keeper = (CastData) map.getHuman(Game.LAYER_OBJECT, 20, 5)[0];
        keeper.searchGoal();
        assertEquals(10, keeper.getTargetRow());
        assertEquals(20, keeper.getTargetCol());
        map.putItem(game.mCAST[Game.ITEM_CAST_DOCTOR], 20, 8);
        CastData doctor = (CastData) map.getHuman(Game.LAYER_OBJECT, 20, 8)[0];
        doctor.searchGoal();
        assertEquals(20, doctor.getTargetCol());

        // A keeper walking to an animal that no longer needs it stops.
        map.putItem(game.mANIMAL[2], 10, 30);
        keeper.setTargetLoc(10, 30);
        keeper.setWalkState(HumanData.WALKSTATE_SEARCH_DIRECTION);
        keeper.stepEnd(20, 5, 20, 5);
        assertEquals(HumanData.WALKSTATE_SEARCH_GOAL, keeper.getWalkState());

        // Reaching the tired animal, the keeper takes it over: it rests until it has recovered,
        // faster with the keeper, and then both are released.
        keeper.setTargetLoc(10, 20);
        keeper.setWalkState(HumanData.WALKSTATE_SEARCH_DIRECTION);
        keeper.stepEnd(11, 19, 11, 20);
        assertSame(keeper, tired.getCast());
        assertTrue(tired.isRest());
        assertFalse(keeper.isVisible());
        tired.addDamage(-210, 0, 100);
        tired.mainLoop();
        assertEquals(0, tired.getTired());
        assertEquals(35, tired.getStress());
        tired.mainLoop();
        assertEquals(0, keeper.getWait());
        assertFalse(tired.isRest());
        keeper.afterMove();
        assertNull(tired.getCast());
        assertTrue(keeper.isVisible());

        // Guests: the mood and the points they leave with.
        map.putItem(game.mGUEST[0], 25, 20);
        GuestData guest = (GuestData) map.getHumans(Game.LAYER_FIELD).get(0);
        set(guest, "tired", 100);
        set(guest, "hunger", 100);
        set(guest, "loseWay", 100);
        set(guest, "happy", 0);
        assertEquals(HumanData.EMOTHION_BAD, guest.getEmothion());
        assertEquals(-2, guest.getPoint());
        set(guest, "happy", 1);
        assertEquals(HumanData.EMOTHION_TIRED, guest.getEmothion());
        set(guest, "tired", 0);
        set(guest, "hunger", 0);
        set(guest, "loseWay", 0);
        set(guest, "happy", 100);
        assertEquals(HumanData.EMOTHION_HAPPY, guest.getEmothion());
        assertEquals(1, guest.getPoint());
        // A step alone on bare mud costs 1 happy.
        map.putItem(game.mFIELD[Game.ITEM_FIELD_MAD], 25, 20);
        set(guest, "happy", 0);
        call(guest, "editParam");
        assertEquals(-1, (int) get(guest, "happy"));

        // A shop's sale lies between its minimum and maximum.
        ItemShop coffee = (ItemShop) game.mSHOP[Game.ITEM_SHOP_COFFEE];
        for (int i = 0; i < 50; i++) {
            int sale = coffee.getRandomSales();
            assertTrue(sale >= coffee.getMinSales() && sale < Math.max(coffee.getMaxSales(), coffee.getMinSales() + 1));
        }

        // Staff with no target on a tree, whose row and column are trees up to the walls, find
        // no free cell there and walk on.
        doctor.setTargetLoc(-1, -1);
        for (int r = 1; r < map.getRows() - 1; r++) {
            map.putItem(tree, r, 8);
        }
        for (int c = 1; c < map.getCols() - 1; c++) {
            map.putItem(tree, 20, c);
        }
        Thread walk = new Thread(() -> doctor.move(4));
        walk.setDaemon(true);
        walk.start();
        walk.join(5000);
        assertFalse(walk.isAlive());
    }
}
