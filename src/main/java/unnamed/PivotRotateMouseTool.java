/*
 * A camera mouse tool that binds page up and page down as movement vectors along the pivot axis
 * and its negation. It returns the transform's direction scaled to unit length.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.Vector3Double;

import java.awt.event.KeyEvent;

public class PivotRotateMouseTool extends AbstractCameraMouseTool
{
	public PivotRotateMouseTool(final Viewport2 viewport, final boolean invertZoom)
	{
		super(viewport, invertZoom);
		this.bindKeyVector(KeyEvent.VK_PAGE_UP,
				AbstractCameraMouseTool.pivotAxisX);
		this.bindKeyVector(KeyEvent.VK_PAGE_DOWN,
				AbstractCameraMouseTool.pivotAxisY);
	}
	
	@Override
	protected Vector3Double computeDirection(final Matrix4Double transform)
	{
		final Vector3Double extractDirection = this.extractDirection(transform);
		// Length is checked first because normalising a zero vector would divide by zero.
		if (extractDirection.lengthSquared() != 0.0)
		{
			extractDirection.normalize();
		}
		return extractDirection;
	}
}
