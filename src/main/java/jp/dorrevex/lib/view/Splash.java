/*
 * A startup screen that shows a logo centred on white. create builds an empty image sized from the
 * resource, and load attaches the bitmap while unload detaches it. The logo can therefore be
 * dropped and restored without being rebuilt. The back key asks the activity to show its exit
 * prompt.
 */
package jp.dorrevex.lib.view;

import java.util.HashMap;

import jp.dorrevex.lib.beans.Dimension;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ImageUtil;

public class Splash extends View {

  private Image logo;

  private int resId;

  public Splash(int logoResId) {
    // ロゴ画像のリソースIDを保存
    resId = logoResId;
  }

  @Override
  public void create(HashMap<String, Object> nextParam) {
    super.create(nextParam);

    // 描画する画像を作成
    Dimension size = ImageUtil.getImageSize(getMain().getResources(), resId);
    // Built from the measured size and the activity scale before any bitmap exists, so its size is
    // known for layout before load runs.
    logo = new Image(size.width, size.height, getMain().getScale());
  }

  @Override
  public void destroy() {
  }

  @Override
  public void load(HashMap<String, Object> nextParam) {
    // 画像の実体を読み込み
    logo.setBitmap(ImageUtil.loadBitmap(getMain().getResources(), resId, getMain().getScale(), true));
  }

  @Override
  public void unload() {
    // 画像の実体を破棄
    logo.setBitmap(null);
  }

  @Override
  public boolean onBackPressed() {
    // 戻るキーで終了
    getMain().showExit();

    return true;
  }

  @Override
  public void onTouch(TouchEvent e) {
  }

  @Override
  public void onMainLoop() {
  }

  @Override
  public void onPaintBack(Graphics g) {
    g.setColor(255, 255, 255);
    // Offsets by the drawing start point so the fill begins at the screen's top-left corner.
    g.fillRect(-g.getStartX(), -g.getStartY(), getScreenWidth(), getScreenHeight());

    // Centred in the view size from getWidth and getHeight, not the screen size used for the fill.
    g.drawImage(logo, (getWidth() - logo.getWidth()) / 2, (getHeight() - logo.getHeight()) / 2);
  }

  @Override
  public void onPaintFront(Graphics g) {
  }

}
