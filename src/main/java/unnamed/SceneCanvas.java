/*
 * Mutable pair holding a ShaderFactory and a Java 3D Canvas3D in public fields.
 */
package unnamed;

import org.jogamp.java3d.Canvas3D;

class SceneCanvas {
	public ShaderFactory scene;
	public Canvas3D canvas;

	public SceneCanvas(ShaderFactory sf, Canvas3D c) {
		this.scene = sf;
		this.canvas = c;
	}
}
