package jp.dorrevex.lib.event;

/**
 * Result of a native dialog: 0 for OK or yes, 1 for no.
 */
public class DialogEvent {
	private int result;

	public DialogEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
