/*
 * Single-tile dust item on its own dust layer, kept out of item lists.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.zooparkclassic.Game;

public class ItemDust extends Item {
    public ItemDust(Image dust) {
        super("dust", dust, Game.LAYER_DUST, 1, 1);
        setListable(false);
    }
    
}
