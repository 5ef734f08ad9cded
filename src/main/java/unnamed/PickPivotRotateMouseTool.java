/*
 * A camera mouse tool that binds page up and page down as modifiers carrying the pivot axis and
 * its negation. Its movement direction drops the y component unless one of those keys is held.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.Vector3Double;

import java.awt.event.KeyEvent;

public class PickPivotRotateMouseTool extends AbstractCameraMouseTool
{
	public PickPivotRotateMouseTool(final Viewport2 viewport,
			final boolean invertZoom)
	{
		super(viewport, invertZoom);
		this.bindKeyModifier(KeyEvent.VK_PAGE_UP,
				AbstractCameraMouseTool.pivotAxisX);
		this.bindKeyModifier(KeyEvent.VK_PAGE_DOWN,
				AbstractCameraMouseTool.pivotAxisY);
	}
	
	@Override
	protected Vector3Double computeDirection(final Matrix4Double transform)
	{
		final String currentTag = Viewport2.currentTag();
		final Vector3Double extractDirection = this.extractDirection(transform);
		// Flattening needs both no page key held and a current tag. Zeroing y and then normalising
		// gives unit length, so (0.6, 0.8, 0) becomes (1, 0, 0). A zero vector is left as is.
		if (!PressedKeys.hasAnyOf(new Integer[] { KeyEvent.VK_PAGE_UP,
				KeyEvent.VK_PAGE_DOWN }) && currentTag != null)
		{
			extractDirection.y = 0.0;
			if (extractDirection.lengthSquared() > 0.0)
			{
				extractDirection.normalize();
			}
		}
		return extractDirection;
	}
}
