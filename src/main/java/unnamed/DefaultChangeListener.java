/*
 * Supplies empty default bodies for the listener callbacks other than onDone, so implementers
 * override only the events they care about.
 */
package unnamed;

/**
 * Default implementation: just do nothing.
 */
public interface DefaultChangeListener extends ContextSource {
	@Override
	default void onOpen(DragEvent ce) {
	}

	@Override
	default void onClose(DragEvent ce) {
	}

	@Override
	default void onUpdate(DragEvent ce) {
	}

	@Override
	default void onEnter(DragEvent ce) {
	}

	@Override
	default void onExit(DragEvent ce) {
	}

	@Override
	default void onFail(DragEvent ce) {
	}
}
