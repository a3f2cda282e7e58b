package jp.dorrevex.lib.event;

/**
 * One touch of one pointer in game coordinates. Type 0 is a press, 1 a release and 2 a move. The
 * same instance is handed to each part in turn; a part that consumes it hides it from the rest.
 */
public class TouchEvent {
	private int id;
	private int type;
	private int x, y;
	private boolean isConsumed;

	public TouchEvent(int id, int type, int x, int y) {
		this.id = id;
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isPressed() {
		return type == 0;
	}

	public boolean isReleased() {
		return type == 1;
	}

	public boolean isMoved() {
		return type == 2;
	}

	public boolean isConsumed() {
		return isConsumed;
	}

	public void consume() {
		isConsumed = true;
	}
}
