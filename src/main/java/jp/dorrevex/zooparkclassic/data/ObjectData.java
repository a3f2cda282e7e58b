/*
 * Represents a placed map object built from an Item. It tracks which guest occupies each chip cell
 * of its footprint and supplies the tab name and the move, sell or remove commands shown when it
 * is selected. Guest occupancy is saved as each guest's index in the map's guest layer.
 * setShareData reads those indices into guestNums, and afterLoadCompleted must run after the
 * guests exist so the indices can become GuestData references. doPutMap empties every slot, and
 * the command labels are translated once into static fields on the first construction.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.ArrayList;

import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

/**
 * 設置物クラス
 *
 */
public class ObjectData extends Map.MapObject implements TabbedItem {

    private Map map;
    private Game game;

    private boolean canTabbed = true;
    private String tabName;
    private String[] command;

    /**
     * One slot per chip of the item's footprint, indexed by row and column relative to the
     * object's top-left map cell; null means empty.
     */
    private GuestData[][] guests;
    /**
     * Guest indices read from saved data and held until afterLoadCompleted turns them into
     * references; -1 marks an empty slot.
     */
    private int[][] guestNums;
    /**
     * Static buffer shared by every instance and cleared at the start of each getShareData call.
     */
    private static final StringBuilder sb = new StringBuilder();

    private static String CMD_MOVE;
    private static String CMD_REMOVE;
    private static String CMD_SELL;

    public ObjectData(Item item, Map map, Game game) {
        super(item);
        this.map = map;
        this.game = game;

        this.guestNums = new int[item.getChipRows()][item.getChipCols()];
        this.guests = new GuestData[item.getChipRows()][item.getChipCols()];

        // The labels are static, so only the first object translates them and later instances
        // reuse them.
        if (CMD_MOVE == null) {
            CMD_MOVE = Translator.translate(R.string.tab_command_move);
            CMD_SELL = Translator.translate(R.string.tab_command_sell);
            CMD_REMOVE = Translator.translate(R.string.tab_command_remove);
        }

        if (!item.canTabbed()) {
            canTabbed = false;
        }
        else {
            // Later checks overwrite earlier ones, so if an item appeared in several lists, field
            // would win over object, shop and road.
            if (game.mROAD.equals(item)) {
                tabName = Translator.translate(R.string.tool_road);
            }
            if (ArrayUtil.indexOf(game.mSHOP, item) != -1) {
                tabName = Translator.translate(R.string.tool_shop);
            }
            if (ArrayUtil.indexOf(game.mOBJE, item) != -1) {
                tabName = Translator.translate(R.string.tool_object);
            }
            if (ArrayUtil.indexOf(game.mFIELD, item) != -1) {
                tabName = Translator.translate(R.string.tool_field);
            }
        }

    }

    /**
     * Rebuilds an object from saved text. The "item" key among the semicolon-separated key=value
     * pairs picks the item through the creator, and setShareData then applies the rest.
     */
    public static ObjectData create(String data,
                                    SharedPreferencesUtil.SharedbleObjectCreator creator,
                                    Map map,
                                    Game game) {
        Item item =
                (Item) creator.getMapItem(ArrayUtil.getHashValue(
                        data.split(";"),
                        "item",
                        "="
                ));
        ObjectData object = new ObjectData(item, map, game);
        object.setShareData(data, creator);
        return object;
    }

    @Override
    public Item getItem() {
        return (Item) super.getItem();
    }

    /**
     * Converts map coordinates to footprint-relative ones; an object at row 10, col 4 maps cell
     * (11, 5) to slot (1, 1). Cells outside the footprint give null.
     */
    public GuestData getVisitor(int mapRow, int mapCol) {
        int row = mapRow - getRow();
        int col = mapCol - getCol();
        return (row < 0 || col < 0 || row >= guests.length || col >= guests[0].length) ? null : guests[row][col];
    }

    /**
     * Unlike getVisitor there is no bounds check, so the cell must lie inside the footprint.
     */
    public void setVisitor(int mapRow, int mapCol, GuestData guest) {
        int row = mapRow - getRow();
        int col = mapCol - getCol();
        guests[row][col] = guest;
    }

    /**
     * The door is the middle column of the bottom row; for a 3-row by 5-column item that is
     * relative (2, 2), since 5 / 2 is 2.
     */
    public boolean isDoor(int mapRow, int mapCol) {
        int row = mapRow - getRow();
        int col = mapCol - getCol();

        return (row == getItem().getChipRows() - 1 &&
                col == getItem().getChipCols() / 2);
    }

    @Override
    public String getShareData() {
        sb.setLength(0);
        sb.append(super.getShareData());
        // Writes one guest_r_c entry per slot, holding the guest's index in the map's guest layer,
        // for setShareData to read back.
        for (int r = 0; r < guests.length; r++) {
            for (int c = 0; c < guests[r].length; c++) {
                sb.append("guest_"+ r + "_" + c + "=" +
                        map.indexOf(HumanData.LAYER_GUEST, guests[r][c]) +
                        ";");
            }
        }
        return sb.toString();
    }

    @Override
    public void setShareData(String data,
                             SharedPreferencesUtil.SharedbleObjectCreator creator) {
        super.setShareData(data, creator);
        for (int r = 0; r < guestNums.length; r++) {
            for (int c = 0; c < guestNums[r].length; c++) {
                // A missing key defaults to -1, which afterLoadCompleted treats as no guest.
                guestNums[r][c] = StringUtil.getSplitParamInt(data, "guest_"+ r + "_" + c, ";", -1);
            }
        }
    }

    /**
     * Must run after the map's guests are loaded, because the saved numbers are positions in that
     * guest list.
     */
    @Override
    public void afterLoadCompleted() {
        ArrayList<Map.MapHuman> humans = map.getHumans(HumanData.LAYER_GUEST);
        for (int r = 0; r < guestNums.length; r++) {
            for (int c = 0; c < guestNums[r].length; c++) {
                if (guestNums[r][c] != -1) {
                    guests[r][c] = (GuestData) humans.get(guestNums[r][c]);
                }
            }
        }
    }


    @Override
    public void doPutMap() {
        // Placing the object empties every slot.
        for(int r = 0; r < guests.length; r++) {
            for(int c = 0; c < guests[r].length; c++) {
                guests[r][c] = null;
            }
        }
    }

    @Override
    public boolean canTabbed() {
        return canTabbed;
    }

    @Override
    public String getTabName() {
        return tabName;
    }

    @Override
    public Item getTabItem() {
        return getItem();
    }

    @Override
    public String[] getCommand() {
        // Built on the first call and cached, so later changes to removability or price don't
        // change the returned commands.
        if (command == null) {
            // The field items at ITEM_FIELD_GRASS and ITEM_FIELD_MAD get no commands, and neither
            // do items that can't be removed.
            if (game.mFIELD[Game.ITEM_FIELD_GRASS].equals(getItem())
                    || game.mFIELD[Game.ITEM_FIELD_MAD].equals(getItem())) {
                command = new String[0];
            }
            else if (!isRemoveable()) {
                command = new String[0];
            }
            else {
                // Items with a sell price of zero offer remove instead of sell.
                if (getItem().getSellPrice() == 0) {
                    command = new String[] {CMD_MOVE, CMD_REMOVE};
                }
                else {
                    command = new String[] {CMD_MOVE, CMD_SELL};
                }
            }
        }
        return command;
    }

    @Override
    public void doCommand(String cmd) {
        if (CMD_MOVE.equals(cmd)) {
            // Single objects start the move from the selected cell; larger objects start it from
            // their own top-left cell.
            if (this instanceof SingleObjectData) {
                map.setMoveItem(this, map.getSelectRow(), map.getSelectCol());
            }
            else {
                map.setMoveItem(this, getRow(), getCol());
            }
        }
        // Sell and remove both open the same removal dialog.
        if (CMD_SELL.equals(cmd)) {
            game.showItemRemoveDialog(this);
        }
        if (CMD_REMOVE.equals(cmd)) {
            game.showItemRemoveDialog(this);
        }
    }
}
