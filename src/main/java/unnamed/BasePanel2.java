/*
 * Base for a dockable Swing panel that wraps one JPanel, is offered to the docking framework with
 * an action source placed left of all others, and applies shared settings once per class. The
 * constructor stores the PropertyStore, builds the panel and installs the action source;
 * initialize() may copy an accent colour from that store into TabbedPanels and then calls
 * runSetup(). runSetup() flips the static setupDone flag, so every instance after the first gets
 * SKIP from both methods. refreshPane() rebuilds the content pane around a scroll pane that holds
 * the panel and the toolBar field.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;
import filter.Workspace;
import geometry.Color3Float;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public abstract class BasePanel2 extends ClBuffer {
	@TypeUseAnnotation
	private final JPanel panel;

	@TypeUseAnnotation
	protected TabbedPanels dockable;

	/**
	 * Read by initialize() and replaced by createDockable(), so the colour read depends on which
	 * store was set last.
	 */
	protected PropertyStore config;

	public PropertyStore getConfig() {
		return config;
	}

	@TypeUseAnnotation
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Static, so it is shared by every instance; false from class load until the first runSetup()
	 * that gets past its check.
	 */
	public static boolean isSetupDone() {
		return setupDone;
	}

	@Override
	protected final @TypeUseAnnotation DefaultDockActionSource createActionSource() {
		// The source starts with no actions (an empty DockAction array), and the hint places it
		// left of all other action sources on the dockable.
		return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT_OF_ALL),
				new DockAction[0]);
	}

	public BasePanel2(@TypeUseAnnotation ComponentHost owner, @TypeUseAnnotation Path path,
			@TypeUseAnnotation PropertyStore config) {
		// The parent is built first; createPanel() and the action source follow, so panel is set
		// before setActionOffers runs.
		super(owner, path);
		this.config = config;
		panel = createPanel();
		setActionOffers(createActionSource());
	}

	protected final JPanel createPanel() {
		JPanel pane = new JPanel();
		// The layout comes from three entries of the static string table, indices 0, 5 and 3.
		pane.setLayout(new ActionGroup(strings[0], strings[5], strings[3])
				.build());
		return pane;
	}

	/** Prepares the panel for docking: its title and, as its tooltip, its name. */
	protected void initDockable() {
		setTitleText(getTitleText());
		setTitleToolTip(getDisplayName());
	}

	/** Lays the content pane out to hold one component, the scroll pane of the panel. */
	protected void initLayout() {
		getContentPane().setLayout(new BorderLayout());
	}

	/** The name of the panel; its title by default. */
	public String getDisplayName() {
		return getTitleText();
	}

	/** What the actions of a panel work with: the panel's settings panel (locale and units). */
	public static final class PanelContext {
		private SettingsPanel settings;

		/** The settings panel, made when first asked for. */
		public SettingsPanel getSettings() {
			if (settings == null) {
				settings = new SettingsPanel();
			}
			return settings;
		}
	}

	private final PanelContext context = new PanelContext();

	/** The context the panel's actions work in (the session is reached through {@link #getHost()}). */
	public PanelContext getContext() {
		return context;
	}

	protected TabbedPanels createDockable(@TypeUseAnnotation PropertyStore config) {
		// A null store is only logged, not rejected; it is still stored and a dockable is still
		// made.
		if (config == null) {
			Log.LOG.warn(strings[2]);
		}

		this.config = config;
		return newDockable();
	}

	protected void refreshPane() {
		// Both containers are emptied first so that repeated calls replace the scroll pane and
		// toolbar instead of stacking new copies.
		getContentPane().removeAll();
		getPanel().removeAll();

		JScrollPane scroller = new JScrollPane(getPanel());
		getContentPane().add(scroller);
		// The toolbar goes inside the panel, so it scrolls with the content rather than staying
		// fixed in the content pane.
		getPanel().add(toolBar);
	}

	protected JToolBar createToolBar() {
		// Returns a fresh, non-floatable horizontal toolbar; it does not assign the toolBar field.
		JToolBar result = new JToolBar(SwingConstants.HORIZONTAL);
		result.setFloatable(false);
		return result;
	}

	/**
	 * Runs its body at most once per class load; later calls return SKIP.
	 */
	protected static AddResult runSetup() {
		if (isSetupDone()) {
			return AddResult.SKIP;
		}

		Document3 ctx = SelectionManager.getCurrentContext();
		// With no registry nothing is registered, yet setupDone is still set, so a later call will
		// not retry.
		if (ctx.getRegistry() != null) {
			ctx.getRegistry()
					.register(item -> {
						// Each item the registry reports is added to the workspace session first,
						// then pushed to the item tracker.
						Workspace.getSession().add(item);
						ItemTracker.getInstance()
								.push(item);
					});
		}
		setupDone = true;
		return AddResult.SUCCESS;
	}

	public AddResult initialize() {
		// After setup has run, the accent colour is no longer applied either.
		if (isSetupDone()) {
			return AddResult.SKIP;
		}

		PropertyStore conf = this.config;

		// The presence check uses table entry 4 while the colour itself is read from entry 1.
		if (conf.hasKey(strings[4])) {
			Color3Float color = this.config.getTypedOr(strings[1],
					Color3Float.class, new Color3Float(0.0F, 0.5882353F, 0.0F));
			TabbedPanels.ACCENT_COLOR = new Color(color.getX(), color.getY(),
					color.getZ());
		}

		return runSetup();
	}

	public TabbedPanels newDockable() {
		// Each call makes a new TabbedPanels around the same shared panel.
		return new TabbedPanels(getPanel());
	}

	@Override
	@TypeUseAnnotation
	public Component getViewComponent() {
		return getPanel();
	}

	@Deprecated
	protected JRadioButton radioButton = null;

	private static final String[] strings;

	private static boolean setupDone;
	protected JToolBar toolBar;

	protected boolean ready = false;

	static {
		// Fills the string table once at class load; the class reads indices 0 to 5, so the six
		// slots cover every use.
		String[] table = new String[6];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\r';
		int offset = -1;
		int key = 108;
		boolean secondPart = false;

		if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
			// Each chunk is XORed position by position with the key combined with one of seven
			// masks chosen by position modulo 7.
			char[] chars = packed.substring(++offset, offset + chunkLength).toCharArray();
			int pos = 0;

			// a chunk of at most one char is decoded before the length is checked
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 24;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 76;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);

			table[index++] = new String(chars).intern();

			if ((offset += chunkLength) < packedLength) {
				// The character just after a chunk gives the length of the next chunk.
				chunkLength = packed.charAt(offset);
				continue;
			}

			if (secondPart) {
				break;
			}

			// continue with the second packed block, decoded with another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0014';
			offset = -1;
			key = 33;
			secondPart = true;
		}

		strings = table;
		setupDone = false;
	}
}
