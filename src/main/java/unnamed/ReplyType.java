package unnamed;

/**
 * The replies to a request for the validation of a shared file.
 */
public enum ReplyType {
	Refused
}
