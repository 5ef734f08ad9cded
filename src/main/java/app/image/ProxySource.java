package app.image;

import unnamed.DisplayMode2;

/**
 * A source of panorama images that stands in for another source.
 */
public interface ProxySource extends Factory<DisplayMode2> {
}
