/*
 * A map object that holds no guests: visitor lookups return null, setVisitor ignores its input,
 * and loading reads nothing. Its saved form keeps only the class name and item id, and painting
 * draws the item's image for the cell being painted.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;

/**
 * 単体設置物クラス
 */
public class SingleObjectData extends ObjectData implements Map.SingleMapObject {

    public SingleObjectData(Item item, Map map, Game game) {
        super(item, map, game);
    }

    @Override
    public GuestData getVisitor(int mapRow, int mapCol) {
        return null;
    }

    @Override
    public void setVisitor(int mapRow, int mapCol, GuestData guest) {
    }

    @Override
    public String getShareData() {
        // Saves no position or guest entries, unlike ObjectData, only the class name and the item
        // id.
        return "class=" + getClass().getSimpleName() + ";" +
                "id=" + getItem().getId();
    }

    @Override
    public void setShareData(String data,
                             SharedPreferencesUtil.SharedbleObjectCreator creator) {
    }

    @Override
    public void paint(Graphics g,
                      int x, int y, int inX, int inY,
                      int width, int height,
                      Map map, int row, int col) {
        // The item chooses the image from the map and the cell being painted, so one item can look
        // different per cell.
        Image img = getItem().getImg(map, row, col);
        g.drawImage(img, x, y, inX, inY, width, height);
    }

}
