package unnamed;

import annotations2.TypeUseAnnotation;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

public class MenuUtils
{

	private static final String warningPattern;

	// Decodes the obfuscated warning pattern.
	static
	{
		int keyChar = 55;
		String encodedString = "";
		char[] charBuffer = encodedString.toCharArray();
		int bufferIndex = 0;
		if (charBuffer.length > 0) do
		{
			charBuffer[ bufferIndex ] = (char) (charBuffer[ bufferIndex ]
					^ (keyChar ^ ("B\u001d;\u0016\u0008x\u0069".charAt( bufferIndex % 7 ))));
			bufferIndex++;
		}
		while ( bufferIndex < charBuffer.length );
		String finalString = (new String( charBuffer )).intern();
		warningPattern = finalString;
	}
	private MenuUtils()
	{
	}

	public static ItemGroup toMenuModel(@TypeUseAnnotation ClickContext menuContext)
	{
		ItemGroup itemModel = new ItemGroup();
		itemModel.setEnabled( false );
		itemModel.setSelected( (menuContext).shiftDown() );
		Collection<MenuEntry> availableEntries = menuContext.actions();
		CollectionUtil.removeIf( availableEntries, (MenuEntry menuEntry) -> (menuEntry != null) );
		itemModel.addItems( availableEntries );
		return itemModel;
	}

	public static void runFirstEnabled(@TypeUseAnnotation ClickContext context)
	{
		boolean isEnabled = ActionMenuEntry.isNotInitialized();
		Collection<MenuEntry> entries = context.actions();
		if ( CollectionUtil.isEmpty( entries ) )
		{
			return;
		}
		MenuEntry matchedEntry = null;
		for ( MenuEntry entry : entries )
		{
			if ( ( ( (entry == null) ) || (!entry.isBold()) ) )
			{
				continue;
			}
			if ( (!entry.isEnabled()) )
			{
				continue;
			}
			if ( (matchedEntry == null) )
			{
				matchedEntry = entry;
				if ( (!isEnabled) )
					continue;

			}
			if ( DebugFlags.isEnabled() )
			{
				Log.LOG.warn( MessageFormat.format( warningPattern, context.provider() ) );
			}
		}
		( ( new Thread( ( Optional.ofNullable( matchedEntry ) ).map( MenuEntry::getAction )
				.orElse( CollectionUtil.NO_OP ) ) ) ).start();
	}

	public static void addNonNull(List<MenuEntry> targetList, MenuEntry... entries)
	{
		boolean flag = ActionMenuEntry.isInitialized();
		boolean added = false;
		boolean separator = false;
		MenuEntry[] entryPointer = entries;
		int entryLength = entries.length;
		int entryIndex = 0;
		// when the flag is not set, the first element is taken without a bounds check
		boolean skipCheck = !flag;
		while ( skipCheck || entryIndex < entryLength )
		{
			skipCheck = false;
			MenuEntry menuEntry = entryPointer[ entryIndex ];
			if ( (menuEntry != null) )
			{
				targetList.add( menuEntry );
				added = true;
				if ( (menuEntry.isSelected()) )
				{
					separator = true;
				}
			}
			entryIndex++;
		}
		if ( (added) )
		{
			targetList.add( new SeparatorItem( separator ) );
		}
	}

	public static void addIterable(List<MenuEntry> targetList, Iterable<MenuEntry> iterable)
	{
		boolean inner = ActionMenuEntry.isNotInitialized();
		boolean added = false;
		Iterable<MenuEntry> target = iterable;
		if ( target != null )
		{
			Iterator<MenuEntry> iterator = target.iterator();
			// when the flag is set, the first element is taken without a hasNext() check
			boolean skipCheck = inner;
			while ( skipCheck || iterator.hasNext() )
			{
				skipCheck = false;
				MenuEntry menuEntry = iterator.next();
				if ( (menuEntry != null) )
				{
					targetList.add( menuEntry );
					added = true;
				}
			}
		}
		if ( (added) )
		{
			targetList.add( new SeparatorItem() );
		}
	}

	public static SubMenuItem createWithIcon(Messages messages, Icon icon, MenuEntry... items)
	{
		return new SubMenuItem( messages, icon ).addChildren( items );
	}

	public static SubMenuItem createWithText(Messages labelText, String labelKey, MenuEntry... items)
	{
		return new SubMenuItem( labelText, labelKey ).addChildren( items );
	}

	public static SeparatorItem createSeparator()
	{
		return new SeparatorItem();
	}
}
