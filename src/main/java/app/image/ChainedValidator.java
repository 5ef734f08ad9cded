/*
 * Validates data by forwarding it to a replaceable delegate holder, and treats nothing as valid
 * while no delegate is set.
 */
package app.image;

public class ChainedValidator<T> implements Validator<T>{
	
	Holder<? extends T> delegate=null;
	
	void setDelegate(Holder<? extends T> delegate) {
		// Detaches this validator from the old delegate only when a different holder replaces it,
		// so setting the same holder again keeps the registration.
		if(this.delegate != null && this.delegate!=delegate) {
			this.delegate.removeObserver(this);
		}
		this.delegate = delegate;
	}

	@Override
	public boolean matches(Holder<? extends T> data) {
		
		return delegate==null ? false : delegate.validate(data);
	}
}
