package app.image;

/**
 * A condition that loaded data must meet to be kept by its {@link Holder}.
 */
@FunctionalInterface
public interface Binder2<T> {

	boolean accepts(T value);
}
