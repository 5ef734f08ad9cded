package unnamed;

/**
 * The events of a detection run.
 */
public enum DetectionEventType {
	UNDEFINED, DETECTION_STARTING, DETECTION_FINISHED;
}
