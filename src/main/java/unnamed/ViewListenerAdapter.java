package unnamed;

import java.util.function.BiConsumer;

/**
 * Draws a 3D view again when its session tells about a change.
 */
public class ViewListenerAdapter implements BiConsumer<ChangeType2, Object> {

	private final FlyWalkView3D view;

	public ViewListenerAdapter(FlyWalkView3D view) {
		this.view = view;
	}

	@Override
	public void accept(ChangeType2 type, Object data) {
		view.repaint();
	}
}
