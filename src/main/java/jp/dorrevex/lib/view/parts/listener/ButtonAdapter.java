/*
 * Every ButtonListener callback has an empty body here, so a subclass overrides only the button
 * events it reacts to and silently ignores the others.
 */
package jp.dorrevex.lib.view.parts.listener;

import jp.dorrevex.lib.view.parts.Parts;

public class ButtonAdapter implements ButtonListener {

    @Override
    public void buttonPressed(Parts parts, int x, int y) {

    }

    @Override
    public void buttonMoved(Parts parts, int x, int y) {

    }

    @Override
    public void buttonReleased(Parts parts, int x, int y, boolean longPressed) {

    }

    @Override
    public void buttonLongPressed(Parts parts, int x, int y) {

    }

    @Override
    public void buttonClicked(Parts parts, int x, int y, boolean longPressed) {

    }

    @Override
    public void buttonCanceled(Parts parts, int x, int y) {

    }

}
