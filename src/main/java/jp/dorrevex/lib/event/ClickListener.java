/*
 * Callback that gets the coordinates where a click was recognized.
 */
package jp.dorrevex.lib.event;

public interface ClickListener {
	public void clicked(int x, int y);
}
