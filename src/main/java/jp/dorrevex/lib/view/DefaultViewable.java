/*
 * Holds an ordered list of parts and drives it through three per-frame paths. touch and mainLoop
 * visit the parts from last to first and then call the subclass hook, while paint calls
 * onPaintBack, draws the parts from first to last, and then calls onPaintFront. A later part in
 * the list is painted later, so it lies on top, and it also gets input and updates sooner. Size
 * queries go through the activity given to setMain, so setMain must be called before any of them.
 */
package jp.dorrevex.lib.view;

import java.util.ArrayList;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.view.parts.Parts;

public abstract class DefaultViewable implements Viewable {

  private GameActivity mainActivity;
  private ArrayList<Parts> partsList = new ArrayList<>();

  private boolean isEnabled = true;

  public void setMain(GameActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  public GameActivity getMain() {
    return mainActivity;
  }

  public int getWidth() {
    return getMain().getViewWidth();
  }

  public int getHeight() {
    return getMain().getViewHeight();
  }

  public int getScreenWidth() {
    return getMain().getScreenWidth();
  }

  public int getScreenHeight() {
    return getMain().getScreenHeight();
  }

  public int getPartsCount() {
    return partsList.size();
  }

  public Parts getParts(int index) {
    return partsList.get(index);
  }

  /**
   * @deprecated {@link #addViewParts(Parts...)}を使用してください
   */
  @Deprecated
  public void addParts(Parts... parts) {
    for (int i = 0; i < parts.length; i++) {
      // Each part goes in at index 0, so a call with A then B leaves B before A, the reverse of
      // argument order; addViewParts appends instead.
      partsList.add(0, parts[i]);
    }
  }

  public void addViewParts(Parts... parts) {
    if (parts == null) return;

    for (int i = 0; i < parts.length; i++) {
      if (parts[i] == null) continue;
      partsList.add(parts[i]);
    }
  }

  public void addViewParts(int index, Parts... parts) {
    if (parts == null) return;

    int idx = 0;
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] == null) continue;
      // idx counts only non-null parts, so nulls leave no gaps: inserting A, null, B at index 2
      // puts A at 2 and B at 3; an index outside 0..size throws IndexOutOfBoundsException.
      partsList.add(index + idx++, parts[i]);
    }
  }

  public void removeParts(Parts parts) {
    partsList.remove(parts);
  }

  public void removeAllParts() {
    partsList.clear();
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  @Override
  public boolean isModal() {
    // パーツはデフォルトモーダル画面
    return true;
  }

  @Override
  public boolean onBackPressed() {
    // 有効ならOK 無効ならNG
    return !isEnabled();
  }

  public abstract void onTouch(TouchEvent e);

  @Override
  public void touch(TouchEvent e) {
    if (isEnabled()) {
      for (int i = 0; i < partsList.size(); i++) {
        // Walks from the end so the part painted on top sees the touch first.
        int idx = (partsList.size() - 1 - i);
        partsList.get(idx).touch(e);
      }

      onTouch(e);
    }
  }

  public abstract void onMainLoop();

  @Override
  public void mainLoop() {
    for (int i = 0; i < partsList.size(); i++) {
      int idx = (partsList.size() - 1 - i);
      partsList.get(idx).mainLoop();
    }
    onMainLoop();
  }

  @Override
  public void systemLoop() {
  }

  public abstract void onPaintBack(Graphics g);

  public abstract void onPaintFront(Graphics g);

  @Override
  public void paint(Graphics g) {
    onPaintBack(g);
    for (int i = 0; i < partsList.size(); i++) {
      partsList.get(i).paint(g);
    }
    onPaintFront(g);
  }

  @Override
  public void startLoop() {
  }

  @Override
  public void exitLoop() {
  }

}
