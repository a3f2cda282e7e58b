/*
 * Defines a skill whose cost grows linearly with level and whose translated name is looked up by a
 * key built from the base name and level+1.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class BonusSkill extends Skill{

	private String baseName;
	public String name;
	private int baseCost, addCost;
	
	public BonusSkill(Game game){
		super(null, Translator.translate(R.string.skill_bonus_info), 0);
		baseName = game.getMain().getString(R.string.skill_bonus_name);
		// The translation key is the base name string with a number appended; setLevel rebuilds
		// it.
		name = Translator.translate(baseName+1);
		baseCost = Integer.parseInt(game.getMain().getString(R.string.skill_bonus_cost_base));
		addCost = Integer.parseInt(game.getMain().getString(R.string.skill_bonus_cost_add));
		setLevel(0);
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setLevel(int level){
		// For example, a base cost of 100, an added cost of 50 and level 2 give a cost of 200,
		// with the name key ending in 3.
		setCost(baseCost+level*addCost);
		name = Translator.translate(baseName+(level+1));
	}
	
	public void reset(){
		// Clears only the money; cost and name keep their current level.
		setMoney(0);
	}
	
}
