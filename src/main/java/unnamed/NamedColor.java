/*
 * Pairs a display name with an AWT color, using the pair's key as the name and its value as the
 * color. Nine named constants are kept in a private array, and values() reports them in that
 * order. getVector converts any color into float channels for the geometry code.
 */
package unnamed;

import geometry.Color3Float;

import java.awt.Color;

import javafx.util.Pair;

/**
 * Adds a name member to a bare Color. 
 */
public class NamedColor extends Pair<String, Color> {

	public static final NamedColor COLOR_WHITE = new NamedColor("COLOR_WHITE", Color.WHITE);
	public static final NamedColor COLOR_RED = new NamedColor("COLOR_RED", Color.RED);
	public static final NamedColor COLOR_GREEN = new NamedColor("COLOR_GREEN", Color.GREEN);
	public static final NamedColor COLOR_DARK_GREEN = new NamedColor("COLOR_DARK_GREEN", new Color(0, 128, 0));
	public static final NamedColor COLOR_BLUE = new NamedColor("COLOR_BLUE", Color.BLUE);
	public static final NamedColor COLOR_YELLOW = new NamedColor("COLOR_YELLOW", Color.YELLOW);
	public static final NamedColor COLOR_LIGHT_GRAY = new NamedColor("COLOR_LIGHT_GRAY", Color.LIGHT_GRAY);
	public static final NamedColor COLOR_DARK_GRAY = new NamedColor("COLOR_DARK_GRAY", Color.DARK_GRAY);
	public static final NamedColor COLOR_BLACK = new NamedColor("COLOR_BLACK", Color.BLACK);

	private static final NamedColor[] VALUES = { COLOR_WHITE, COLOR_RED, COLOR_GREEN, COLOR_DARK_GREEN,
			COLOR_BLUE, COLOR_YELLOW, COLOR_LIGHT_GRAY, COLOR_DARK_GRAY, COLOR_BLACK };

	/** The named colors above, in their order. */
	public static NamedColor[] values() {
		// Returns a copy of the array, so callers cannot reorder or replace entries in the shared
		// array.
		return VALUES.clone();
	}

	public NamedColor(String name, Color value) {
		super(name, value);
	}


	public String getName() {
		return getKey();
	}

	public Color getColor() {
		return getValue();
	}

	/** The color as red, green and blue from 0 to 1. */
	public Color3Float getVector() {
		Color color = getValue();
		// Each channel from 0 to 255 is divided by 255, so dark green (0, 128, 0) becomes about
		// (0, 0.502, 0). Alpha is dropped.
		return new Color3Float(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
	}
}
