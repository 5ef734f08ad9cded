/*
 * Holds an item kind, any value and a position in final fields. The two-argument constructor
 * stores index -1 when no position is given.
 */
package unnamed;

public class IndexedItem
{
	final ItemKind2 item;
	final Object value;
	final int index;
	
	public IndexedItem(final ItemKind2 item,
			final Object obj, final int index)
	{
		this.item = item;
		this.value = obj;
		this.index = index;
	}
	
	public IndexedItem(final ItemKind2 item,
			final Object obj)
	{
		this(item, obj, -1);
	}
	
	public ItemKind2 getItem()
	{
		return this.item;
	}
	
	public Object getValue()
	{
		return this.value;
	}
	
	public int getIndex()
	{
		return this.index;
	}
}
