package unnamed;

import java.awt.Color;
import java.util.List;

/**
 * Plain data holder with public fields and no validation; children may stay null.
 */
public class ItemInfo {
	
	/** Item id. */
	public long id;
	public boolean visible;
	public boolean enabled;
	public boolean selected;
	
	/** Colour, may be {@code null}. */
	public Color color = null;
	
	/** The children of this item. */
	public List<ItemProperties> children = null;
	
}
