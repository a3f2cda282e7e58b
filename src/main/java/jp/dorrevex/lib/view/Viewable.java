/*
 * Contract shared by screens and dialogs covering modality, back-key handling, dialog open and
 * close notices, per-frame loop hooks, touch input and painting.
 */
package jp.dorrevex.lib.view;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;

public interface Viewable {

  public boolean isModal();

  public boolean onBackPressed();

  public void onOpenDialog(Dialog openDialog);

  public void onCloseDialog(Dialog dialog);

  public void startLoop();

  public void systemLoop();

  public void mainLoop();

  public void exitLoop();

  // タッチ情報を受け取ります
  public void touch(TouchEvent e);

  // 描画を行います
  public void paint(Graphics g);

}
