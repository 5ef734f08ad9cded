/*
 * Supplies the items that a settings panel is built from, for a given accessor. createComponent
 * passes getSubItems to ConfigUtil.createPanel, and getSubItems returns an empty array unless it
 * is overridden. getExtra and getDefaultItem return null by default.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;

import javax.swing.JComponent;

public interface ItemComponentProvider
{
	default JComponent createComponent(final Accessor accessor)
	{
		return ConfigUtil.createPanel(this.getSubItems(accessor));
	}
	
	default ComponentHost2[] getSubItems(final Accessor accessor)
	{
		return new BooleanSource[0];
	}
	
	List<ComponentHost2> getItems(final Accessor accessor);
	
	default ActionGroupNode getExtra(final Accessor accessor)
	{
		return null;
	}
	
	default ComponentHost2 getDefaultItem(final Accessor accessor)
	{
		return null;
	}
	
	String getName(@TypeUseAnnotation Accessor accessor);
}
