package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Image;

/**
 * Single-tile item with id "dust" on layer 2, kept out of lists.
 */
public class ItemDust extends Item {
    public ItemDust(Image dust) {
        super("dust", dust, 2, 1, 1);
        setListable(false);
    }
    
}
