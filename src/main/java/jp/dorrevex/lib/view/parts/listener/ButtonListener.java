/*
 * Button event callbacks, each given the Parts that fired and the x, y position; release and click
 * also say whether a long press had already happened.
 */
package jp.dorrevex.lib.view.parts.listener;

import jp.dorrevex.lib.view.parts.Parts;

public interface ButtonListener {

    void buttonPressed(Parts parts, int x, int y);

    void buttonMoved(Parts parts, int x, int y);

    void buttonReleased(Parts parts, int x, int y, boolean longPressed);

    void buttonLongPressed(Parts parts, int x, int y);

    void buttonClicked(Parts parts, int x, int y, boolean longPressed);

    void buttonCanceled(Parts parts, int x, int y);
}
