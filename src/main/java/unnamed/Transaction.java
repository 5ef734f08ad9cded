package unnamed;

import geometry.Matrix4;

/**
 * A timed move of a group of the planning: its number and name, the placement it moves to, the
 * time it was made at, whether it is shown, and its start and end (milliseconds).
 */
public class Transaction {

	private final String id;
	private final String name;
	private final Matrix4 transform;
	private final long time;
	private final boolean visible;
	private final long startMillis;
	private final long endMillis;

	public Transaction(String id, String name, Matrix4 transform, long time, boolean visible, long startMillis,
			long endMillis) {
		this.id = id;
		this.name = name;
		this.transform = transform;
		this.time = time;
		this.visible = visible;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public long getTime() {
		return time;
	}

	public boolean isVisible() {
		return visible;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	/**
	 * @return the length of the move in milliseconds
	 */
	public long getDuration() {
		return endMillis - startMillis;
	}
}
