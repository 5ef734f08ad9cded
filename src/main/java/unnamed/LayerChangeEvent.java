package unnamed;

import java.util.EventObject;

import annotations2.TypeUseMarker;

/**
 * Tells listeners that a layer's title or image changed.
 */
public class LayerChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient @TypeUseMarker Object detail;

	public LayerChangeEvent(SceneNode3 layer, @TypeUseMarker Object detail) {
		super(layer);
		this.detail = detail;
	}

	public SceneNode3 getLayer() {
		return (SceneNode3) getSource();
	}

	public @TypeUseMarker Object getDetail() {
		return detail;
	}
}
