/*
 * Base catalogue entry for placeable map items. It adds a display name, a description, a price, a
 * running cost and a sell price to the map item, plus a tap flag that starts true.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.view.parts.Map;

public class Item extends Map.MapItem {

	private String name;
	private String info;
	private int price;
	private int cost;
	private int sellPrice;
	
	private boolean canTabbed = true;
	
	public Item(String id, Image img, int layer, int rows, int cols,
			String name, String info, int price, int cost, int sellPrice) {
		super(id, img, layer, rows, cols);
		
		this.name = name;
		this.info = info;
		this.price = price;
		this.cost = cost;
		this.sellPrice = sellPrice;
	}
	/**
	 * Leaves name and info null and all three money values at 0.
	 */
	public Item(String id, Image img, int layer, int rows, int cols) {
		this(id, img, layer, rows, cols, null, null,
				0, 0, 0);
	}

	public boolean canTabbed() {
		return canTabbed;
	}
	public void setCanTabbed(boolean b) {
		canTabbed = b;
	}
	
	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public int getPrice() {
		return price;
	}
	public int getCost() {
		return cost;
	}
	public int getSellPrice() {
		return sellPrice;
	}
}
