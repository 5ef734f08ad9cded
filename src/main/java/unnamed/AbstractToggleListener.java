package unnamed;

import java.awt.Component;
import java.awt.event.ItemListener;

/**
 * Base of the listeners of toggle buttons: keeps the object the toggle acts on, its name and the
 * component it belongs to.
 */
public abstract class AbstractToggleListener implements ItemListener {

	protected final Object target;
	protected final String name;
	protected final Component component;

	protected AbstractToggleListener(Object target, String name, Component component) {
		this.target = target;
		this.name = name;
		this.component = component;
	}

	public Object getTarget() {
		return target;
	}

	public String getName() {
		return name;
	}

	public Component getComponent() {
		return component;
	}
}
