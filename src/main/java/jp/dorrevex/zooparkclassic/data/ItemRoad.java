/*
 * Road tile on the object layer whose image depends on which neighbours are registered side items.
 * Every side item adds to one four-bit mask, 0x01 above, 0x02 below, 0x04 left and 0x08 right, and
 * the image stored for that exact mask is shown. When no image is stored for the mask, the base
 * image is used; for example, side items to the left and below give 0x06.
 */
package jp.dorrevex.zooparkclassic.data;

import android.util.SparseArray;

import java.util.ArrayList;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;

public class ItemRoad extends Item {
	private SparseArray<Image> sideImgs = new SparseArray<Image>();
	 
	private ArrayList<Item> sideItems = new ArrayList<Item>();
	
	public ItemRoad(Image img, String name, String info, int price, int cost) {
		super("road", img, Game.LAYER_OBJECT, 1, 1, name, info, price, cost, 0);

		setSideRepaint(true);
	}
	
	public void addSideImage(Image img, int flg) {
		sideImgs.append(flg, img);
	}
	
	public void addSideItem(Item item) {
		sideItems.add(item);
	}
	
	@Override
	public Image getImg(Map map, int row, int col) {
		Map.MapItem left = map.getObjectItem(getLayer(), row, col - 1);
		Map.MapItem right = map.getObjectItem(getLayer(), row, col + 1);
		Map.MapItem top = map.getObjectItem(getLayer(), row - 1, col);
		Map.MapItem bottom = map.getObjectItem(getLayer(), row + 1, col);
		
		int flg = 0;
		for (int i = 0; i < sideItems.size(); i++) {
			Item item = sideItems.get(i);
			if (item.equals(top))
				flg |= 0x01;
			if (item.equals(left))
				flg |= 0x04;
			if (item.equals(bottom))
				flg |= 0x02;
			if (item.equals(right))
				flg |= 0x08;
        }
		Image img = sideImgs.get(flg);
		if (img == null)
			img = super.getImg(map, row, col);

		return img;
    }
}
