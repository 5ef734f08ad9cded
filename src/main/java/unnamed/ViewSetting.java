package unnamed;

/**
 * Keys of the options of the 3D view.
 */
public enum ViewSetting implements PropertyKey3 {
	METHOD, WALK_METHOD, OLD_SORT, RANGE_START, RANGE_END, OVERLAP, INFLATE, GO_BEHIND, BY_TAN, MAX_POINTS, HISTO,
	HISTO_POINTS, HISTO_SPIKES, FREEZE_UPDATE, SHOW_FRUSTUM, SHOW_BB, COLORIZE_NODES, PERF;

	/** The key as a view setting; null for a key of another kind. */
	public static ViewSetting from(PropertyKey3 key) {
		return key instanceof ViewSetting ? (ViewSetting) key : null;
	}
}
