/*
 * Holds an RGBA color as four floats, converting from java.awt.Color through getRGBComponents and
 * back; toColor needs every component between 0 and 1.
 */
package geometry;

import java.awt.Color;

import org.jogamp.vecmath.Color4f;

public class Color4Float extends Color4f {
	public Color4Float(Color col) {
		super(col.getRGBComponents(new float[4]));
	}
	
	public Color4Float() {
		super(0, 0, 0, 0);
	}
	
	public Color4Float(float x, float y, float z, float w) {
		super(x, y, z, w);
	}
	
	public Color4Float(Color4Float t1) {
		super(t1.x, t1.y, t1.z, t1.w);
	}
	
	public Color toColor() {
		return new Color(this.x, this.y, this.z, this.w);
	}
}
