package app.image;

import unnamed.DisplayMode2;

/**
 * A source of panorama images whose images carry an alpha channel or not.
 */
public interface AlphaSource extends Factory<DisplayMode2> {

	/**
	 * Whether the images have an alpha channel.
	 */
	boolean usesAlpha();
}
