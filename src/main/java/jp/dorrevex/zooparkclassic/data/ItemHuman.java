/*
 * Describes how a person looks. Guests get a guest_ id with no name or price, cast members get a
 * cast_ id with shop data, and the type doubles as the map layer, 0 for guests and 1 for cast. The
 * image table needs eight rows, stand south, north, east and west, then walk in the same order;
 * each whole row is registered under the animation key equal to its index, and img[0][0] is the
 * still image.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.view.parts.Map;

public class ItemHuman extends Item {
	public static final int WALK_SOUTH = 4;
	public static final int WALK_NORTH = 5;
	public static final int WALK_EAST = 6;
	public static final int WALK_WEST = 7;
	
	public static final int STAND_SOUTH = 0;
	public static final int STAND_NORTH = 1;
	public static final int STAND_EAST = 2;
	public static final int STAND_WEST = 3;
	
	public static final int TYPE_GUEST = 0;
	public static final int TYPE_CAST = 1;
	
	public ItemHuman(int id, Image[][] img) {
		this("guest_" + id, TYPE_GUEST, null, null, 0, 0, img);
	}
	public ItemHuman(int id, String name, String info, int price, int cost, Image[][] img) {
		this("cast_" + id, TYPE_CAST, name, info, price, cost, img);
	}
	private ItemHuman(String id, int type, String name, String info, int price, int cost, Image[][] img) {
		super(id, img[0][0], type, 1, 1, name, info, price, cost, 0);

		addAnimation(STAND_NORTH, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[1]));
		addAnimation(STAND_SOUTH, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[0]));
		addAnimation(STAND_EAST, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[2]));
		addAnimation(STAND_WEST, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[3]));
		addAnimation(WALK_NORTH, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[5]));
		addAnimation(WALK_SOUTH, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[4]));
		addAnimation(WALK_EAST, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[6]));
		addAnimation(WALK_WEST, new Map.MapItem.AnimationData(0,  0, 24, 24, 3, img[7]));
	}
}
