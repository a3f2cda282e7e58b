/*
 * Models an animal placed on the map with tired, sick and stress counters that mainLoop updates
 * once per call. When active, stress comes from stronger neighbouring animals and from a random
 * amount set by matching field cells under it, while adjacent trees cancel part of it. When
 * resting, the counters fall, faster with a keeper or doctor cast assigned, and rest ends once all
 * three reach zero. getEmothion picks an overlay from the counters for paintAfter. State is saved
 * and restored as ";"-separated key=value pairs added after the superclass's data, and tab
 * commands switch rest, move or sell the animal.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.ArrayList;
import java.util.Random;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class AnimalData extends Map.MapObject 
						implements TabbedItem{
	
	/**
	 * paintAfter indexes ANIMAL_EMOTIONS with code-1, so NORMAL has no image and the other codes
	 * map to slots 0 to 3.
	 */
	public static final int EMOTHION_NORMAL = 0, EMOTHION_BAD = 1, EMOTHION_TIRED = 2, 
			EMOTHION_SICK = 3, EMOTHION_REST = 4, EMOTHION_COUNT = 5;
	/**
	 * A scratch list shared by all instances; mainLoop clears and refills it on each call, so it
	 * holds nothing between calls.
	 */
	private static final ArrayList<Map.MapObject> sides = new ArrayList<Map.MapObject>();
	private static final Random random = new Random();
	/**
	 * Stress credit from adjacent trees, recounted every active tick and used up by addDamage.
	 */
	private int cutStress;
	
	private int tired, sick, stress;
	/**
	 * Holds a cast index read from saved data until getCast resolves it; -1 means there is nothing
	 * to resolve.
	 */
	private int castIndex = -1;
	private CastData cast;
	private boolean isResting;
	private Map map;
	private Game game;
	
	private static String tabName; 
	private static String CMD_REST, CMD_MOVE, CMD_SELL, CMD_ACTIVE;
	private static String[] commandActive, commandRest;
	
	public AnimalData(ItemAnimal item, Map map, Game game){
		super(item);
		this.map = map;
		this.game = game;
		
		// The static labels are translated once, by the first instance, and then shared by all
		// instances.
		if(tabName == null){
			tabName = Translator.translate(R.string.tool_animal);
			CMD_REST = Translator.translate(R.string.tab_command_rest);
			CMD_MOVE = Translator.translate(R.string.tab_command_move);
			CMD_SELL = Translator.translate(R.string.tab_command_sell);
			CMD_ACTIVE = Translator.translate(R.string.tab_command_active);
			commandActive = new String[]{CMD_REST, CMD_MOVE, CMD_SELL};
			commandRest = new String[]{CMD_ACTIVE, CMD_MOVE, CMD_SELL};
		}
	}
	
	public static AnimalData create(String data, SharedPreferencesUtil.SharedbleObjectCreator creator, Map map, Game game){
		// The "item=" field picks the ItemAnimal before the object exists; the other fields are
		// applied afterwards by setShareData.
		ItemAnimal item = (ItemAnimal) creator.getMapItem(ArrayUtil.getHashValue(data.split(";"), "item", "="));
		AnimalData animal = new AnimalData(item, map, game);
		animal.setShareData(data, creator);
		return animal;
	}

	@Override
	public ItemAnimal getItem(){
		return (ItemAnimal)super.getItem();
	}
	
	public int getPopular(){
		return getItem().getPopular();
	}

	/**
	 * @return the tired
	 */
	public int getTired() {
		return tired;
	}

	/**
	 * @return the sick
	 */
	public int getSick() {
		return sick;
	}

	/**
	 * @return the stress
	 */
	public int getStress() {
		return stress;
	}
	
	/**
	 * Tree credit is used up before stress grows: with cutStress 3, adding 5 stress gives +2 and
	 * clears the credit; with cutStress 5, adding 2 leaves the credit at 3 and stress unchanged.
	 */
	public void addDamage(int addTired, int addSick, int addStress){
		tired += addTired;
		sick += addSick;
		int val = addStress - cutStress;
		if(val > 0){
			stress += val;
			cutStress = 0;
		}
		else{
			cutStress -= addStress;
		}
	}

	public CastData getCast(){
		// Looked up lazily so loading works before the cast layer is filled; setCast resets the
		// index so an explicit cast takes precedence.
		if(cast == null && castIndex != -1){
			cast = (CastData) map.getHumans(HumanData.LAYER_CAST).get(castIndex);
		}
		return cast;
	}

	public void setCast(CastData cast){
		this.cast = cast;
		this.castIndex = -1;
	}
	
	/**
	 * Sickness wins over tiredness, which wins over stress, and each needs a value strictly above
	 * 200.
	 */
	public int getEmothion(){
		int emothion = EMOTHION_NORMAL;
		if(sick > 200){
			emothion = EMOTHION_SICK;
		}
		else if(tired > 200){
			emothion = EMOTHION_TIRED;
		}
		else if(stress > 200){
			emothion = EMOTHION_BAD;
		}
		return emothion;
	}

	/**
	 * @return the isRest
	 */
	public boolean isRest() {
		return isResting;
	}

	/**
	 * @param isRest the isRest to set
	 */
	public void setRest(boolean isRest) {
		this.isResting = isRest;
	}
	
	/**
	 * Compares the object's item with the game's field item table entry of that type.
	 */
	private boolean isFieldType(int type, Map.MapObject object){
		return game.mFIELD[type].equals(object.getItem());
	}

	public void mainLoop(){
		if(!isRest()){
			sides.clear();
			// Collects objects in the cells just above and below the footprint, then left and
			// right of it, with one entry per occupied cell and no diagonals.
			for(int c=0; c<getItem().getChipCols(); c++){
				Map.MapObject obj;
				obj = map.getObject(Game.LAYER_OBJECT, getRow()-1, getCol()+c);
				if(obj != null){
					sides.add(obj);
				}
				obj = map.getObject(Game.LAYER_OBJECT, getRow()+getItem().getChipRows(), getCol()+c);
				if(obj != null){
					sides.add(obj);
				}
			}
			for(int r=0; r<getItem().getChipRows(); r++){
				Map.MapObject obj;
				obj = map.getObject(Game.LAYER_OBJECT, getRow()+r, getCol()-1);
				if(obj != null){
					sides.add(obj);
				}
				obj = map.getObject(Game.LAYER_OBJECT, getRow()+r, getCol()+getItem().getChipCols());
				if(obj != null){
					sides.add(obj);
				}
			}
			
			int addStress = 0;
			int plain = 1;
			// Reset here so only trees adjacent on this tick give credit.
			cutStress = 0;
			for(int i=0; i<sides.size(); i++){
				Map.MapObject obj = sides.get(i);
				if(isFieldType(Game.ITEM_FIELD_TREE, obj)){
					cutStress ++;
				}
				if(obj instanceof AnimalData){
					ItemAnimal.CageType hSt = ((AnimalData)obj).getItem().getCageType();
					ItemAnimal.CageType meSt = getItem().getCageType();
					// A STRONG neighbour adds 5 to any non-STRONG animal, and a NORMAL neighbour
					// adds 5 to a WEAK one.
					if(hSt == ItemAnimal.CageType.STRONG && meSt != ItemAnimal.CageType.STRONG){
						addStress += 5;
					}
					if(hSt == ItemAnimal.CageType.NORMAL && meSt == ItemAnimal.CageType.WEAK){
						addStress += 5;
					}
				}
			}
			
			// plain starts at 1 and grows by one for each ITEM_FIELD_MAD cell under the footprint,
			// so nextInt(plain) adds 0 with none and 0 to 4 on a fully covered 2x2 animal.
			for(int r=0; r<getItem().getChipRows(); r++){
				for(int c=0; c<getItem().getChipCols(); c++){
					 Map.MapObject obj = map.getObject(Game.LAYER_FIELD, getRow()+r, getCol()+c);
					 if(isFieldType(Game.ITEM_FIELD_MAD, obj)){
						 plain ++;
					 }
				}
			}
			addStress += Math.abs(random.nextInt(plain));
			addDamage(0, 0, addStress);
			
			// High combined tiredness and stress adds 0 to 2 sickness per tick.
			if(tired + stress > 200){
				addDamage(0, Math.abs(random.nextInt(3)), 0);
			}
				
		}
		if(isRest()){
			// Base recovery per resting tick, clamped at zero.
			tired = Math.max(tired-20, 0);
			stress = Math.max(stress-5, 0);
			sick = Math.max(sick-1, 0);
			if(getCast() != null){
				// ストレスを回復するキャスト
				if(getCast().getItem().equals(game.mCAST[Game.ITEM_CAST_KEEPER])){
					tired = Math.max(tired-20, 0);
					stress = Math.max(stress-60, 0);
					if(stress == 0 && tired == 0){
						getCast().setWait(0);
					}
				}
				// 病気を治すキャスト
				if(getCast().getItem().equals(game.mCAST[Game.ITEM_CAST_DOCTOR])){
					tired = Math.max(tired-20, 0);
					sick = Math.max(sick-60, 0);
					if(sick == 0 && tired == 0){
						getCast().setWait(0);
					}
				}
			}
			// Rest ends on its own only when all three counters are zero.
			if(tired == 0 && stress == 0 && sick == 0){
				setRest(false);
			}
		}
		

	}
	
	@Override
	public void paintAfter(Graphics g, int x, int y, int w, int h, float s, Map map){
		super.paintAfter(g, x, y, w, h, s, map);
		if(getEmothion() != EMOTHION_NORMAL){
			Image img = game.ANIMAL_EMOTIONS[getEmothion()-1];
			// The emotion icon is scaled by s and drawn one icon-width right of and one
			// icon-height above the object's origin.
			int iw = (int)(img.getWidth() * s);
			int ih = (int)(img.getHeight() * s);
			g.drawImage(img, x + iw, y -ih, iw, ih);
		}
		if(isRest()){
			Image img = game.ANIMAL_REST;
			int iw = (int)(img.getWidth() * s);
			int ih = (int)(img.getHeight() * s);
			g.drawImage(img, x, y, iw, ih);
		}
	}
	
	@Override
	public String getShareData(){
		// String.valueOf turns a null superclass string into the text "null" rather than throwing.
		StringBuilder sb = new StringBuilder(String.valueOf(super.getShareData()));
		sb.append("tired=").append(tired).append(";");
		sb.append("sick=").append(sick).append(";");
		sb.append("stress=").append(stress).append(";");
		
		// The cast is stored as its index in the cast layer, which setShareData reads back into
		// castIndex.
		sb.append("cast=").append(map.indexOf(HumanData.LAYER_CAST, getCast())).append(";");
		sb.append("cutStress=").append(cutStress).append(";");
		sb.append("isRest=").append(isRest()).append(";");
		
		return sb.toString();
	}
	
	@Override
	public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator creator){
		super.setShareData(data, creator);
		if(!StringUtil.isNothing(data)){
			// Keys not handled here, such as the superclass's own fields, are ignored.
			String[] fields = data.split(";");
			for(int i=0; i<fields.length; i++){
				String[] vals = fields[i].split("=");
				String name = vals[0];
				String param = vals[1];
				if("tired".equals(name)){
					tired = Integer.parseInt(param);
				}
				if("sick".equals(name)){
					sick = Integer.parseInt(param);
				}
				if("stress".equals(name)){
					stress = Integer.parseInt(param);
				}
				
				if("cast".equals(name)){
					castIndex = Integer.parseInt(param);
				}
				if("cutStress".equals(name)){
					cutStress = Integer.parseInt(param);
				}
				if("isRest".equals(name)){
					setRest(Boolean.parseBoolean(param));
				}
			}
		}
	}

	@Override
	public void afterLoadCompleted() {
	}

	@Override
	public boolean canTabbed(){
		return true;
	}
	
	@Override
	public String getTabName(){
		return tabName;
	}
	
	@Override
	public Item getTabItem(){
		return getItem();
	}
	
	@Override
	public String[] getCommand(){ 
		// The first command toggles between rest and active; move and sell are offered in both
		// states.
		return isRest() ? commandRest : commandActive;
	}

	@Override
	public void doCommand(String cmd){
		if(CMD_REST.equals(cmd)){
			setRest(true);
		}
		else if(CMD_ACTIVE.equals(cmd)){
			setRest(false);
		}
		else if(CMD_MOVE.equals(cmd)){
			// Move starts from the current cell, and sell goes through the game's removal dialog.
			map.setMoveItem(this, getRow(), getCol());
		}
		else if(CMD_SELL.equals(cmd)){
			game.showItemRemoveDialog(this);
		}
	}
}
