/*
 * A Swing form for creating or editing one Row2 shot: it edits the shot's name, position and
 * camera type, lists its CameraKey entries in a table and offers a point editor for adding keys.
 * The constructor makes a default shot when none is given, and initTab lays out the panels, which
 * the build methods fill from the shot. Typing in the x, y or z field updates `position` and sends
 * it to every registered EventDataListener. Keys created with the add button wait in newKeys until
 * the first button confirms; applyValues then writes the fields back and the shot or its keys go
 * into the document. Labels and layout constraints come from the static strings table by fixed
 * index.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import net.miginfocom.swing.MigLayout;

public class CameraSettingsDialog extends BaseFrame {

	/**
	 * Table of 71 entries, filled once by the static initializer and read by fixed index
	 * throughout the class.
	 */
	private static final String[] strings;

	// Decodes the string table, first block with key 56, second block with key 1
	static {
		// Resets the shared static locale name; several methods branch on whether getLocaleName()
		// returns non-null.
		setLocaleName(null);
		String[] decoded = new String[71];
		int string = 0;
		String data = "";
		int i = "".length();
		int size = 14;
		int index = -1;
		int key = 56;
		boolean secondPart = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			// index starts at -1, so the pre-increment makes the first chunk start at 0; on later
			// passes it skips the length character. For example, the first chunk is chars 0 to 13,
			// char 14 gives the next length, and the next chunk starts at 15.
			String substring = data.substring(++index, index + size);
			char[] charArray = substring.toCharArray();
			int n = charArray.length;
			int k = 0;
			do {
				int mask;
				// The mask cycles through seven values by character position, and each character
				// is XORed with the block key combined with that mask.
				switch (k % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 117;
					break;
				}
				charArray[k] = (char) (charArray[k] ^ (key ^ mask));
				k++;
			} while (k < n);
			// Interning makes equal text share one instance, which the reference comparison in
			// applyValues relies on.
			decoded[string++] = new String(charArray).intern();
			// When the current block is used up, the first pass switches to the second block (key
			// 1, first chunk length 31); the end of the second block leaves the loop.
			if ((index += size) < i) {
				size = data.charAt(index);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			i = "".length();
			size = 31;
			index = -1;
			key = 1;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * Returns the document's row list itself; the constructor uses its size to number a new shot.
	 */
	public List<Row2> getShots() {
		return document.getRows();
	}

	/**
	 * Returns the first selected button, or null if none is selected; cameraTypeGroup is only set
	 * in buildPositionFields, so this must run after that.
	 */
	public JRadioButton getSelectedRadio() {
		for (Enumeration<AbstractButton> enuming = cameraTypeGroup.getElements(); enuming
				.hasMoreElements();) {
			AbstractButton button = enuming.nextElement();
			if (button.isSelected())
				return (JRadioButton) button;
		}
		return null;
	}

	/**
	 * Duplicates are checked by identity, so the same instance is registered once, while two
	 * distinct but equal listeners are both kept.
	 */
	public void addChangeListener(EventDataListener listener) {
		for (EventDataListener aListener : listeners
				.getListeners(EventDataListener.class))
			if (aListener == listener)
				return;
		listeners.add(EventDataListener.class, listener);
	}

	public void removeChangeListener(EventDataListener listener) {
		listeners.remove(EventDataListener.class, listener);
	}

	/**
	 * EventListenerList returns a new array, so listeners may be added or removed while fireChange
	 * iterates it.
	 */
	public EventDataListener[] getChangeListeners() {
		return listeners.getListeners(EventDataListener.class);
	}

	public void addColumnListener(ColumnListener listener) {
		for (ColumnListener aListener : listeners
				.getListeners(ColumnListener.class))
			if (aListener == listener)
				return;
		listeners.add(ColumnListener.class, listener);
	}

	/**
	 * One list holds both listener kinds, separated by their class key.
	 */
	private final EventListenerList listeners = new EventListenerList();

	private ButtonGroup cameraTypeGroup = null;

	Row2 shot;
	JPanel positionPanel;
	private PointEditorPanel pointEditor = null;
	DefaultTableModel tableModel;
	JTable table;

	private JPanel namePanel;

	private SettingsPanel2 settingsPanel;

	/**
	 * New keys are kept apart from the shot's own keys until the first button confirms, so hiding
	 * through the second button leaves the shot's key list untouched.
	 */
	private List<CameraKey> newKeys = new ArrayList<CameraKey>();

	/**
	 * When s is null, a new shot is named by document.nextName() and numbered by the current row
	 * count, e.g. three rows give "3", or "0" when getShots returns null.
	 */
	public CameraSettingsDialog(String typeString, MainFrame6 frame, Row2 s) {
		super(typeString, frame, (byte) 6);
		this.shot = s;
		if (this.shot == null) {
			Matrix4 mat4 = new Matrix4();
			mat4.setIdentity();
			this.shot = new Row2(document.nextName(),
					(getShots() != null ? getShots().size() : 0) + "", "", 0L, mat4);
			Matrix4 mat5 = new Matrix4();
			mat5.setIdentity();
			this.shot.setTransform(mat5);
		}
		// Must run after shot is set, because the panels read its name, transform, camera type and
		// keys.
		initTab();

	}

	protected void initTab() {
		settingsPanel = new SettingsPanel2(this, (byte) 7);

		// The settings panel is registered under a table entry as its constraint before
		// buildLayout arranges the frame.
		middlePanel.add(settingsPanel, strings[9]);

		buildLayout();
	}

	@Override
	protected void onFirstButtonClicked() {
		String copy = getLocaleName();
		this.firstButton.setName(strings[27]);

		// The dialog asks only when the shot has no existing or new keys; answering No (value 1)
		// returns with nothing changed, while Yes or closing the dialog carries on.
		if ((shot.getKeys().size() == 0) && (newKeys.size() == 0))
			if (JOptionPane.showConfirmDialog(this, strings[57], strings[38],
					JOptionPane.YES_NO_OPTION) == 1)
				return;

		// applyValues runs before newKeys are appended, so only the shot's existing keys are
		// refreshed and committed there.
		applyValues();

		shot.getKeys().addAll(newKeys);

		// A shot not yet in the document is added; one already present has its new keys attached
		// and its group refreshed instead.
		if (!document.getRows().contains(shot)) {
			if (getShots() != null) {
				document.add(shot);
				if (copy != null) {
					document.removeRow(shot);
				}
			}
		} else {
			// the shot is kept: its new keys join the model and it is shown again
			newKeys.forEach(document::attach);
			document.refreshGroup(shot);
		}

		// The dialog is hidden, not disposed.
		this.setVisible(false);

	}
	
	@Override
	protected void onSecondButtonClicked() {
		// The dialog is hidden only on Yes; newKeys and the shot are left as they are.
		if (JOptionPane.showConfirmDialog(this, strings[15], strings[69],
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			this.setVisible(false);

	}

	/**
	 * The name is set first, so a non-numeric coordinate makes Float.parseFloat throw after the
	 * name has changed but before the transform is replaced.
	 */
	private void applyValues() {
		shot.setName(nameField.getText());
		float posx = Float.parseFloat(xField.getText());
		float posy = Float.parseFloat(yField.getText());
		float posz = Float.parseFloat(zField.getText());
		Context3 r = SelectionManager.getCurrentSettings().getContext();
		String copy = getLocaleName();
		// The entered display coordinates are converted to model coordinates by the current
		// context; the new transform is a pure translation in m03, m13 and m23.
		MutablePoint3d mun = r.toPosition(posx, posy, posz, true);

		MutablePoint3f pos = new MutablePoint3f(mun);
		Matrix4 tst = new Matrix4();
		tst.setIdentity();
		tst.m03 = pos.x;
		tst.m13 = pos.y;
		tst.m23 = pos.z;

		shot.setTransform(tst);

		for (CameraEntry entry : shot.getKeys()) {
			((CameraKey) entry).refreshTransform();
			((CameraKey) entry).commit();
		}

		// Compares references with a table entry. When they match and no locale name is set, the
		// type comes from strings[54]; otherwise it comes from strings[47]. An empty entry gives
		// null, and CameraType.valueOf throws for text that names no constant.
		if (getSelectedRadio().getText() == strings[52]) {
			shot.setCameraType(strings[54].isEmpty() ? null : CameraType
					.valueOf(strings[54]));
			if (copy == null) {
				return;
			}
		}
		shot.setCameraType(strings[47].isEmpty() ? null : CameraType.valueOf(strings[47]));
	}

	/**
	 * Builds the key table inside a titled, scrollable panel; its eight column headers follow the
	 * field order used by addRow.
	 */
	public void buildTable(JPanel displayPanel, JPanel photositionPanel) {
		displayPanel.add(photositionPanel, strings[43]);
		photositionPanel.setLayout(new MigLayout("", strings[7],
				strings[13]));
		photositionPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, Color.WHITE, null), strings[51],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));
		JScrollPane scrollPane = new JScrollPane();
		photositionPanel.add(scrollPane, strings[50]);
		Object[] data = new Object[] { strings[28], strings[34], strings[5],
				strings[40], strings[68], strings[18], strings[48], strings[62] };
		tableModel = new ReadOnlyItemTableModel(this, null, data);
		if (shot.getKeys().size() > 0) {
			for (CameraEntry ce : shot.getKeys()) {
				// A key that fails to convert into a row is printed and skipped, so one bad key
				// does not stop the table from being built.
				try {
					addRow((CameraKey) ce);
				} catch (Throwable ex) {
					System.out.println(ex.toString());
					continue;
				}

			}
		}
		table = new CameraTable(this, tableModel);

		scrollPane.setViewportView(table);

		table.addMouseListener(new RecordTableMouse(this));
	}

	public void buildPositionSection(JPanel photoPropertiesPanel) {
		photoPropertiesPanel.setLayout(new MigLayout("",
				strings[49], strings[12]));
		photoPropertiesPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, Color.WHITE, null),
				strings[31], TitledBorder.CENTER,
				TitledBorder.TOP, null, null));

		namePanel = new JPanel();
		namePanel
				.setLayout(new MigLayout("", strings[7], strings[13]));
		photoPropertiesPanel.add(namePanel, strings[8]);

		JCheckBox buildEditorCheck = new JCheckBox(strings[23]);
		photoPropertiesPanel.add(buildEditorCheck, strings[42]);
		buildEditorCheck.addActionListener(new PanelToggleListener(this,
				photoPropertiesPanel));

		// The position panel is kept in the field rather than added to photoPropertiesPanel here.
		positionPanel = new PositionPanel(this);
		positionPanel.setLayout(new MigLayout("", strings[7],
				strings[13]));

		buildNameField(namePanel);
		// Passing true enables every position label, field and radio button.
		buildPositionFields(positionPanel, true);
	}

	private void buildNameField(JPanel panel) {
		panel.add(new JLabel(strings[65]), strings[59]);
		nameField = new JTextField();
		nameField.setText(shot.getName());
		panel.add(nameField, strings[63]);
		nameField.setColumns(10);
	}

	/**
	 * Holds the position in display units; the x, y and z listeners update it on each edit, and
	 * fireChange sends it out.
	 */
	private MutablePoint3d position = new MutablePoint3d();

	/**
	 * xText, yText and zText receive three-digit truncated copies of the coordinates.
	 */
	private JTextField xText = new JTextField();

	private JTextField yText = new JTextField();

	private JTextField zText = new JTextField();
	private JTextField zField = new JTextField();
	private JTextField yField = new JTextField();
	private JTextField xField = new JTextField();

	private JTextField nameField = new JTextField();

	private void buildPositionFields(JPanel panel, boolean state) {
		String copy = getLocaleName();
		JLabel positionLabel = new JLabel(strings[1]);
		positionLabel.setEnabled(state);
		panel.add(positionLabel, strings[39]);
		Matrix4 trs = this.shot.getTransform();
		MutablePoint3d mun = new MutablePoint3d();
		Context3 r = SelectionManager.getCurrentSettings()
				.getContext();
		// Without a transform, the position keeps the values of a freshly constructed point.
		if (trs != null) {
			mun = r.toDisplay(trs.getM03(), trs.getM13(), trs.getM23(), true);
		}

		this.position = new MutablePoint3d(mun.x, mun.y, mun.z);

		xField.setEnabled(state);
		panel.add(xField, strings[0]);
		xField.setColumns(10);

		xField.setText(this.position.x + "");

		// Each edit reparses the whole field, so partial text such as "-" makes parseFloat throw
		// inside the listener before any change is fired.
		SwingUiHelper.addDocumentListener(xField, e -> {
					position.x = Float.parseFloat(xField.getText());
					xText.setText(FormUtils.truncate3(position.x) + "");
					fireChange();
				});

		yField.setEnabled(state);
		panel.add(yField, strings[45]);
		yField.setColumns(10);

		yField.setText(this.position.y + "");

		SwingUiHelper.addDocumentListener(yField, e -> {
					position.y = Float.parseFloat(yField.getText());
					yText.setText(FormUtils.truncate3(position.y) + "");
					fireChange();
				});

		zField.setEnabled(state);
		panel.add(zField, strings[14]);
		zField.setColumns(10);

		zField.setText(this.position.z + "");
		SwingUiHelper.addDocumentListener(zField, e -> {
					position.z = Float.parseFloat(zField.getText());
					zText.setText(FormUtils.truncate3(position.z) + "");
					fireChange();
				});

		JLabel cameraTypeLabel = new JLabel(strings[41]);
		cameraTypeLabel.setEnabled(state);
		panel.add(cameraTypeLabel, strings[30]);

		JRadioButton button1 = new JRadioButton(strings[66]);

		JRadioButton button2 = new JRadioButton(strings[17]);
		// A shot of type Sequenceur_Camera starts with the second button selected, and any other
		// type with the first; the ButtonGroup keeps only one selected.
		if (shot.getCameraType() == CameraType.Sequenceur_Camera) {
			button2.setSelected(true);
			if (copy != null) {
				button1.setSelected(true);
			}
		} else {
			button1.setSelected(true);
		}
		cameraTypeGroup = new ButtonGroup();
		cameraTypeGroup.add(button1);
		cameraTypeGroup.add(button2);

		button1.setEnabled(state);
		button2.setEnabled(state);

		panel.add(button1, strings[16]);
		panel.add(button2, strings[67]);

	}

	public void addPointEditor(JPanel cameraPanel, JPanel contentPanel) {
		JPanel centerPanel = new JPanel();

		centerPanel.setLayout(new MigLayout("", strings[7],
				strings[13]));
		cameraPanel.add(centerPanel, strings[35]);

		// The editor works on a fresh key for the shot and receives position changes through
		// fireChange once it is registered below.
		pointEditor = new PointEditorPanel(this, new CameraKey(shot));

		this.addChangeListener(pointEditor);
		this.addColumnListener(pointEditor);
		Dispatcher.register(pointEditor);

		centerPanel.add(pointEditor, strings[39]);

		addAddButton(centerPanel);
	}

	private void addAddButton(JPanel panel) {
		JButton button = new JButton(strings[19]);
		// Each click creates a key, hands it to the editor and commits it, then titles it by row
		// count plus one (two rows give "3") and queues it in newKeys.
		button.addActionListener(e -> {
					CameraKey cameraKey = new CameraKey(shot);
					pointEditor.addKey(cameraKey);
					pointEditor.commit();
					cameraKey.setTitle(tableModel.getRowCount() + 1 + "");
					addRow(cameraKey);
					newKeys.add(cameraKey);
				});
		panel.add(button, strings[35]);
	}

	/**
	 * Fills one row in header order; a key without an entry gets empty camera and duration cells,
	 * and a null note becomes "".
	 */
	private void addRow(CameraKey key) {
		String title = key.getTitle();
		String name = key.getName();
		String description = key.getShot().getDescription();
		String camera = key.getEntry() != null ? key.getEntry().getLabel() : "";
		String duration = key.getEntry() != null ? FormUtils.formatDuration(key
				.getEntry().getDuration())
				: "";
		String kind = key.getKind();
		String path = key.getPath();
		String note = key.getNote() != null ? key.getNote() : "";

		Object[] dat = new Object[] { title, name, description, camera, duration,
				kind, path, note };

		tableModel.addRow(dat);

	}

	@Override
	public String getTitleText() {
		String copy = getLocaleName();
		String name = strings[33];
		String title = strings[22] + strings[60];
		if (name != null) {
			title += strings[36] + name
					+ strings[37];
		}
		title += strings[55] + strings[20];

		title += strings[53] + strings[58];

		title += strings[25] + strings[29];

		title += strings[46] + strings[64];

		title += strings[6] + strings[10];

		title += strings[2] + strings[64];

		title += strings[56] + strings[61];

		title += strings[26] + strings[64];

		title += strings[4] + strings[3];
		title += strings[64] + strings[11];

		title += strings[44] + strings[64];
		title += strings[32] + strings[70];

		if (copy != null) {
			Settings4.reset(new Settings4[5]);
		}

		return title;
	}

	/**
	 * Each keystroke sends a new holder that carries the `position` field itself to every change
	 * listener.
	 */
	private void fireChange() {
		FontPropertyHolder holder = new FontPropertyHolder();
		holder.set(strings[24], position);
		for (EventDataListener listener : getChangeListeners()) {
			listener.onC(holder);
		}
		
	}

	private void fireSelectionChange() {
		if ((getChangeListeners() != null) && (getChangeListeners().length > 0)) {
			FontPropertyHolder holder = new FontPropertyHolder();
			holder.set(strings[21], position);
			for (EventDataListener listener : getChangeListeners()) {
				listener.onC(holder);
			}
		}
	}

	
	/**
	 * Static, so one locale name is shared by all dialogs of this class.
	 */
	private static String locale;

	public static void setLocaleName(String s) {
		locale = s;
	}

	public static String getLocaleName() {
		return locale;
	}

	/**
	 * Lets package code reach a dialog's document without a public getter.
	 */
	static Document5 getController(CameraSettingsDialog dlg) {
		return dlg.document;
	}
	
	
}
