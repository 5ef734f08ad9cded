package unnamed;

import java.awt.Component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class for list selection listeners that keep a target, a name and a
 * GUI component
 */
public class SelectionListenerBase implements ListSelectionListener {

	/** the target object */
	protected Object target = null;
	/** the name */
	protected String name;
	/** the UI component for user interaction */
	protected Component component;

	/**
	 * Creates a new SelectionListenerBase instance
	 *
	 * @param target the target object
	 * @param name the name
	 * @param component UI component for user interaction
	 */
	public SelectionListenerBase(Object target, String name, Component component) {
		String[] flags = RuntimeFlags.current();
		this.target = target;
		this.name = name;
		this.component = component;
		if (flags == null) {
			FlagState.reset(new FlagState[5]);
		}
	}

	/**
	 * No-op listener
	 *
	 * @param e the event
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

}
