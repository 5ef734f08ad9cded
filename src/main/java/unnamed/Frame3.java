package unnamed;

import java.awt.Color;

import app.image.FilterType;

/**
 * The label frame settings of a planar element: how much the frame is scaled and kept off the
 * element's edges, where it is anchored, and how its text is drawn.
 */
public class Frame3 {

	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double marginX;
	private double marginY;

	public double rotation;
	public boolean showTitle;
	public boolean showDimensions;
	public int anchor;
	public FilterType filterType;
	public boolean centered;
	public boolean highlighted;
	public int fontStyle;
	public float fontSize;
	public Color fontColor;

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getMarginX() {
		return marginX;
	}

	public void setMarginX(double marginX) {
		this.marginX = marginX;
	}

	public double getMarginY() {
		return marginY;
	}

	public void setMarginY(double marginY) {
		this.marginY = marginY;
	}
}
