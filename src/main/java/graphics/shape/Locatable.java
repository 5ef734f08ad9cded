/*
 * Contract for items that report a center point, a size and whether they are visible.
 */
package graphics.shape;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import annotations2.TypeUseMarker;

public interface Locatable {

	@TypeUseMarker
	Point2D getCenter();
	
	boolean isVisible();
	Dimension getSize();
}
