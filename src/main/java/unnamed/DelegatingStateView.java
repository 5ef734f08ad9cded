package unnamed;

/**
 * Read-only view that derives its flags from another state view.
 */
class DelegatingStateView extends ChangeResult {
    /** The owning element. */
    final ShapeElement owner;
    /** The state to derive. */
    private final Item2 state;

    /**
     * Creates a <code>DelegatingStateView</code> instance.
     * 
     * @param owner the owning element
     * @param context the context
     * @param modifiable the document
     * @param state the state whose flags are returned
     */
    DelegatingStateView(ShapeElement owner, AppContext context, Document3 modifiable, Item2 state) {
	// Every flag getter below reads from state, so a null state fails on the first query, not
	// here.
	super(context, modifiable);

	this.owner = owner;
	this.state = state;
    }

    /**
     * All flags are read live from state on each call and never cached, so they follow later
     * changes to it.
     */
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
