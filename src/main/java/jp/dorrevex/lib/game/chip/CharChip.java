/*
 * Switches between named AnimationChip actions and forwards frame control and drawing to the one
 * currently selected. When no action is selected or the name is not registered, a shared empty
 * AnimationChip stands in, so calls draw nothing instead of failing.
 */
package jp.dorrevex.lib.game.chip;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;

public class CharChip implements Chip {

	private static final AnimationChip NULL_CHIP = new AnimationChip();
	
	/**
	 * 登録したアニメーションデータ.
	 */
	private HashMap<String, AnimationChip> actions = new HashMap<String, AnimationChip>();
	
	/**
	 * 現在のアニメーション.
	 */
	private String currentAction;
	
	public String getAction() {
		return currentAction;
	}
	
	public void setAction(String actionName) {
		currentAction = actionName;
		// Restarts the newly chosen action at frame 0; choosing a name before it is added only
		// resets the shared empty chip.
		setFrame(0);
	}


	public void addAction(String actionName, AnimationChip animation) {
		actions.put(actionName, animation);
	}

	public AnimationChip getCurrentAnimation() {
		AnimationChip animation = actions.get(currentAction);
		return (animation != null) ? animation : NULL_CHIP;
	}


	public int getFrame() {
		return getCurrentAnimation().getFrame();
	}

	public void setFrame(int frame) {
		AnimationChip animation = getCurrentAnimation();
		animation.setFrame(frame);
	}

	public void next() {
		getCurrentAnimation().next();
	}

	public void prev() {
		getCurrentAnimation().prev();
	}

	@Override
	public void draw(Graphics g, int x, int y) {
		getCurrentAnimation().draw(g, x, y);
	}
}
