/*
 * Shows a larger ScrollView through a fixed-size window that the user drags to pan, with eased
 * sliding after release and thin scrollbars. The constructor builds an offscreen canvas the size
 * of the panel and links the view back to the panel as its owner. onTouch records the drag offset,
 * onMainLoop turns that offset into a clamped view position each frame, and onPaint renders the
 * view into the canvas before copying it to the screen.
 */
package jp.dorrevex.lib.view.parts;

import android.graphics.Color;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.ImageCanvas;
import jp.dorrevex.lib.util.GameUtil;

public class ScrollPanel extends Parts {
	/**
	 * Offscreen canvas the view paints into; its dimensions are the panel's width and height.
	 */
	private ImageCanvas c;
	private Graphics canvasG;
	
	private ScrollView view = null;
	
	/**
	 * Distance from the press point, as measured by GameUtil.getRange, that a press must reach
	 * before it becomes a drag.
	 */
	private int scrollPadding = 10;
	
	private int backgroundColor = Color.argb(80, 255, 255, 255);
	private int scrollbarColor = Color.argb(180,  80, 80, 80);
	
	/**
	 * Touch point at press time; drag offsets are measured from here.
	 */
	private int startX, startY;
	/**
	 * View position at press time, or at the last momentum step after release; offsets are added
	 * to this.
	 */
	private int viewStartX, viewStartY;
	/**
	 * Offset that onMainLoop applies on the next frame; both zero means nothing to move.
	 */
	private int addX, addY;
	private boolean isPress;
	private boolean isMove;
	
	public ScrollPanel( int width, int height, ScrollView view ) {
		c = new ImageCanvas( width, height, 1.0f );
		canvasG = new Graphics();
		canvasG.setCanvas( c.getCanvas() );
		
		this.view = view;
		view.setOwner( this );
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor( int backgroundColor ) {
		this.backgroundColor = backgroundColor;
	}
	
	public int getScrollbarColor() {
		return scrollbarColor;
	}
	public void setScrollbarColor( int scrollbarColor ) {
		this.scrollbarColor = scrollbarColor;
	}
	
	@Override
	public void onTouch( TouchEvent event ) {
		// While dragging, the view gets no touches, so a drag does not also trigger controls
		// inside it.
		if( !isMove ) {
			if( event.getX() >= getX() && event.getX() <= getX() + getWidth()
				&& event.getY() >= getY() && event.getY() <= getY() + getHeight() ) {
				view.onTouch( event );
			}
		}
		
		// If the view consumed the event, the panel neither starts nor continues a scroll.
		if( event.isConsumed() ) return;
		
		if( event.isPressed() ) {
			if( event.getX() >= getX() && event.getX() <= getX() + getWidth()
				&& event.getY() >= getY() && event.getY() <= getY() + getHeight() ) {
				startX = event.getX();
				startY = event.getY();
				viewStartX = view.getX();
				viewStartY = view.getY();
				addX = 0;
				addY = 0;
				isPress = true;
			}
		} else if( isPress ) {
			// Once dragging has begun, every event updates the offset, even if the finger comes
			// back within scrollPadding.
			if( isMove || GameUtil.getRange( startX, startY, event.getX(), event.getY() ) >= scrollPadding ) {
				isMove = true;
				addX = event.getX() - startX;
				addY = event.getY() - startY;
				if( event.isReleased() ) {
					isMove = false;
					isPress = false;
				}
				// Returning here skips super.onTouch, so drag events never reach the panel's own
				// handling.
				return;
			}
			// A tap released without a drag ends the press too.
			if( event.isReleased() ) isPress = false;
		}
		
		super.onTouch( event );
	}
	
	@Override
	public void onMainLoop() {
		super.onMainLoop();
		view.onMainLoop();
		
		if( addX != 0 || addY != 0 ) {
			int x = viewStartX + addX;
			int y = viewStartY + addY;
			
			// The lower bound is checked before the upper one, so when the view is smaller than
			// the panel the upper check wins and pins it at 0. Zeroing the offset at an edge stops
			// any slide there.
			if( x < getWidth() - view.getWidth() ) {
				x = getWidth() - view.getWidth();
				addX = 0;
			}
			if( x > 0 ) {
				x = 0;
				addX = 0;
			}
			
			if( y < getHeight() - view.getHeight() ) {
				y = getHeight() - view.getHeight();
				addY = 0;
			}
			if( y > 0 ) {
				y = 0;
				addY = 0;
			}
			
			int nextX = x - view.getX();
			int nextY = y - view.getY();
			
			view.setLocation( x, y );
			
			// after release, keep sliding with a decaying step
			if( !isMove ) {
				viewStartX = view.getX();
				viewStartY = view.getY();
				// Each step after release is 40% of the one before: a last step of 20 px gives 8,
				// then 3, then 1, then 0, which ends the slide.
				addX = (int)( nextX * 0.4f );
				addY = (int)( nextY * 0.4f );
			}
		}
		
		// Clamps again on every frame, so a view that was resized or moved elsewhere is pulled
		// back into range.
		if( view.getX() < getWidth() - view.getWidth() ) {
			view.setX( getWidth() - view.getWidth() );
		}
		if( view.getX() > 0 ) {
			view.setX( 0 );
		}
		
		if( view.getY() < getHeight() - view.getHeight() ) {
			view.setY( getHeight() - view.getHeight() );
		}
		if( view.getY() > 0 ) {
			view.setY( 0 );
		}
	}
	
	@Override
	public void onPaint( Graphics g ) {
		canvasG.setColor( 0 );
		// DUFF_CLEAR wipes the canvas to transparent, so the previous frame does not show under
		// the view.
		canvasG.setDuffMode( Graphics.DUFF_CLEAR );
		canvasG.fillRect( 0, 0, c.getWidth(), c.getHeight() );
		canvasG.setDuffMode( Graphics.DUFF_NONE );
		
		canvasG.setColor( 0xFF000000 );
		view.paint( canvasG );
		
		// The background is filled before the canvas is copied, so it shows through the
		// transparent areas.
		g.setColor( backgroundColor );
		g.fillRect( getX(), getY(), getWidth(), getHeight() );
		g.drawImage( c, getX(), getY(), getWidth(), getHeight() );
		
		if( getHeight() < view.getHeight() ) {
			// The thumb scales the panel by panel/content: a panel of 200 over content of 800
			// gives h = 50, and a view y of -300 gives y = 75.
			int h = getHeight() * getHeight() / view.getHeight();
			int y = -view.getY() * getHeight() / view.getHeight();
			
			g.setColor( scrollbarColor );
			g.fillRect( getX() + getWidth() - 10, getY() + y, 10, h );
		}
		if( getWidth() < view.getWidth() ) {
			int w = getWidth() * getWidth() / view.getWidth();
			int x = -view.getX() * getWidth() / view.getWidth();
			
			g.setColor( scrollbarColor );
			g.fillRect( getX() + x, getY() + getHeight() - 10, w, 10 );
		}
	}
	
	public int getWidth() {
		return c.getWidth();
	}
	public int getHeight() {
		return c.getHeight();
	}
	
	/**
	 * Scrollable content. ScrollPanel's constructor sets its owner, and its width and height act
	 * as the content size for clamping and for the scrollbars.
	 */
	public static abstract class ScrollView extends Parts {
		private ScrollPanel owner;
		
		public ScrollPanel  getOwner() {
			return owner;
		}
		public void setOwner( ScrollPanel owner ) {
			this.owner = owner;
		}
		
		@Override
		public abstract void onPaint( Graphics g );
		
		public abstract int  getWidth();
		public abstract int  getHeight();
	}
}
