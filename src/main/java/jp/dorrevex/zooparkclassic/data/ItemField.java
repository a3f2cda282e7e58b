/*
 * Single-tile ground item with no sell price whose image follows its neighbours on the same layer.
 * Each side rule pairs a neighbour item and an exact four-bit pattern with the image to show.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.ArrayList;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.view.parts.Map;

public class ItemField extends Item {
	 
	 private ArrayList<Side> sides = new ArrayList<Side>();
	
	public ItemField(int id, Image img, int layer, String name, String info, int price, int cost) {
		super("field_" + id, img, layer, 1, 1, name, info, price, cost, 0);
    }
	
	public void addSide(Item sideItem, Image img, int flg) {
		sides.add(new Side(sideItem, img, flg));
	}
	 
	private class Side {
		private Item sideItem;
		private Image img;
		private int flg;
		public Side(Item side, Image img, int flg) {
			this.sideItem = side;
			this.img = img;
			this.flg = flg;
		}
	}
	
	@Override
	public Image getImg(Map map, int row, int col) {
		Side side;
		for (int i = 0; i < sides.size(); i++) {
            side = sides.get(i);
            
            Map.MapItem sideItem = side.sideItem;
            
            // The bits are 0x01 above, 0x02 below, 0x04 left and 0x08 right, checked only inside
            // the map, so matches above and to the right give 0x09. Rules are tried in insertion
            // order and the first exact match wins; with no match the base image is used.
            int flg = 0;
            if (row > 0 && sideItem.equals(map.getObjectItem(getLayer(), row - 1, col)))
    			flg |= 0x01;
            if (col > 0 && sideItem.equals(map.getObjectItem(getLayer(), row, col - 1)))
    			flg |= 0x04;
            if (row < map.getRows() - 1 && sideItem.equals(map.getObjectItem(getLayer(), row + 1, col)))
    			flg |= 0x02;
            if (col < map.getCols() - 1 && sideItem.equals(map.getObjectItem(getLayer(), row, col + 1)))
    			flg |= 0x08;
            
            if (flg == side.flg)
            	return side.img;
        }
		return super.getImg(map, row, col);
    }
}
