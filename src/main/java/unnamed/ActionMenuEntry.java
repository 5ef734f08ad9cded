/*
 * Menu entry that runs a Runnable when its Swing item fires, plus a class-wide initialized flag
 * that other menu helpers read to choose between code paths. Any call to the static methods first
 * runs the class initializer, so the flag reads true until setInitialized(false) is called.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public abstract class ActionMenuEntry extends AbstractMenuEntry implements ActionListener
{
	static
	{
		if ( (!isInitialized()) )
		{
			ActionMenuEntry.setInitialized( true );
		}
	}

	@TypeUseAnnotation
	protected final Runnable command;
	private static boolean initialized;

	public ActionMenuEntry(@TypeUseMarker Messages label, boolean checked, @TypeUseMarker Icon icon,
			@TypeUseMarker Runnable action)
	{
		// menuItem is still null here, so setText only stores the label.
		setText( label );
		this.checked = checked;
		this.icon = icon;
		// A null action is replaced by CollectionUtil.NO_OP, which also makes isSeparator report
		// true for this entry.
		this.command = action != null ? action : CollectionUtil.NO_OP;
	}

	@Override
	@TypeUseMarker
	public Runnable getSecondaryAction()
	{
		return this.command;
	}

	@Override
	@TypeUseAnnotation
	public Runnable getAction()
	{
		return this.command == null ? CollectionUtil.NO_OP : this.command;
	}

	@Override
	public boolean isSeparator()
	{
		return getAction() == CollectionUtil.NO_OP;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		getAction().run();
	}

	@Override
	public JComponent createMenuItem()
	{
		JMenuItem menuItem = MenuItems.createMenuItem( this );

		// Clicks reach actionPerformed through this listener; the enabled state is copied once, so
		// later changes to the enabled flag do not reach this item.
		menuItem.addActionListener( this );
		menuItem.setEnabled( isEnabled() );
		return menuItem;
	}

	public static void setInitialized(boolean flag)
	{
		initialized = flag;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static boolean isNotInitialized()
	{
		return (!isInitialized());
	}
}
