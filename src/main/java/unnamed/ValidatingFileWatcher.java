package unnamed;

/**
 * Watches the shared files of the session and hands those that wait for a validation to the
 * session's validation handler (its validator).
 */
public class ValidatingFileWatcher {

	private ValidationHandler validator;

	public ValidatingFileWatcher(ValidationHandler validator) {
		this.validator = validator;
	}

	/** The handler the shared files are validated by; null before one is set. */
	public ValidationHandler getValidator() {
		return validator;
	}

	public void setValidator(ValidationHandler validator) {
		this.validator = validator;
	}

	/**
	 * Hands a file to the validator when it may take it ({@code force}: in any case).
	 *
	 * @return whether the file was handed over
	 */
	public boolean processEntry(FileEntry2 entry, boolean force) {
		if (validator == null || entry == null || !force && !validator.isAllowed(entry)) {
			return false;
		}
		validator.processRequest(entry);
		return true;
	}
}
