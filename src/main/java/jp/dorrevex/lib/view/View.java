package jp.dorrevex.lib.view;

import java.util.HashMap;

import jp.dorrevex.lib.manager.ImageManager;

/**
 * Base for full screens. Every hook is an empty default. Transition hooks come in before, during
 * and after pairs for the incoming and outgoing view.
 */
public abstract class View extends DefaultViewable {

    public void create(HashMap<String, Object> nextParam) {
    }

    /**
     * 不要な画像などのリソースを開放します
     */
    public void destroy() {
        // Releases images registered with this view as parent. Subclasses that override destroy
        // must call super or those images stay held.
        ImageManager im = (ImageManager) getMain().getManager(ImageManager.class);
        if (im != null) {
            im.closeParent(this);
        }
    }

    /**
     * 画面が初めて起動またはViewがmemory killされたときに呼ばれます
     */
    public void load(HashMap<String, Object> nextParam) {
    }

    /**
     * 画面をmemory killするときに呼ばれます
     */
    public void unload() {
    }

    /**
     * 遷移前に実行されます
     *
     * @param oldView
     * @param nextParam
     */
    public void beforeViewIn(View oldView, HashMap<String, Object> nextParam) {
    }

    /**
     * 遷移時に実行されます
     *
     * @param oldView
     * @param nextParam
     */
    public void viewIn(View oldView, HashMap<String, Object> nextParam) {
    }

    /**
     * 遷移後に実行されます
     *
     * @param oldView
     * @param nextParam
     */
    public void afterViewIn(View oldView, HashMap<String, Object> nextParam) {
    }

    /**
     * 遷移前に実行されます
     *
     * @param newView
     * @param nextParam
     */
    public void beforeViewOut(View newView, HashMap<String, Object> nextParam) {
    }

    /**
     * 遷移時に実行されます
     *
     * @param newView
     * @param nextParam
     */
    public void viewOut(View newView, HashMap<String, Object> nextParam) {
    }

    /**
     * 遷移後に実行されます
     *
     * @param newView
     * @param nextParam
     */
    public void afterViewOut(View newView, HashMap<String, Object> nextParam) {
    }

    /**
     * Replaces DefaultViewable's check, so the key is not used here even while disabled.
     */
    @Override
    public boolean onBackPressed() {
        // デフォルトではfalse
        // バックキーが押された際にそのキーを使用する場合はtrueにしてください
        return false;
    }

    @Override
    public void onOpenDialog(Dialog openDialog) {
    }

    @Override
    public void onCloseDialog(Dialog dialog) {
    }
}
