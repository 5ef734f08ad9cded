/*
 * Draws an image at the mouse position in hovered viewports picked by a predicate, pulled back so
 * it stays inside the view's right and bottom edges. The predicate set by the constructors alone
 * decides visibility, and a subclass default stands in when the base holds no image. Toggling
 * enabled refreshes or registers with the context captured at construction.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.function.Predicate;

public abstract class FilteredOverlay extends ImageOverlay
{
	private final Predicate<Viewport2> filter;
	private final AppContext renderer;

	protected FilteredOverlay(Predicate<Viewport2> identifier)
	{
		super(null);

		filter = identifier;

		renderer = AppContext.current();
	}

	public FilteredOverlay(Viewport2 ol2)
	{
		this((ol2_) -> (ol2_ == ol2));
	}

	public FilteredOverlay(ViewMode horizon)
	{
		this((ol2) -> (ol2.getViewMode() == horizon));
	}

	public FilteredOverlay()
	{
		this((ol2) -> true);
	}

	private final Point clampToView(Point mouse, Dimension viewSize)
	{
		if (mouse == null) return null;

		Dimension iconSize = getImageSize();

		/*
		 * Keep the image from reaching past the right and bottom edges of the view.
		 */
		Point clamped = new Point();

		// For an 800-wide view and a 32-wide image, mouse x 790 becomes 768; the left and top
		// edges are not limited.
		clamped.x = Math.min(mouse.x, viewSize.width - iconSize.width);

		clamped.y = Math.min(mouse.y, viewSize.height - iconSize.height);

		return clamped;
	}

	protected Dimension getImageSize()
	{
		return sizeOf(getImage());
	}

	@Override
	protected Point locate(Viewport2 ol2)
	{
		return ol2.isHovered() ? clampToView(ol2.getMousePosition(), ol2.getSize()) : null;
	}

	@Override
	protected Image getImage()
	{
		Image drawable = super.getImage();

		return drawable != null ? drawable : defaultImage();
	}

	protected abstract Image defaultImage();

	@Override
	public boolean isVisibleIn(Viewport2 ol2)
	{
		return filter.test(ol2);
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Only a real change acts, so repeated calls do not refresh or register again.
		if (b != enabled)
		{
			super.setEnabled(b);

			AppContext current = renderer;

			if (current != null)
			{
				if (b == false) current.refresh();
				else
				{
					current.register(this);
				}

			}

		}

	}

}
