package unnamed;

/**
 * The fields of the user information of a licence.
 */
public enum UserField {
	USER_NAME,
	USER_MAIL,
	USER_COMPANY
}
