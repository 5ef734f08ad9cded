package unnamed;

import java.util.Arrays;

import geometry.Matrix4Double;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.jogamp.java3d.BranchGroup;

/**
 * Modeless window combining a table panel, a 3D view and a filter panel in
 * split panes.
 */
public class ToolPanelModel extends JDialog implements DataListener2, ModelListener,
		PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	ActionListener escapeAction = this::onEscape;
	private boolean dirty = false;
	private AppContext2 app = null;
	static ResourceLocator sharedState;
	private PathResolver settings;
	boolean suppressEvents = false;
	private PathSelectionPanel pathSource;
	JPanel infoPanel;
	private FilterView filterPanel;
	private Path currentPath = FileUtil.EMPTY_PATH;
	protected Scanner2 eventBus = null;
	private MapLayer scene = null;
	private boolean loaded = false;
	private FilterPanel resultTable = null;
	private Viewport2 canvas;
	public static final String title;
	private Item3 sceneGroup;
	private static final String[] strings;

	// Decodes the packed string table of this window.
	static {
		String[] decoded = new String[17];
		int count = unpack(decoded, 0, "", '\u001a', 53);
		unpack(decoded, count, "", '\u000f', 71);
		strings = decoded;
		title = strings[13];
	}

	private static int unpack(String[] target, int start, String packed,
			char firstLength, int key) {
		int count = start;
		int length = firstLength;
		int offset = 0;
		if (packed.isEmpty()) { Arrays.fill(target, start, target.length, ""); return count; }
		while (true) {
			char[] chars = packed.substring(offset, offset + length)
					.toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 7;
		case 1:
			return 102;
		case 2:
			return 22;
		case 3:
			return 20;
		case 4:
			return 86;
		case 5:
			return 46;
		default:
			return 123;
		}
	}

	public ToolPanelModel(Window owner, AppContext2 context, PathResolver configuration,
						  ResourceLocator locator) {
		super(owner, Dialog.ModalityType.MODELESS);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		setIconImage(toolkit.getImage(ToolPanelModel.class.getResource(strings[14])));
		addWindowListener(new HideOnCloseListener(this));
		addComponentListener(new PanelResizeListener(this));

		sharedState = locator;
		app = context;
		settings = configuration;

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.rootPane.registerKeyboardAction(escapeAction, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setTitle(strings[0]);

		app.setPath(settings.getCurrentPath());
		eventBus = app.getEventBus();
		eventBus.addListener(this);
		canvas = createCanvas();
		app.setCanvas(canvas);
		JPanel leftPanel = createTablePanel();
		filterPanel = new FilterView(this);
		JSplitPane innerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, canvas,
				filterPanel);
		innerPane.addPropertyChangeListener(strings[7], new NoOpPropertyListenerA(this));
		innerPane.setOneTouchExpandable(true);
		innerPane.setContinuousLayout(true);
		JSplitPane outerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel,
				innerPane);
		outerPane.addPropertyChangeListener(strings[15], new NoOpPropertyListenerB(this));
		outerPane.setOneTouchExpandable(true);
		outerPane.setContinuousLayout(true);
		outerPane.setDividerLocation(0.6);
		outerPane.setResizeWeight(0.25);
		getContentPane().add(strings[3].isEmpty() ? null : strings[3], outerPane);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setSize(800, 500);
		setLocationRelativeTo(app.getHostWindow());
	}

	private JPanel createTablePanel() {
		String[] locales = SettingsDialog3.getStrings();
		TreeDropPanel table = app.getTable();
		JPanel panel = new JPanel(new BorderLayout());

		if (table == null) {
			Log.LOG.error(strings[4]);
			if (locales == null) {
				return panel;
			}
		}
		table.onAdded(app.getModel());
		table.setAutoCreateRowSorter(true);
		String[] columns = app.getStringTable();
		FilterPanel filterPanel = new FilterPanel(app, columns);
		filterPanel.addFilterListener(table);
		panel.add(filterPanel, strings[6].isEmpty() ? null : strings[6]);
		JScrollPane scroller = new JScrollPane(table);
		panel.add(scroller, strings[16].isEmpty() ? null : strings[16]);
		return panel;
	}

	private Viewport2 createCanvas() {
		FlyWalkView3D canvas = new NoOpSceneNode(this, app, PickMode.MANUAL, true, null);
		canvas.enableOption(strings[8]);
		canvas.setShowHeader(false);
		canvas.applyPreset(Preset.SCAN, false, true);
		canvas.applyPreset(Preset.UHD, false, true);
		canvas.applyPreset(Preset.SCANUHD, false, true);
		canvas.setGridVisible(false);
		canvas.setNavigationEnabled(false);
		canvas.setInfoVisible(false);
		canvas.setLegendVisible(false);
		canvas.setMinimumSize(new Dimension(300, 300));
		canvas.setCaption(strings[12]);
		canvas.setLabel(strings[5]);
		Consumer<ClickEvent> callback = click -> {
			BoundingBox2 geometry = scene.getGeometry();

			if (!BoundingBox2.isValid(geometry)) {
				return;
			}
			this.canvas.getViewer().focusOn(geometry, sceneGroup.getSceneNode(), true);
		};

		NavigationWidget widget = NavigationWidget.withButton(null, canvas, strings[10],
			strings[9], strings[1], callback);
		widget.setEnabled(true);
		canvas.getViewer().setRenderStyle(RenderStyle2.ESON);
		return canvas;
	}

	public void applyFilters() {
		if (scene == null || sceneGroup == null) {
			return;
		}
		scene.setUnits(filterPanel.getUnits());
		scene.setProjected(filterPanel.getProjection());
		scene.setScale(filterPanel.getScale());
		refreshSelection(true);
	}

	private void refreshSelection(boolean focusNeeded) {
		HashSet<BranchGroup> transformable = new HashSet<>();
		if (sceneGroup != null) {
			sceneGroup.forEachNode(item -> {
				PickResult2 result = SceneNodes.loadObject(item, canvas.getViewer());
				if (result != null && result.listener != null) {
					transformable.add(result.listener);
				}
			});
		}
		Matrix4Double matrix = scene.getProjected() ? null : CoordinateSystemUtil
				.newMirror4dInv();
		applySelection(transformable, matrix, focusNeeded);
	}

	private void applySelection(Collection<BranchGroup> transformable, Matrix4Double matrix,
			boolean focusNeeded) {
		canvas.getViewer().getRenderer().setTransform(transformable, matrix);
		if (focusNeeded) {
			BoundingBox2 geometry = scene.getGeometry();

			if (!BoundingBox2.isValid(geometry)) {
				return;
			}
			canvas.getViewer().focusOn(geometry, sceneGroup.getSceneNode(), true);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public MapLayer getScene() {
		return scene;
	}

	/**
	 * Handles path change events.
	 */
	public void onPathChanged() {
		if (pathSource.getPath().equals(currentPath)) {
			return;
		}
		currentPath = pathSource.getPath();
		setPath(currentPath);
	}

	public void setPath(Path path) {
		app.setPath(path);
	}

	final void reset() {
		try {
			suppressEvents = true;
			dirty = false;
			pathSource.setAppendName(false);
			pathSource.setPath(settings.getCurrentPath());
			suppressEvents = false;
		} catch (Exception e) {
			Log.LOG.debug(Log.format(e));
		}
	}

	final void confirmClose() {
		int result = JOptionPane.YES_OPTION;
		if (dirty) {
			result = JOptionPane.showConfirmDialog(this, strings[11], strings[2],
					JOptionPane.OK_CANCEL_OPTION);
		}
		if (result == JOptionPane.YES_OPTION) {
			this.dirty = false;
			this.loaded = false;
			if (this.infoPanel != null) {
				this.infoPanel.setVisible(false);
			}
			this.settings.setProjectPath(Application.getInstance().getDefaultPath().toString());
			if (this.resultTable != null) {
				this.resultTable.reset();
			}
			this.showWindow(false);
			this.app.refreshLayout();
		}
		this.dispose();
	}

	public void showWindow(boolean visible) {
		this.canvas.setRendering(visible);
		this.setVisible(visible);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void onPathChanged(ValueTriple values) {
		if (!this.suppressEvents) {
			this.dirty = true;
		}
		onPathChanged();
	}

	private void loadScene(MapLayer scene) {
		try {
			Path currentPath = settings.getCurrentPath();
			try {
				if (this.currentPath.equals(FileUtil.EMPTY_PATH)) {
					this.currentPath = currentPath;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			Item3 group = null;
			try {
				this.scene = scene;
				filterPanel.setScene(this.scene);
				if (this.scene != null) {
					group = scene.getSource();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			this.sceneGroup = group;
			this.loaded = true;
		} catch (Exception e) {
			Log.LOG.debug(Log.format(e));
			this.loaded = false;
		}
	}

	@Override
	public void onAdded(Quad variant) {
		MapLayer scene = (MapLayer) variant.getFirst();
		loadScene(scene);
		refreshSelection(true);
	}

	@Override
	public void onRemoved(Quad variant) {
	}

	@Override
	public void onUpdated(Quad variant) {
	}

	private void onEscape(ActionEvent action) {
		this.confirmClose();
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
