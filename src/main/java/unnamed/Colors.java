package unnamed;

/**
 * The display states of an item, each drawn in its own color: not selected, selected, hovered, and
 * the selected vertex of an item.
 */
public enum Colors {
	UNSELECTED, SELECTED, HOVERED, SELECTED_VERTEX;

	/** The packed ARGB color {@code argb} with the given channel set to {@code value} (0..255). */
	public static int withChannel(int argb, Channel channel, int value) {
		int v = Math.max(0, Math.min(255, value));
		int shift;
		switch (channel) {
		case ALPHA:
			shift = 24;
			break;
		case RED:
			shift = 16;
			break;
		case GREEN:
			shift = 8;
			break;
		case BLUE:
		default:
			shift = 0;
			break;
		}
		return (argb & ~(0xFF << shift)) | (v << shift);
	}
}
