/*
 * Builds a view-control toolbar panel and keeps its controls in fields so later calls can sync
 * their state. Construction runs initialize, which fires SET_ITEM_CREATE_MODE_CLASS and then adds,
 * in this order, a view-mode toggle, a tool button, a dock toggle, a 3D toggle and a bottom
 * toggle. Each control after the tool button checks Feature flags or settings and may skip itself.
 * The update and set methods check for null because some controls may not exist, and removeAll
 * nulls the fields. BasePanel's flag selects between tooltip variants in several handlers, and
 * setupDividerButtons separately wires the split pane's divider buttons.
 */
package unnamed;

import java.util.Arrays;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * ToolBar to control the view
 */
public class ViewToolbar extends BasePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by addViewModeSelector; toggleViewMode reads it without checking for null.
	 */
	JToggleButton viewModeToggle = null;

	/**
	 * The buttons of the split pane divider
	 *
	 * @deprecated
	 */
	@Deprecated
	JButton         leftDividerButton = null,
	                rightDividerButton = null;

	private JButton         toolButton = null;

	private JToggleButton   dockToggle = null,
	                        view3DToggle = null,
	                        bottomToggle = null;

	private JButton         spareButton = null;

	private final static String[] strings;
	
	// decodes the string table
	static {
		// Fills the 34-entry strings table once at class load; indices used below range from 0 to
		// 33.
		String[] decoded = new String[34];
		int decodedIndex = 0;
		String marker = "";
		int counter = marker.length();
		int offset = 12;
		int index = -1;
		if (marker.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else ScanAll: while (true) {
			int key = 28;
			index++;
			String next = marker.substring(index, index + offset);
			int pass = -1;
			while (true) {
				char[] chars = next.toCharArray();
				int keyIndex = 0;
				do {
					int mask;
					switch (keyIndex % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 15;
						break;
					}
					chars[keyIndex] = (char) (chars[keyIndex] ^ (key ^ mask));
					keyIndex++;
				} while (keyIndex < chars.length);
				next = new String(chars).intern();
				decoded[decodedIndex++] = next;
				index += offset;
				if (pass == 0) {
					if (index >= counter) {
						strings = decoded;
						break ScanAll;
					}
					offset = marker.charAt(index);
				} else {
					if (index < counter) {
						offset = marker.charAt(index);
						continue ScanAll;
					}
					marker = "";
					counter = marker.length();
					offset = 16;
					index = -1;
				}
				key = 38;
				index++;
				next = marker.substring(index, index + offset);
				pass = 0;
			}
		}
	}
 
	ViewToolbar(ComponentHost context, int featureFilter) {
		super(context, featureFilter);

		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return true on success
	 */
	@Override
	public final boolean initialize() {
		this.getContext().fire (ChangeType2.SET_ITEM_CREATE_MODE_CLASS, null);
		try {
			addViewModeSelector ();
			
			addToolButton ();
			
			addDockToggle ();
			
			addView3DToggle ();

			addBottomToggle ();
			
			return true;
		} catch (Exception e) {
			Log.LOG.debug (Log.format (e));
			Log.LOG.error (e.getLocalizedMessage ());
			return false;
		}
	}

	/**
	 * add view mode toggle
	 */
	private void addViewModeSelector() {
		List<String> entries = ButtonFactory.toList (
				strings[10],
				strings[9],
				strings[23],
				strings[14]
		);
		
		Messages title = Messages.EMPTY;
		Messages hint = new Messages (strings[1]);
		
		// On touch screens the label text is shown and reused as the hint; otherwise the title is
		// empty and a separate hint is used.
		if (Feature.TOUCH_SCREEN.isOn()) {
			title = new Messages (strings[2]);
			hint = title;
		}

		viewModeToggle = ButtonFactory.createToggle (title, entries, this.getIcon (), "", null, hint, this.getDock ());
		
		if (Feature.TOUCH_SCREEN.isOn()) {
			viewModeToggle.setFont (font);
		}
		
		viewModeToggle.addItemListener (new DividerToggleListener (this, getSplitPane (), strings[24], viewModeToggle, title, hint));

		this.add (viewModeToggle);
	}

	/**
	 * add tool button
	 */
	private void addToolButton() {
		Messages title = Messages.EMPTY;
		Messages hint  = new Messages (strings[26]);

		if (Feature.TOUCH_SCREEN.isOn()) {
			title  = new Messages (strings[15]);
			hint   = title;
		}
		
		List<String> entries = ButtonFactory.toList (
					strings[32],
					strings[18],
					strings[19]
		);
		
		toolButton = ButtonFactory.create (title, entries, getIcon (), "", null, hint, this.getDock ());
		
		if (Feature.TOUCH_SCREEN.isOn()) {
			toolButton.setFont (font);
		}
		
		toolButton.addActionListener (new RefreshAction (this, PlatformInfo.getDispatcher (), strings[25], toolButton));
		
		add (toolButton);
	}

	/**
	 * add "Dock" toggle (not for TOUCH_SCREEN, only with view3D)
	 */
	private void addDockToggle() {
		
		if (Feature.TOUCH_SCREEN.isOn()) {
			return;
		}

		// The dock toggle is created only once and reused on later calls; docking is then set from
		// PlatformInfo's tabs.
		if (Feature.view3D.isOn()) {
			if (dockToggle == null) {
				createDockToggle ();
			}

			add (dockToggle);

			PlatformInfo.setDocked (PlatformInfo.getTabs ());
		}
	}

	private void addView3DToggle() {
		
		if (Feature.TOUCH_SCREEN.isOn()) {
			return;
		}
		
		List<String> entries = ButtonFactory.toList (
				strings[31],
				strings[13],
				strings[22]
		);
		
		Messages  hint	    = new Messages (strings[11]);

		// The toggle is always created when not on a touch screen, but it is wired and added only
		// when view split is allowed, so updateView3DToggle may update a toggle that is not shown.
		view3DToggle = ButtonFactory.createToggle (Messages.EMPTY, entries, getIcon (), "", null, hint, this.getDock ());

		if (isViewSplitAllowed())
		{
			view3DToggle.addActionListener (event -> {
				PlatformInfo.refreshViews ();
			});

			add (view3DToggle);
		}
	}

	private boolean canShowBottomToggle() {
		// For the DISTRIB licence without a base platform, MSCREATOR does not count; for example,
		// with only MSCREATOR enabled this returns false there and true otherwise.
		if (FeatureManager.getLicence ().equals (DisplayMode.DISTRIB)
		     && !PlatformInfo.getPlatform ().hasBase ()
		) {
			return Feature.anyEnabled (Feature.TOUCH_SCREEN, Feature.SMART_ONLY);
		}
		
		return Feature.anyEnabled (
				Feature.TOUCH_SCREEN, 
				Feature.MSCREATOR,
				Feature.SMART_ONLY);
	}

	private void addBottomToggle() {
		
		if (canShowBottomToggle()) {
			Messages  hint    = new Messages (strings[21]);

			List<String> entries = ButtonFactory.toList (strings[33], strings[4], strings[28]);

			bottomToggle = ButtonFactory.createToggle (null, entries, getIcon (), "", null, hint, getDock ());

			// The toggle field is set whenever it is allowed, but it is added and wired only when
			// Settings2.logging is on.
			if (Settings2.logging) {
				bottomToggle.addActionListener (event -> {
					PlatformInfo.getPlatform ().applyAll ();
				});
				this.add (bottomToggle);
			}
		}
	}

	public void updateBottomToggle () {
		if (bottomToggle != null) {
			bottomToggle.setSelected (getContext().isBottomVisible());
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.BasePanel#removeAll()
	 */
	@Override
	public void removeAll() {
		super.removeAll();

		viewModeToggle = null;
		leftDividerButton = null;
		rightDividerButton = null;
		toolButton = null;
		dockToggle = null;
		view3DToggle = null;
		bottomToggle  = null;
	}

	private boolean isViewSplitAllowed() {
		// Requires showFps to be on and the touch screen to be off; every other combination
		// returns false.
		if (Settings2.showFps && !Feature.TOUCH_SCREEN.isOn()) {
			return true;
		}

		return false;
	}

	@Deprecated
	public JToggleButton getView3DToggle() {
		return view3DToggle;
	}

	public void setupDividerButtons() {

		// Assumes the split pane uses a BasicSplitPaneUI and that divider components 0 and 1 are
		// the left and right buttons; the left one is shown and the right one hidden.
		BasicSplitPaneUI splitPaneUI = (BasicSplitPaneUI) getSplitPane ().getUI ();
		leftDividerButton = (JButton) splitPaneUI.getDivider ().getComponent (0);

		leftDividerButton.setVisible (true);

		int selector = BasePanel.getFlag();
		
		leftDividerButton.setToolTipText (Messages2.getText (strings[12]));

		leftDividerButton.addActionListener (new ShowPanelAction (this, PlatformInfo.getDispatcher (), strings[0], leftDividerButton));
		leftDividerButton.addMouseListener (new LeftDividerMouseListener (this));

		rightDividerButton = (JButton) splitPaneUI.getDivider ().getComponent (1);
		rightDividerButton.setVisible (false);
		rightDividerButton.setToolTipText (Messages2.getText (strings[30]));
		rightDividerButton.addActionListener (new ToggleDividerAction (this, PlatformInfo.getDispatcher (), strings[25], rightDividerButton));

		rightDividerButton.addMouseListener (new RightDividerMouseListener (this));

		// With no current Settings4, the shared flag is raised by one, for example from 0 to 1,
		// which switches the tooltip branches that test selector == 0.
		if (Settings4.getCurrent () == null) {
			selector++;
			setFlag (selector);
		}
	}

	public void createDockToggle()
	{
		// Cleared first so the field is null when there are no views or the factory returns
		// nothing; callers check for null.
		dockToggle = null;

		if (CollectionUtil.isEmpty (PlatformInfo.getViews ())) {
			return;
		}

		final ViewDockable dockable = PlatformInfo.getDockable (0);
		
		List<String> options = ButtonFactory.toList (
					strings[20],
					strings[17],
					strings[29]
		);

		Messages hint = new Messages (getContext().getSizeLevel () == SizeLevel.VERY_LOW
				? strings[8]
				: strings[27]);
				
		dockToggle = ButtonFactory.createToggle (Messages.EMPTY, options, getIcon (), "", null, hint, this.getDock ());
		
		if (dockToggle == null) {
			return;
		}

		// The initial state mirrors whether the first dockable currently has a dock parent.
		dockToggle.setSelected (dockable.getDockParent () != null);

		dockToggle.addActionListener (event -> {
			
			// When selected, the dockable is shown with tooltip strings[16] and the handler stops
			// if the flag is 0; otherwise (deselected, or flag nonzero) the tooltip becomes
			// strings[7] and the dockable is activated.
			int selector = BasePanel.getFlag();
			
			if (dockToggle.isSelected ()) {
				dockable.show ();
				dockToggle.setToolTipText (Messages2.getText (strings[16]));
				if (selector == 0) {
					return;
				}
			}

			dockToggle.setToolTipText (Messages2.getText (strings[7]));
			dockable.activate ();
		});
	}

	public void setDockSelected(boolean flag) {
		if (dockToggle != null) {
			dockToggle.setSelected (flag);
		}
	}


	public void updateView3DToggle() {
		
		int selector = BasePanel.getFlag ();
		
		// Does nothing unless both the toggle and a current AppContext2 exist; the selection
		// follows the host's active-view state.
		if (view3DToggle != null && AppContext2.getCurrent() != null) {
			ComponentHost display = AppContext2.getCurrent().getHost();
			view3DToggle.setSelected (display.isActiveView ());

			if (view3DToggle.isSelected ()) {
				view3DToggle.setToolTipText (Messages.format (strings[3], new Object[0]));
				if (selector == 0) {
					return;
				}
			}

			view3DToggle.setToolTipText (Messages.format (strings[5], new Object[0]));
		}
	}

	/**
	 * Inverts the state of viewModeToggle and applies it
	 */
	public void toggleViewMode() {

		int selector = BasePanel.getFlag();
		
		// The state is inverted before being read, so on is the new state.
		viewModeToggle.setSelected (!viewModeToggle.isSelected ());

		boolean on = viewModeToggle.isSelected ();

		// Selected with flag 0 gives strings[6]; selected with a nonzero flag and deselected both
		// end on strings[1].
		if (on) {
			viewModeToggle.setToolTipText (Messages2.getText (strings[6]));
			
			if (selector != 0) {
				viewModeToggle.setToolTipText (Messages2.getText (strings[1]));
			}
		} else {
			viewModeToggle.setToolTipText (Messages2.getText (strings[1]));
		}

		applyViewMode (on);
	}

	/**
	 * apply ViewMode to the Views
	 * 
	 * @param on
	 */
	private void applyViewMode(boolean on) {
		PlatformInfo.setViewMode (on);
	}

	/* (non-Javadoc)
	 * @see unnamed.BasePanel#onUpdate()
	 */
	@Override
	public boolean onUpdate () {
		SizeLevel mode = getContext().getSizeLevel ();
		// level is true unless the size is VERY_LOW; only the dock toggle is refreshed, with the
		// context's zoom, and the result is always true.
		boolean level = (mode != SizeLevel.VERY_LOW);

		if (dockToggle != null) {
			applyState (dockToggle, getContext()
					.getZoom (), level);
		}

		return true;
	}
}
