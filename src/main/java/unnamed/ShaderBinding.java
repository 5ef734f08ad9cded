/*
 * Java 3D shader attribute binding that passes the attribute's name as both constructor names and
 * does not read the appearance; setValue discards its value and accepts returns false for every
 * value.
 */
package unnamed;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttributeBinding;
import org.jogamp.java3d.ShaderAttributeObject;

class ShaderBinding extends ShaderAttributeBinding {
	ShaderBinding(ShaderAttributeObject attribute, ShaderAppearance appearance) {
		super(attribute.getAttributeName(), attribute.getAttributeName());
	}

	public void setValue(Object value) {
	}

	public boolean accepts(Object value) {
		return false;
	}
}
