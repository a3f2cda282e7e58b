/*
 * A learnable skill in a tree. Money is paid into it until it reaches the cost, which masters it,
 * and it can be studied only once every parent skill is mastered. Its level, up to 10, comes from
 * cost thresholds and is shown as stars in the info text, which is rebuilt whenever the cost
 * changes. Only the paid money is saved, and the static level label should be set before skills
 * are built, since the constructor already builds the info text.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.ArrayList;

import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.view.parts.Map;

public class Skill implements SharedPreferencesUtil.ShareableObject {

    /**
     * Shared by every skill and read each time the info text is rebuilt.
     */
    private static String levelLabel;

    private String name;
    private String info;
    /**
     * The plain description is kept so the info text can be rebuilt with a new level prefix.
     */
    private String infoOrg;
    private int cost;
    private int money;
    private ArrayList<Skill> parents;
    private Map.MapItem[] lockItems;

    public Skill(String name, String info, int cost) {
        this.name = name;
        this.info = info;
        this.infoOrg = info;
        this.cost = cost;
        refreshLevelLabel();
    }

    void setCost(int cost) {
        this.cost = cost;
        refreshLevelLabel();
    }

    void setMoney(int money) {
        this.money = money;
    }

    /**
     * Builds the label, one star image tag per level, then the description; cost 30000 reaches
     * level 3 and gets three stars.
     */
    private void refreshLevelLabel() {
        this.info = levelLabel + " ";
        for(int i = 0; i < getLevel(); i++) {
            this.info += "" +
                    "<img src=\"star\">";
        }
        this.info += "<br><br>" +
                infoOrg;
    }

    public static void setLevelLabel(String levelLabel) {
        Skill.levelLabel = levelLabel;
    }

    public void addParent(Skill parentSkill) {
        if (parents == null) {
            parents = new ArrayList<Skill>();
        }
        parents.add(parentSkill);
    }

    /**
     * Returns the amount paid beyond the cost: with cost 1000 and money 800, adding 500 makes
     * money 1300 and returns 300. The excess also stays counted in money.
     */
    public int addMoney(int addMoney) {
        int ret = 0;
        money += addMoney;
        if (cost < money) {
            ret = money - cost;
        }
        return ret;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public int getCost() {
        return cost;
    }

    /**
     * Counts the thresholds met; a cost of 100000 passes 0, 12000, 27000 and 75000, giving level
     * 4, and a negative cost gives 0.
     */
    public int getLevel() {
        int level = 0;
        if (getCost() >= 0)        level++;
        if (getCost() >= 12000)    level++;
        if (getCost() >= 27000)    level++;
        if (getCost() >= 75000)    level++;
        if (getCost() >= 192000)    level++;
        if (getCost() >= 432000)    level++;
        if (getCost() >= 768000)    level++;
        if (getCost() >= 1083000)    level++;
        if (getCost() >= 1452000)    level++;
        if (getCost() >= 2028000)    level++;
        return level;
    }

    public ArrayList<Skill> getParents() {
        return parents;
    }

    public int getMoney() {
        return money;
    }

    public Map.MapItem[] getLockItems() {
        return lockItems;
    }

    public void setLockItems(Map.MapItem... lockItems) {
        this.lockItems = lockItems;
    }

    /**
     * False once the skill is mastered, or if any parent isn't mastered; a skill without parents
     * depends only on itself.
     */
    public boolean canStudy() {
        boolean ret = isMaster() == false;
        if (parents != null && ret == true) {
            for (int i = 0; i < parents.size(); i++) {
                if (parents.get(i).isMaster() == false) {
                    return false;
                }
            }
        }
        return ret;
    }

    public boolean isMaster() {
        return money >= cost;
    }

    @Override
    public boolean needSave(String param) {
        return true;
    }

    @Override
    public String getShareData() {
        return String.valueOf(money);
    }

    @Override
    public void setShareData(String data,
                             SharedPreferencesUtil.SharedbleObjectCreator creator) {
        // Non-numeric saved text leaves money unchanged.
        if (StringUtil.isNumeric(data)) {
            money = Integer.parseInt(data);
        }
    }

    @Override
    public void afterLoadCompleted() {
    }

}
