/*
 * Plain mutable record of an item's id, level, label, five boolean state flags and three optional
 * text fields, all public.
 */
package unnamed;

public class ItemProperties {

	/** Item id. */
	public long id;
	
	/** Level; -1 if not set. */
	public int level = -1;

	/** Label. */
	public String label;
	
	public boolean visible;
	
	public boolean enabled;
	
	public boolean selected;
	
	public boolean expanded;
	
	public boolean checked;
	
	public String text = null;
	
	public String description = null;
	
	public String tooltip = null;
	
}
