/*
 * Swing panel wrapping a SceneView map with a four-button toolbar, forwarding model, selection,
 * scale and drawing calls to that view. The constructor builds and loads the view, adds it to the
 * AppContext and lays out two button groups; each button sends its action command to
 * actionPerformed, which resets, recenters or steps a zoom level that bounces between two bounds.
 * A static sharedIndex, set in the static block and bumped by the constructor, decides
 * getSiteFlag, which controls how far actionPerformed and applyNodeToSite carry on.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import geometry.MutablePoint3d;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MapControlPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private Viewport2 site;

	private JPanel view;

	@TypeUseAnnotation
	public SceneView getMapView() {
		return mapView;
	}

	protected final SceneView mapView;
	private int buttonSize = 32;

	public void setMapEnabled(boolean mapEnabled) {
		mapView.setMapEnabled(mapEnabled);
	}

	public void setLocked(boolean locked) {
		mapView.setLocked(locked);
	}

	public void drawAt(MutablePoint3d loc, PathKey texturePath, float widthInMeters, float heightInMeters) {
		if (mapView == null) {
			return;
		}
		// Sizes arrive in meters and are scaled by the view, e.g. 2 x 3 m at 50 pixels per meter
		// becomes 100 x 150.
		float pixelsPerMeter = mapView.getPixelsPerMeter();
		mapView.drawAt(loc, texturePath, widthInMeters * pixelsPerMeter, heightInMeters * pixelsPerMeter);
	}

	public void setModel(Viewport2 model) {
		mapView.setModel(model);
	}

	public Viewport2 getModel() {
		return mapView.getModel();
	}

	public CampaignItem getSelection() {
		return mapView.getSelectedItem();
	}

	public double getScale() {
		return mapView.getScale();
	}

	public void setSelection(CampaignItem item) {
		mapView.setSelection(item);
	}

	public void applyNodeToSite(CampaignItem node) {
		// The flag is read once up front and only matters on the asynchronous branch below.
		int i = getSiteFlag();
		if (mapView != null) {
			Object obj = site.getChangeDispatcher().query(ChangeType2.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, node);
			PropertyStore store = new PropertyStore();
			store.put(strings[13], mapView);
			store.put(strings[23], node);
			// Identity comparison against the cached Boolean.FALSE; on a match the dispatch runs
			// on a new single-thread executor, and with flag 0 the method stops there, otherwise
			// it also dispatches on the caller's thread. Any other query result dispatches only
			// synchronously.
			if (obj == Boolean.valueOf(false)) {
				Executors.newSingleThreadExecutor().submit(
						() -> site.getChangeDispatcher().dispatch(ChangeType2.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, store));
				if (i == 0)
					return;
			}
			site.getChangeDispatcher().dispatch(ChangeType2.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, store);
		}
	}

	public MapControlPanel(AppContext appContext, CampaignItem root, Viewport2 site) {
		// Captured before setup; it is written back as index + 1 at the end only when Settings4
		// has no current instance.
		int index = getSharedIndex();
		this.mapView = new SceneView(appContext, PickMode.AUTOMATIC, "");

		try {
			appContext.register((SceneComponent) new SceneView(appContext, PickMode.AUTOMATIC, ""));

			mapView.getControls().initialize();
			mapView.load(root, null, null);

			String projectName;

			// Without a site, name and description fall back to table entries; both are then
			// prefixed by further entries.
			if (site != null) {
				projectName = site.getProjectName();
			} else {
				projectName = strings[6];
			}

			String projectDescription;

			if (site != null) {
				projectDescription = site.getProjectDescription();
			} else {
				projectDescription = strings[20];
			}

			mapView.setProjectName(strings[24] + projectName);
			mapView.setProjectDescription(strings[0] + projectDescription);
			mapView.setActive(true);

			appContext.addView(mapView);

			// site is assigned only after the view is loaded and added, so if an earlier step
			// throws, site stays null.
			this.site = site;
			view = this;
			new Font(strings[19], Font.PLAIN, 3);

			setLayout(new BorderLayout());
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BorderLayout(0, 0));

			JPanel leftButtons = new JPanel();
			leftButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			buttonPanel.add(leftButtons, strings[32].isEmpty() ? null : strings[32]);

			JPanel rightButtons = new JPanel();
			rightButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
			buttonPanel.add(rightButtons, strings[4].isEmpty() ? null : strings[4]);

			// Each button gets two registry actions looked up by key pairs from the table, and a
			// size of buttonSize pixels.
			List zoomControls = ButtonFactory.listOf(
					appContext.getActionRegistry().getAction((Object) strings[8], strings[36]),
					appContext.getActionRegistry().getAction((Object) strings[22], strings[10]));

			JButton zoomIn = ButtonFactory.createButton(Messages.DEFAULT, zoomControls, "", strings[14], null,
					new Messages(strings[33]), buttonSize);
			// Every button pairs its own mouse listener with this panel as ActionListener, so
			// clicks reach actionPerformed by action command.
			zoomIn.addMouseListener(new FirstLeftButtonMouseListener(this));
			zoomIn.addActionListener(this);
			leftButtons.add(zoomIn);

			List zoomOutControls = ButtonFactory.listOf(
					appContext.getActionRegistry().getAction((Object) strings[12], strings[18]),
					appContext.getActionRegistry().getAction((Object) strings[30], strings[3]));

			JButton zoomOut = ButtonFactory.createButton(Messages.DEFAULT, zoomOutControls, "", strings[17], null,
					new Messages(strings[29]), buttonSize);
			zoomOut.addMouseListener(new SecondLeftButtonMouseListener(this));
			zoomOut.addActionListener(this);
			leftButtons.add(zoomOut);

			List fitToScreenControls = ButtonFactory.listOf(
					appContext.getActionRegistry().getAction((Object) strings[9], strings[15]),
					appContext.getActionRegistry().getAction((Object) strings[31], strings[39]));

			JButton fitToScreen = ButtonFactory.createButton(Messages.DEFAULT, fitToScreenControls, "", strings[37], null,
					new Messages(strings[21]), buttonSize);
			fitToScreen.addMouseListener(new FirstRightButtonMouseListener(this));
			fitToScreen.addActionListener(this);
			rightButtons.add(fitToScreen);

			List refreshControls = ButtonFactory.listOf(
					appContext.getActionRegistry().getAction((Object) strings[38], strings[35]),
					appContext.getActionRegistry().getAction((Object) strings[2], strings[16]));

			JButton refresh = ButtonFactory.createButton(Messages.DEFAULT, refreshControls, "", strings[26], null,
					new Messages(strings[11]), buttonSize);
			refresh.addMouseListener(new SecondRightButtonMouseListener(this));
			refresh.addActionListener(this);
			rightButtons.add(refresh);

			add(buttonPanel, strings[25].isEmpty() ? null : strings[25]);
			add(mapView, strings[27].isEmpty() ? null : strings[27]);
		} catch (Exception e) {
			// Setup errors are logged, message at error and stack trace at debug, and construction
			// still completes with whatever was built.
			Log.LOG.error(strings[5]);
			Log.LOG.debug(Log.stackTraceOf(e));
		}

		if (Settings4.getCurrent() == null)
			setSharedIndex(index + 1);
	}

	final void showHandCursor() {
		site.getCanvas().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	final void restoreCursor() {
		site.setCursorStyle(CursorStyle.DEFAULT);
	}

	/**
	 * The zoom level walks from minLevel to maxLevel and back in steps of stepSize; increment
	 * holds the current signed step.
	 */
	private int minLevel = 200;
	private int maxLevel = 400;
	private int level = minLevel;
	private int stepSize = 100;

	private int increment = 100;
	private static int sharedIndex;
	private static final String strings[];
	static {
		String[] decoded = new String[40];
		int count = 0;
		// sharedIndex starts at 48, so getSiteFlag returns 0 until something sets it to 0.
		setSharedIndex(48);
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int offset = -1;
		// Same chunked XOR scheme as the frame's table, with key 8 for the first data string and
		// 14 for the second.
		if (data.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else outer: while (true) {
			int key = 8;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int pos = 0;
				// XOR each character with the key and a position-dependent mask
				do {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 48;
							break;
						case 1:
							mask = 55;
							break;
						case 2:
							mask = 90;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 11;
							break;
						case 5:
							mask = 21;
							break;
						default:
							mask = 1;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				decoded[count++] = new String(chars).intern();
				offset += chunkLength;
				if (mode == 0) {
					if (offset >= dataLength) {
						strings = decoded;
						break outer;
					}
					chunkLength = data.charAt(offset);
				} else {
					if (offset < dataLength) {
						chunkLength = data.charAt(offset);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					chunkLength = 16;
					offset = -1;
				}
				key = 14;
				offset++;
				chunk = data.substring(offset, offset + chunkLength);
				mode = 0;
			}
		}
	}

	public static void setSharedIndex(int sharedIndex) {
		MapControlPanel.sharedIndex = sharedIndex;
	}

	public static int getSharedIndex() {
		return sharedIndex;
	}

	public static int getSiteFlag() {
		// Returns 54 only while sharedIndex is 0, otherwise 0; callers treat non-zero as leave to
		// continue into later steps.
		if (getSharedIndex() == 0) {
			return 54;
		}
		return 0;
	}

	@Override
	public void actionPerformed(ActionEvent ex) {
		// Uses the view's current model, not the site field.
		Viewport2 site = mapView.getModel();
		int flag = MapControlPanel.getSiteFlag();
		String command = ex.getActionCommand();
		levelStep: {
			centerStep: {
				// The hash picks a branch and equals confirms it, returning on any mismatch or
				// unknown command. strings[1] jumps to the zoom step, strings[34] to the final
				// logging step, strings[28] to recentering, and strings[7] resets the view and
				// goes on to recenter only when the flag is non-zero.
				switch (command.hashCode()) {
					case -1112098810:
						if (!command.equals(strings[1])) {
							return;
						}
						break centerStep;
					case -226246349:
						if (!command.equals(strings[34])) {
							return;
						}
						break levelStep;
					case 591859729:
						if (!command.equals(strings[7])) {
							return;
						}
						mapView.resetView();
						if (flag != 0) {
							Settings4.setAll(new Settings4[2]);
							break;
						}
						return;
					case 1360003169:
						if (!command.equals(strings[28])) {
							return;
						}
						break;
					default:
						return;
				}
				if (site == null) {
					return;
				}
				ViewSettings tb = site.getCanvas().getViewSettings();
				// Recentering uses the center of the canvas's secondary view settings at the
				// current scale; if these are missing or centerOn returns false, the handler
				// stops.
				if (tb == null || tb.getSecondary() == null
						|| !mapView.centerOn(tb.getSecondary().getCenterX(), tb.getSecondary().getCenterY(),
								mapView.getScale())) {
					return;
				}
				revalidate();
				mapView.refreshView();
				// With flag 0 each step returns after its own work; with a non-zero flag control
				// falls through recentering, the zoom step and the final logging in turn.
				if (flag == 0) {
					return;
				}
			}
			if (site == null) {
				return;
			}
			bounce: {
				// From level 200 the steps give 300, 400, then at 400 increment flips to -100
				// giving 300, 200, and at 200 it flips back to +100. With flag 0 the minimum check
				// is skipped once the maximum is hit.
				if (level >= maxLevel) {
					increment = -stepSize;
					if (flag == 0) {
						break bounce;
					}
				}
				if (level <= minLevel) {
					increment = stepSize;
				}
			}
			level += increment;
			site.setZoomLevel(level, level);
			revalidate();
			if (flag == 0) {
				return;
			}
		}
		// Final step logs the command, marks the site dirty and revalidates.
		Log.LOG.debug(command);
		if (site != null) {
			site.setDirty(true);
		}
		revalidate();
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
