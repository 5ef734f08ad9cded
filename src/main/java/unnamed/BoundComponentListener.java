/*
 * Base listener that holds a target object, a key and a component, with action and change handlers
 * that do nothing until a subclass overrides them. A two-slot strings array is shared statically
 * by every instance and subclass.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BoundComponentListener implements ActionListener, ChangeListener {
	protected Object target = null;
	protected String key;
	protected Component component;
	private static String[] strings;

	public BoundComponentListener(Object target, String key, Component component) {
		this.target = target;
		this.key = key;
		this.component = component;
	}

	public static String[] getStrings() {
		return strings;
	}

	public static void setStrings(String[] strings) {
		BoundComponentListener.strings = strings;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	static {
		// The field has no initializer, so class loading always finds it null here and installs an
		// array of two null entries.
		if (getStrings() == null) {
			setStrings(new String[2]);
		}

	}
}
