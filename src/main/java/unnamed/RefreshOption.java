package unnamed;

/**
 * How an item update refreshes the view.
 */
public enum RefreshOption {
	NOP;
}
