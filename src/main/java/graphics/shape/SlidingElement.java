/*
 * Composite widget around one child that slides its shape horizontally for 500 ms after each
 * selection change and listens only for mouse enter and leave; readiness comes from the child.
 */
package graphics.shape;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import unnamed.CollectionUtil;
import unnamed.EventType4;
import unnamed.Flag;
import unnamed.Viewport2;

public class SlidingElement extends CompositeWidget {

	private static final int eventTypes=Flag.computeMask(new EventType4[]{EventType4.EVT_TYPE_MOUSE_ENTER, EventType4.EVT_TYPE_MOUSE_LEAVE});
	private static final double DURATION=500.0;
	private long startTime;
	private Element2 child;
	
	public SlidingElement(Viewport2 vp,Element2 child) {
		super(vp);
		this.child=child;
		this.addChild(child);
		padding=0;
	}
	
	private double getProgress() {
		// Elapsed time over DURATION, clamped to 0..1; for example, 250 ms after a change gives
		// 0.5, and before any change startTime is 0, so the result is 1.
		return CollectionUtil.clamp((System.currentTimeMillis()-startTime)/DURATION, 0.0, 1.0);
	}
	
	
	@Override
	public boolean setSelected(boolean selected) {
		if(super.setSelected(selected)) {
			// Restarts the slide only on a real state change, since the superclass returns false
			// when the value is unchanged.
			startTime=System.currentTimeMillis();
			return true;
		}else
			return false;
	}
	
	@Override
	protected Shape createShape(Dimension parentSize) {
		double p=getProgress();
		Shape s=super.createShape(parentSize);
		// Shifts the base shape right by progress times width, so 0.5 on a 100-wide element moves
		// it 50; at progress 1 the untranslated shape is returned.
		return p!=1 ? AffineTransform.getTranslateInstance(p*getWidth(), 0).createTransformedShape(s) : s;
	}
	
	@Override
	protected boolean isReady() {
		return child.isReady();
	}

	@Override
	protected int getEventTypes() {
		return eventTypes;
	}

}
