/*
 * Describes an animal enclosure: a 3x3 cage on the object layer with two animations, an active one
 * cycling two animal frames and a sleep one with a single frame. It also carries a popularity
 * value and a cage strength, and its sell price is half the price rounded down, so 15 sells for 7.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;

public class ItemAnimal extends Item {
	public static enum CageType { WEAK, NORMAL, STRONG };
	public static final int ANIMATION_ACTIVE = 0;
	public static final int ANIMATION_SLEEP = 1;
	
	private CageType type;
    private int popular;
    
    private Image[] animalImg = new Image[2];
    private int frame;
	
	public ItemAnimal(int id, CageType type, Image cageImage, String name, String info, int price, int cost, int popular, Image animal, Image animal2, Image sleep) {
		super("animal_" + id, cageImage, Game.LAYER_OBJECT, 3, 3,
				name, info, price, cost, price / 2);

        this.type = type;
        this.popular = popular;
        
        animalImg[0] = animal;
        animalImg[1] = animal2;
        
        addAnimation(ANIMATION_ACTIVE, new Map.MapItem.AnimationData(24, 24, 24, 24, 20, animal, animal2));
        addAnimation(ANIMATION_SLEEP, new Map.MapItem.AnimationData(24, 24, 24, 24, 1, sleep));
		setListable(true);
    }
	
	@Override
	public void paintPreview(Graphics g, int x, int y, float scale, Map map) {
		super.paintPreview(g, x, y, scale, map);
		int w = (int) (24 * scale);
		// Draws the animal centred on the preview and switches frame every 10 calls. The counter
		// belongs to the item, so all previews of it share one count, and it resets once it passes
		// 100000.
		g.drawImage(animalImg[(frame / 10) % 2], x - w / 2, y - w / 2, w, w);
		frame++;
		if (frame > 100000) {
			frame = 0;
		}
	}
    
	public CageType getCageType() {
		return type;
	}
    public int getPopular() {
        return popular;
    }
}
