/*
 * Draws a vertical marker band around an anchor point over an image and tests whether a point hits
 * that band. The anchor's column, from y zero to the image height, is mapped through the given
 * transform, and the band's width comes from the transform's x scale. paintOrHit does both jobs.
 * In repaint mode it draws the band, enlarged for hover or active state; otherwise it only reports
 * a hit. The hover and active flags are plain state that the caller sets between calls.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import geometry.MutablePoint2f;

public class MarkerPainter
{
	private BufferedImage image = null;
	private boolean state = false;
	private boolean active = false;
	/**
	 * A null anchor means nothing is drawn and nothing is hit.
	 */
	private MutablePoint2f anchor = null;

	public MutablePoint2f getAnchor()
	{
		return this.anchor;
	}
	
	public MarkerPainter(BufferedImage img)
	{
		this.setImage(img);
	}
	
	public void setImage(BufferedImage value)
	{
		this.image = value;
	}
	
	public boolean isHovered()
	{
		return this.state;
	}
	
	public void setHovered(boolean value)
	{
		this.state = value;
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
	public void setActive(boolean value)
	{
		this.active = value;
	}
	
	/**
	 * Stores a new MutablePoint2f built from p rather than p itself; getAnchor returns that stored
	 * instance.
	 */
	public void setAnchor(MutablePoint2f p)
	{
		this.anchor = new MutablePoint2f(p);
	}
	

	
	/**
	 * Returns false when no anchor is set. With repaintOnly false, p is mapped through at and
	 * tested against the band, and g may be null. With repaintOnly true, p is ignored, g must be
	 * non-null, the band is painted and the result is always false. The image must be set whenever
	 * an anchor is, since its height bounds the column.
	 */
	public boolean paintOrHit(boolean repaintOnly, MutablePoint2f p, Graphics2D g, float scale, AffineTransform at)
	{
		boolean compound;
		boolean found = false;
		do
		{
			if(this.anchor == null)
			{
				found = false;
				break;
			}
			
			Color originalColor = Color.WHITE;
			if(g != null)
				originalColor = g.getColor();
			
			MutablePoint2f p1 = null;

			if(!repaintOnly)
			{
				Point2D.Double src = new Point2D.Double(p.x, p.y);
				Point2D dst = new Point2D.Double();
				at.transform(src, dst);
				p1 = new MutablePoint2f((float) dst.getX(), (float) dst.getY());
			}
			
			MutablePoint2f p2 = Painter.transformPoint(this.anchor, at);
			MutablePoint2f q = Painter.transformPoint(new MutablePoint2f(this.anchor.x, 0.0f), at);
			MutablePoint2f r = Painter.transformPoint(new MutablePoint2f(this.anchor.x, this.image.getHeight()), at);
			
			// Only the x scale sizes the band. Example: scaleX 0.5 gives testRadius 10 and a
			// stroke width of 5, so the hitbox spans anchor x ±10 and the stroke box ±12.5.
			double scaleFactor = at.getScaleX();
			
			float defaultSize = 20.0f;
			float strokeWidth = 10.0f;
			float testRadius;
			
			testRadius = (float) scaleFactor * defaultSize;
			
			float testStrokeWidth = (float) scaleFactor * strokeWidth;
			
			Color colorBorder = new Color(255, 255, 255);
			Color colorFill = new Color(255, 0, 0);
			
			double boxX = p2.x - testRadius;
			double boxY = p2.y - testRadius;
			double boxWidth = (testRadius * 2.0f);

			// The band covers the full transformed column height, from q.y to r.y; the radius
			// limits only its width.
			Line2D.Double shape = new Line2D.Double(p2.x, q.y, p2.x, r.y);
			Rectangle2D hitbox = new Rectangle2D.Double(boxX, q.y, boxWidth, r.y - q.y);
			Rectangle2D strokeBox = new Rectangle2D.Double(boxX - 0.5 * testStrokeWidth, q.y, boxWidth + testStrokeWidth, r.y - q.y);
			
			boolean paintedOrHit;
			// The hit test runs before any enlargement, so hover or active state never widens the
			// clickable area.
			if(repaintOnly)
				paintedOrHit = false;
			else
				paintedOrHit = hitbox.contains(p1.x, p1.y);
			
			if(repaintOnly)
			{
				float radiusFactor = 1.0f;
				Composite composite = g.getComposite();
				float alpha = 0.2f;
				// Active wins over hovered. Active scales the radius by 2.5 and hovered alone by
				// 1.5, so with radius 10 the band becomes ±25 or ±15.
				do
				{
					if(this.isActive())
					{
						radiusFactor = 2.5f;
						alpha = 0.2f;
						
						boxX = p2.x - radiusFactor*testRadius;
						boxY = p2.y - radiusFactor*testRadius;
						boxWidth = (radiusFactor * testRadius * 2.0f);
						hitbox.setFrame(boxX, q.y, boxWidth, r.y - q.y);
						strokeBox.setFrame(boxX - 0.5 * testStrokeWidth, q.y, boxWidth + testStrokeWidth, r.y - q.y);
						break;
					}
					if(this.isHovered())
					{
						radiusFactor = 1.5f;
						alpha = 0.2f;
					}
				}
				while(false);
				
				if(this.isHovered() || this.isActive())
				{
					boxX = p2.x - radiusFactor*testRadius;
					boxY = p2.y - radiusFactor*testRadius;
					boxWidth = (radiusFactor * testRadius * 2.0f);
					hitbox.setFrame(boxX, q.y, boxWidth, r.y - q.y);
					strokeBox.setFrame(boxX - 0.5 * testStrokeWidth, q.y, boxWidth + testStrokeWidth, r.y - q.y);
				}
				
				// Fills the band in white and strokes its outline in red, both at 0.2 alpha, then
				// draws a one-pixel white line on the anchor. The caller's colour and composite
				// are put back afterwards.
				float transparency = alpha;
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency);
				g.setComposite(ac);
				g.setPaint(colorBorder);

				g.fill(hitbox);
				
				g.setPaint(colorFill);
				g.setStroke(new BasicStroke(testStrokeWidth));
				g.draw(strokeBox);
				
				g.setPaint(colorBorder);
				g.setStroke(new BasicStroke(1.0f));
				g.draw(shape);

				g.setPaint(originalColor);
				g.setComposite(composite);
			}
			
			found = paintedOrHit;
		}
		while(false);
		compound = found;
		
		return compound;
	}
	
	/**
	 * Returns null when no image is set.
	 */
	public Dimension getImageSize()
	{
		Dimension retValue = null;
		do
		{
			if(this.image != null)
			{
				retValue = new Dimension(this.image.getWidth(), this.image.getHeight());
				break;
			}
		}while(false);
		return retValue;
	}
}
