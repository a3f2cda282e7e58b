/*
 * Runs a dialog through four states advanced by mainLoop. OPEN counts frames up to
 * getOpenAnimationFrames, ACTIVE runs the parts loop, CLOSE counts up to getCloseAnimationFrames,
 * and DESTROY asks the activity to close the dialog. create resets to OPEN and clears the result
 * map, closeDialog jumps to CLOSE, and paint chooses an animation hook or normal painting by
 * state.
 */
package jp.dorrevex.lib.view;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.view.parts.Button;

public abstract class Dialog extends DefaultViewable {

  private static final int STATE_OPEN = 0;
  private static final int STATE_ACTIVE = 1;
  private static final int STATE_CLOSE = 2;
  private static final int STATE_DESTROY = 3;

  private int state;
  private int frame;

  private boolean isOpenComplete;

  private HashMap<String, Object> result = new HashMap<String, Object>();

  @Override
  public boolean isModal() {
    return true;
  }

  @Override
  public boolean onBackPressed() {
    // オープンダイアログの場合 必ず閉じる
    closeDialog();

    // Unlike the parent class, the back key is consumed whether or not the dialog is enabled.
    return true;
  }

  @Override
  public void onOpenDialog(Dialog openDialog) {
  }

  @Override
  public void onCloseDialog(Dialog dialog) {
  }

  /**
   * ダイアログを閉じます
   */
  public void closeDialog() {
    state = STATE_CLOSE;
    // Calling this while already closing restarts the close count from zero.
    frame = 0;
  }

  public int getFrame() {
    return frame;
  }

  public int getState() {
    return state;
  }

  public HashMap<String, Object> getResult() {
    return result;
  }

  protected void setResult(String key, Object val) {
    result.put(key, val);
  }

  /**
   * ダイアログを作成します
   *
   * @param nextParam
   */
  public final void create(HashMap<String, Object> nextParam) {
    state = STATE_OPEN;
    frame = 0;

    result.clear();

    onCreate(nextParam);
  }

  /**
   * ダイアログを破棄します
   */
  public final void destroy() {
    // onDestroy runs before images owned by this dialog are released and its parts removed, so a
    // subclass can still use them there.
    onDestroy();

    // 親にセットされている画像を開放します
    ImageManager im = (ImageManager) getMain().getManager(ImageManager.class);
    if (im != null) {
      im.closeParent(this);
    }

    removeAllParts();
  }

  @Override
  public final void mainLoop() {
    switch (state) {
      case STATE_OPEN:
        // Reset on every opening frame so openComplete fires once per opening, again after each
        // create.
        isOpenComplete = false;
        frame++;
        // frame is raised before the test: with 10 frames the tenth call switches to ACTIVE, and
        // with 0 frames the first call does, after one onOpenLoop.
        if (frame >= getOpenAnimationFrames()) {
          // frame is -1 after leaving a phase, so getFrame reports -1 while active or destroyed.
          frame = -1;
          state = STATE_ACTIVE;
        }
        onOpenLoop();
        break;
      case STATE_ACTIVE:
        if (!isOpenComplete) {
          isOpenComplete = true;
          openComplete();
        }
        super.mainLoop();
        break;
      case STATE_CLOSE:
        frame++;
        if (frame >= getCloseAnimationFrames()) {
          frame = -1;
          state = STATE_DESTROY;
        }
        onCloseLoop();
        break;
      case STATE_DESTROY:
        // Nothing here changes state, so this branch runs again on every later call.
        getMain().closeDialog(this);
        closeComplete();

        // ボタンの押下状態をクリアしておく
        for (int i = 0; i < getPartsCount(); i++) {
          if (getParts(i) instanceof Button) {
            ((Button) getParts(i)).clearPress();
          }
        }

        break;
    }
  }

  @Override
  public final void paint(Graphics g) {
    // 現在のモードによって描画を分岐
    switch (state) {
      case STATE_OPEN:
        onOpenAnimationPaint(g);
        break;
      case STATE_ACTIVE:
        super.paint(g);
        break;
      case STATE_CLOSE:
        onCloseAnimationPaint(g);
        break;
    }
  }

  public abstract int getOpenAnimationFrames();

  public abstract int getCloseAnimationFrames();

  public void onCreate(HashMap<String, Object> nextParam) {
  }

  public void onDestroy() {
  }

  public void onOpenLoop() {
  }

  public void onCloseLoop() {
  }

  public void openComplete() {
  }

  public void closeComplete() {
  }

  public abstract void onOpenAnimationPaint(Graphics g);

  public abstract void onCloseAnimationPaint(Graphics g);

}
