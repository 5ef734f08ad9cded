/*
 * Builds a Swing dialog that moves, offsets and scales a Category3 document by turning user input
 * into a Matrix4Double and applying it to snapshots of that document. The constructor takes two
 * snapshots, builds five input panels and a button row, then calls refreshControls so that control
 * visibility matches the selected radios before pack sizes the window. In FREE mode the dialog is
 * modeless and works incrementally: each apply transforms from currentSnapshot and takes a fresh
 * snapshot, while Reset returns to savedSnapshot. IMPORT and EXPORT modes are application-modal,
 * force unit-conversion scaling and disable some format and unit controls depending on the
 * direction.
 */
package unnamed;

import java.util.Arrays;

import geometry.Tuple3Base;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TransformDialog extends JDialog implements KeyFilter {

	private static final long serialVersionUID = -2448291289378697311L;

	/**
	 * Holds 92 entries, filled once by the static initializer; layout constraints, message keys
	 * and labels throughout the dialog are looked up here by index.
	 */
	private static final String[] stringTable;
	private static final String defaultText;

	// Unpacks the encoded string table.
	static {
		// Decodes the entries in sequence: a chunk is read at the current index and decoded with
		// the current key, and the character right after it gives the length of the next chunk.
		// When the first packed string runs out, a second block with its own key and starting
		// chunk length is processed, and lastBlock ends the loop after that. If the first string
		// is empty, decoding is skipped and each slot gets the empty string.
		String[] table = new String[92];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunkLength = 9;
		int key = 62;
		boolean lastBlock = false;
		int index = -1;

		if (packed.isEmpty()) Arrays.fill(table, ""); else while (true) {
			// The pre-increment steps past the length character read at the end of the previous
			// pass, and the start value of -1 makes the first chunk begin at offset 0.
			index++;
			table[count++] = decodeChunk(packed.substring(index, index + chunkLength), key);
			index += chunkLength;

			if (index < length) {
				chunkLength = packed.charAt(index);
				continue;
			}

			if (lastBlock)
				break;

			lastBlock = true;
			packed = "";
			length = packed.length();
			chunkLength = 8;
			key = 18;
			index = -1;
		}

		stringTable = table;
		defaultText = stringTable[70];
	}

	private JRadioButton relativeRadio;
	private JTextField xField;
	private JTextField yField;
	private JTextField zField;
	private JLabel xHint;
	private JLabel yHint;
	private JLabel zHint;
	private JTextField baseXField;
	private JTextField baseYField;
	private JTextField baseZField;
	private JRadioButton directRadio;
	private JRadioButton multiRadio;
	private JRadioButton convertRadio;
	private JTextField factorField;
	private JTextField factorYField;
	private JTextField factorZField;
	private JLabel factorLabel;
	private JLabel factorYLabel;
	private JLabel factorZLabel;
	private JComboBox<Item> exportCombo;
	private JComboBox<Item> importCombo;
	private JComboBox<Unit> fromUnitCombo;
	private JComboBox<Unit> toUnitCombo;
	/**
	 * Result code read through getStatus. It starts at 2 and becomes 0 once OK, Apply,
	 * cancelChanges or rememberState runs. Escape and Close do not touch it, so a later reset does
	 * not restore 2.
	 */
	private int status = 2;
	private JLabel fromUnitLabel;
	private JLabel toUnitLabel;
	private Category3 document;
	/**
	 * Document state that the next transform is applied to. saveState replaces it after each
	 * apply, so repeated applies stack on each other instead of each starting from the original.
	 */
	private PropertyStore currentSnapshot;
	/**
	 * State that resetTransform restores. It is taken at construction and moved forward only by
	 * rememberState.
	 */
	private PropertyStore savedSnapshot;
	private Document3 environment;
	private DialogMode mode;
	private PositionEditor positionEditor;
	/**
	 * Escape reverts to savedSnapshot before closing, the same as the Close button.
	 */
	ActionListener escapeListener = event -> resetAndClose();
	private JButton resetButton;
	private JButton okButton;

	public TransformDialog(Window owner, Category3 category, Document3 environment, DialogMode dialogMode) {
		// FREE dialogs stay modeless so the user can keep working while applying transforms. The
		// other modes block the application until the dialog closes.
		super(owner, dialogMode == DialogMode.FREE ? Dialog.ModalityType.MODELESS : Dialog.ModalityType.APPLICATION_MODAL);
		String[] modeNames = DialogMode.getFlags();
		this.mode = dialogMode;

		if (this.mode == DialogMode.FREE)
			setType(Window.Type.UTILITY);

		this.environment = environment;

		if (category != null) {
			this.document = category;
			// Both snapshots start as the same untouched state, so Reset before any commit returns
			// the document to how it was when the dialog opened.
			this.currentSnapshot = this.document.createSnapshot();
			this.savedSnapshot = this.document.createSnapshot();
		}

		final KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.rootPane.registerKeyboardAction(escapeListener, escKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		String basePrefix = "";

		if (document != null && document.getName() != null)
			basePrefix = document.getName() + stringTable[34];

		setTitle(basePrefix + Messages.format(stringTable[85]));
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new StopOnCloseListener(this));

		JPanel contentPanel = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// An empty constraint string is passed as null, which BorderLayout places in the centre.
		getContentPane().add(contentPanel, stringTable[91].isEmpty() ? null : stringTable[91]);
		contentPanel.setLayout(new MigLayout("", stringTable[80], stringTable[64]));

		// The coordinate panel must be built before the scale panel. Outside FREE mode,
		// buildScalePanel calls refreshControls, which reads relativeRadio and the hint labels.
		contentPanel.add(buildPositionPanel(), stringTable[12]);
		contentPanel.add(buildCoordinatePanel(), stringTable[77]);
		contentPanel.add(buildOffsetPanel(), stringTable[22]);
		contentPanel.add(buildScalePanel(), stringTable[59]);
		contentPanel.add(buildConversionPanel(), stringTable[16]);

		JPanel buttonPanel = buildButtonPanel();
		getContentPane().add(buttonPanel, stringTable[1].isEmpty() ? null : stringTable[1]);

		// Called after every control exists and before pack, so rows hidden by the current scale
		// mode are left out of the packed size.
		refreshControls();
		pack();

		if (modeNames != null)
			Settings4.setFlags(new Settings4[3]);
	}

	/**
	 * XORs each character with the key combined with a mask that repeats every 7 positions, then
	 * interns the result. The loop body runs before the length test, so the chunk must hold at
	 * least one character.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;

		do {
			int mask;

			switch (i % 7) {
			case 0:
				mask = 45;
				break;
			case 1:
				mask = 91;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 40;
				break;
			case 4:
				mask = 93;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 80;
				break;
			}

			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	/**
	 * Lets the user pick the export and import format items that buildTransform passes to the
	 * coordinate-frame builder. In EXPORT mode the export combo is disabled, and in IMPORT mode
	 * the import combo is disabled.
	 */
	private JPanel buildConversionPanel() {
		JPanel panel = new JPanel();
		JLabel borderLabel = new JLabel(stringTable[20]);
		borderLabel.setOpaque(true);
		panel.setBorder(new LabeledBorder(borderLabel, panel, BorderFactory.createEtchedBorder()));
		panel.setLayout(new MigLayout("", stringTable[52], stringTable[50]));
		String[] modeNames = DialogMode.getFlags();
		JLabel exportLabel = new JLabel(Messages.format(stringTable[46]));
		panel.add(exportLabel, stringTable[75]);
		boolean isExport = mode == DialogMode.EXPORT;
		boolean isImport = mode == DialogMode.IMPORT;
		exportCombo = FormatRegistry.createDefaultItemCombo();
		exportCombo.setEnabled(!isExport);
		panel.add(exportCombo, stringTable[47]);
		JLabel importLabel = new JLabel(Messages.format(stringTable[40]));
		panel.add(importLabel, stringTable[78]);
		importCombo = FormatRegistry.createDefaultItemCombo();
		importCombo.setEnabled(!isImport);
		panel.add(importCombo, stringTable[6]);
		// Both combos start on the environment's default item. When the environment has none, both
		// combos end up disabled.
		Item currentItem = environment.getDefaultItem();

		if (currentItem != null) {
			setExportUnit(currentItem);
			setImportUnit(currentItem);

			if (modeNames == null)
				return panel;
		}

		exportCombo.setEnabled(false);
		importCombo.setEnabled(false);
		return panel;
	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", stringTable[44], stringTable[65]));
		// FREE mode gets a differently labelled close button with no icon. In the modal modes,
		// closing also carries an icon.
		String closeLabel = mode == DialogMode.FREE ? stringTable[53] : stringTable[41];
		JButton closeButton = new JButton(Messages.format(closeLabel));

		if (mode != DialogMode.FREE)
			closeButton.setIcon(IconLoader.load(stringTable[79], stringTable[38], 16));

		// Close always reverts to savedSnapshot first, so uncommitted applies are undone.
		closeButton.addActionListener(event -> resetAndClose());
		panel.add(closeButton, stringTable[74]);
		resetButton = new JButton(Messages.format(stringTable[18]));
		resetButton.setIcon(IconLoader.load(stringTable[35], stringTable[26], 16));
		resetButton.addActionListener(event -> resetTransform());
		// Reset and Apply exist only for the incremental FREE workflow and are hidden in the modal
		// modes.
		resetButton.setVisible(mode == DialogMode.FREE);
		panel.add(resetButton, stringTable[86]);
		JButton applyButton = new JButton(Messages.format(stringTable[7]));
		applyButton.setIcon(IconLoader.load(stringTable[35], stringTable[57], 24));
		applyButton.addActionListener(event -> applyChanges());
		panel.add(applyButton, stringTable[27]);
		applyButton.setVisible(mode == DialogMode.FREE);
		String okLabel = mode == DialogMode.FREE ? stringTable[8] : stringTable[48];
		okButton = new JButton(Messages.format(okLabel));
		okButton.setIcon(IconLoader.load(stringTable[35], stringTable[33], 16));
		// OK marks the dialog as completed. In FREE mode with a document, it applies the default
		// transform to currentSnapshot with the last flag false. Any failure is printed, and the
		// dialog is disposed either way.
		okButton.addActionListener(event -> {
			try {
				status = 0;

				if (mode == DialogMode.FREE && document != null) {
					Matrix4Double transform = TransformUtil.defaultTransform();
					document.applyTransform(transform, currentSnapshot, false, true, false);
				}
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}

			dispose();
		});
		panel.add(okButton, stringTable[21]);
		// Enter triggers OK through the root pane's default button.
		getRootPane().setDefaultButton(okButton);
		// Runs last because it touches resetButton and okButton. In FREE mode this leaves OK
		// disabled until Apply succeeds.
		setButtonsEnabled(false);
		return panel;
	}

	private JPanel buildPositionPanel() {
		JPanel panel = new JPanel();
		String labelKey = stringTable[10];
		JLabel title = new JLabel(Messages.format(labelKey));
		title.setOpaque(true);
		panel.setToolTipText(Messages.format(labelKey + stringTable[3]));
		panel.setLayout(new MigLayout(stringTable[32], stringTable[61], stringTable[51]));
		// The position can only be edited in FREE mode. Otherwise it is shown read-only.
		AccessMode accessMode = mode == DialogMode.FREE ? AccessMode.ENABLED : AccessMode.READ_ONLY;
		positionEditor = new PositionEditor(new Messages(labelKey), true, PropertyType.POSITION3, accessMode, null);
		loadPosition();
		panel.add(positionEditor, stringTable[19]);
		return panel;
	}

	/**
	 * Fills the position editor. In FREE mode it uses the document placement converted by the
	 * environment into display coordinates relative to the active entity; without a document the
	 * origin is used. The other modes start from a fresh origin point.
	 */
	private void loadPosition() {
		String[] modeNames = DialogMode.getFlags();

		if (this.mode != DialogMode.FREE) {
			positionEditor.setEntry((Tuple3Base) new MutablePoint3d());
			if (modeNames == null)
				return;
		}

		MutablePoint3d position = this.document == null ? new MutablePoint3d() : this.document.getPlacement().getPosition();
		// The conversion depends on the current active entity, so this is re-run after an apply in
		// relative mode.
		MutablePoint3d offsetPosition = this.environment.toDisplayPosition(position.x, position.y, position.z, SelectionManager.getInstance().getActiveEntity());
		positionEditor.setEntry((Tuple3Base) offsetPosition);
	}

	/**
	 * Offers local versus relative coordinates and the x, y, z offset fields that readXyzFields
	 * reads. Either radio triggers refreshControls.
	 */
	private JPanel buildCoordinatePanel() {
		JPanel panel = new JPanel();
		JLabel borderLabel = new JLabel(Messages.format(stringTable[11]));
		borderLabel.setOpaque(true);
		panel.setBorder(new LabeledBorder(borderLabel, panel, BorderFactory.createEtchedBorder()));
		panel.setLayout(new MigLayout("", stringTable[49], stringTable[2]));
		JRadioButton localRadio = new JRadioButton(Messages.format(stringTable[55]));
		localRadio.addActionListener(event -> refreshControls());
		ButtonGroup group = new ButtonGroup();
		group.add(localRadio);
		localRadio.setSelected(true);
		panel.add(localRadio, stringTable[68]);
		relativeRadio = new JRadioButton(Messages.format(stringTable[69]));
		relativeRadio.addActionListener(event -> refreshControls());
		// Relative coordinates are offered only in FREE mode, since they depend on the live
		// document placement.
		relativeRadio.setEnabled(mode == DialogMode.FREE);
		group.add(relativeRadio);
		relativeRadio.setSelected(false);
		panel.add(relativeRadio, stringTable[73]);
		xHint = new JLabel("");
		panel.add(xHint, stringTable[15]);
		xField = new JTextField("");
		panel.add(xField, stringTable[67]);
		yHint = new JLabel("");
		panel.add(yHint, stringTable[56]);
		yField = new JTextField("");
		panel.add(yField, stringTable[31]);
		zHint = new JLabel("");
		panel.add(zHint, stringTable[39]);
		zField = new JTextField("");
		panel.add(zField, stringTable[83]);
		return panel;
	}

	private JPanel buildOffsetPanel() {
		JPanel panel = new JPanel();
		JLabel title = new JLabel(Messages.format(stringTable[58]));
		title.setOpaque(true);
		panel.setBorder(new LabeledBorder(title, panel, BorderFactory.createEtchedBorder()));
		panel.setLayout(new MigLayout("", stringTable[66], stringTable[88]));
		JLabel originLabel = new JLabel(Messages.format(stringTable[36]));
		originLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(originLabel, stringTable[89]);
		JLabel defaultLabel = new JLabel(stringTable[0]);
		defaultLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(defaultLabel, stringTable[45]);
		panel.add(new JLabel(""), stringTable[23]);
		baseXField = new JTextField();
		baseXField.setText("");
		panel.add(baseXField, stringTable[81]);
		panel.add(new JLabel(""), stringTable[24]);
		baseYField = new JTextField();
		baseYField.setText("");
		panel.add(baseYField, stringTable[4]);
		panel.add(new JLabel(""), stringTable[9]);
		baseZField = new JTextField();
		baseZField.setText("");
		panel.add(baseZField, stringTable[76]);

		// In EXPORT mode the base offset is not editable, and the whole panel including its title
		// is disabled.
		if (mode == DialogMode.EXPORT) {
			title.setEnabled(false);
			SwingUiHelper.setEnabledRecursive(panel, false);
		}

		return panel;
	}

	/**
	 * Offers three mutually exclusive scale modes: a single uniform factor, separate x, y and z
	 * factors, or a factor derived from a from/to unit pair. Each radio triggers refreshControls.
	 */
	private JPanel buildScalePanel() {
		JPanel scalePanel = new JPanel();
		JLabel title = new JLabel(Messages.format(stringTable[42]));
		title.setOpaque(true);
		scalePanel.setBorder(new LabeledBorder(title, scalePanel, BorderFactory.createEtchedBorder()));
		scalePanel.setLayout(new MigLayout("", stringTable[90], stringTable[88]));
		ButtonGroup modeGroup = new ButtonGroup();
		directRadio = new JRadioButton(Messages.format(stringTable[13]));
		directRadio.addActionListener(event -> refreshControls());
		directRadio.setSelected(true);
		scalePanel.add(directRadio, stringTable[43]);
		modeGroup.add(directRadio);
		multiRadio = new JRadioButton(Messages.format(stringTable[54]));
		multiRadio.addActionListener(event -> refreshControls());
		scalePanel.add(multiRadio, stringTable[25]);
		modeGroup.add(multiRadio);
		convertRadio = new JRadioButton(Messages.format(stringTable[87]));
		convertRadio.addActionListener(event -> refreshControls());
		scalePanel.add(convertRadio, stringTable[25]);
		modeGroup.add(convertRadio);
		factorLabel = new JLabel(Messages.format(stringTable[70], ""));
		scalePanel.add(factorLabel, stringTable[78]);
		factorField = new JTextField(stringTable[37]);
		scalePanel.add(factorField, stringTable[30]);
		factorYLabel = new JLabel(Messages.format(stringTable[70], ""));
		scalePanel.add(factorYLabel, stringTable[82]);
		factorYField = new JTextField(stringTable[17]);
		scalePanel.add(factorYField, stringTable[28]);
		factorZLabel = new JLabel(Messages.format(stringTable[70], ""));
		scalePanel.add(factorZLabel, stringTable[84]);
		factorZField = new JTextField(stringTable[17]);
		scalePanel.add(factorZField, stringTable[72]);
		fromUnitLabel = new JLabel(Messages.format(stringTable[71]));
		scalePanel.add(fromUnitLabel, stringTable[63]);
		fromUnitCombo = new JComboBox<>();
		fromUnitCombo.setModel(new DefaultComboBoxModel<>(Unit.values()));
		// The default units are selected before the listeners are attached, so building the combos
		// does not call updateConversionFactor.
		fromUnitCombo.setSelectedItem(Unit.METRE);
		fromUnitCombo.addActionListener(event -> updateConversionFactor());
		scalePanel.add(fromUnitCombo, stringTable[60]);
		toUnitLabel = new JLabel(Messages.format(stringTable[5]));
		scalePanel.add(toUnitLabel, stringTable[62]);
		toUnitCombo = new JComboBox<>();
		toUnitCombo.setModel(new DefaultComboBoxModel<>(Unit.values()));
		toUnitCombo.setSelectedItem(Unit.METRE);
		toUnitCombo.addActionListener(event -> updateConversionFactor());
		// Export fixes the source unit and import fixes the target unit, so only the other side
		// stays selectable.
		fromUnitLabel.setEnabled(mode != DialogMode.EXPORT);
		fromUnitCombo.setEnabled(mode != DialogMode.EXPORT);
		toUnitLabel.setEnabled(mode != DialogMode.IMPORT);
		toUnitCombo.setEnabled(mode != DialogMode.IMPORT);
		scalePanel.add(toUnitCombo, stringTable[29]);

		// The modal modes can only scale by unit conversion. The other radios are locked, and the
		// controls are refreshed right away to match.
		if (mode != DialogMode.FREE) {
			directRadio.setEnabled(false);
			multiRadio.setEnabled(false);
			convertRadio.setSelected(true);
			refreshControls();
		}

		return scalePanel;
	}

	/**
	 * Writes into factorField how many target units one source unit equals. For example, METRE to
	 * METRE gives 1.0.
	 */
	private void updateConversionFactor() {
		Unit fromUnit = (Unit) fromUnitCombo.getSelectedItem();
		Unit toUnit = (Unit) toUnitCombo.getSelectedItem();
		Measure fromMeasure = new Measure<>(fromUnit, 1.0);
		fromMeasure = fromMeasure.convertTo(toUnit);
		factorField.setText(Double.toString(fromMeasure.doubleValue()));
	}

	/**
	 * Syncs enabled state, visibility and labels with the selected radios. It runs after any radio
	 * click, at construction and when buildScalePanel forces conversion mode.
	 */
	private void refreshControls() {
		String[] modeNames = DialogMode.getFlags();
		boolean relative = relativeRadio.isSelected();
		String hint = relative ? "" : "";
		xHint.setText(hint + "");
		yHint.setText(hint + "");
		zHint.setText(hint + "");
		boolean multiMode = multiRadio.isSelected();
		boolean convertMode = convertRadio.isSelected();
		// In conversion mode the factor is computed, so the field and its label are read-only.
		factorField.setEnabled(!convertMode);
		factorLabel.setEnabled(!convertMode);
		factorYField.setVisible(multiMode);
		factorYLabel.setVisible(multiMode);
		factorZField.setVisible(multiMode);
		factorZLabel.setVisible(multiMode);
		fromUnitLabel.setVisible(convertMode);
		fromUnitCombo.setVisible(convertMode);
		toUnitLabel.setVisible(convertMode);
		toUnitCombo.setVisible(convertMode);

		// Refreshes the derived factor whenever conversion mode is shown, so factorField never
		// keeps a stale typed value.
		if (convertMode)
			updateConversionFactor();

		if (!multiMode) {
			factorLabel.setText(Messages.format(stringTable[14], ""));
			if (modeNames == null)
				return;
		}

		factorLabel.setText(Messages.format(stringTable[70], ""));
	}

	/**
	 * Showing the dialog registers it with AppContext and centres it over the main window. Hiding
	 * it unregisters it before the superclass call.
	 */
	@Override
	public void setVisible(boolean visible) {
		String[] modeNames = DialogMode.getFlags();
		if (visible) {
			AppContext.getInstance().register(this);
			setLocationRelativeTo(AppContext.getInstance().getMainWindow());
			if (modeNames != null)
				AppContext.getInstance().unregister(this);
		} else {
			AppContext.getInstance().unregister(this);
		}
		super.setVisible(visible);
	}

	/**
	 * 0 after a commit through OK, Apply or cancelChanges. Otherwise the initial 2.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Applies the current input and keeps the dialog open. This enables Reset and, in FREE mode,
	 * OK.
	 */
	protected void applyChanges() {
		saveState(true);
	}

	/**
	 * Applies an identity matrix against savedSnapshot with the last flag true, then makes
	 * savedSnapshot current so the next apply starts from it. The buttons are disabled only if
	 * that succeeds. Failures are printed.
	 */
	protected void resetTransform() {
		try {
			Matrix4Double identityFactors = new Matrix4Double();
			try {
				identityFactors.setIdentity();
				if (document != null) {
					document.applyTransform(identityFactors, savedSnapshot, false, true, true);
					currentSnapshot = savedSnapshot;
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			setButtonsEnabled(false);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}
	}

	private void setButtonsEnabled(boolean enabled) {
		resetButton.setEnabled(enabled);
		// OK is gated only in FREE mode. In the modal modes it stays usable.
		if (mode == DialogMode.FREE)
			okButton.setEnabled(enabled);
	}

	protected void resetAndClose() {
		resetTransform();
		dispose();
	}

	/**
	 * Applies the current input with the last flag false and, through saveState, records the
	 * result as the new savedSnapshot before closing.
	 */
	protected void cancelChanges() {
		saveState(false);
		dispose();
	}

	/**
	 * Builds the transform from the current fields and applies it to currentSnapshot, then
	 * snapshots the result as the new base. With apply false it also commits that base as
	 * savedSnapshot.
	 */
	private void saveState(boolean apply) {
		try {
			// Set before the null check, so a dialog without a document still reports completion.
			status = 0;
			if (document == null)
				return;
			Matrix4Double transform = buildTransform();
			try {
				document.applyTransform(transform, currentSnapshot, false, true, apply);
				currentSnapshot = document.createSnapshot();
				setButtonsEnabled(apply);
				if (!apply)
					rememberState();
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			// A relative frame depends on the document placement that just moved, so the position
			// editor is reloaded. This is skipped if the apply failed.
			if (relativeRadio.isSelected())
				loadPosition();
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}
	}

	/**
	 * Makes the current state the reset target and disables Reset, since there is nothing left to
	 * revert.
	 */
	protected void rememberState() {
		savedSnapshot = currentSnapshot;
		status = 0;
		setButtonsEnabled(false);
	}

	/**
	 * Collects every input: coordinate mode, position, offset, base, scale factors and the import
	 * and export items. The coordinate-frame builder turns them into one matrix.
	 */
	protected Matrix4Double buildTransform() {
		boolean relativeMode = relativeRadio.isSelected();
		MutablePoint3d position = getPosition();
		Vector3Double offset = readXyzFields();
		Vector3Double base = readOffsetFields();
		Vector3Double factors = computeTransform();
		return CoordinateSystemUtil.buildCoordinateFrame(relativeMode, position, offset, base, factors, environment, getImportUnit(), getExportUnit());
	}

	protected MutablePoint3d getPosition() {
		return positionEditor.getCurrentValue();
	}


	public void setXyzFields(Vector3Double position) {
		xField.setText(Double.toString(position.x));
		yField.setText(Double.toString(position.y));
		zField.setText(Double.toString(position.z));
	}

	/**
	 * Reads the offset fields through Unit.parse. A null result counts as 0.0, so a blank field
	 * means no offset on that axis.
	 */
	public Vector3Double readXyzFields() {
		Vector3Double result = new Vector3Double();
		Double a = Unit.parse(xField.getText());
		result.x = a == null ? 0.0 : a.doubleValue();
		Double b = Unit.parse(yField.getText());
		result.y = b == null ? 0.0 : b.doubleValue();
		Double c = Unit.parse(zField.getText());
		result.z = c == null ? 0.0 : c.doubleValue();
		return result;
	}

	public void setOffsetFields(Vector3Double origin) {
		baseXField.setText(Double.toString(origin.x));
		baseYField.setText(Double.toString(origin.y));
		baseZField.setText(Double.toString(origin.z));
	}

	/**
	 * Reads the base offset fields the same way as readXyzFields, with null results counted as
	 * 0.0.
	 */
	public Vector3Double readOffsetFields() {
		String[] modeNames = DialogMode.getFlags();
		Vector3Double result = new Vector3Double();
		Double a = Unit.parse(baseXField.getText());
		result.x = a == null ? 0.0 : a.doubleValue();
		Double b = Unit.parse(baseYField.getText());
		result.y = b == null ? 0.0 : b.doubleValue();
		Double c = Unit.parse(baseZField.getText());
		result.z = c == null ? 0.0 : c.doubleValue();

		if (Settings4.getCurrent() == null)
			DialogMode.setFlags(new String[5]);

		return result;
	}

	/**
	 * Returns the selected item, or null if the combo has no selection.
	 */
	public Item getExportUnit() {
		return (Item) exportCombo.getSelectedItem();
	}

	public Item getImportUnit() {
		return (Item) importCombo.getSelectedItem();
	}

	public void setExportUnit(Item item) {
		exportCombo.setSelectedItem(item);
	}

	public void setImportUnit(Item item) {
		importCombo.setSelectedItem(item);
	}

	/**
	 * Returns the currently selected unit to convert from.
	 *
	 * @return the currently selected unit
	 */
	public Unit getFromUnit() {
		return (Unit) fromUnitCombo.getSelectedItem();
	}

	/**
	 * Returns the currently selected unit to convert to.
	 * 
	 * @return the currently selected unit
	 */
	public Unit getToUnit() {
		return (Unit) toUnitCombo.getSelectedItem();
	}

	public void setFromUnit(Unit unit) {
		fromUnitCombo.setSelectedItem(unit);
	}

	public void setToUnit(Unit unit) {
		toUnitCombo.setSelectedItem(unit);
	}

	/**
	 * Computes the absolute scale factors from the factor fields.
	 * 
	 * @return the scale factors to apply
	 */
	private Vector3Double computeTransform() {
		// A null parse result falls back to 1, which leaves that axis unscaled.
		Double d = Unit.parse(factorField.getText());

		if (d == null)
			d = Double.valueOf(1);

		Double dx = d;
		// Outside the separate-axes mode, y and z copy the x factor. For example, "2" gives (2, 2,
		// 2), while separate axes with x "2", y blank and z "3" give (2, 1, 3).
		Double dy = !multiRadio.isSelected() ? d : Unit.parse(factorYField.getText());

		if (dy == null)
			dy = Double.valueOf(1);

		Double dz = !multiRadio.isSelected() ? d : Unit.parse(factorZField.getText());

		if (dz == null)
			dz = Double.valueOf(1);

		NamedEntity context = SelectionManager.getInstance().getActiveEntity();
		Vector3Double scale = new Vector3Double(dx.doubleValue(), dy.doubleValue(), dz.doubleValue());
		// Converts the factors into model scale for the active entity and environment. Taking
		// absolute values afterwards means a factor of -2 scales by 2 and never mirrors.
		scale = PathKey.toModelScale(scale, context, environment);
		scale.x = Math.abs(scale.x);
		scale.y = Math.abs(scale.y);
		scale.z = Math.abs(scale.z);
		return scale;
	}

	/**
	 * Accepts key events only while this dialog is the active window.
	 */
	@Override
	public boolean matchesKey(KeyEvent event) {
		return isActive();
	}

	/**
	 * Returns its argument unchanged. The inner rethrows in resetTransform and saveState therefore
	 * pass the original exception to their outer catch, which prints it.
	 */
	private static Exception wrapException(Exception ex) {
		return ex;
	}


}
