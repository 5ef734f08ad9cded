package app.image;

import unnamed.CacheSource;
import unnamed.DisplayMode2;

/**
 * A cache source of panorama images that are made, not read.
 */
public interface VirtualResult extends CacheSource<DisplayMode2> {
}
