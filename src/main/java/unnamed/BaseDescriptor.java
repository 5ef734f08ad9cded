package unnamed;

import java.util.List;

/**
 * Describes the form of a kind of item: the attributes it lists and the form entries it makes for
 * an accessor.
 */
public abstract class BaseDescriptor {

	/** The attributes of the item kind, in the order they are listed. */
	protected abstract List<AttributeHolder> getAttributes();

	/** The entry shown when the form has no other. */
	public abstract ComponentHost2 getDefaultItem(Accessor accessor);

	public abstract List<ComponentHost2> getItems(Accessor accessor);

	public abstract List<ComponentHost2> getSubItems(Accessor accessor);
}
