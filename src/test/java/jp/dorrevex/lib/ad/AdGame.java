package jp.dorrevex.lib.ad;

import jp.dorrevex.lib.activity.GameActivity;

/**
 * A game activity that registers an AdManager as its manager, as Main does.
 */
public class AdGame extends GameActivity
{
    public final AdManager ad = new AdManager(this);

    public AdGame() {
        super(320, 480, 20);
        addManager(ad);
    }
}
