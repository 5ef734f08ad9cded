/*
 * Point type whose only constructor passes another MutablePoint3d to the superclass constructor
 * and adds nothing else.
 */
package unnamed;

import geometry.MutablePoint3d;

public class ForwardingWrapper extends MutablePoint3d{

	public ForwardingWrapper(MutablePoint3d fwrapper) {
		super(fwrapper);
	}

}
