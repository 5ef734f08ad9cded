/*
 * Base for drawable UI elements with a parent link, selection state, an optional info label and
 * three paints for the default, hover and pressed states. Selection counts only when every
 * ancestor is selected too. The default shape is a rectangle at the origin, sized by the
 * subclass's width and height. The boundary check tells whether a segment's two endpoints fall on
 * different sides of the element's shape.
 */
package graphics.shape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;

import annotations2.TypeUseAnnotation;
import unnamed.GeometryUtil;

public abstract class Element2 {

	protected Element2 parent;
	private boolean selected;
	protected Paint greenPaint=Color.GREEN;
	protected Paint bluePaint=Color.BLUE;
	protected Paint yellowPaint=Color.YELLOW;
	protected StyledLabel info;
	private static String[] sharedStrings;
	
	static{
		if(getSharedStrings()!=null){
			setSharedStrings(new String[3]);
		}
	}
	
	public Element2(){
		
	}
	
	
	@TypeUseAnnotation
	protected Shape createShape(Dimension parentSize) {
		return GeometryUtil.rectangle(0, 0, getWidth(), getHeight());
	}

	

	
	
	/**
	 * Returns true only when the state actually changed, so subclasses can react just to real
	 * transitions.
	 */
	public boolean setSelected(boolean selected) {
		if(this.selected!=selected) {
			this.selected=selected;
		}else
			return false;
		
		return true;
	}
	
	public boolean isSelected() {
		// Recurses up the parent chain: an element reads as selected only if it and each of its
		// ancestors are selected.
		if(parent!=null)
			if(parent.isSelected() && selected) {
				return true;
			}else
				return false;
		else
			return selected;
	}
	
	boolean isHovered() {
		return false;
	}

	
	protected boolean crossesBoundary(Point2D e1, Point2D e2, Painter painter){
		// Uses the shape the painter holds for this element, not one built here.
		return crossesBoundary(e1, e2, painter.getElementShape(this));
	}
	
	static boolean crossesBoundary(Point2D e1, Point2D e2, Shape shape) {
		// XOR is true when exactly one endpoint lies inside; both inside or both outside give
		// false.
		return (shape.contains(e1) ^ shape.contains(e2));
	}
	

	protected abstract boolean isReady();
	
	protected abstract int getEventTypes();

	public abstract int getHeight();
	public abstract int getWidth();
	
	Paint getDefaultPaint() {
		return greenPaint;
	}

	Paint getHoverPaint() {
		return bluePaint;
	}

	Paint getPressedPaint() {
		return yellowPaint;
	}
	
	
	protected void reset() {
		
	}
	
	public boolean isToggled() {
		return false;
	}
	
	/**
	 * not set by default;
	 */
	public StyledLabel getInfo() {
		return info;
	}
	
	
	public boolean hasInfo() {
		if(info != null) return true;
		else return false;
	}
	
	public static void setSharedStrings(String[] sharedStrings) {
		Element2.sharedStrings = sharedStrings;
	}
	
	public static String[] getSharedStrings() {
		return sharedStrings;
	}
	
}
