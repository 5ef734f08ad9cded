package unnamed;

/**
 * Implements only the interested events you want only: abstract class, not interface.
 */
public abstract class ChangeListenerAdapter implements ContextSource {
	@Override
	public void onOpen(DragEvent ce) {
	}

	@Override
	public void onClose(DragEvent ce) {
	}

	@Override
	public void onUpdate(DragEvent ce) {
	}

	@Override
	public void onDone(DragEvent ce) {
	}

	@Override
	public void onEnter(DragEvent ce) {
	}

	@Override
	public void onExit(DragEvent ce) {
	}

	@Override
	public void onFail(DragEvent ce) {
	}
}
