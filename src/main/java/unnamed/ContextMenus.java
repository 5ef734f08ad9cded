/*
 * Builds context-menu entry lists: labeled toggles that set drawn, map and 3D flags, entries that
 * rewrite node icon keys, and submenus filled from a document's own item group. Labels and keys
 * come from a 27-slot string table built once in the static block and read by index. Each toggle
 * method appends to the caller's list and ends with a separator, and the ones needing an
 * AppContext add nothing when none is current. Submenu contents pass through partitionItems, which
 * places checkable entries after a debug footer.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class ContextMenus
{

	private static final String[] strings;

	/**
	 * Holds slot 25 of the table, the same key addDataToggles gives its second and third entries.
	 */
	public static final String ROOT_KEY;

	// Decodes the obfuscated string table: a first block with key 126, then a second block with key 113.
	static
	{
		String[] decodedStrings = new String[ 27 ];
		int stringIndex = 0;
		String encodedData = "";
		int encodedLength = encodedData.length();
		char chunkLength = '!';
		int position = -1;
		int state = -1;
		int keyByte = 126;
		String chunk = encodedData.isEmpty() ? "" : encodedData.substring( ++position, position + chunkLength );
		if (encodedData.isEmpty()) java.util.Arrays.fill(decodedStrings, ""); else while ( true )
		{
			char[] charArray = chunk.toCharArray();
			int charIndex = 0;
			do
			{
				charArray[ charIndex ] = (char) (charArray[ charIndex ]
						^ (keyByte ^ ("d\u0075\u0013k\u0043\u001d$".charAt( charIndex % 7 ))));
				charIndex++;
			}
			while ( charIndex < charArray.length );

			String decodedString = ( (new String( charArray )).intern() );
			decodedStrings[ stringIndex++ ] = decodedString;

			position += chunkLength;
			if ( position < encodedLength )
			{
				chunkLength = encodedData.charAt( position );
			}
			else
			{
				if ( state == 0 )
				{
					break;
				}
				encodedData = "";
				encodedLength = encodedData.length();
				chunkLength = '\n';
				position = -1;
				state = 0;
				keyByte = 113;
			}
			chunk = encodedData.substring( ++position, position + chunkLength );
		}
		strings = decodedStrings;
		ROOT_KEY = (strings[ 25 ]);
	}

	public static void addDrawnToggles(List<MenuEntry> items, Document2 document)
	{
		AppContext appContext = AppContext.current();
		if ( (appContext == null) )
		{
			return;
		}

		// The first two entries set DRAWN to true or false; the third starts checked and
		// re-renders the document using the Settings2.hideNames setting.
		items.add( new LabeledItem( new Messages( strings[ 23 ] ), false, strings[ 15 ],
				() -> document.setValue( PropertyKey.DRAWN, Boolean.valueOf( true ), true ) ) );

		items.add( new LabeledItem( new Messages( strings[ 11 ] ), false, strings[ 6 ],
				() -> document.setValue( PropertyKey.DRAWN, Boolean.valueOf( false ), true ) ) );

		items.add( new LabeledItem( new Messages( strings[ 14 ] ), true, strings[ 2 ],
				() -> appContext.render( document, null, false, Settings2.hideNames ) ) );

		items.add( new SeparatorItem() );
	}

	public static void addDrawnInMapToggles(List<MenuEntry> items, Document2 contextSupplier)
	{
		// Read before any entry is added; when the class-wide flag is false, Settings4.resetAll
		// runs with a two-slot array after the separator.
		boolean excluded = ActionMenuEntry.isInitialized();
		items.add( new LabeledItem( new Messages( strings[ 20 ] ), false, strings[ 1 ],
				() -> contextSupplier.setValue( PropertyKey.DRAWN_IN_MAP, Boolean.valueOf( true ), true ) ) );

		items.add( new LabeledItem( new Messages( strings[ 19 ] ), false, strings[ 0 ],
				() -> contextSupplier.setValue( PropertyKey.DRAWN_IN_MAP, Boolean.valueOf( false ), true ) ) );

		ShadowUtils.addRenderAction( contextSupplier, false, items );

		items.add( new SeparatorItem() );

		if ( (!excluded) )
		{
			Settings4.resetAll( new Settings4[ 2 ] );
		}
	}

	public static void add3DToggles(List<MenuEntry> items, Item3 contextSupplier)
	{
		AppContext appContext = AppContext.current();
		if ( (appContext == null) )
		{
			return;
		}
		if ( (!appContext.isActive()) )
		{
			return;
		}
		Messages flyLabel = new Messages( strings[ 18 ] );
		FlyWalkView3D flyWalkView = appContext.getFlyView();
		// The fly entry appears only when a fly view exists; its action attaches the item to that
		// view.
		if ( flyWalkView != null )
		{
			items.add( new LabeledItem( flyLabel, false, strings[ 22 ],
					() -> appContext.attachObject( contextSupplier, flyWalkView, null ) ) );
		}

		items.add( new LabeledItem( new Messages( strings[ 3 ] ), false, strings[ 17 ],
				() -> contextSupplier.setValue( PropertyKey.DRAWN_IN_3D, Boolean.valueOf( true ), true ) ) );
		items.add( new LabeledItem( new Messages( strings[ 12 ] ), false, strings[ 9 ],
				() -> contextSupplier.setValue( PropertyKey.DRAWN_IN_3D, Boolean.valueOf( false ), true ) ) );

		items.add( new SeparatorItem() );
	}

	public static void addDataToggles(List<MenuEntry> items, Item3 sourceItem)
	{
		AppContext appContext = AppContext.current();
		if ( (appContext == null) || (sourceItem == null) )
		{
			return;
		}

		// The five flags are captured when the menu is built, so each action below restores these
		// values, not the ones current at click time.
		Boolean drawnIn3D = sourceItem.getDrawnIn3D();
		Boolean drawnInMap = sourceItem.getDrawnInMap();
		Boolean isDrawn = sourceItem.getDrawn();
		Boolean isLocked = sourceItem.getLocked();
		Boolean isHidden = sourceItem.getHidden();

		// Each action clears the three drawn flags while keeping locked and hidden, writes one
		// icon key to every node, then reapplies the captured flags; the entries differ only in
		// the key written, the third writing an empty key.
		items.add( new LabeledItem( new Messages( strings[ 4 ] ), strings[ 16 ],
				() ->
				{
					sourceItem.applyFlags( Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
							isLocked, isHidden, true );

					sourceItem.forEachNode( node -> node.setIconKey( strings[ 13 ] ) );

					sourceItem.applyFlags( drawnIn3D, drawnInMap, isDrawn, isLocked, isHidden, true );
				} ) );

		items.add( new LabeledItem( new Messages( strings[ 5 ] ), strings[ 25 ],
				() ->
				{
					sourceItem.applyFlags( Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
							isLocked, isHidden, true );
					sourceItem.forEachNode( node -> node.setIconKey( strings[ 24 ] ) );
					sourceItem.applyFlags( drawnIn3D, drawnInMap, isDrawn, isLocked, isHidden, true );
				} ) );

		items.add( new LabeledItem( new Messages( strings[ 10 ] ), strings[ 25 ],
				() ->
				{
					sourceItem.applyFlags( Boolean.valueOf( false ), Boolean.valueOf( false ), Boolean.valueOf( false ),
							isLocked, isHidden, true );

					sourceItem.forEachNode( node -> node.setIconKey( "" ) );

					sourceItem.applyFlags( drawnIn3D, drawnInMap, isDrawn, isLocked, isHidden, true );
				} ) );

		items.add( new SeparatorItem() );
	}

	@TypeUseAnnotation
	private static String resolveIconKey(@TypeUseAnnotation Item2 childItem)
	{
		String iconKey = childItem.getIconKey();
		// getIconKey must be non-null, since equals is called on it; one key from the table is
		// remapped to another before lookup.
		if ( iconKey.equals( strings[ 26 ] ) )
		{
			iconKey = strings[ 21 ];
		}
		AppContext appContext = AppContext.current();
		// Without an AppContext an empty string is returned; otherwise the registry value is cast
		// to String.
		if ( (appContext == null) )
		{
			return "";
		}
		return (String) appContext.getRegistry().lookup( iconKey );
	}

	@TypeUseMarker
	public static ImageIcon createIcon(@TypeUseAnnotation Item2 childItem)
	{
		return IconLoader.load( "", resolveIconKey( childItem ), 0x10 );
	}

	public static void addItemEntries(Item2 sourceContext, List<MenuEntry> items)
	{
		// The submenu label is the table's format string filled with the item's label and
		// description, and the icon comes from createIcon.
		addSubmenu( sourceContext, items,
				String.format( strings[ 7 ], sourceContext.getLabel(), sourceContext.getDescription() ),
				createIcon( sourceContext ) );
	}

	public static void addObjectEntries(Item3 sourceReference, List<MenuEntry> targetList)
	{
		// sourceReference must also be a Document2, or this cast throws ClassCastException; object
		// submenus get no icon.
		addSubmenu( (Document2) sourceReference, targetList, ( sourceReference.getLabel() ),
				( (ImageIcon) (null) ) );
	}

	private static void addSubmenu(Document2 document, List<MenuEntry> items, String labelText, ImageIcon icon)
	{
		SubMenuItem subMenuItem = MenuUtils.createWithIcon( new TextItem( labelText ), icon );
		items.add( subMenuItem );
		// The group is disabled before the document fills it, then its copied items are reordered
		// by partitionItems and become the submenu's children.
		ItemGroup itemGroup = new ItemGroup();
		itemGroup.setEnabled( false );
		document.fillGroup( itemGroup, document );
		subMenuItem.addChildren( partitionItems( (itemGroup).copyItems() ) );
	}

	private static List<MenuEntry> partitionItems(@TypeUseAnnotation List<MenuEntry> items)
	{
		// Example with input [A, C, B] where only C is checkable: with the flag false, C is held
		// back, giving [A, B, separator, footer, C]; with the flag true, C also stays in place,
		// giving [A, C, B, separator, footer, C].
		boolean flag = ActionMenuEntry.isNotInitialized();
		List<MenuEntry> flaggedItems = new ArrayList<MenuEntry>();
		List<MenuEntry> regularItems = new ArrayList<MenuEntry>();
		Iterator<MenuEntry> iterator = items.iterator();
		// when the flag is set, the first element is taken without a hasNext() check
		boolean skipCheck = flag;
		while ( skipCheck || iterator.hasNext() )
		{
			skipCheck = false;
			MenuEntry element = iterator.next();
			if ( (element.isCheckable()) )
			{
				flaggedItems.add( element );
				if ( (!flag) )
					continue;

			}
			regularItems.add( element );
		}
		// The separator depends on the input being non-empty, so with the flag false an empty
		// group yields a submenu holding only the footer.
		if ( ( (!items.isEmpty()) ) )
		{
			regularItems.add( new SeparatorItem() );
		}
		addFooter( regularItems );

		regularItems.addAll( flaggedItems );
		return regularItems;
	}

	private static void addFooter(@TypeUseAnnotation List<MenuEntry> items)
	{
		// The footer is a check item whose first callback toggles ActionPopupMenu's debug flag and
		// whose second is ActionPopupMenu.isDebugFlag; setBold then forces its checked field to
		// true.
		Messages text = new Messages( strings[ 8 ] );

		CheckItem checkItem = CheckItem
				.create( text, text, ignored -> ActionPopupMenu.toggleDebugFlag(),
						ActionPopupMenu::isDebugFlag )
				.setRenderer( Choice.DEFAULT );
		( ( (AbstractMenuEntry) (checkItem) ) ).setBold( true );
		items.add( checkItem );
	}
}
