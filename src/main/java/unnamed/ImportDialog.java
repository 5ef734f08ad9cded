/*
 * Runs a non-modal Swing dialog that gathers everything an ImportSession needs to import a
 * panorama: input image, name, output location, display coordinates, a catalog path and an output
 * format. The constructor creates the session and builds the panels in a fixed order, then calls
 * updateView(true) to copy the session's values into the fields. Browsing for an image runs
 * loadImageFile and then setImage, which adds the preview and fills in the name and path. The
 * start and create buttons run session.generate through startProcessing and advance stage.
 * finish(true) hands the image to session.start, and onProcessDone closes the dialog once the run
 * succeeds.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.CalibrationEntry;
import app.image.ContentLoader;

import filter.DemoFeature;
import filter.ImportSession;

import geometry.Matrix4Double;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class ImportDialog extends JDialog implements KeyFilter {

	private static final long serialVersionUID = 2980663771578329442L;
	/**
	 * Assigned in the static block after the strings table; showFileDialog offers it only for the
	 * dialog type strings[69].
	 */
	private static final FileNameExtensionFilter fileFilter;

	private final JPanel contentPanel = new ContentPanel(this);
	@TypeUseAnnotation
	private final ImportSession session;
	/**
	 * Together these give the window its minimum size: 410 x 450 before an image is loaded, and
	 * 1200 x 450 (preview 800 plus panel 400) once setImage first adds the preview.
	 */
	private int minHeight = 450;
	private int panelWidth = 400;
	private int previewWidth = 800;
	/**
	 * Display-space x, y, z. updateView writes them from the processor transform and validateInput
	 * writes them from the three text fields; applyInputs reads them through getCoordinates.
	 */
	private double[] coordinates = { 0.0, 0.0, 0.0 };
	/**
	 * showDistance turns this into a distance and applyInputs turns it into a Z rotation, both
	 * through Geometry2.
	 */
	double rotationAngle = Math.PI;
	private JButton browseButton;
	private JButton clearButton;
	private JButton startButton;
	private JButton actionButton;
	private JComboBox<Path> pathCombo;
	private JPanel inputPanel;
	private JPanel outputPanel;
	JPanel infoPanel;
	private JLabel outputLabel;
	private JLabel outputPathLabel;
	private JLabel distanceLabel;
	JTextField inputPathField;
	private JTextField sizeField;
	private JTextField nameField;
	private JTextField[] coordinateFields = new JTextField[3];
	private JTextField outputPathField;
	private JTextArea descriptionArea;
	private ZoomImagePanel previewPanel;
	@TypeUseAnnotation
	private ImageResult panoramaImage;
	private File selectedFile = null;
	protected JButton loadButton;
	private JButton createButton;
	private JCheckBox autoCheckBox;
	/**
	 * 0 until a generation succeeds, then the index passed to startProcessing (1 for the create
	 * button, 2 for start); updateStage lowers 2 to 1.
	 */
	private int stage = 0;
	private JComboBox<String> formatCombo;
	private MouseAdapter mouseListener;
	/**
	 * Ensures previewPanel is added to the content pane only once, on the first successful
	 * setImage.
	 */
	private boolean imageLoaded = false;
	private File lastDirectory;
	private JButton virtualButton;
	private CampaignItem selectedLocation;
	MarkerPainter panoramaOverlay;
	/**
	 * Index into session.getLocations(); -1 when the location is not in that list, which
	 * getSelectedLocation turns into null.
	 */
	private int selectedIndex;
	private final DropTarget dropTarget;
	private final InputVerifier inputVerifier;
	private JCheckBox poiCheckBox;
	private PointOfInterest poi;

	/**
	 * Builds a new point from the current coordinates array each time it is called.
	 */
	public MutablePoint3d getCoordinates() {
		return new MutablePoint3d(coordinates);
	}

	/**
	 * While the dialog is active it claims every key event by returning true, and Escape cancels
	 * through finish(false); when inactive it returns false and leaves the event to others.
	 */
	@Override
	public boolean matchesKey(KeyEvent e) {
		if (this.isActive()) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				finish(false);
			}
			return true;
		}
		return false;
	}

	// Open new dialog
	public ImportDialog(@TypeUseMarker Frame parent, Matrix4Double transform, ColorScheme mode,
			@TypeUseMarker CampaignItem selection, String title) {
		// Non-modal and untitled here; updateTitle sets the real title from the mode.
		super(parent, "", false);
		lastDirectory = Paths.get(strings[76]).toFile();
		dropTarget = new ImageDropTarget(this);
		inputVerifier = new OwnerVerifier(this);
		// Takes the catalog from the given selection, or from the global SelectionManager when
		// there is none, and starts with the _8K calibration format.
		session = ImportSession.create(
				selection != null ? selection.getCatalog() : SelectionManager.getInstance().getCatalog(), transform,
				mode, CalibrationEntry._8K, title, false, false);
		contentPanel.setPreferredSize(new Dimension(panelWidth, minHeight));
		contentPanel.setMinimumSize(new Dimension(panelWidth, minHeight));
		selectedLocation = selection;

		// A result that is not a success, so updateView does not show a panorama until one has
		// been generated or loaded.
		panoramaImage = ImageResult.ofCode(Payload.UNKNOWN);

		setMinimumSize(new Dimension(panelWidth + 10, minHeight));

		updateTitle(mode);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[73].isEmpty() ? null : strings[73]);
		contentPanel.setLayout(new MigLayout("", strings[65], strings[111]));

		// The order matters: initInfoPanel enables loadButton, which initCoordinatePanel creates,
		// and updateView relies on nameField, coordinateFields, pathCombo and startButton all
		// existing.
		initInputPanel();
		initOutputPanel();
		initCoordinatePanel();

		// Created now but added to the window only by the first successful setImage.
		previewPanel = new ZoomImagePanel(null, "", strings[100], new Color(128, 128, 128));
		previewPanel.setPreferredSize(new Dimension(previewWidth, minHeight));
		initInfoPanel();
		initButtonPanel();
		updateView(true);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setLocationRelativeTo(getParent());
		// The dialog is shown inside the constructor, so code placed after this line runs once it
		// is already visible.
		this.setVisible(true);

		if (Settings4.getActive() == null) {
			Config4.setMarker("");
		}

	}

	public ImportDialog(Frame parent, Matrix4Double transform, ColorScheme mode, String title) {
		this(parent, transform, mode, null, title);
	}

	/**
	 * poi is assigned only after the delegated constructor has already shown the dialog; it is
	 * read later, in onProcessDone.
	 */
	public ImportDialog(Frame parent, Matrix4Double transform, PointOfInterest poi) {
		this(parent, transform, ColorScheme.POI, null, poi.getName());
		this.poi = poi;
	}

	///////////////////////////////////////////////////// INIT
	@TypeUseAnnotation
	private AppContext getPreferences() {
		return AppContext.getInstance();
	}

	/**
	 * VIRTUAL and POI each have their own title key, and every other mode falls back to
	 * strings[45].
	 */
	private void updateTitle(ColorScheme mode) {
		Object title = null;
		switch (mode) {
		case VIRTUAL:
			title = strings[62];
			break;
		case POI:
			title = strings[92];
			break;
		default:
			title = strings[45];
		}
		this.setTitle(Messages2.get((String) title));
	}

	/**
	 * In POI mode the path field and browse button are never created, so inputPathField and
	 * browseButton stay null and later code checks for that. formatCombo also stays null when POI
	 * mode returns early here.
	 */
	private void initInputPanel() {
		inputPanel = new JPanel();
		String debugger = Config4.getMarker();

		inputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.get(strings[91]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(inputPanel, strings[53]);
		inputPanel.setLayout(new MigLayout("", strings[28], strings[40]));

		String captionText = session.isReady() ? strings[49] : Messages2.get(strings[85]);
		ColorScheme mode = getMode();

		if (mode != ColorScheme.POI) {
			JLabel pathCaption = new JLabel(captionText);
			inputPanel.add(pathCaption, strings[12]);

			inputPathField = new JTextField();
			inputPathField.setToolTipText(Messages2.get(strings[68]));
			inputPathField.setDropTarget(dropTarget);
			inputPathField.setInputVerifier(inputVerifier);
			inputPathField.setFont(new Font(strings[89], Font.PLAIN, 11));
			inputPathField.setColumns(10);
			inputPathField.setEditable(false);
			inputPanel.add(inputPathField, strings[50]);
			inputPathField.getDocument().addDocumentListener(new InputChangeListener(this));

			browseButton = createBrowseButton();
			inputPanel.add(browseButton, strings[78]);
		}

		JLabel sizeCaption = new JLabel(Messages2.get(strings[59]));
		inputPanel.add(sizeCaption, strings[11]);

		// Despite its name, this read-only field shows the session's output directory.
		sizeField = new JTextField(session.getDirectory().toString());
		sizeField.setToolTipText(Messages2.get(strings[35]));
		sizeField.setEditable(false);
		sizeField.setFont(new Font(strings[54], Font.PLAIN, 11));
		sizeField.setColumns(10);
		inputPanel.add(sizeField, strings[88]);

		JLabel nameCaption = new JLabel(Messages2.get(strings[102]));
		inputPanel.add(nameCaption, strings[21]);

		nameField = new JTextField("");
		inputPanel.add(nameField, strings[82]);
		nameField.setInputVerifier(inputVerifier);
		nameField.setFont(new Font(strings[54], Font.PLAIN, 11));
		nameField.setColumns(10);

		if (mode == ColorScheme.POI) {
			poiCheckBox = new JCheckBox(Messages.format(strings[18]));
			inputPanel.add(poiCheckBox, strings[103]);
			poiCheckBox.setSelected(true);
			if (debugger != null) {
				return;
			}
		}

		JLabel formatCaption = new JLabel(strings[17]);
		inputPanel.add(formatCaption, strings[103]);

		// getSelectedFormat maps the selected index straight into CalibrationEntry.values(), so
		// these labels must come in the same order as the values.
		formatCombo = new JComboBox<String>(CalibrationEntry.labels());
		formatCombo.setToolTipText(Messages2.get(strings[71]));
		inputPanel.add(formatCombo, strings[34]);
	}

	private void initOutputPanel() {
		outputPanel = new JPanel();
		outputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.get(strings[109]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(outputPanel, strings[79]);
		outputPanel.setLayout(new MigLayout("", strings[98], strings[63]));

		outputLabel = new JLabel(Messages2.get(strings[48]));
		outputPanel.add(outputLabel, strings[84]);

		descriptionArea = new JTextArea();
		outputPanel.add(descriptionArea, strings[72]);

		outputPathLabel = new JLabel(Messages2.get(strings[114]));
		outputPanel.add(outputPathLabel, strings[36]);

		outputPathField = new JTextField();
		outputPanel.add(outputPathField, strings[77]);
		outputPathField.setColumns(10);

		clearButton = createClearButton();
		outputPanel.add(clearButton, strings[24]);
	}

	private void initCoordinatePanel() {
		// Uses the default locale but forces '.' as the decimal separator, so the text
		// Double.toString writes in updateView (always with '.') parses back the same way in every
		// locale.
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		String debugger = Config4.getMarker();
		((DecimalFormat) format).setDecimalFormatSymbols(new DecimalFormatSymbols() {
			{
				setDecimalSeparator('.');
			}
		});
		// Fields 0, 1 and 2 hold x, y and z, matching the indices of coordinates.
		for (int i = 0; i < 3; i++) {
			coordinateFields[i] = new JFormattedTextField(format);
		}
		JPanel coordinatePanel = new JPanel();
		coordinatePanel.setLayout(new MigLayout("", strings[27], strings[51]));
		coordinatePanel.add(new JLabel(Messages2.get(strings[32])), strings[105]);
		coordinatePanel.add(coordinateFields[0], strings[110]);
		coordinatePanel.add(new JLabel(Messages2.get(strings[37])), strings[25]);
		coordinatePanel.add(coordinateFields[1], strings[97]);
		coordinatePanel.add(new JLabel(Messages2.get(strings[64])), strings[14]);
		coordinatePanel.add(coordinateFields[2], strings[107]);

		coordinatePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.get(strings[87]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		loadButton = new JButton(Messages2.get(strings[20]));
		coordinatePanel.add(loadButton, strings[7]);
		// Opens chooseFiles, which reads a transform from a file rather than loading an image.
		loadButton.addActionListener(e -> chooseFiles());

		coordinatePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.get(strings[31]), TitledBorder.LEADING, TitledBorder.TOP, null, null));

		contentPanel.add(coordinatePanel, strings[9]);

	}

	/**
	 * Reads a matrix from the chosen file and forms the product of the origin matrix, the read
	 * matrix and the inverse of the origin matrix, in that order. It gives the result to the
	 * session, then refreshes the coordinates and lowers stage so the start button offers
	 * generation again. A cancelled dialog or an empty path changes nothing.
	 */
	private void chooseFiles() {
		List<ExtensionFilter> filters = new ArrayList<>();
		if (!strings[23].isEmpty()) // the filter's hidden (empty) description is refused: then no filter
		filters.add(new ExtensionFilter(strings[23], strings[80]));
		DialogResult result = FileDialogs.show(DialogMode2.OPEN_MULTIPLE, null, filters);
		if (result != null && result.isConfirmed()) {
			Path selectedFile = result.getFile().toPath();
			if (CollectionUtil.isEmpty(selectedFile)) {
				return;
			}

			Matrix4Double extMat = TransformUtil.read(selectedFile);
			Matrix4Double mat2 = PathKey.toMatrix(null, SelectionManager.getOrigin(), true);
			Matrix4Double mat3 = TransformUtil.invert(mat2);
			extMat = TransformUtil.multiply(new Matrix4Double[] { mat2, extMat, mat3 });

			session.setTransform(extMat);
			updateView(false);
			updateStage();
		}
	}

	private void initInfoPanel() {

		// Read once at build time; it decides which controls in this panel start out enabled.
		boolean ready = this.session.isReady();

		infoPanel = new JPanel();
		infoPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.get(strings[95]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(infoPanel, strings[112]);
		infoPanel.setLayout(new MigLayout("", strings[38], strings[15]));

		String distanceText = ready ? "" : Messages2.get(strings[108]);
		JLabel desiredDistanceLabel = new JLabel(distanceText);
		desiredDistanceLabel.setEnabled(!ready);
		infoPanel.add(desiredDistanceLabel, strings[101]);

		distanceLabel = new JLabel("");
		distanceLabel.setEnabled(!ready);
		infoPanel.add(distanceLabel, strings[70]);
		// In VIRTUAL and POI modes showDistance returns early and the label stays empty;
		// validateInput tolerates that empty label only in those two modes.
		showDistance(Geometry2.toDistance(rotationAngle));

		JLabel automationLabel = new JLabel(Messages2.get(strings[16]));
		infoPanel.add(automationLabel, strings[55]);

		autoCheckBox = new JCheckBox(Messages2.get(strings[46]), true);
		autoCheckBox.setToolTipText(Messages2.get(strings[22]));
		autoCheckBox.setEnabled(ready);
		autoCheckBox.addActionListener(event -> updateStage());
		autoCheckBox.setSelected(true);
		infoPanel.add(autoCheckBox, strings[3]);

		virtualButton = new JButton(Messages2.get(strings[74]));
		// Refreshes the stage only when the settings dialog returns true.
		virtualButton.addActionListener(event -> {
			if (SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(ImportDialog.this), DemoFeature.VIRTUAL,
					false)) {
				updateStage();
			}
		});

		loadButton.setEnabled(ready);
		virtualButton.setEnabled(ready);
		infoPanel.add(virtualButton, strings[43]);

		autoCheckBox.addActionListener(e -> updateStage());
		// This call creates pathCombo, so it must come before the listener and add calls below.
		setLocationModel(new PathListModel(ImportDialog.this, session.getPaths()));

		// Records the chosen index, which getSelectedLocation reads, and checks the form again.
		pathCombo.addActionListener(event -> {
			selectedIndex = ((JComboBox<?>) event.getSource()).getSelectedIndex();
			validateInput();
		});

		infoPanel.add(pathCombo, strings[0]);

	}

	/**
	 * Returns before making any selection when the model is empty. Otherwise, with no preselected
	 * location it first selects entry 0, then hands the stored location to setSelectedLocation,
	 * which looks it up in session.getLocations().
	 */
	protected void setLocationModel(PathListModel model) {
		pathCombo = new JComboBox<Path>();
		pathCombo.setModel(model);
		pathCombo.setInputVerifier(inputVerifier);
		if (model.getSize() == 0) {
			return;
		}
		if (selectedLocation == null) {
			pathCombo.setSelectedIndex(0);
		}
		setSelectedLocation(selectedLocation);
	}

	/**
	 * The start button's action uses the readiness captured here at build time, not the session's
	 * current state.
	 */
	private void initButtonPanel() {

		boolean ready = session.isReady();

		JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, strings[57]);

		startButton = new JButton();
		startButton.setIcon(IconLoader.load(strings[52], strings[2], 12));
		updateStartButton();
		// While ready and stage is below 2, the click generates at the selected format and aims
		// for stage 2; otherwise it goes straight to finish(true).
		startButton.addActionListener(event -> {
			String debugger = Config4.getMarker();
			if (ready && stage < 2) {
				startProcessing(getSelectedFormat(), 2);
				if (debugger != null) {
					return;
				}
			}
			this.finish(true);
		});
		buttonPane.add(startButton, strings[11]);

		actionButton = new JButton(Messages.format(strings[58]));
		actionButton.setIcon(IconLoader.load(strings[113], strings[56], 12));
		actionButton.addActionListener(event -> finish(false));
		buttonPane.add(actionButton, strings[21]);

		createButton = new JButton(Messages.format(strings[44]));
		createButton.setToolTipText(Messages.format(strings[41]));
		createButton.setIcon(IconLoader.load(strings[113], strings[30], 16));
		createButton.setEnabled(ready);
		// Creates a quick preview at _2K, which marks stage 1 when it succeeds.
		createButton.addActionListener(event -> startProcessing(CalibrationEntry._2K, 1));
		buttonPane.add(createButton);
	}

	/**
	 * After a full generation (stage 2), any change in the options drops stage to 1 so the start
	 * button offers generating again; stages 0 and 1 are kept.
	 */
	private void updateStage() {
		if (stage >= 2) {
			stage = 1;
		}
		updateStartButton();
	}

	/**
	 * The caption is strings[75] when the session is not ready or stage is 2, and strings[60]
	 * while stage is below 2. Every call also copies the automatic checkbox into the session.
	 */
	private void updateStartButton() {
		String debugger = Config4.getMarker();
		if (!session.isReady() || stage == 2) {
			startButton.setText(Messages2.get(strings[75]));
			if (debugger != null) {
				session.setAutomatic(autoCheckBox.isSelected());
				return;
			}
		}
		if (stage < 2) {
			startButton.setText(strings[60]);
		}
		session.setAutomatic(autoCheckBox.isSelected());
	}

	/**
	 * closeMode 0 enables the controls and lets the window close; any other value (1 while
	 * generating, 2 while the final run is going) disables them and ignores the close button. The
	 * cancel button's caption follows the mode.
	 */
	private void setControlsEnabled(int closeMode) {
		this.setDefaultCloseOperation(closeMode == 0 ? JDialog.DISPOSE_ON_CLOSE : JDialog.DO_NOTHING_ON_CLOSE);
		startButton.setEnabled(closeMode == 0);
		if (virtualButton != null) {
			virtualButton.setEnabled(closeMode == 0);
		}
		if (formatCombo != null) {
			formatCombo.setEnabled(closeMode == 0);
		}
		autoCheckBox.setEnabled(closeMode == 0);
		createButton.setEnabled(closeMode == 0);
		actionButton.setText(Messages.format(closeMode == 0 ? strings[8] : strings[13]));
	}

	///////////////////////////////////////////////////// PROCESSING

	private CalibrationEntry getSelectedFormat() {
		// Requires formatCombo to exist and have a selection, with its labels in the same order as
		// CalibrationEntry.values().
		int index = formatCombo.getSelectedIndex();
		return CalibrationEntry.values()[index];
	}

	/**
	 * Stores the format, then generates. When generation finishes with the processor still
	 * present, a successful result moves stage to index; a failed one leaves stage as it was, and
	 * the button caption is refreshed either way.
	 */
	private void startProcessing(CalibrationEntry format, int index) {
		session.setFormat(format);
		loadAsync(format).thenAcceptAsync(result -> {
			if (session.getProcessor() == null) {
				return;
			}
			if (result.isSuccess()) {
				stage = index;
			}
			updateStartButton();
		});
	}

	private CompletableFuture<ImageResult> loadAsync(CalibrationEntry format) {
		// Disables the controls for the whole generation; onLoaded turns them back on when the
		// result arrives.
		setControlsEnabled(1);
		return session.generate().thenApplyAsync(this::onLoaded);
	}

	private ImageResult onLoaded(ImageResult result) {
		setControlsEnabled(0);
		// Storing the result here lets updateView show the generated panorama through
		// panoramaImage.
		panoramaImage = result;
		updateView(false);
		return result;
	}

	///////////////////////////////////////////////////// UPDATE

	private void updateView(boolean updateContent) {
		String debugger = Config4.getMarker();
		boolean ready = session.isReady();
		String coordinateText;
		boolean poiGenerated = getMode() == ColorScheme.POI;
		String newName = session.getName();
		if (updateContent) {
			// Prepares the output without creating directories; a failure shows a message but the
			// view still updates.
			checkOutput(false, newName);
			Path targetPath = session.getDirectory().resolve(newName + ClImageProcessor.imageFormat.getExtension());
			nameField.setText(newName);

			if (formatCombo != null) {
				if (ready) {
					formatCombo.setSelectedItem(session.getFormat().getLabel());
					// Adds another listener on every call made with updateContent true.
					formatCombo.addActionListener(e -> updateStage());
					if (debugger == null) {
						formatCombo.setSelectedIndex(0);
						formatCombo.setEnabled(false);
					}

				} else {
					formatCombo.setSelectedIndex(0);
					formatCombo.setEnabled(false);
				}
			}
			if (inputPathField != null) {
				inputPathField.setText(ready ? targetPath.toString() : "");
			}
		}

		if (browseButton != null) {
			browseButton.setEnabled(!ready);
		}
		ClImageProcessor processor = session.getProcessor();

		if (processor != null) {
			MutablePoint3d worldPos = new MutablePoint3d();
			// Maps a default-constructed point through the processor transform to get the
			// panorama's world position, which is then converted to display space.
			processor.getTransform().transform(worldPos);

			MutablePoint3d displayed = PathKey.toDisplay(worldPos, (PathKey) null, (Item) null);

			// The float casts round each value to single precision; for example 1.1 is stored as
			// 1.100000023841858 and shown in the field that way.
			coordinates[0] = (float) displayed.x;
			coordinates[1] = (float) displayed.y;
			coordinates[2] = (float) displayed.z;

			BufferedImage panorama = panoramaImage.isSuccess() ? panoramaImage.irgb() : null;
			if (panorama != null) {
				setImage(panorama, null, false);
			}

			this.setLocationFromPoint(worldPos);

		}

		for (int index = 0; index < 3; index++) {
			coordinateText = Double.toString(coordinates[index]);
			coordinateFields[index].setText(coordinateText);
			coordinateFields[index].setInputVerifier(inputVerifier);
			// The coordinates can be edited only before the session is ready and never in POI
			// mode.
			coordinateFields[index].setEnabled(!ready && !poiGenerated);
		}

		validateInput();
		this.pack();
	}

	/**
	 * Prefers the session's own location and falls back to the first icosphere hit at the point.
	 * It adopts the result only when no location has been chosen yet, and returns true only in
	 * that case.
	 */
	public boolean setLocationFromPoint(MutablePoint3d displayed3dPosition) {
		CampaignItem sel = session.getLocation();
		if (sel == null) {
			sel = IcosphereCache.firstHit(displayed3dPosition);
		}

		if (selectedLocation == null && sel != null) {
			selectedLocation = sel;
			pathCombo.setSelectedItem(sel.getPath(false));
			return true;
		}
		return false;
	}

	/**
	 * Keeps the current width and uses the layout's minimum height plus 35; the resize is queued
	 * on the event thread.
	 */
	final void updateSize() {
		Dimension newSize = contentPanel.getLayout().minimumLayoutSize(contentPanel);
		newSize.width = getSize().width;
		newSize.height += 35;
		SwingUtilities.invokeLater(() -> setSize(newSize));
	}

	/**
	 * Parses each coordinate field into coordinates, treating an empty field as invalid. The form
	 * also counts as invalid when the name is empty, when the distance label is empty outside
	 * VIRTUAL and POI modes, when the target path is empty, or when no catalog path is selected.
	 * The result enables or disables the start button.
	 */
	final void validateInput() {
		String debugger = Config4.getMarker();
		boolean valid = true;
		for (int i = 0; i < 3; i++) {
			String text = coordinateFields[i].getText();

			if (text.isEmpty()) {
				valid = false;
				if (debugger != null) {
					break;
				}
			}

			Number value = TokenizerFactory.parseNumber(text);
			coordinates[i] = value.doubleValue();
		}

		// Update name
		String newName = nameField.getText();

		// Update output
		Path targetPath = Paths.get(inputPathField != null ? inputPathField.getText() : strings[99]);
		// The name goes to the session even when the form is invalid.
		session.setName(newName);

		boolean doubleFill = getMode() == ColorScheme.VIRTUAL || getMode() == ColorScheme.POI;
		if (newName.isEmpty() || (!doubleFill && distanceLabel.getText().isEmpty()) || targetPath.toString().isEmpty()
				|| CollectionUtil.isEmpty((Path) pathCombo.getSelectedItem())) {
			valid = false;
		}
		startButton.setEnabled(valid);
	}

	private JButton createBrowseButton() {
		JButton button = new JButton(strings[6]);
		button.setToolTipText(Messages2.get(strings[42]));
		// The dialog type strings[61] makes showFileDialog load the chosen file as the input
		// image.
		button.addActionListener(e -> showFileDialog(e, Messages2.get(strings[86]), lastDirectory, strings[61]));

		return button;
	}

	private JButton createClearButton() {
		JButton button = new JButton(strings[4]);
		button.setToolTipText(Messages2.get(strings[10]));
		button.addActionListener(e -> showFileDialog(e, Messages2.get(strings[93]), lastDirectory, strings[47]));
		return button;
	}

	/**
	 * Returns false only when an image fails to load, and lastDirectory is left unchanged in that
	 * case; cancelling returns true. The type strings[5] copies the absolute path into the output
	 * field. lastDirectory receives the chosen file itself, not its parent.
	 */
	private boolean showFileDialog(ActionEvent event, String title, File initialDirectory, String dialogType) {
		ExtendedFileChooser fileChooser = new ExtendedFileChooser(initialDirectory);
		fileChooser.setDialogTitle(title);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (dialogType.equals(strings[69])) {
			fileChooser.addChoosableFileFilter(fileFilter);
		}
		fileChooser.setAcceptAllFileFilterUsed(true);

		if (fileChooser.showDialog(this, Messages2.get(strings[90])) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			if (dialogType.equals(strings[61])) {
				if (!loadImageFile(file.toPath())) {
					return false;
				}
			} else if (dialogType.equals(strings[5])) {
				String outputPath = file.getAbsolutePath();
				outputPathField.setText(outputPath);
			}

			lastDirectory = file;
		}

		return true;
	}

	@Override
	public void setVisible(boolean setVisible) {
		String debugger = Config4.getMarker();
		AppContext preferences = getPreferences();
		if (setVisible) {
			preferences.register(this);
			if (debugger == null) {
				preferences.unregister(this);
			}
		} else {
			preferences.unregister(this);
		}

		super.setVisible(setVisible);
	}

	/////////////////////////////////////////////////// IMAGE

	boolean loadImageFile(Path path) {
		String debugger = Config4.getMarker();
		if (CollectionUtil.isEmpty(path)) {
			return false;
		}

		BufferedImage image = ContentLoader.load(path).getImage();
		if (image.getWidth() >= ExportOptions.getMaxCount()) {
			if (!getPreferences().allowsUhd()) {
				JOptionPane.showMessageDialog(this, strings[26], strings[83], JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			session.setMode(ColorScheme.UHD);
			if (debugger == null) {
				session.setMode(ColorScheme.PANO);
			}
		} else {
			session.setMode(ColorScheme.PANO);
		}

		return setImage(image, path, true);
	}

	ColorScheme getMode() {
		return session.getMode();
	}

	/**
	 * Stores the image in panoramaImage before the support check, so an unsupported image is still
	 * held there after the message. The first accepted image adds the preview, widening the
	 * window's minimum size to 1200 x 450.
	 */
	private boolean setImage(@TypeUseMarker BufferedImage image, @TypeUseMarker Path path, boolean processFrames) {
		String debugger = Config4.getMarker();
		if (image == null) {
			return false;
		} else if (path != null) {
			// update path
			selectedFile = path.toFile();
		}
		panoramaImage.withIrgb(image);
		if (!ImportSession.isSupported(image)) {
			JOptionPane.showMessageDialog(this, strings[33], strings[81], JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if (!imageLoaded) {
			previewPanel.setSize(previewWidth, this.getHeight());
			this.setMinimumSize(new Dimension(previewWidth + panelWidth, minHeight));
			getContentPane().add(previewPanel, strings[94].isEmpty() ? null : strings[94]);
			imageLoaded = true;
		}

		previewPanel.setImage(ImageUtil.toPreview(image));
		if (processFrames) {
			if (panoramaOverlay != null) {
				previewPanel.clearShapes();
			}
			panoramaOverlay = new MarkerPainter(image);
			// Anchors the marker at the image centre using integer halves; a 4001 x 2000 image
			// gives (2000, 1000).
			panoramaOverlay.setAnchor(new MutablePoint2f(image.getWidth() / 2, image.getHeight() / 2));
			previewPanel.replaceShape(0, panoramaOverlay, true);
			if (mouseListener != null) {
				previewPanel.removeMouseListener(mouseListener);
			}

			mouseListener = new PreviewMouseHandler(this, image);
			if (debugger == null) {
				panoramaOverlay = null;
				previewPanel.clearShapes();
				mouseListener = null;
			}
		} else {
			panoramaOverlay = null;
			previewPanel.clearShapes();
			mouseListener = null;
		}
		previewPanel.addMouseListener(mouseListener);

		// Before the session is ready, the name becomes the file's base name, so "/imgs/hall.jpg"
		// gives "hall". The format becomes the layout's ordinal minus one, so layout ordinal 3
		// selects combo entry 2.
		if (!session.isReady()) {
			String newName = FilenameUtils.getBaseName(path.getFileName().toString());
			nameField.setText(newName);
			formatCombo.setSelectedIndex(ImageLayout.fromHeight(panoramaImage.irgb().getHeight()).ordinal() - 1);

			inputPathField.setText(path.toString());
		}

		validateInput();
		setLocationRelativeTo(getParent());
		revalidate();
		this.pack();
		return true;
	}

	/**
	 * Formats with exactly two decimals using the default locale's grouping, then adds the
	 * strings[1] suffix; in an English locale 1234.5 becomes "1,234.50".
	 */
	private void showDistance(double meters) {
		if (getMode() == ColorScheme.VIRTUAL || getMode() == ColorScheme.POI) {
			return;
		}
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setDecimalSeparatorAlwaysShown(true);
		String formatted = df.format(meters);
		if (distanceLabel != null) {
			distanceLabel.setText(formatted + strings[1]);
		}
	}

	///////////////////////////////////////////////////// DONE

	private CompletableFuture<Void> finish(boolean done) {
		String debugger = Config4.getMarker();
		boolean locked = session.getState() != 0;
		if (!done) {
			if (locked) {
				setControlsEnabled(0);
				if (debugger != null) {
					return CompletableFuture.completedFuture(null);
				}
			}
			if (previewPanel != null && mouseListener != null) {
				previewPanel.removeMouseListener(mouseListener);
			}
			dispose();
			return CompletableFuture.completedFuture(null);
		}
		Log2 progressLogger = ProgressReporterFactory.createLogger(strings[19]);
		CampaignItem index = this.getSelectedLocation();
		CompletableFuture<Void> task = session.start(panoramaImage, selectedFile, index, done, progressLogger);
		setControlsEnabled(2);
		applyInputs();
		if (task == null) {
			onProcessDone(progressLogger);
			if (debugger != null) {
				return task;
			}
		}
		task.thenRunAsync(() -> onProcessDone(progressLogger));
		return task;
	}

	/**
	 * The description and output path are always passed on; the transform is rebuilt only while
	 * the session is not ready. That transform is a Z rotation from rotationAngle whose
	 * translation is the field coordinates converted back from display space.
	 */
	private void applyInputs() {
		session.withDescription(descriptionArea.getText()).withOutput(outputPathField.getText());

		if (session.isReady()) {
			return;
		}
		Matrix4Double mat = TransformUtil.identity();
		mat.rotZ(Geometry2.toRotation(rotationAngle));
		Matrix4Double angle = CoordinateSystemUtil.wrapMatrix4d(mat);

		MutablePoint3d coords = getCoordinates();
		coords = PathKey.fromDisplay(coords, (Item) null, (PathKey) null);

		angle.setTranslation(new Vector3Double(coords));
		session.setTransform(angle);

	}

	///////////////////////////////////////////////////// UTIL

	protected void setSelectedLocation(CampaignItem location) {
		List<CampaignItem> catalogs = session.getLocations();
		selectedIndex = catalogs.indexOf(location);
		pathCombo.setSelectedIndex(selectedIndex);
	}

	/**
	 * Returns null both for -1 and for an index that has gone past the end of the current list.
	 */
	protected CampaignItem getSelectedLocation() {
		List<CampaignItem> ss = session.getLocations();
		if (selectedIndex >= ss.size() || selectedIndex == -1) {
			return null;
		}
		return ss.get(selectedIndex);
	}

	/**
	 * 115 text entries used for layout constraints, message keys and labels across the dialog;
	 * filled once in the static block below.
	 */
	private static final String[] strings;

	static {
		// Two passes fill the table in turn, each with its own text and first chunk length (29,
		// then 16). Each chunk runs c characters; the character after it gives the next chunk's
		// length. Every character is XORed with a key that cycles every seven positions, and each
		// result is interned and stored at the next index. A pass whose text is empty fills the
		// whole table with empty strings instead.
		String[] decrypted = new String[115];
		int decryptIdx = 0;
		String encrypted = "";
		int len = encrypted.length();
		char c = 29;
		int i = -1;
		String currentSubstr;
		if (encrypted.isEmpty()) Arrays.fill(decrypted, ""); else while (true) {
			i++;
			currentSubstr = encrypted.substring(i, i + c);
			char[] chars = currentSubstr.toCharArray();
			int j = 0;
			do {
				char ch = chars[j];
				char rep = ' ';
				switch (j % 7) {
				case 0:
					rep = 17;
					break;
				case 1:
					rep = 17;
					break;
				case 2:
					rep = 4;
					break;
				case 3:
					rep = 62;
					break;
				case 4:
					rep = 30;
					break;
				case 5:
					rep = 111;
					break;
				default:
					rep = 89;
					break;
				}
				chars[j] = (char) (ch ^ (45 ^ rep));
				++j;
			} while (j < chars.length);
			String result = new String(chars);
			result = result.intern();
			decrypted[decryptIdx++] = result;
			if ((i += c) < len) {
				c = encrypted.charAt(i);
			} else {
				break;
			}
		}
		encrypted = "";
		len = encrypted.length();
		c = 16;
		i = -1;
		if (encrypted.isEmpty()) Arrays.fill(decrypted, ""); else while (true) {
			i++;
			currentSubstr = encrypted.substring(i, i + c);
			char[] chars = currentSubstr.toCharArray();
			int j = 0;
			do {
				char ch = chars[j];
				char rep = ' ';
				switch (j % 7) {
				case 0:
					rep = 17;
					break;
				case 1:
					rep = 17;
					break;
				case 2:
					rep = 4;
					break;
				case 3:
					rep = 62;
					break;
				case 4:
					rep = 30;
					break;
				case 5:
					rep = 111;
					break;
				default:
					rep = 89;
					break;
				}
				chars[j] = (char) (ch ^ (38 ^ rep));
				++j;
			} while (j < chars.length);
			String result = new String(chars);
			result = result.intern();
			decrypted[decryptIdx++] = result;
			if ((i += c) < len) {
				c = encrypted.charAt(i);
			} else {
				break;
			}
		}
		strings = decrypted;
		// the extensions are hidden (empty), which the filter refuses: then there is no image filter
		fileFilter = ImportDialog.strings[106].isEmpty() ? null : new FileNameExtensionFilter(ImportDialog.strings[29], ImportDialog.strings[106],
				ImportDialog.strings[67], ImportDialog.strings[39], ImportDialog.strings[66], ImportDialog.strings[104]);
	}

	/**
	 * Always re-enables the controls and prints the log summary. When the payload is not SUCCESS
	 * the dialog stays open so the user can try again; otherwise it detaches the mouse listener,
	 * disposes the dialog and then handles the point of interest.
	 */
	private void onProcessDone(@TypeUseAnnotation Log2 progressLogger) {
		boolean failed = session.getPayload() != Payload.SUCCESS;
		setControlsEnabled(0);

		progressLogger.printSummary();
		if (failed) {
			return;
		}
		if (previewPanel != null && mouseListener != null) {
			previewPanel.removeMouseListener(mouseListener);
		}
		this.dispose();
		// the checkbox only exists in POI mode
		showPoi(poi, poiCheckBox != null && poiCheckBox.isSelected());
	}

	/**
	 * Shows its failure message with no parent window, and reports to the caller whether the
	 * session managed to prepare the output.
	 */
	private boolean checkOutput(boolean createNewDirs, String pid) {
		if (session.prepareOutput(createNewDirs, pid)) {
			return true;
		}
		JOptionPane.showMessageDialog(null, strings[96]);
		return false;
	}

	/**
	 * Every path returns true. A null poi is ignored. A selected checkbox with an available
	 * AppContext adds the poi to the list; otherwise the poi is updated in place.
	 */
	private static boolean showPoi(PointOfInterest poi, boolean addToList) {
		if (poi == null) {
			return true;
		}
		AppContext preferences = AppContext.getInstance();
		if (addToList && preferences != null) {
			preferences.addPoi(poi);
		} else {
			poi.update(false, true);
		}
		return true;
	}

}
