package unnamed;

import java.awt.Component;

/**
 * The translation handle of the scene elements: a sphere shown in the point of view views at the
 * position being moved, and the panel that edits the translation.
 */
public class TranslateHandle extends SceneElement {

	private final SphereElement sphere;

	public TranslateHandle(EditionListener listener) {
		super(RenderMode.TRANSLATE, listener);
		this.sphere = new SphereElement(this);
		addElement(sphere);
	}

	public SphereElement getSphere() {
		return sphere;
	}

	@Override
	protected Component createComponent() {
		return new TransformControlPanel(AppContext.getCurrent(), getType().name(), 0, 0, RenderMode.TRANSLATE);
	}
}
