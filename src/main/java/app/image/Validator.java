/*
 * The factory methods give validators that always pass, never pass, pass until a time limit, or
 * pass while a weakly held object is still reachable; only the timed and weak ones report
 * themselves as expirable.
 */
package app.image;

import java.lang.ref.WeakReference;

/**
 * Checks the validity of loaded data.
 */

@FunctionalInterface
public interface Validator<T> {

	boolean matches(Holder<? extends T> data);
	default boolean isExpirable() {
		return false;
	}
	
	static <T> Validator<T> alwaysValid(){
		return new Validator<T>() {
			
			@Override
			public boolean matches(Holder<? extends T> data) {
				return true;
			}
		};
	}
	
	static <T> Validator<T> neverValid(){
		return new Validator<T>() {
			
			@Override
			public boolean matches(Holder<? extends T> data) {
				return false;
			}
		};
	}
	
	static <T> TimedValidator<T> timed(long duration){
		return new TimedValidator<>(duration);
	}
	
	static <T> Validator<T> weakRef(Object obj){
		// Only a weak reference is kept, so this validator does not keep obj reachable.
		WeakReference ref = new WeakReference<>(obj);
		return new WeakValidator(ref);
	}

}
