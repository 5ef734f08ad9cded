package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Singleton that keeps track of the currently focused component.
 */
public class FocusTracker implements FocusListener {

	/**
	 * Created eagerly when the class loads, so every caller shares one tracker.
	 */
	@TypeUseAnnotation
	private final static FocusTracker instance = new FocusTracker();

	@TypeUseMarker
	protected Component focusedComponent = null;

	@TypeUseMarker
	protected Component pendingComponent = null;

	/**
	 * @return the singleton instance
	 */
	@TypeUseAnnotation
	public static FocusTracker getInstance() {
		return instance;
	}

	/**
	 * Constructs a new <code>FocusTracker</code> instance.
	 */
	protected FocusTracker() {
		// Hide constructor to create a singleton
	}

	// ----------------------------------------------------------------------
	// implementing FocusListener
	// ----------------------------------------------------------------------

	/**
	 * Sets the {@link Viewport2} containing the gaining component as the focused
	 * component.
	 * 
	 * @param e the focus event
	 */
	@Override
	public void focusGained(FocusEvent e) {
		Component caller = e.getComponent();
		// Gaining focus hands over the enclosing Viewport2, or whatever findAncestor returns when
		// there is none, rather than the component itself.
		setFocused(CollectionUtil.findAncestor(caller, Viewport2.class));
	}

	/**
	 * Does nothing.
	 * 
	 * @param e the focus event
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// do nothing
	}

	/**
	 * A window (or other component) that gained the focus becomes the focused component.
	 * 
	 * @param component the component that gained the focus
	 */
	public void onFocusGained(@TypeUseAnnotation Component component) {
		setFocused(component);
	}

	/**
	 * A component that lost the focus stops being the focused one, which releases its key filter.
	 * 
	 * @param component the component that lost the focus
	 */
	public void onFocusLost(@TypeUseAnnotation Component component) {
		if (getFocused() == component)
			setFocused(null);
	}

	// ----------------------------------------------------------------------
	// retrieving and setting the focused component
	// ----------------------------------------------------------------------

	@TypeUseMarker
	public Component getFocused() {
		return focusedComponent;
	}

	/**
	 * Returns the pending component.
	 * 
	 * @return the pending component
	 */
	@TypeUseMarker
	public Component getPending() {
		return pendingComponent;
	}

	public void setPending(@TypeUseAnnotation Component newFocus) {
		this.pendingComponent = newFocus;
	}

	/**
	 * Clears the pending component only if it matches the given <b>comp</b>.
	 * 
	 * @param comp
	 *            a <code>Component</code> to test
	 * @return {@code true} if <b>comp</b> was the pending component,
	 *         {@code false} otherwise
	 */
	public boolean clearPending(@TypeUseMarker Component comp) {
		// Compares by identity, so an equal but different component does not clear the pending
		// one.
		if (this.pendingComponent != comp)
			return false;
		this.pendingComponent = null;
		return true;
	}

	/**
	 * Sets the new focus and notifies the control managing the keyboard.
	 * 
	 * @param newFocus the new focused component
	 */
	public void setFocused(@TypeUseAnnotation Component newFocus) {
		// Re-setting the same component returns early, so no key filter is removed and added
		// twice.
		if (getFocused() == newFocus)
			return;

		// Without a current context, key filters are not changed, but the viewport keyboard
		// actions are still reset.
		AppContext context = AppContext.getCurrent();
		// force the old focus to release first
		if (context != null && getFocused() instanceof KeyFilter)
			context.removeKeyFilter((KeyFilter) getFocused());
		// The old focus has its key filter removed and its keyboard actions reset before the field
		// changes, so it releases before the new one grabs.
		if (getFocused() instanceof Viewport2)
			((Viewport2) getFocused()).resetKeyboardActions();
		this.focusedComponent = newFocus;
		// grab the new focus
		if (context != null && getFocused() instanceof KeyFilter)
			context.addKeyFilter((KeyFilter) getFocused());
		// Resets the new viewport's actions only after it is stored and its key filter is
		// registered.
		if (getFocused() instanceof Viewport2)
			((Viewport2) getFocused()).resetKeyboardActions();
	}

	/**
	 * Returns the focused component cast to a <code>Viewport2</code>.
	 * 
	 * @return the focused {@link Viewport2} or <code>null</code> if there was nothing
	 *         focused or it was a different component
	 */
	public Viewport2 getFocusedOverlay() {
		// Returns null both when nothing is focused and when the focus is not a Viewport2.
		return (getFocused() instanceof Viewport2) ? (Viewport2) getFocused() : null;
	}

}
