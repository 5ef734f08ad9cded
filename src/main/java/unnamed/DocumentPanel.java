/*
 * Hosts a PanoramaView in a dockable session panel, builds the panel's dock actions and keeps
 * their enabled and selected state and the panel title in step with the view. setDocument attaches
 * a view and then calls updateTitle and refreshActions. refreshActions derives flags from the
 * view's locator and display mode in updateActionStates, then pushes them into the check actions
 * while the updating flag is set, so the lock toggle handler ignores those programmatic changes.
 * The toggle methods change the view's display mode, hidden or animated state and then refresh
 * again. DataEvents update the back and forward buttons or trigger a repaint, and showDocument and
 * close open and dispose the view.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class DocumentPanel extends ClSession implements DataListener, DocumentHost
{
	private static final String NO_TITLE = ""; //$NON-NLS-1$
	private static final String BLANK = ""; //$NON-NLS-1$

	private static final String TITLE_KEY_A = Messages.get( "DocumentPanel.33" ); //$NON-NLS-1$
	private static final String TITLE_KEY_B = Messages.get( "DocumentPanel.21" ); //$NON-NLS-1$
	private static final String ACTION_KEY_A = Messages.get( "DocumentPanel.10" ); //$NON-NLS-1$
	private static final String ACTION_KEY_B = Messages.get( "DocumentPanel.17" ); //$NON-NLS-1$

	/**
	 * The hosted view. Methods that call hasDocument skip their work or return defaults while it
	 * is null.
	 */
	@TypeUseMarker
	private PanoramaView document = null;

	/**
	 * Enabled only while lockable holds, which updateActionStates sets when the locator allows
	 * DEPTH_ORIG and the view cannot navigate.
	 */
	@TypeUseMarker
	private SimpleSelectableAction lockAction = null;
	private boolean lockable = false;

	/**
	 * Enabled from undoable, which requires COLOR_Z support and no navigation; editable
	 * additionally requires the view to be a color view.
	 */
	SimpleSelectableAction editAction = null;
	private boolean editable = false;
	private boolean undoable = false;

	/**
	 * Its selection mirrors viewable, which is the view's rendering-done state.
	 */
	SimpleSelectableAction viewAction = null;
	private boolean viewable = false;

	SimpleSelectableAction hideAction = null;
	/**
	 * Starts true. updateActionStates re-reads it from the view's animation state only when
	 * hideAction exists, and setHidden writes it directly.
	 */
	private boolean hidden = true;

	/**
	 * True while selections are changed from code, so the lock listener does not treat them as a
	 * user toggle.
	 */
	boolean updating = false;

	@TypeUseMarker
	public PanoramaView getDocument()
	{
		return document;
	}

	protected boolean hasDocument()
	{
		if( getDocument() == null )
			return false;
		return true;
	}

	public PanoramaView getDocumentHolder()
	{
		return getDocument();
	}

	public boolean isLockable()
	{
		return lockable;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public boolean isUndoable()
	{
		return undoable;
	}

	private SimpleButtonAction openButton;
	private SimpleButtonAction closeButton;

	/**
	 * The locator saved by reloadDocument; showDocument uses it instead of asking the session to
	 * choose an item.
	 */
	private Attribute currentItem;
	private String itemTypeName;

	/**
	 * The dock path is a single encoded segment: a localized prefix followed by i. Actions are
	 * built before setDocument, because setDocument ends in refreshActions, which syncs whichever
	 * actions exist.
	 */
	public DocumentPanel( @TypeUseAnnotation AppContext5 context, int i, String accessorName )
	{
		super( (ComponentHost) null, new Path( Path.encodeSegment( Messages.get( "DocumentPanel.19" ) + i ) ) ); //$NON-NLS-1$
		this.origin = context;

		this.itemTypeName = accessorName;
		setLayout( new BorderLayout() );
		initComponents();

		DefaultDockActionSource localActionSource = createActionSource();
		addActions( localActionSource );
		setActionOffers( localActionSource );

		setDocument( new PanoramaView( getContext(), false ) );
	}

	/** The context the panel was made in. */
	private final AppContext5 origin;

	/** The session the panel's document belongs to. */
	public AppContext getContext()
	{
		return AppContext.get();
	}

	private void addActions( DefaultDockActionSource localActionSource )
	{
		// In touch-screen mode no actions are built; refreshActions skips action updates in that
		// mode, and onEvent returns early because closeButton stays null.
		if( Feature.TOUCH_SCREEN.isEnabled() )
			return;
		addEditAction( localActionSource );
		addLockAction( localActionSource );
		addSaveButton( localActionSource );
		addSearchButton( localActionSource );
		addHelpAction( localActionSource );
		addButtons( localActionSource );
	}

	@Override
	protected final DefaultDockActionSource createActionSource()
	{
		// ACTION_GUARD with LEFT_OF_ALL places this source's actions to the left of the other
		// actions.
		return new DefaultDockActionSource( new LocationHint( LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL ) );
	}

	/**
	 * Stores the current locator and clears it on the view before closing the panel, so a later
	 * showDocument restores the same item.
	 */
	public void reloadDocument()
	{
		if( !hasDocument() )
		{
			Log.LOG.error( Messages.get( "DocumentPanel.14" ) ); //$NON-NLS-1$
		}
		else
		{
			currentItem = getDocument().getLocator();
			getDocument().setLocator( null );
		}
		runOnEdt();

	}

	/**
	 * The old view is detached before the new one is attached. A null argument leaves the panel
	 * without a document, and the title becomes NO_TITLE.
	 */
	public void setDocument( @TypeUseMarker PanoramaView document )
	{
		if( hasDocument() )
		{
			getDocument().detachPanel( this );
		}

		if( document != null )
		{
			document.attachPanel( this );
			add( document );
		}

		this.document = document;

		updateTitle();
		refreshActions();
	}


	/**
	 * Builds one of three titles: NO_TITLE when there is no view, the view name plus a localized
	 * suffix when there is no locator, or otherwise the view name, a separator and the locator's
	 * kind and name.
	 */
	public void updateTitle()
	{
		if( !hasDocument() )
		{
			setTitleText( NO_TITLE );
			return;
		}

		Attribute locator = getDocument().getLocator();
		if( locator == null )
		{
			setTitleText( getDocument().getName() + "" + Messages.get( "DocumentPanel.39" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			String type = locator.getDocument().getKindName();
			String accessor = locator.getName();
			String locatorName = type + Messages.get( "DocumentPanel.26" ) + accessor; //$NON-NLS-1$

			// In debug mode the wrapped locator's type name is put before the locator part.
			if( AppContext3.isDebug() )
			{
				Attribute databaseAccessor = AppContext3.wrap( locator );
				String locatorType = databaseAccessor.getTypeName();
				locatorName = locatorType + Messages.get( "DocumentPanel.31" ) + locatorName; //$NON-NLS-1$
			}

			String docName = getDocument().getName();
			String localizedItem = Messages.get( "DocumentPanel.5" ); //$NON-NLS-1$
			String title = docName + localizedItem + locatorName;

			// The index is appended only when the locator holds one; for an index of 4 the title
			// gains a localized separator followed by "4".
			Object objectIndex = locator.read( ItemKeys.INDEX );
			if( objectIndex != null )
			{
				String stringIndex = String.valueOf( objectIndex );
				title += Messages.get( "DocumentPanel.35" ) + stringIndex + BLANK; //$NON-NLS-1$
			}

			title += " " + ( getDocument().isDirty() ? BLANK : BLANK ); //$NON-NLS-1$
			setTitleText( title );
		}
	}

	private void undoAction()
	{
		if( hasDocument() )
		{
			getDocument().moveBack();
		}
	}

	private void redoAction()
	{
		if( hasDocument() )
		{
			getDocument().moveForward();
		}
	}

	/**
	 * Returns without touching any flag when there is no view or no locator, so the previous flags
	 * stay in effect. For example, COLOR_Z supported and canNavigate false gives undoable true;
	 * editable is then true only if isColorView is also true.
	 */
	public void updateActionStates()
	{
		PanoramaView doc = getDocument();
		if( doc == null )
		{
			return;
		}

		Attribute locator = doc.getLocator();
		if( locator == null )
		{
			return;
		}

		boolean navigating = doc.canNavigate();

		boolean hasColor = locator.supports( DisplayMode2.COLOR_Z );
		undoable = hasColor && !navigating;
		editable = isUndoable() && doc.isColorView();

		if( editAction != null )
		{
			editAction.setEnabled( isUndoable() );
		}

		if( hideAction != null )
		{
			hidden = !doc.isAnimated();
		}
		viewable = doc.isRenderingDone();

		boolean hasDepth = locator.allows( DisplayMode2.DEPTH_ORIG );
		lockable = hasDepth && !navigating;
		if( lockAction != null )
		{
			lockAction.setEnabled( isLockable() );
		}
	}

	/**
	 * Exceptions are logged rather than thrown, so a failing update cannot leave updating stuck at
	 * true.
	 */
	public void refreshActions()
	{
		updating = true;

		try
		{
			if( !Feature.TOUCH_SCREEN.isEnabled() )
			{
				updateActionStates();
				syncActionSelection();
			}
			updateTitle();
		}
		catch( Exception ex )
		{
			Log.LOG.error( ex.getStackTrace() );
		}

		updating = false;
	}

	/**
	 * The lock check follows whether the view has a valid view, not the lockable flag. The hide
	 * check shows the inverse of hidden.
	 */
	private void syncActionSelection()
	{
		if( lockAction != null )
			lockAction.setSelected( isLockedState() );
		if( editAction != null )
			editAction.setSelected( editable );
		if( hideAction != null )
			hideAction.setSelected( !hidden );
		if( viewAction != null )
			viewAction.setSelected( viewable );
	}

	private void addEditAction( DefaultDockActionSource localActionSource )
	{
		editAction = new SimpleSelectableAction.Check();
		// The text goes through two Messages lookups: the first result is used as the key for the
		// second.
		editAction.setText( Messages.get( Messages.get( "DocumentPanel.25" ) ) ); //$NON-NLS-1$

		Icon editIcon = IconLoader.load( Messages.get( "DocumentPanel.29" ), Messages.get( "DocumentPanel.18" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		editAction.setIcon( editIcon );

		Icon editUndoIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.38" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		editAction.setSelectedIcon( editUndoIcon );

		editAction.addSelectableListener( new EditToggleListener( this ) );

		localActionSource.add( editAction );
	}

	/**
	 * Locking is refused when not lockable, while unlocking always proceeds. While the view can
	 * navigate, the method only refreshes, which puts the check back to its computed state. A
	 * missing display mode is logged and treated as COLOR_Z.
	 */
	private void toggleLock( boolean locked )
	{
		if( locked && !isLockable() )
		{
			return;
		}

		if( getDocument().canNavigate() )
		{
			refreshActions();
			return;
		}

		DisplayMode2 displayMode = getDocument().getDisplayMode();
		if( displayMode == null )
		{
			Log.LOG.error( Messages.get( "DocumentPanel.34" ) ); //$NON-NLS-1$
			displayMode = DisplayMode2.COLOR_Z;
		}

		DisplayMode2 mode = null;
		// The new mode is computed before refreshActions and applied only after it.
		mode = displayMode.withReversed( locked );

		refreshActions();

		if( mode != null )
		{
			getDocument().setDisplayMode( mode );
		}
	}

	public void toggleLockAction()
	{
		// Requests locking when the mode is null or not reversed, so each call flips the reversed
		// state.
		toggleLock( getDocument().getDisplayMode() == null || !getDocument().getDisplayMode().getReversed() );
	}

	private boolean isLockedState()
	{
		if( document == null || !document.hasValidView() )
			return false;
		return true;
	}

	private void addLockAction( DefaultDockActionSource actionSource )
	{
		lockAction = new SimpleSelectableAction.Check();
		lockAction.setText( Messages.get( Messages.get( "DocumentPanel.0" ) ) ); //$NON-NLS-1$

		Icon lockIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.20" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		lockAction.setIcon( lockIcon );

		Icon unlockIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.16" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		lockAction.setSelectedIcon( unlockIcon );

		// Marks the initial deselection as programmatic.
		updating = true;
		lockAction.setSelected( false );
		updating = false;

		lockAction.addSelectableListener( ( a, checked ) -> {
			// Reads the action's own selection rather than the listener's checked argument.
			if( !updating )
				toggleLock( lockAction.isSelected() );
		} );
		actionSource.add( lockAction );
	}

	/**
	 * Asking for color is ignored unless undoable, and also ignored when the mode is already
	 * color. In every other case the format is swapped. Navigation and a null mode are handled the
	 * same way as in toggleLock.
	 */
	public void setEditable( boolean colored )
	{
		if( colored && !isUndoable() )
		{
			return;
		}

		if( getDocument().canNavigate() )
		{
			refreshActions();
			return;
		}

		DisplayMode2 displayMode = getDocument().getDisplayMode();
		if( displayMode == null )
		{
			Log.LOG.error( Messages.get( "DocumentPanel.22" ) ); //$NON-NLS-1$
			displayMode = DisplayMode2.COLOR_Z;
		}

		if( colored && displayMode.isColor() )
		{
			return;
		}

		DisplayMode2 mode = null;
		mode = displayMode.swapFormat();

		refreshActions();

		if( mode != null )
		{
			getDocument().setDisplayMode( mode );
		}
	}

	public void toggleEditable()
	{
		// Requests color only when a mode exists and it is not already color; a null mode passes
		// false.
		setEditable( !( getDocument().getDisplayMode() == null || getDocument().getDisplayMode().isColor() ) );
	}

	private void addUndoAction( DefaultDockActionSource actionSource )
	{
		viewAction = new SimpleSelectableAction.Check();
		viewAction.setText( Messages.get( Messages.get( "DocumentPanel.6" ) ) ); //$NON-NLS-1$

		Icon icon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.42" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		viewAction.setIcon( icon );

		Icon selectedIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.3" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		viewAction.setSelectedIcon( selectedIcon );

		viewAction.addSelectableListener( new UndoToggleListener( this ) );

		actionSource.add( viewAction );
	}

	public void setUndoable( boolean hidden )
	{
		// The argument is passed straight to the view's setHidden.
		getDocument().setHidden( hidden );
		refreshActions();
	}

	public void toggleUndo()
	{
		// Uses viewable as the current state and passes its inverse.
		setUndoable( !viewable );
	}

	private void addViewAction( DefaultDockActionSource actionSource )
	{
		hideAction = new SimpleSelectableAction.Check();
		hideAction.setText( Messages.get( Messages.get( "DocumentPanel.23" ) ) ); //$NON-NLS-1$

		Icon hideIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.2" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		hideAction.setIcon( hideIcon );

		Icon showIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.11" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		hideAction.setSelectedIcon( showIcon );

		hideAction.addSelectableListener( new ViewToggleListener( this ) );

		actionSource.add( hideAction );
	}

	private void addButtons( DefaultDockActionSource actionSource )
	{
		// closeButton steps back through the view's history and openButton steps forward. onEvent
		// later rewrites their text, tooltip and enabled state.
		closeButton = DockActionFactory.addButtonAction( actionSource, Messages.get( "DocumentPanel.9" ), //$NON-NLS-1$
				Messages.get( "DocumentPanel.21" ), 18, //$NON-NLS-1$
				( a ) -> undoAction() );

		openButton = DockActionFactory.addButtonAction( actionSource, Messages.get( "DocumentPanel.28" ), //$NON-NLS-1$
				Messages.get( "DocumentPanel.33" ), 18, //$NON-NLS-1$
				( a ) -> redoAction() );
	}

	private void addSaveButton( DefaultDockActionSource actionSource )
	{
		// Asks the view to refresh.
		DockActionFactory.addButtonAction( actionSource, Messages.get( "DocumentPanel.27" ), //$NON-NLS-1$
				Messages.get( "DocumentPanel.13" ), 18, //$NON-NLS-1$
				( a ) -> getDocument().refresh() );
	}

	private void addSearchButton( DefaultDockActionSource actionSource )
	{
		PropertyStore ps = getContext().getProperties();
		// The button title comes from the session properties, with a localized fallback when the
		// property is unset.
		String title = ps.getStringOr( Messages.get( "DocumentPanel.36" ), Messages.get( "DocumentPanel.15" ) ); //$NON-NLS-1$ //$NON-NLS-2$

		DockActionFactory.addButtonAction( actionSource, title, //
				Messages.get( "DocumentPanel.24" ), 18, //$NON-NLS-1$
				( a ) -> openSelectedItem() );

	}

	/**
	 * Marks the view's locator as selected in the session. Nothing happens when there is no view
	 * or no locator.
	 */
	private void openSelectedItem()
	{
		PanoramaView view = getDocument();
		Attribute db = view != null ? view.getLocator() : null;
		if( db != null )
		{
			getContext().setSelected( db );
		}
	}

	public void setHidden( boolean hidden )
	{
		// Animation is the inverse of hidden.
		this.hidden = hidden;
		getDocument().setAnimated( !hidden );
		refreshActions();
	}

	public void toggleHidden()
	{
		setHidden( !hidden );
	}

	private void addHelpAction( DefaultDockActionSource actionSource )
	{
		SimpleButtonAction helpAction = new SimpleButtonAction();
		helpAction.setText( Messages.get( Messages.get( "DocumentPanel.37" ) ) ); //$NON-NLS-1$

		Icon helpIcon = IconLoader.load( Messages.get( "DocumentPanel.12" ), Messages.get( "DocumentPanel.32" ), 18 ); //$NON-NLS-1$ //$NON-NLS-2$
		helpAction.setIcon( helpIcon );

		// This button also flips the lock state, through toggleLockAction.
		helpAction.addActionListener( ( a ) -> toggleLockAction() );

		actionSource.add( helpAction );
	}

	/**
	 * The session is closed first. The isOpen check skips disposal when the view is already marked
	 * closed.
	 */
	@Override
	public synchronized void close()
	{
		super.close();
		if( hasDocument() && getDocument().isOpen() )
		{
			getDocument().setOpen( false );
			getDocument().onDispose();
		}
	}

	@Override
	public void open()
	{
		showDocument( true );
	}

	/**
	 * When select is false, no item is needed and the locator stays unchanged. When select is
	 * true, the stored item is used, or otherwise the session chooses one; if none is found, the
	 * method logs and returns false before opening anything.
	 */
	public synchronized boolean showDocument( boolean select )
	{
		Attribute item = currentItem;
		if( item == null && select )
		{
			item = AppContext3.getSession().chooseItem( true );

			if( item == null )
			{
				Log.LOG.error( Messages.get( "DocumentPanel.7" ) ); //$NON-NLS-1$
				return false;
			}
			else
			{
				Log.LOG.warn( Messages.get( "DocumentPanel.8" ) + item.getName() ); //$NON-NLS-1$
			}
		}

		super.open();

		getDocument().setOpen( true );

		// The panel is brought to the front before the show event is fired and the locator is set.
		getDockParent().setFrontDockable( this );
		getContext().fire( ChangeType2.SHOW_POV_WINDOW, this );
		if( select )
			getDocument().setLocator( item );
		return true;
	}

	@Override
	public void onEvent( DataEvent e )
	{
		String closeTitle = Messages.get( Messages.get( "DocumentPanel.30" ) ); //$NON-NLS-1$
		String noPrevious = Messages.get( Messages.get( "DocumentPanel.40" ) ); //$NON-NLS-1$

		// Only history changes and image or finished events are handled; every other flag is
		// ignored.
		switch( e.getFlags() )
		{
			case EVT_TYPE_HISTORY_CHANGE:
				if( closeButton == null )
					return;
				// Each button shows the first history entry. For back history {"A","B"} the text
				// becomes noPrevious, a separator, then "A". An empty history disables the button
				// and clears its tooltip.
				String[] restore = getDocument().getBackHistory();
				if( restore.length == 0 )
				{
					closeButton.setEnabled( false );
					closeButton.setText( noPrevious );
					closeButton.setTooltip( null );
				}
				else
				{
					closeButton.setEnabled( true );
					closeButton.setText( noPrevious + Messages.get( "DocumentPanel.4" ) + restore[ 0 ] ); //$NON-NLS-1$
					closeButton.setTooltip( noPrevious + Messages.get( "DocumentPanel.4" ) + restore[ 0 ] ); //$NON-NLS-1$
				}

				String[] history = getDocument().getForwardHistory();
				if( history.length == 0 )
				{
					openButton.setEnabled( false );
					openButton.setText( closeTitle );
					openButton.setTooltip( null );
				}
				else
				{
					openButton.setEnabled( true );
					openButton.setText( closeTitle + Messages.get( "DocumentPanel.4" ) + history[ 0 ] ); //$NON-NLS-1$
					openButton.setTooltip( closeTitle + Messages.get( "DocumentPanel.4" ) + history[ 0 ] ); //$NON-NLS-1$
				}
				return;
			case EVT_TYPE_IMAGE_OK:
			case EVT_TYPE_FINISHED:
				// A finished or ready image repaints the canvas and refreshes the actions, because
				// rendering-done feeds viewable.
				PanoramaView doc = getDocument();
				if( doc != null )
				{
					doc.getRenderer().getCanvas().repaint();
					refreshActions();
				}
				return;
			default:
				return;
		}

	}

	/**
	 * Returns false only when there is no view. After loading, an open view is shown without
	 * choosing an item; otherwise the panel is closed.
	 */
	public boolean loadFromElement( Element e, ProgressTask qt )
	{
		PanoramaView pov = getDocument();

		if( pov == null )
			return false;

		pov.loadFromXml( e, qt );
		updateTitle();
		refreshActions();

		if( pov.isOpen() )
		{
			showDocument( false );
		}
		else
		{
			runOnEdt();
		}

		return true;
	}

	/**
	 * Closes directly on the event dispatch thread. From any other thread it blocks in
	 * invokeAndWait, logs failures, and restores the interrupt flag if interrupted.
	 */
	private void runOnEdt()
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			close();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait( () -> close() );
			}
			catch( InvocationTargetException e )
			{
				Log.LOG.error( e.toString() );
			}
			catch( InterruptedException e )
			{
				Log.LOG.error( e.toString() );
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Returns a localized prefix plus the locator name, or NO_TITLE when there is no view or
	 * locator.
	 */
	public String describe()
	{
		PanoramaView view = getDocument();
		if( view != null && view.getLocator() != null )
		{
			String locatorName = view.getLocator().getName();
			return Messages.get( "DocumentPanel.41" ) + locatorName + BLANK; //$NON-NLS-1$
		}
		else
		{
			return NO_TITLE;
		}
	}

	/**
	 * @return the itemTypeName
	 */
	private String getItemTypeName()
	{
		return itemTypeName;
	}

	@Override
	protected java.nio.file.Path getFilePath()
	{
		// The property key is the item type name followed by a localized suffix. The method
		// returns null when that property is unset.
		String keyTypeSaveDir = getItemTypeName() + Messages.get( "DocumentPanel.1" ); //$NON-NLS-1$
		Object valuePath = getContext().getProperties().getValue( keyTypeSaveDir );
		if( valuePath == null )
			return null;

		return Paths.get( valuePath.toString() );
	}

	@Override
	public @TypeUseMarker Viewport2 getViewable()
	{
		return getDocument();
	}

	@Override
	public Component getComponent()
	{
		return getDocumentHolder();
	}

}
