/*
 * Treats data as valid until a deadline set from the current clock plus a delay; renew moves the
 * deadline again from now.
 */
package app.image;

public class TimedValidator<T> implements Validator<T> {

	private long expiresAt;
	
	public TimedValidator(long delay) {
		this.expiresAt=System.currentTimeMillis()+delay;
	}
	
	public void renew(long delay) {
		this.expiresAt=System.currentTimeMillis()+delay;
	}

	@Override
	public boolean matches(Holder<? extends T> data) {
		// Inclusive check: with a delay of 0, a call in the same millisecond still passes.
		return System.currentTimeMillis()<=expiresAt;
	}

	@Override
	public boolean isExpirable() {
		return true;
	}
}
