package unnamed;

import geometry.Matrix4;
import geometry.MutablePoint3f;

/**
 * A timed record of a camera key: its number, its text, the key it belongs to, its two
 * transforms, its times and the pose constraints and anchors set for it.
 */
public class Record2 {

	private final String id;
	private final String detail;
	/** The key the record belongs to; may be changed by the record table. */
	public CameraKey cameraKey;
	private final boolean extended;
	private final Matrix4 endTransform;
	private final Matrix4 startTransform;
	private final long created;
	private final boolean isDefault;
	private long startTime;
	private long endTime;
	private PoseData pose = new PoseData();
	private boolean anchored;
	private MutablePoint3f anchorStart;
	private MutablePoint3f anchorEnd;
	private float weight = 1f;
	private boolean enabled = true;
	private boolean changed;

	/**
	 * @param id the number of the record
	 * @param detail the text of the record
	 * @param cameraKey the key it belongs to
	 * @param extended whether the extended options were set for it
	 * @param endTransform the transform at its end
	 * @param startTransform the transform at its start
	 * @param created when it was made (milliseconds)
	 * @param isDefault whether the defaults were taken
	 * @param startTime when it starts (milliseconds)
	 * @param endTime when it ends (milliseconds)
	 */
	public Record2(String id, String detail, CameraKey cameraKey, boolean extended, Matrix4 endTransform,
			Matrix4 startTransform, long created, boolean isDefault, long startTime, long endTime) {
		this.id = id;
		this.detail = detail;
		this.cameraKey = cameraKey;
		this.extended = extended;
		this.endTransform = endTransform;
		this.startTransform = startTransform;
		this.created = created;
		this.isDefault = isDefault;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	/** The title of the record in tables: its number. */
	public String getTitle() {
		return id;
	}

	/** The text of the record. */
	public String getDetail() {
		return detail;
	}

	/** The key the record belongs to. */
	public CameraKey getOwner() {
		return cameraKey;
	}

	public boolean isExtended() {
		return extended;
	}

	public Matrix4 getStartTransform() {
		return startTransform;
	}

	public Matrix4 getEndTransform() {
		return endTransform;
	}

	public long getCreated() {
		return created;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		changed = true;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		changed = true;
	}

	/** The time from the start to the end (milliseconds). */
	public long getDuration() {
		return endTime - startTime;
	}

	public PoseData getPose() {
		return pose;
	}

	public void setPose(PoseData pose) {
		this.pose = pose;
		changed = true;
	}

	public boolean isAnchored() {
		return anchored;
	}

	public void setAnchored(boolean anchored) {
		this.anchored = anchored;
	}

	public MutablePoint3f getAnchorStart() {
		return anchorStart;
	}

	public void setAnchorStart(MutablePoint3f anchorStart) {
		this.anchorStart = anchorStart;
	}

	public MutablePoint3f getAnchorEnd() {
		return anchorEnd;
	}

	public void setAnchorEnd(MutablePoint3f anchorEnd) {
		this.anchorEnd = anchorEnd;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the record was changed since it was last marked unchanged. */
	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
