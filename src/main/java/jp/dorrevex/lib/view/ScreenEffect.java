/*
 * A frame-counted screen transition. reset binds the activity and restarts at frame zero, and next
 * advances one frame. isChange is true only at the midpoint and isComplete only at maxFrame. The
 * base class paints nothing, while BlackOut fades to black and back.
 */
package jp.dorrevex.lib.view;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.graphics.Graphics;

public class ScreenEffect {

  public static ScreenEffect NULL_EFFECT = new ScreenEffect(0);
  public static ScreenEffect BLACK_OUT = new ScreenEffect.BlackOut(40);

  private GameActivity main;
  private int maxFrame;
  private int frame;

  public ScreenEffect(int maxFrame) {
    this.maxFrame = maxFrame;
  }

  public void reset(GameActivity main) {
    this.main = main;
    frame = 0;
  }

  public void next() {
    frame++;
  }

  public void paint(Graphics g) {

  }

  public boolean isChange() {
    // Uses equality, so it holds for a single frame: frame 20 when maxFrame is 40. NULL_EFFECT has
    // maxFrame 0, so both checks are true right after reset.
    return frame == maxFrame / 2;
  }

  public boolean isComplete() {
    return frame == maxFrame;
  }

  protected GameActivity getMain() {
    return main;
  }

  protected int getFrame() {
    return frame;
  }

  protected int getMaxFrame() {
    return maxFrame;
  }

  public static class BlackOut extends ScreenEffect {

    public BlackOut(int maxFrame) {
      super(maxFrame);
    }

    @Override
    public void paint(Graphics g) {
      int alpha;
      // Alpha rises to the midpoint and then falls: with 40 frames, frame 10 gives 127, frame 20
      // gives 255, and frame 30 gives 127.
      if (getFrame() < getMaxFrame() / 2) {
        alpha = getFrame() * 255 / (getMaxFrame() / 2);
      } else {
        alpha = (getMaxFrame() - getFrame()) * 255 / (getMaxFrame() / 2);
      }

      g.setColor(0, 0, 0, alpha);
      // Starts at the negated drawing offset and extends 100 pixels past the screen size, so the
      // fill covers the offset area as well.
      g.fillRect(-g.getStartX(), -g.getStartY(), getMain().getScreenWidth() + g.getStartX() + 100, getMain()
          .getScreenHeight() + g.getStartY() + 100);
    }

  }
}
