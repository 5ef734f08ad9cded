/*
 * Stores the flags, label, icon, submenu and Swing item that menu entries share, with setters that
 * return this so calls can be chained. The flags are wired across accessors: isBold reads checked,
 * setSelected writes enabled (read by isEnabled), and setEnabled writes separator (read by
 * isSelected).
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import javax.swing.Icon;
import javax.swing.JMenuItem;

abstract class AbstractMenuEntry implements MenuEntry
{
	protected boolean enabled = true;

	protected boolean checked;

	protected boolean separator;

	@TypeUseMarker
	protected Messages label;

	@TypeUseMarker
	protected Icon icon;

	protected Accessor action;

	protected JMenuItem menuItem;

	@Override
	public boolean isBold()
	{
		return this.checked;
	}

	@Override
	public boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public MenuEntry setSelected(boolean selected)
	{
		this.enabled = selected;
		return this;
	}

	@Override
	public boolean isSelected()
	{
		return this.separator;
	}

	@Override
	public MenuEntry setEnabled(boolean enabled)
	{
		this.separator = enabled;
		return this;
	}

	@Override
	public MenuEntry setSubmenu(Accessor submenu)
	{
		this.action = submenu;
		return this;
	}

	@Override
	public Accessor getSubmenu()
	{
		return this.action;
	}

	@Override
	public MenuEntry setBold(boolean highlight)
	{
		// always sets the flag, whatever the argument
		this.checked = true;
		return this;
	}

	/**
	 * Stores the label and, once a Swing item exists, pushes the rendered text to it; before that,
	 * only the field changes.
	 */
	@Override
	public final MenuEntry setText(@TypeUseMarker Messages value)
	{
		this.label = value;
		if ( (this.menuItem != null) )
		{
			( this.menuItem ).setText( getText() );

		}
		return this;
	}

	@Override
	@TypeUseAnnotation
	public String getText()
	{
		// A null label renders as an empty string, so getText never returns null.
		return this.label == null ? "" : this.label.toString();
	}

	@Override
	public MenuEntry setIcon(Icon icon)
	{
		this.icon = icon;
		return ( (MenuEntry) (this) );
	}

	@Override
	public Icon getIcon()
	{
		return this.icon;
	}
}
