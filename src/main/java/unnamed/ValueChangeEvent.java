/*
 * A change event that carries two typed values beside its source. The values are public final
 * fields that listeners read directly.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

/**
 * Change event carrying two values.
 */
public class ValueChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 6335272121504158369L;

	public final TypedValue first;
	public final TypedValue second;
	
	public ValueChangeEvent(Object source, TypedValue one, TypedValue two) {
		super(source);
		this.first = two;
		this.second = one;
	}
}
