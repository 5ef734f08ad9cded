/*
 * Validator that can also refresh a resource from a source holder, returning a boolean result.
 */
package app.image;

public interface Refreshable<D> extends Validator<D> {
	
	boolean refresh(D resource, Holder<? extends D> source);
}
