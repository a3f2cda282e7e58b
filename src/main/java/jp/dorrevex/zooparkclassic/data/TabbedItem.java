/*
 * Lets a selected object supply its tab name, item and commands.
 */
package jp.dorrevex.zooparkclassic.data;

public interface TabbedItem {

    boolean canTabbed();
    String getTabName();
    Item getTabItem();

    String[] getCommand();
    void doCommand(String cmd);

}
