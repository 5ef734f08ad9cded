package unnamed;

/**
 * A tree node that stands for a route ({@link Account}).
 */
public class AccountNode implements MenuProvider {
	private final Account descriptor;

	public AccountNode(Account descriptor) {
		this.descriptor = descriptor;
	}

	public Account getDescriptor() {
		return descriptor;
	}
}
