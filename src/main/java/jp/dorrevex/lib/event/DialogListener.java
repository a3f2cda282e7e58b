/*
 * Callback that gets notified with the event when a dialog closes.
 */
package jp.dorrevex.lib.event;

public interface DialogListener {
	public void dialogClosed(DialogEvent message);
}
