/*
 * Reports data as valid as long as the weakly referenced object has not been collected, whatever
 * data is passed in.
 */
package app.image;

import java.lang.ref.WeakReference;

class WeakValidator implements Validator{

	private final WeakReference ref;
	
	WeakValidator(WeakReference ref) {
		this.ref=ref;
	}

	@Override
	public boolean matches(Holder data) {
		return ref.get()!=null;
	}

	@Override
	public boolean isExpirable() {
		return true;
	}
}
