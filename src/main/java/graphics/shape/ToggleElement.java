/*
 * Clickable widget that flips a toggled state on each accepted click; when switched on inside a
 * composite parent, it asks the parent to deselect its other children. While toggled, the default
 * and hover paints both become the toggled paint, and the pressed paint is the toggled paint at
 * all times.
 */
package graphics.shape;

import java.awt.Color;
import java.awt.Paint;

import unnamed.ClickEvent;
import unnamed.EventType4;
import unnamed.Messages;
import unnamed.MouseEventType;

public class ToggleElement extends ClickableWidget {

	private boolean toggled;
	protected Paint toggledPaint=Color.ORANGE;
	
	public ToggleElement(int hasInfo){
		// Defaults to no label and to mouse press and release events.
		this(hasInfo, null, EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
	}
	
	public ToggleElement(int hasInfo,Messages label, EventType4... eventTypes) {
		super(hasInfo,label, eventTypes);
		toggled=false;
	}

	public ToggleElement(ImagePaint defaultPaint, ImagePaint hoverPaint,
			ImagePaint pressedPaint,Color specialHoverPaint, Messages label, EventType4... eventTypes) {
		super(defaultPaint, hoverPaint,specialHoverPaint ,label, eventTypes);
		// The pressed image paint also serves as the toggled paint.
		this.toggledPaint=pressedPaint;
		toggled=false;
	}
	
	@Override
	public boolean accepts(ClickEvent event) {
		final boolean accept=super.accepts(event);
		// Only accepted MOUSE_CLICKED events flip the state; presses and releases leave it as it
		// is.
		if(accept && event.type==MouseEventType.MOUSE_CLICKED){
			toggled= !toggled;
			
			// Only switching on clears the siblings; switching off leaves them as they are.
			if(toggled){
				if(parent instanceof CompositeWidget){
					CompositeWidget c=(CompositeWidget) parent;
					c.deselectOthers(this);
				}
			}
		}
		return accept;
	}
	
	@Override
	Paint getHoverPaint() {
		return toggled? getPressedPaint():super.getHoverPaint();
	}
	
	@Override
	Paint getDefaultPaint() {
		return toggled ? toggledPaint : super.getDefaultPaint();
	}
	
	@Override
	Paint getPressedPaint() {
		return toggledPaint;
	}
	
	@Override
	public boolean isToggled() {
		return toggled;
	}

}
