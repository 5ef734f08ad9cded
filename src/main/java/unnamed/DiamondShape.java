/*
 * Outlines a diamond whose corners sit on the edge midpoints of a width-by-height box at the
 * origin; width 20 and height 10 give (0,5), (10,0), (20,5), (10,10).
 */
package unnamed;

import java.awt.geom.Path2D;

public class DiamondShape
        extends Path2D.Double
{
    final CheckableNode owner;

    public DiamondShape(CheckableNode xCheckableNode, double width, double height)
    {
        this.owner = xCheckableNode;
        moveTo(0.0D, height / 2.0D);
        lineTo(width / 2.0D, 0.0D);
        lineTo(width, height / 2.0D);
        lineTo(width / 2.0D, height);
        closePath();
    }
}
