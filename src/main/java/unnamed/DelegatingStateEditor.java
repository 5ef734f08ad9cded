/*
 * Reports the five state flags of the wrapped Item2 by asking it on each call, so the answers
 * follow the item's current state, not a copy taken at construction.
 */
package unnamed;

class DelegatingStateEditor extends Bound {
    final ShapeElement owner;
    /**
     * Must be non-null, or every flag query fails with a NullPointerException.
     */
    private final Item2 state;

    DelegatingStateEditor(ShapeElement owner, AppContext context, Document3 modifiable, Item2 state) {
	super(context, modifiable);

	this.owner = owner;
	this.state = state;
    }

    @Override
    public boolean isVisible() {
	return state.isVisible();
    }

    @Override
    public boolean isEnabled() {
	return state.isEnabled();
    }

    @Override
    public boolean isSelected() {
	return state.isSelected();
    }

    @Override
    public boolean isExpanded() {
	return state.isExpanded();
    }

    @Override
    public boolean isFocusable() {
	return state.isFocusable();
    }
}
