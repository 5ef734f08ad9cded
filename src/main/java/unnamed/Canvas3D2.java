package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

/**
 * A 3D canvas that can be asked to make sure it renders.
 */
public class Canvas3D2 extends Canvas3D {
	private static final long serialVersionUID = 1L;

	public Canvas3D2(GraphicsConfiguration configuration) {
		super(configuration);
	}

	/** Starts the renderer when it is stopped, and asks for a new frame. */
	public void ensureState() {
		if (!isRendererRunning()) {
			startRenderer();
		}
		repaint();
	}
}
