package unnamed;

import java.awt.Color;

/**
 * Stroke and colour settings.
 */
public class DrawStyle {
	/** Stroke width. */
	public int thickness = 8;

	/**
	 * Upper bound for the stroke; the fields here never check it against thickness, so any
	 * constraint is left to the code that reads it.
	 */
	public int limit = 50;

	/** Primary colour. */
	public Color foregroundColor = Color.RED;

	/** Fill colour; fully transparent white by default. */
	public Color backgroundColor = new Color(1f, 1f, 1f, 0f);

}
