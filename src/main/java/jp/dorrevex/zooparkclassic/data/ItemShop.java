/*
 * Shop item on the object layer that sells for half its price and has a range of sales.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.Random;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.zooparkclassic.Game;

public class ItemShop extends Item {
	private static final Random random = new Random();
	
    private int minSales;
    private int maxSales;
    
	public ItemShop(int id, Image img, int rows, int cols,
			String name, String info, int price, int cost, int minSales, int maxSales) {
		super("shop_" + id, img, Game.LAYER_OBJECT, rows, cols, name, info, price, cost, price / 2);
		
        this.minSales = minSales;
        this.maxSales = maxSales;
		
		setListable(true);
    }
    
    public int getRandomSales() {
        // The cast truncates, so min 10 and max 20 gives 10 to 19 and never 20; equal bounds
        // always give min.
        return minSales + (int)((maxSales - minSales) * random.nextFloat());
    }
    public int getMinSales() {
    	return minSales;
    }
    public int getMaxSales() {
    	return maxSales;
    }
}
