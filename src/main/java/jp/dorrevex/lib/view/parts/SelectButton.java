/*
 * A button that keeps its pressed look while it is selected and belongs to a SelectGroup. Any
 * press selects the button, and selecting a button through setSelect(true) clears every other
 * button in the same group, so the group works like radio buttons.
 */
package jp.dorrevex.lib.view.parts;

import java.util.ArrayList;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;

public class SelectButton extends Button {
	private boolean isSelect;

    private SelectGroup group;
	
	public SelectButton( Image btImage, Image pressImage, SelectGroup group ) {
		this( btImage, pressImage, 0, 0, 0, 0, group );
	}
		
	public SelectButton( Image btImage, Image pressImage, int labelAddX, int labelAddY,
							SelectGroup group ) {
		this(btImage, pressImage, labelAddX, labelAddY, 0, 0, group);
	}
	
	public SelectButton( Image btImage, Image pressImage, int labelAddX, int labelAddY,
							int pressColor, SelectGroup group ) {
		this(btImage, pressImage, labelAddX, labelAddY, pressColor, 0, group);
	}
	
	public SelectButton( Image btImage, Image pressImage, int labelAddX, int labelAddY,
							int pressColor, int pressBorderColor, SelectGroup group ) {
		super( btImage );
		initPress( pressImage, labelAddX, labelAddY, pressColor, pressBorderColor );
        // The group must not be null: the button registers itself, so it joins the group as soon
        // as it is constructed.
        this.group=group;
        group.addButton(this);

	}
	
	public boolean isSelect() {
		return isSelect;
	}
	
	public void setSelect( boolean isSelect ) {
		this.isSelect = isSelect;
        // Only selecting notifies the group. Clearing affects just this button, so a group can end
        // up with nothing selected.
        if(isSelect){
            group.setSelect(this);
        }
	}
	
	@Override
	public void onTouch( TouchEvent event ) {
		if( event.isConsumed() ) return;
		
		super.onTouch( event );
		// A press only ever selects; pressing a button that is already selected does not clear it.
		if( isPress() ) setSelect( true );
	}
	
	@Override
	public void onPaint( Graphics g ) {
		if( isSelect ) {
			paintPressButton( g );
		} else {
			paintButton( g );
		}
	}

    public static class SelectGroup{

        private ArrayList<SelectButton> buttons;

        public SelectGroup(){
            buttons = new ArrayList<SelectButton>();
        }

        public void addButton(SelectButton bt){
            buttons.add(bt);
        }

        public void removeButton(SelectButton bt){
            buttons.remove(bt);
        }

        /**
         * Returns the first selected button in the order buttons were added, or -1 when none is
         * selected or the group is empty.
         */
        public int getSelectIndex(){
            for(int i=0;i<buttons.size();i++){
                if(buttons.get(i).isSelect())return i;
            }
            return -1;
        }

        // deselects every button except the given one
        private void setSelect(SelectButton bt){
            for(int i=0;i<buttons.size();i++){
                // setSelect(false) never calls back into the group, so this loop does not recurse.
                if(!buttons.get(i).equals(bt))
                    buttons.get(i).setSelect(false);
            }
        }

    }
	
}
