/*
 * A modal spinner dialog that dims the whole screen and draws a dark box holding a rotating icon
 * and a message. Open and close take no animation frames, so the dialog is active from its first
 * loop and ends right after closing. Each main-loop frame turns the icon 15 degrees.
 */
package jp.dorrevex.lib.view;

import java.util.HashMap;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.ImageManager;

public class ProgressDialog extends Dialog {

  private static final int WINDOW_H = 200;
  private static final int SPACE = 40;

  private Image icon;
  private int angle;
  private String msg;

  public ProgressDialog(String msg, GameActivity game) {
    this.msg = msg;
    setMain(game);
  }

  @Override
  public void startLoop() {
  }

  @Override
  public void exitLoop() {
  }

  @Override
  public void onCreate(HashMap<String, Object> nextParam) {
    super.onCreate(nextParam);

    ImageManager im = (ImageManager) getMain().getManager(ImageManager.class);
    // The icon is registered with this dialog as parent, so Dialog.destroy releases it through
    // closeParent.
    icon = im.create(R.drawable.progress_icon, this);
  }

  @Override
  public int getOpenAnimationFrames() {
    return 0;
  }

  @Override
  public void onOpenAnimationPaint(Graphics g) {
  }

  @Override
  public int getCloseAnimationFrames() {
    return 0;
  }

  @Override
  public void onCloseAnimationPaint(Graphics g) {
  }

  @Override
  public void onTouch(TouchEvent e) {

  }

  @Override
  public void onMainLoop() {
    // Stays within 0..345 in steps of 15, making a full turn every 24 frames.
    angle = (angle + 15) % 360;
  }

  @Override
  public void onPaintBack(Graphics g) {
    g.setColor(0, 0, 0, 150);
    g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

    g.setFont(40, 2.0F);

    // Caps the text so the box keeps a margin of SPACE/2 on each side: with screen 720 and icon
    // 100 the cap is 460, the box is 680 wide and it starts at x=20.
    int strW = Math.min((int) g.stringWidths(msg), getScreenWidth() - icon.getWidth() - SPACE * 4);

    int windowW = icon.getWidth() + strW + SPACE * 3;
    int windowX = (getScreenWidth() - windowW) / 2;
    int windowY = (getScreenHeight() - WINDOW_H) / 2;

    g.setColor(22, 22, 22);
    g.fillRect(windowX, windowY, windowW, WINDOW_H);

    // The icon is centred vertically on the screen and rotated by angle about its own centre.
    g.drawImageRotation(icon, windowX + SPACE, (getScreenHeight() - icon.getHeight()) / 2, icon.getWidth(),
        icon.getHeight(), icon.getWidth() / 2, icon.getHeight() / 2, angle);

    g.setColor(255, 255, 255);
    // Text starts one SPACE to the right of the icon and is limited to the capped width strW.
    g.drawStringAutoSize(msg, icon.getWidth() + windowX + SPACE * 2, getScreenHeight() / 2, 40, strW, 10);
  }

  @Override
  public void onPaintFront(Graphics g) {

  }

}
