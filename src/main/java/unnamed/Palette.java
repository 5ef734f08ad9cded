/*
 * Named sRGB colors, some aliases and two shade factors, plus helpers that shift all three
 * channels of a color by one amount while keeping its alpha.
 */
package unnamed;

import java.awt.Color;

public class Palette {
	public static final Color ORANGE = new Color(242, 121, 0);
	public static final Color AMBER =new Color(255, 200, 0);
	// yellowish
	public static final Color CREAM = new Color(255, 228, 138);
	public static final Color RED = new Color(220, 0, 0);
	public static final Color DUSTY_ROSE = new Color(200, 170, 170);
	public static final Color GREEN = new Color(0, 160, 0);
	public static final Color BRIGHT_GREEN = new Color(0, 220, 0);

	public static final Color SAGE = new Color(170, 200, 170);
	public static final Color PURPLE = new Color(112, 85, 164);
	public static final Color LAVENDER = new Color(205, 175, 248);
	public static final Color CYAN = new Color(0, 255, 255);
	public static final Color MAGENTA = new Color(255, 0, 255);
	public static final Color YELLOW = new Color(255, 255, 0);
	public static final Color BLUE = new Color(0, 0, 255);


	public static final Color LIGHT_SKY_BLUE = new Color(135, 206, 250);
	public static final Color DARK_BLUE = new Color(0, 0, 139);
	public static final Color LIGHT_GRAY = new Color(225, 225, 225);



	/**
	 * HIGHLIGHT, PRIMARY and SELECTED_HIGHLIGHT are the same Color objects as CREAM, ORANGE and
	 * CREAM.
	 */
	public static final Color HIGHLIGHT = CREAM;
	public static final float SMALL_SHADE_FACTOR = 0.05F;
	public static final Color PRIMARY = ORANGE;
	public static final float LARGE_SHADE_FACTOR = 0.1F;
	public static final Color SELECTED_HIGHLIGHT = HIGHLIGHT;


	/**
	 * Subtracts delta from each channel, clamping at 0: ORANGE (242, 121, 0) darkened by 50 gives
	 * (192, 71, 0). Only the lower bound is clamped, so a negative delta that pushes a channel
	 * past 255 makes Color throw IllegalArgumentException.
	 */
	public static Color darken(Color c, int delta) {
		int r = c.getRed() - delta;
		int g = c.getGreen() - delta;
		int b = c.getBlue() - delta;
		if (r < 0) {
			r = 0;
		}

		if (g < 0) {
			g = 0;
		}

		if (b < 0) {
			b = 0;
		}

		return new Color(r, g, b, c.getAlpha());
	}

	/**
	 * Adds delta to each channel, clamping at 255: CREAM (255, 228, 138) brightened by 40 gives
	 * (255, 255, 178).
	 */
	public static Color brighten(Color c, int delta) {
		int r = c.getRed() + delta;
		int g = c.getGreen() + delta;
		int b = c.getBlue() + delta;
		if (r > 255) {
			r = 255;
		}

		if (g > 255) {
			g = 255;
		}

		if (b > 255) {
			b = 255;
		}

		return new Color(r, g, b, c.getAlpha());
	}
}
