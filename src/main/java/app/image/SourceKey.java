/*
 * Abstract key for a source, exposing its type and factory; subclasses must define equality and
 * hashing so keys work in hash-based lookups.
 */
package app.image;

import annotations2.TypeUseAnnotation;

public abstract class SourceKey {

	/////////////////////////////////abstract methods////////////////////////////
	
	@TypeUseAnnotation public abstract Class<?> getType();
	
	@Override public abstract boolean equals(Object o);
	@Override public abstract int hashCode();
	
	public abstract Factory<?> getFactory();
}
