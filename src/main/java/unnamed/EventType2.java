package unnamed;

/**
 * The events of the shared and subscribed files that the notification tray reports: a validation
 * asked, given or refused, a file created, modified, deleted or shared.
 */
public enum EventType2 {
	VALIDATION,
	REFUSAL,
	REFUSAL_IS_SENT,
	ASK_FOR_VALIDATION,
	CREATION,
	MODIFICATION,
	DELETION,
	SHARE,
	SHARE_WITH_VALIDATION,
	FINALIZE_VALIDATION,
	FINALIZE_REFUSAL
}
