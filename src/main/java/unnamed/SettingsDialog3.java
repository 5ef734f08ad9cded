/*
 * Builds a tabbed settings dialog whose controls show and edit view settings held by the host's
 * session and by the active campaign's XmlSettings. The constructor builds the General and Display
 * tabs, adds feature-gated tabs, then pulls current values into the controls. User edits flow
 * through listeners into applyChanges/saveToSettings and the applyScale methods, which write the
 * values back and refresh scene views. The shared lock flag keeps programmatic control updates
 * from being written back. Showing the dialog reloads values and registers it as a session
 * observer; hiding or disposing it deregisters it. Layout constraints, property keys and message
 * keys are looked up by index in LITERALS.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

// Tabbed settings dialog.

public class SettingsDialog3 extends JDialog implements KeyFilter {

	/**
	 * Static, so it is shared by every dialog instance. onTabChanged records the selected tab here
	 * and updateRadioSelection reselects it, so a newly built dialog opens on the tab last chosen
	 * in this JVM.
	 */
	private static int lastTabIndex;

	private static final long serialVersionUID = 1L;

	/**
	 * The host passed to the constructor, checked there for null. getSession, applyLevel,
	 * applyChanges, applyCheckBoxes and currentSettings all reach the session or camera model
	 * through it.
	 */
	@TypeUseAnnotation
	private ComponentHost context;
	private JPanel contentPane;

	private JTabbedPane tabbedPane;
	private JPanel p0;

	/**
	 * rbHeading, rbFooter and rbNone share one ButtonGroup built in buildGeneralTab. Heading shows
	 * heightPanel, footer shows secondaryPanel and none hides both.
	 */
	private JRadioButton rbHeading;
	private JRadioButton rbFooter;
	private JRadioButton rbNone;
	private JPanel layeredPane;

	private JPanel secondaryPanel;
	private JPanel primaryPanel;
	private JPanel thirdPanel;
	private JPanel fourthPanel;
	private JPanel fifthPanel;
	private PathSelectPanel sixthPanel;
	private JPanel heightPanel;

	private FontComboBox fontCombo;
	private JCheckBox cbStrike;
	private JCheckBox cbBold;
	private JComboBox<Object> unitCombo;

	/**
	 * Slider units as saveToSettings reads them: height, width and thickness in centimetres, depth
	 * in decimetres, margin in metres, scale in steps of 10 cm and space in steps of 200 cm.
	 */
	private JSlider height;
	private JSlider width;
	private JSlider thickness;
	private JSlider space;
	JSlider scale;
	private JSlider depth;
	private JSlider margin;

	private JSlider sliderA;
	private JSlider sliderB;
	private JSlider sliderC;
	JSlider sliderF;
	private JSlider sliderG;
	private JSlider sliderE;
	JSlider sliderD;
	JSlider lp;
	JSlider largeSizeSlider;

	// Prevents feedback while controls are updated programmatically
	private boolean lock = false;

	/**
	 * Bound to the escape key in the constructor. It calls dispose, which also removes this dialog
	 * as a session observer.
	 */
	private ActionListener escapeAction = event -> dispose();

	/**
	 * Stays null unless addOverlayTab builds the overlay panel; refreshOverlay checks for that.
	 */
	private RunnableBox layersWidget;

	private JLabel lblNewLabel;

	/**
	 * Set to null by the static initializer. Many methods read it through getStrings and branch on
	 * whether it is null.
	 */
	private static String[] strlist;

	/**
	 * 165 strings read by fixed index throughout the class, filled once by the static initializer
	 * below.
	 */
	private static final String[] LITERALS;

	// Decodes the string table
	static {
		// The input is read in chunks. The first chunk length is preset, and each later length is
		// read from the character that follows the previous chunk. Each chunk becomes one interned
		// entry, stored in order. When the data string is empty, the loop is skipped and every
		// slot is filled with an empty string.
		String[] decoded = new String[165];
		int count = 0;
		// Runs before any code can call getStrings, so strlist starts out null.
		setStrings(null);
		String data = "";
		int dataLength = data.length();
		int chunkLength = 3;
		int offset = -1;
		int key = 123;
		boolean secondPart = false;
		// offset starts at -1 and is incremented before each substring. Trace with chunk length 3:
		// the first chunk is characters 0 to 2 and offset becomes 3. charAt(3) gives the next
		// length, and the pre-increment moves offset to 4, past that length character.
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 102;
					break;
				}
				// Each character is XORed with the key combined with a mask that cycles on its
				// position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// After the first segment runs out, the loop switches once to a second segment with
			// its own starting chunk length and key. secondPart makes the loop stop when that
			// segment runs out as well.
			data = "";
			dataLength = data.length();
			chunkLength = 13;
			offset = -1;
			key = 74;
			secondPart = true;
		}
		LITERALS = decoded;
		lastTabIndex = 0;
	}

	/**
	 * Sets the minimum size on every layout pass before delegating, so once the dialog has been
	 * laid out it cannot be resized below 430 by 450.
	 */
	@Override
	public void doLayout() {
		setMinimumSize(new Dimension(430, 450));
		super.doLayout();
	}

	/**
	 * Dereferences context without a check; this relies on the constructor's requireNonNull.
	 */
	@TypeUseAnnotation
	private AppContext2 getSession() {
		return context.getContext();
	}

	/**
	 * The frame is the dialog's owner, while the host only positions the dialog and supplies the
	 * session. A null host fails immediately with message LITERALS[143].
	 */
	public SettingsDialog3(JFrame frame, @TypeUseAnnotation ComponentHost host) {
		super(frame);
		this.context = Objects.requireNonNull(host, LITERALS[143]);
		// Excluding the dialog from toolkit modality keeps it usable while other modal dialogs are
		// open.
		setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		KeyStroke escapeKey = KeyStroke.getKeyStroke(27, 0);
		// Registers escapeAction for the escape-key stroke with root-pane scope 2, which is
		// JComponent.WHEN_IN_FOCUSED_WINDOW, so the key works whichever child has focus.
		getRootPane().registerKeyboardAction(escapeAction, escapeKey, 2);

		// Any exception while building is logged and not rethrown, so the caller still gets a
		// dialog containing whatever was built before the failure.
		try {
			setSize(437, 500);
			setLocationRelativeTo(host.getFrame());
			setTitle(Messages2.getMessage(LITERALS[99]));
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setResizable(true);
			contentPane = new JPanel();
			contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPane.setLayout(new BorderLayout(0, 0));
			setContentPane(contentPane);
			tabbedPane = new JTabbedPane(SwingConstants.TOP);
			tabbedPane.setBorder(null);
			// An empty constraint becomes null, which BorderLayout places in the center.
			contentPane.add(tabbedPane, LITERALS[41].isEmpty() ? null : LITERALS[41]);
			// The radio buttons and layeredPane are created before buildGeneralTab because that
			// method places them, groups them and attaches their listeners.
			rbHeading = new JRadioButton(Messages2.getMessage(LITERALS[142]));
			rbFooter = new JRadioButton(Messages2.getMessage(LITERALS[1]));
			rbNone = new JRadioButton(Messages2.getMessage(LITERALS[28]));
			layeredPane = new JPanel();
			layeredPane.setBorder(null);
			buildGeneralTab();
			buildDisplayTab();
			// On touch screens the four optional tabs are skipped. The Panel and Path tabs are
			// always appended after them, so their indices depend on which optional tabs were
			// added.
			if (!Feature.TOUCH_SCREEN.isEnabled()) {
				addEffectsTab();
				addOpenClTab();
				addConstructionTab();
				addOverlayTab();
			}
			addPanelTab();
			addPathTab();
			// Added only after every tab exists. addTab changes the selection while tabs are
			// added, and registering earlier would overwrite lastTabIndex during building.
			tabbedPane.addChangeListener(this::onTabChanged);
			// refreshFromSettings fills the controls under lock. updateRadioSelection then shows
			// the sub-panel that matches the chosen radio and reselects the remembered tab.
			refreshFromSettings();
			updateRadioSelection();
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
		}
	}

	/**
	 * Static helper that returns a chooser with an empty preview panel and without the built-in
	 * panels whose display names match five LITERALS entries. All other panels are kept.
	 */
	public static JColorChooser createColorChooser() {
		JColorChooser colorChooser = new JColorChooser();
		String[] flags = getStrings();
		colorChooser.setPreviewPanel(new JPanel());
		AbstractColorChooserPanel[] colorChooserPanels = colorChooser.getChooserPanels();
		int panelCount = colorChooserPanels.length;

		// When getStrings() is null, this is an ordinary loop over the panelCount entries fetched
		// before the loop.
		boolean skipCheck = flags != null;

		for (int index = 0; skipCheck || index < panelCount; ++index) {
			skipCheck = false;
			AbstractColorChooserPanel colorChooserPanel = colorChooserPanels[index];
			String displayName = colorChooserPanel.getDisplayName();
			// The hash code only narrows the candidates. The equals check decides, so a name that
			// merely collides with a hash leaves its panel in place.
			switch (displayName.hashCode()) {
			case 71841:
				if (displayName.equals(LITERALS[149])) {
					colorChooser.removeChooserPanel(colorChooserPanel);
				}
				break;
			case 71851:
				if (displayName.equals(LITERALS[102])) {
					colorChooser.removeChooserPanel(colorChooserPanel);
				}
				break;
			case 83373:
				if (displayName.equals(LITERALS[0])) {
					colorChooser.removeChooserPanel(colorChooserPanel);
				}
				break;
			case 83383:
				if (displayName.equals(LITERALS[118])) {
					colorChooser.removeChooserPanel(colorChooserPanel);
				}
				break;
			case 2072828:
				if (displayName.equals(LITERALS[58])) {
					colorChooser.removeChooserPanel(colorChooserPanel);
				}
			}
		}

		return colorChooser;
	}

	/**
	 * Builds the first tab. It holds the header/footer radio group; a height panel with a unit
	 * combo; a panel with a global flag, depth and margin; a font panel with bold, strike and
	 * scale; and a titled panel with width, thickness and space. Slider listeners are helper
	 * classes given this dialog. The combo boxes call applyChanges directly.
	 */
	private void buildGeneralTab() {
		p0 = new JPanel();
		p0.setBorder(null);
		tabbedPane.addTab(Messages2.getMessage(LITERALS[71]), null, p0, null);
		p0.setLayout(new MigLayout(LITERALS[3], LITERALS[54], LITERALS[59]));
		primaryPanel = new JPanel();
		primaryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
				Messages2.getMessage(LITERALS[125]), TitledBorder.LEADING, TitledBorder.TOP, null));
		p0.add(primaryPanel, LITERALS[106]);
		primaryPanel.setLayout(new MigLayout("", LITERALS[122], LITERALS[134]));
		primaryPanel.add(layeredPane, LITERALS[48]);
		ButtonGroup group = new ButtonGroup();
		layeredPane.setLayout(new MigLayout(LITERALS[45], LITERALS[16], LITERALS[2]));
		layeredPane.add(rbHeading, LITERALS[151]);
		// Heading is selected by default. refreshFromSettings may then change the selection
		// through applyRadioSelection.
		rbHeading.setSelected(true);
		group.add(rbHeading);
		layeredPane.add(rbFooter, LITERALS[36]);
		group.add(rbFooter);
		layeredPane.add(rbNone, LITERALS[136]);
		group.add(rbNone);
		heightPanel = new JPanel();
		primaryPanel.add(heightPanel, LITERALS[94]);
		heightPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		heightPanel.setLayout(new MigLayout("", LITERALS[42], LITERALS[56]));
		JLabel label = new JLabel(Messages2.getMessage(LITERALS[162]));
		heightPanel.add(label, LITERALS[6]);
		label.setToolTipText(Messages2.getMessage(LITERALS[93]));
		// The range comes from XmlSettings limits. The label shows whole centimetres, and
		// saveToSettings stores the value in metres, so 180 becomes 1.8.
		height = new JSlider(XmlSettings.getMinLimit(), XmlSettings.getMaxLimit());
		height.addChangeListener(new HeightChangeListener(this));
		FormFactory.setupSliderWithFormatter(height, value -> new Measure<>(Unit.CENTIMETER, value).format(0));
		heightPanel.add(height, LITERALS[109]);
		JLabel unitLabel = new JLabel(Messages2.getMessage(LITERALS[117]));
		heightPanel.add(unitLabel, LITERALS[83]);
		unitCombo = new JComboBox<>();
		heightPanel.add(unitCombo, LITERALS[52]);
		// The selected index, not the item text, is saved as the settings mode and restored by
		// refreshFromSettings, so the order of these two items matters.
		unitCombo.addItem(Messages2.getMessage(LITERALS[145]));
		unitCombo.addItem(Messages2.getMessage(LITERALS[25]));
		// refreshFromSettings also fires this listener when it sets the index, but applyChanges
		// does nothing then because lock is held.
		unitCombo.addActionListener(event -> applyChanges());
		fourthPanel = new JPanel();
		primaryPanel.add(fourthPanel, LITERALS[164]);
		fourthPanel.setBorder(null);
		fourthPanel.setLayout(new MigLayout("", LITERALS[55], LITERALS[146]));
		JCheckBox secondPerson = new JCheckBox(Messages2.getMessage(LITERALS[127]));
		// Always disabled and has no listener.
		secondPerson.setEnabled(false);
		fourthPanel.add(secondPerson, LITERALS[20]);
		JCheckBox cb4 = new JCheckBox(Messages2.getMessage(LITERALS[95]));
		cb4.setEnabled(true);
		// This checkbox reads and writes FlyWalkView3D's global flag directly, bypassing
		// XmlSettings and applyChanges.
		cb4.setSelected(FlyWalkView3D.getGlobalFlag());
		fourthPanel.add(cb4, LITERALS[32]);
		cb4.addActionListener(event -> FlyWalkView3D.setGlobalFlag(cb4.isSelected()));
		JLabel label7 = new JLabel(Messages2.getMessage(LITERALS[17]));
		label7.setToolTipText(Messages2.getMessage(LITERALS[7]));
		fourthPanel.add(label7, LITERALS[34]);
		// The range 10 to 300 is labelled in tenths of a metre with one decimal: 25 shows as 2.5
		// m. saveToSettings stores it as decimetres converted to metres, which is also 2.5.
		depth = new JSlider(10, 300);
		depth.addChangeListener(new RepaintOnChangeListenerA(this));
		FormFactory.setupSliderWithFormatter(depth,
				value -> new Measure<>(Unit.METRE, value.intValue() * 0.1F).format(1));
		fourthPanel.add(depth, LITERALS[57]);
		JLabel label8 = new JLabel(Messages2.getMessage(LITERALS[159]));
		label8.setToolTipText(Messages2.getMessage(LITERALS[124]));
		fourthPanel.add(label8, LITERALS[43]);
		// Labelled as whole metres and saved unchanged by saveToSettings as the font size.
		margin = new JSlider(0, 40);
		margin.addChangeListener(new RepaintOnChangeListenerB(this));
		FormFactory.setupSliderWithFormatter(margin, value -> new Measure<>(Unit.METRE, value).format(1));
		fourthPanel.add(margin, LITERALS[18]);
		secondaryPanel = new JPanel();
		secondaryPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		primaryPanel.add(secondaryPanel, LITERALS[23]);
		secondaryPanel.setLayout(new MigLayout("", LITERALS[156], LITERALS[31]));
		fontCombo = new FontComboBox();
		fontCombo.setEditable(false);
		fontCombo.setPreviewText(LITERALS[148]);
		// The index is set before the action listener is attached, so this initial selection does
		// not call applyChanges.
		fontCombo.setSelectedIndex(0);
		fontCombo.setFont(new Font(LITERALS[110], Font.BOLD, 12));
		fontCombo.addActionListener(event -> applyChanges());
		secondaryPanel.add(fontCombo, LITERALS[15]);
		cbBold = new JCheckBox(Messages2.getMessage(LITERALS[138]));
		cbBold.addChangeListener(new RepaintOnChangeListenerC(this));
		secondaryPanel.add(cbBold, LITERALS[74]);
		cbStrike = new JCheckBox(Messages2.getMessage(LITERALS[9]));
		cbStrike.setHorizontalAlignment(SwingConstants.TRAILING);
		cbStrike.addChangeListener(new RepaintOnChangeListenerD(this));
		secondaryPanel.add(cbStrike, LITERALS[160]);
		JCheckBox checkBoxI = new JCheckBox(Messages2.getMessage(LITERALS[98]));
		secondaryPanel.add(checkBoxI, LITERALS[75]);
		// Added to the panel, then hidden, with no listener attached.
		checkBoxI.setVisible(false);
		JLabel labelName = new JLabel(Messages2.getMessage(LITERALS[19]));
		labelName.setToolTipText(Messages2.getMessage(LITERALS[72]));
		secondaryPanel.add(labelName, LITERALS[90]);
		// The range 1 to 100 is labelled in steps of 10 cm: 15 shows as 150 cm. saveToSettings
		// stores it as a threshold of 1.5 m.
		this.scale = new JSlider(1, 100);
		this.scale.addChangeListener(new ScaleValueListener(this));
		FormFactory.setupSliderWithFormatter(this.scale,
				value -> new Measure<>(Unit.CENTIMETER, 10 * value.intValue()).format(0));
		secondaryPanel.add(this.scale, LITERALS[81]);
		// None passes false to applyLevel; Footer and Heading both pass true.
		rbNone.addActionListener(event -> applyLevel(false));
		rbFooter.addActionListener(event -> applyLevel(true));
		rbHeading.addActionListener(event -> applyLevel(true));
		thirdPanel = new JPanel();
		thirdPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
				Messages2.getMessage(LITERALS[22]), TitledBorder.LEADING, TitledBorder.TOP, null));
		p0.add(thirdPanel, LITERALS[35]);
		thirdPanel.setLayout(new MigLayout("", LITERALS[105], LITERALS[47]));
		JLabel firstLabel = new JLabel(Messages2.getMessage(LITERALS[112]));
		firstLabel.setToolTipText(Messages2.getMessage(LITERALS[24]));
		thirdPanel.add(firstLabel, LITERALS[90]);
		JLabel widthLabel = new JLabel(Messages2.getMessage(LITERALS[70]));
		widthLabel.setHorizontalAlignment(SwingConstants.LEFT);
		thirdPanel.add(widthLabel, LITERALS[6]);
		widthLabel.setToolTipText(Messages2.getMessage(LITERALS[12]));
		// The range 20 to 250 is in centimetres. saveToSettings stores it as the line height in
		// metres.
		width = new JSlider(20, 250);
		FormFactory.setupSliderWithFormatter(width, value -> new Measure<>(Unit.CENTIMETER, value).format(0));
		thirdPanel.add(width, LITERALS[109]);
		width.addChangeListener(new RepaintOnChangeListenerE(this));
		thickness = new JSlider(1, 10);
		FormFactory.setupSlider(thickness);
		thirdPanel.add(thickness, LITERALS[53]);
		thickness.addChangeListener(new RepaintOnChangeListenerF(this));
		JLabel spaceLabel = new JLabel(Messages2.getMessage(LITERALS[10]));
		spaceLabel.setToolTipText(Messages2.getMessage(LITERALS[86]));
		thirdPanel.add(spaceLabel, LITERALS[144]);
		// Each step is 200 cm in saveToSettings: 3 becomes 600 cm, stored as a padding of 6 m.
		space = new JSlider(1, 10);
		FormFactory.setupSlider(space);
		space.addChangeListener(new RepaintOnChangeListenerG(this));
		thirdPanel.add(space, LITERALS[91]);
		p0.setBounds(0, 0, 425, 500);
	}

	/**
	 * Updates panel visibility first, then sets both host flags to the same value, then saves
	 * every control through applyChanges.
	 */
	private void applyLevel(boolean include) {
		updateRadioSelection();
		this.context.setFirstFlag(include);
		this.context.setSecondFlag(include);
		applyChanges();
	}

	/**
	 * Builds the second tab. It has small and large size sliders bounded by Settings2 maxima; four
	 * display-mode radios reflecting a stored mode; a hidden fixed-position font panel; and a
	 * color panel with two wired sliders and two hidden ones. Panels with a null layout place
	 * their children by hand with setBounds.
	 */
	private void buildDisplayTab() {
		JPanel panel = new JPanel();
		tabbedPane.addTab(Messages2.getMessage(LITERALS[21]), null, panel, null);
		panel.setLayout(new MigLayout(LITERALS[27], LITERALS[65], LITERALS[63]));
		panel.add(new JPanel(), LITERALS[135]);
		JPanel sizePanel = new JPanel();
		sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
				Messages2.getMessage(LITERALS[155]), TitledBorder.LEADING, TitledBorder.TOP, null));
		panel.add(sizePanel, LITERALS[26]);
		sizePanel.setLayout(new MigLayout("", LITERALS[62], LITERALS[66]));
		JLabel smallLabel = new JLabel(Messages2.getMessage(LITERALS[60]));
		smallLabel.setToolTipText(Messages2.getMessage(LITERALS[82]));
		sizePanel.add(smallLabel, LITERALS[67]);
		JLabel largeLabel = new JLabel(Messages2.getMessage(LITERALS[73]));
		largeLabel.setToolTipText(Messages2.getMessage(LITERALS[33]));
		largeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		sizePanel.add(largeLabel, LITERALS[121]);
		// The upper bound is Settings2.getSizeSmall(). loadSettings clamps the stored value to the
		// same bound before setting it.
		lp = new JSlider(1, Settings2.getSizeSmall());
		FormFactory.setupSliderWithFormatter(lp, value -> new Measure<>(Unit.METRE, value).format(0));
		lp.addChangeListener(new SmallSizeListener(this));
		sizePanel.add(lp, LITERALS[80]);
		largeSizeSlider = new JSlider(1, Settings2.getSizeLarge());
		FormFactory.setupSliderWithFormatter(largeSizeSlider, value -> new Measure<>(Unit.METRE, value).format(0));
		largeSizeSlider.addChangeListener(new LargeSizeListener(this));
		sizePanel.add(largeSizeSlider, LITERALS[163]);
		JPanel modePanel = new JPanel();
		panel.add(modePanel, LITERALS[40]);
		modePanel.setLayout(new MigLayout("", LITERALS[87], LITERALS[30]));
		// Without a property store the mode stays at DEFAULT; otherwise the stored string is
		// parsed, defaulting to DEFAULT's own text.
		PropertyStore properties = getSession().getProperties();
		SiteDisplayMode displayMode = SiteDisplayMode.DEFAULT;
		if (properties != null) {
			displayMode = Viewport2.parseDisplayMode(
					properties.getStringOr((Object) LITERALS[11], SiteDisplayMode.DEFAULT.toString()));
		}
		boolean available = false;
		Finder finder = SelectionManager.getCurrentSettings();
		if (finder.getCurrent() != null) {
			available = finder.getCurrent().isAvailable();
		}
		// The two local-area modes fall back to DEFAULT when the current finder entry is missing
		// or not available. Their radios are disabled in that case too.
		if (!available && (displayMode == SiteDisplayMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS
				|| displayMode == SiteDisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS)) {
			displayMode = SiteDisplayMode.DEFAULT;
		}
		JLabel minLabel = new JLabel(Messages2.getMessage(LITERALS[132]));
		modePanel.add(minLabel, LITERALS[96]);
		if (!available) {
			minLabel.setText(Messages2.getMessage(LITERALS[147]));
		}
		// The array index is the mode code minus one: code 3 selects thirdButton. A code of 0 or
		// less leaves no radio selected.
		JRadioButton[] modeButtons = new JRadioButton[4];
		JRadioButton firstButton = new JRadioButton(Messages2.getMessage(LITERALS[107]));
		modePanel.add(firstButton, LITERALS[103]);
		firstButton.setEnabled(true);
		modeButtons[0] = firstButton;
		JRadioButton secondButton = new JRadioButton(Messages2.getMessage(LITERALS[84]));
		modePanel.add(secondButton, LITERALS[97]);
		secondButton.setEnabled(true);
		modeButtons[1] = secondButton;
		JRadioButton thirdButton = new JRadioButton(Messages2.getMessage(LITERALS[89]));
		modePanel.add(thirdButton, LITERALS[92]);
		thirdButton.setEnabled(available);
		modeButtons[2] = thirdButton;
		JRadioButton fourthButton = new JRadioButton(Messages2.getMessage(LITERALS[129]));
		modePanel.add(fourthButton, LITERALS[154]);
		fourthButton.setEnabled(available);
		modeButtons[3] = fourthButton;
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(firstButton);
		buttonGroup.add(secondButton);
		buttonGroup.add(thirdButton);
		buttonGroup.add(fourthButton);
		if (displayMode.getCode() > 0) {
			modeButtons[displayMode.getCode() - 1].setSelected(true);
		}
		JPanel panel2 = new JPanel();
		panel2.setLayout(null);
		panel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
				Messages2.getMessage(LITERALS[114]), TitledBorder.LEADING, TitledBorder.TOP, null));
		panel.add(panel2, LITERALS[130]);
		// The panel is hidden, so its controls, including sliderA to sliderC, are built but not
		// shown.
		panel2.setVisible(false);
		JLabel fontLabel = new JLabel(Messages2.getMessage(LITERALS[46]));
		fontLabel.setToolTipText(Messages2.getMessage(LITERALS[69]));
		fontLabel.setBounds(10, 77, 64, 14);
		panel2.add(fontLabel);
		FontComboBox fontCombo = new FontComboBox();
		fontCombo.setSelectedIndex(0);
		fontCombo.setPreviewText(LITERALS[158]);
		fontCombo.setFont(new Font(LITERALS[100], Font.BOLD, 12));
		fontCombo.setEditable(false);
		fontCombo.setBounds(10, 20, 218, 20);
		panel2.add(fontCombo);
		JCheckBox boldBox = new JCheckBox(Messages2.getMessage(LITERALS[76]));
		boldBox.setBounds(253, 20, 58, 23);
		panel2.add(boldBox);
		JCheckBox strikeBox = new JCheckBox(Messages2.getMessage(LITERALS[108]));
		strikeBox.setHorizontalAlignment(SwingConstants.TRAILING);
		strikeBox.setBounds(313, 20, 70, 23);
		panel2.add(strikeBox);
		JLabel boldLabel = new JLabel(Messages2.getMessage(LITERALS[150]));
		boldLabel.setToolTipText(Messages2.getMessage(LITERALS[161]));
		boldLabel.setBounds(10, 54, 55, 14);
		panel2.add(boldLabel);
		sliderA = new JSlider(1, 100);
		sliderA.setBounds(70, 51, 330, 20);
		FormFactory.setupSlider(sliderA);
		panel2.add(sliderA);
		sliderB = new JSlider(1, 30);
		sliderB.setBounds(70, 74, 330, 20);
		FormFactory.setupSlider(sliderB);
		panel2.add(sliderB);
		sliderC = new JSlider(1, 10);
		sliderC.setBounds(70, 97, 330, 20);
		FormFactory.setupSlider(sliderC);
		panel2.add(sliderC);
		JLabel strikeLabel = new JLabel(Messages2.getMessage(LITERALS[116]));
		strikeLabel.setToolTipText(Messages2.getMessage(LITERALS[85]));
		strikeLabel.setBounds(10, 100, 64, 14);
		panel2.add(strikeLabel);
		JSlider boldSlider = new JSlider(1, 100);
		boldSlider.setBounds(70, 120, 330, 20);
		panel2.add(boldSlider);
		FormFactory.setupSlider(boldSlider);
		JLabel strikeLabel2 = new JLabel(Messages2.getMessage(LITERALS[5]));
		strikeLabel2.setBounds(10, 123, 64, 14);
		panel2.add(strikeLabel2);
		strikeLabel2.setToolTipText(Messages2.getMessage(LITERALS[88]));
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(null);
		colorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
				Messages2.getMessage(LITERALS[119]), TitledBorder.LEADING, TitledBorder.TOP, null));
		panel.add(colorPanel, LITERALS[50]);
		JLabel labelC = new JLabel(Messages2.getMessage(LITERALS[139]));
		labelC.setToolTipText(Messages2.getMessage(LITERALS[51]));
		labelC.setHorizontalAlignment(SwingConstants.LEFT);
		labelC.setBounds(10, 53, 58, 14);
		colorPanel.add(labelC);
		sliderF = new JSlider(1, 100);
		sliderF.setBounds(70, 50, 330, 20);
		FormFactory.setupSlider(sliderF);
		colorPanel.add(sliderF);
		// loadSettings sets this slider to a stored fraction times 100 while holding lock.
		sliderF.addChangeListener(new ZoomSliderListener(this));
		sliderG = new JSlider(1, 10);
		// sliderG and sliderE are disabled and end up hidden after being added.
		sliderG.setEnabled(false);
		sliderG.setVisible(true);
		sliderG.setBounds(70, 73, 330, 20);
		FormFactory.setupSlider(sliderG);
		colorPanel.add(sliderG);
		sliderG.setVisible(false);
		sliderE = new JSlider(1, 10);
		sliderE.setEnabled(false);
		sliderE.setVisible(true);
		sliderE.setBounds(70, 96, 330, 20);
		FormFactory.setupSlider(sliderE);
		colorPanel.add(sliderE);
		sliderE.setVisible(false);
		JLabel labelC2 = new JLabel(Messages2.getMessage(LITERALS[152]));
		labelC2.setToolTipText(Messages2.getMessage(LITERALS[8]));
		labelC2.setHorizontalAlignment(SwingConstants.LEFT);
		labelC2.setBounds(10, 30, 58, 14);
		colorPanel.add(labelC2);
		// Also filled by loadSettings as a stored fraction times 100, truncated: 0.375 becomes 37.
		sliderD = new JSlider(1, 100);
		sliderD.setVisible(true);
		FormFactory.setupSlider(sliderD);
		sliderD.setBounds(70, 27, 330, 20);
		colorPanel.add(sliderD);
		sliderD.addChangeListener(new RepaintOnChangeListenerH(this));
	}

	/**
	 * Added only when the 3D view feature is active and the session's detail level is not very
	 * low.
	 */
	private void addEffectsTab() {
		if (Feature.view3D.isActive() && !SizeLevel.VERY_LOW.matches(getSession().getDetailLevel())) {
			EffectsPanel panel = new EffectsPanel(this.context);
			tabbedPane.addTab(Messages2.getMessage(LITERALS[29]), null, panel, null);
		}
	}

	/**
	 * Always appended after any optional tabs.
	 */
	private void addPanelTab() {
		this.fifthPanel = createPanel();
		tabbedPane.addTab(Messages2.getMessage(LITERALS[68]), null, this.fifthPanel, null);
	}

	private void addPathTab() {
		this.sixthPanel = createInfoPanel();
		tabbedPane.addTab(Messages2.getMessage(LITERALS[111]), null, this.sixthPanel, null);
	}

	/**
	 * Continues when either DEMOL_VIEW or CloudSegmentation is enabled. A failure while building
	 * the device panel is logged and the tab is left out. The title is a raw literal, not passed
	 * through Messages2.
	 */
	private void addOpenClTab() {
		if (!Feature.DEMOL_VIEW.isEnabled()) {
			if (!Feature.CloudSegmentation.isEnabled()) {
				return;
			}
		}

		try {
			OpenClDevicePanel panel = new OpenClDevicePanel();
			tabbedPane.addTab(LITERALS[126], null, createScrollPane(panel), null);
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
		}
	}

	/**
	 * Requires all three features. If buildView returns null, the tab is still added with an empty
	 * panel.
	 */
	private void addConstructionTab() {
		if (!Feature.allEnabled(Feature.ObjectConstruction, Feature.DebugMode, Feature.AutoDetection)) {
			return;
		}

		try {
			JComponent view = Views.buildView(Config.getDefault());
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout(LITERALS[61], LITERALS[128], LITERALS[113]));
			if (view != null) {
				panel.add(view);
			}
			tabbedPane.addTab(LITERALS[123], null, panel, null);
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
		}
	}

	/**
	 * Requires POCFeatures or DebugMode. Storing the panel in layersWidget is what lets
	 * refreshOverlay act on it.
	 */
	private void addOverlayTab() {
		if (!Feature.POCFeatures.isEnabled()) {
			if (!Feature.DebugMode.isEnabled()) {
				return;
			}
		}

		this.layersWidget = buildOverlayPanel();
		tabbedPane.addTab(Messages2.getMessage(LITERALS[101]), null, this.layersWidget, null);
	}

	private void addScriptTab() {
		MiscPanel panel = new MiscPanel();
		tabbedPane.addTab(Messages2.getMessage(LITERALS[133]), null, createScrollPane(panel), null);
	}

	/**
	 * Records the index for the next dialog and validates the newly shown component so it lays out
	 * before it is painted.
	 */
	private void onTabChanged(ChangeEvent event) {
		Component component = tabbedPane.getSelectedComponent();
		lastTabIndex = tabbedPane.getSelectedIndex();
		if (component != null) {
			component.validate();
		}
	}

	private JScrollPane createScrollPane(Component view) {
		JScrollPane scrollPane = new JScrollPane(view);
		// With the horizontal bar disabled, wrapped content must fit the tab's width; only
		// vertical scrolling is offered.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return scrollPane;
	}

	/**
	 * Two radio items pick which Settings2 value set the controls edit. With A selected they show
	 * zoomA, speedA, zoomC and sizeMinB/sizeMaxB; the size spinners are disabled and line spacing
	 * is enabled. With B selected they show zoomB, speedB and sizeMinA/sizeMaxA; the spinners are
	 * enabled and line spacing is disabled. Edits write to the same set and refresh the viewports.
	 */
	private RunnableBox buildOverlayPanel() {
		CachedBooleanHolder cachedBooleanHolder = new CachedBooleanHolder(this);
		SliderSpinnerPanel textSpinnerH1 = new SliderSpinnerPanel(Messages2.getMessage(LITERALS[78]), 0, 255,
				Settings2.sizeMinA);
		SliderSpinnerPanel textSpinnerH2 = new SliderSpinnerPanel(Messages2.getMessage(LITERALS[77]), 0, 255,
				Settings2.sizeMaxA);
		Runnable viewportAction = this::refreshViewports;

		JRadioButtonMenuItem radioButtonA = new JRadioButtonMenuItem(Messages2.getMessage(LITERALS[39]));
		JRadioButtonMenuItem radioButtonB = new JRadioButtonMenuItem(Messages2.getMessage(LITERALS[37]));
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonA);
		buttonGroup.add(radioButtonB);
		// With getStrings() null, A writes the B size fields and B writes the A size fields. The
		// refresh goes through Debouncer rather than running at once, unlike valueListener.
		ActionListener actionListener = event -> {
			String[] flags = getStrings();
			if (radioButtonA.isSelected()) {
				Settings2.sizeMinB = textSpinnerH1.getValue();
				Settings2.sizeMaxB = textSpinnerH2.getValue();
				if (flags != null) {
					Settings2.sizeMinA = textSpinnerH1.getValue();
					Settings2.sizeMaxA = textSpinnerH2.getValue();
				}
			} else {
				Settings2.sizeMinA = textSpinnerH1.getValue();
				Settings2.sizeMaxA = textSpinnerH2.getValue();
			}
			Debouncer.schedule(viewportAction, 500000000L, 50L);
		};

		textSpinnerH1.setEnabled(true);
		textSpinnerH2.setEnabled(true);
		textSpinnerH1.addActionListener(actionListener);
		textSpinnerH2.addActionListener(actionListener);
		// The initial slider values come from the A set, converted to the -100 to 100 integer
		// scale the panels use.
		int zoomValue = Settings2.toZoomInt(Settings2.zoomA);
		SliderSpinnerPanel fontSizePanel = new SliderSpinnerPanel(Messages2.getMessage(LITERALS[64]), -100, 100,
				zoomValue);
		int speedValue = Settings2.toSpeedInt(Settings2.speedA);
		SliderSpinnerPanel param = new SliderSpinnerPanel(Messages2.getMessage(LITERALS[131]), -100, 100,
				speedValue);
		int rangeValue = Settings2.toRangeInt(Settings2.zoomC);
		SliderSpinnerPanel lineSpacingPanel = new SliderSpinnerPanel(Messages2.getMessage(LITERALS[137]), -100, 100,
				rangeValue);
		// Fills every control from the set matching the selected radio. It is registered on
		// radioButtonA, so it runs whenever that item's state changes.
		ChangeListener first = event -> {
			String[] flags = getStrings();
			if (radioButtonA.isSelected()) {
				fontSizePanel.setValue(Settings2.toZoomInt(Settings2.zoomA));
				param.setValue(Settings2.toSpeedInt(Settings2.speedA));
				lineSpacingPanel.setValue(Settings2.toRangeInt(Settings2.zoomC));
				textSpinnerH1.setValue(Settings2.sizeMinB);
				textSpinnerH2.setValue(Settings2.sizeMaxB);
				textSpinnerH1.setEnabled(false);
				textSpinnerH2.setEnabled(false);
				lineSpacingPanel.setEnabled(true);
				if (flags == null) {
					return;
				}
			}
			fontSizePanel.setValue(Settings2.toZoomInt(Settings2.zoomB));
			param.setValue(Settings2.toSpeedInt(Settings2.speedB));
			lineSpacingPanel.setValue(Settings2.toRangeInt(Settings2.zoomC));
			textSpinnerH1.setValue(Settings2.sizeMinA);
			textSpinnerH2.setValue(Settings2.sizeMaxA);
			textSpinnerH1.setEnabled(true);
			textSpinnerH2.setEnabled(true);
			lineSpacingPanel.setEnabled(false);
		};

		// Selects the radio button matching the cached or current color state
		Runnable syncSelection = () -> {
			// A cached value, when present, takes precedence over asking the active PanoramaView.
			// With neither, colored stays false.
			String[] flags = getStrings();
			boolean colored = false;
			check: {
				if (cachedBooleanHolder.cached != null) {
					colored = cachedBooleanHolder.cached;
					if (flags == null) {
						break check;
					}
				}
				PanoramaView activeView = PanoramaView.findActive();
				if (activeView != null) {
					colored = activeView.getColormap().getColorMode() != ColorMode.GRAY;
				}
			}
			// Changing the selection fires the change listener on radioButtonA, which refreshes
			// the controls. Only when the selection already matches does the code call first
			// directly.
			if (radioButtonA.isSelected() != colored) {
				radioButtonA.setSelected(colored);
				radioButtonB.setSelected(!colored);
				if (flags == null) {
					return;
				}
			}
			first.stateChanged(null);
		};

		// syncSelection is given to the box and to its focus and component listeners.
		// refreshOverlay calls run on this box.
		RunnableBox tempRunnable = new RunnableBox(this, 1, syncSelection);
		tempRunnable.addFocusListener(new RunnableFocusListener(this, viewportAction, syncSelection));
		tempRunnable.addComponentListener(new RadioMenuVisibilityListener(this, viewportAction, syncSelection,
				radioButtonA, radioButtonB, cachedBooleanHolder));

		// Values are converted from panel integers to floats first. In the B branch the range
		// value is not stored; line spacing is disabled there anyway.
		ActionListener valueListener = event -> {
			float zoom = Settings2.toZoomFloat(fontSizePanel.getValue().intValue());
			String[] flags = getStrings();
			float speed = Settings2.toSpeedFloat(param.getValue().intValue());
			float range = Settings2.toRangeFloat(lineSpacingPanel.getValue().intValue());
			if (radioButtonA.isSelected()) {
				Settings2.zoomA = zoom;
				Settings2.speedA = speed;
				Settings2.zoomC = range;
				if (flags != null) {
					Settings2.zoomB = zoom;
					Settings2.speedB = speed;
				}
			} else {
				Settings2.zoomB = zoom;
				Settings2.speedB = speed;
			}
			viewportAction.run();
		};
		radioButtonA.addChangeListener(first);
		fontSizePanel.addActionListener(valueListener);
		param.addActionListener(valueListener);
		lineSpacingPanel.addActionListener(valueListener);
		Box radioBox = Box.createHorizontalBox();
		radioBox.add(radioButtonA);
		radioBox.add(radioButtonB);
		tempRunnable.add(radioBox);
		Box sizeBox = Box.createHorizontalBox();
		sizeBox.add(textSpinnerH1);
		sizeBox.add(textSpinnerH2);
		tempRunnable.add(sizeBox);
		tempRunnable.add(new JSeparator(SwingConstants.HORIZONTAL));
		Box valueBox = Box.createHorizontalBox();
		valueBox.add(fontSizePanel);
		valueBox.add(param);
		tempRunnable.add(valueBox);
		tempRunnable.add(lineSpacingPanel);
		// Keeps the panel's own maximum height while letting it take the dialog's maximum width.
		lineSpacingPanel.setMaximumSize(
				new Dimension(getMaximumSize().width, lineSpacingPanel.getMaximumSize().height));
		tempRunnable.add(new JSeparator(SwingConstants.HORIZONTAL));
		JButton resetButton = new JButton(LITERALS[115]);
		// After restoring the backup values, refreshes the viewports and then re-syncs the radios
		// and controls so they show the restored values.
		resetButton.addActionListener(event -> {
			Settings2.restoreBackup();
			viewportAction.run();
			syncSelection.run();
		});
		tempRunnable.add(resetButton);
		return tempRunnable;
	}

	/**
	 * Does nothing when the overlay tab was never built or is not visible.
	 */
	public void refreshOverlay() {
		if (this.layersWidget != null) {
			boolean bTest = false;
			if (this.layersWidget.isVisible()) {
				bTest = true;
			}

			if (bTest) {
				this.layersWidget.run();
			}
		}
	}

	private JPanel createPanel() {
		return new SettingsPanel4(this.context);
	}

	private PathSelectPanel createInfoPanel() {
		return new PathSelectPanel(RuleManager.getInstance());
	}

	/**
	 * Indices at or beyond the tab count are ignored. Because tab count depends on feature flags,
	 * the same index can select different tabs.
	 */
	public void selectTab(int tabIndex) {
		if (tabIndex < this.tabbedPane.getTabCount()) {
			this.tabbedPane.setSelectedIndex(tabIndex);
			this.tabbedPane.getSelectedComponent().invalidate();
		}
	}

	/**
	 * Also reselects lastTabIndex on every call. When a radio is clicked, the General tab is
	 * already the recorded tab, so the view stays put.
	 */
	private void updateRadioSelection() {
		boolean heading = this.rbHeading.isSelected();
		boolean footer = this.rbFooter.isSelected();
		this.heightPanel.setVisible(heading);
		this.secondaryPanel.setVisible(footer);
		this.heightPanel.revalidate();
		this.secondaryPanel.revalidate();
		this.primaryPanel.revalidate();
		this.tabbedPane.setSelectedIndex(lastTabIndex);
		this.revalidate();
	}

	/**
	 * Always returns false and ignores its argument.
	 */
	public static boolean isSupported(String[] outStringArray) {
		return false;
	}

	/**
	 * lock is held while the session setter runs, so any listener in this dialog fired during that
	 * call sees lock and skips. This covers applyScaleA, applyScaleB and applyScaleC.
	 */
	final void applyScaleA(double value, boolean flag) {
		if (!this.lock) {
			this.lock = true;
			getSession().setPrimary(value, flag);
			this.lock = false;
		}
	}

	final void applyScaleB(double value, boolean flag) {
		if (!this.lock) {
			this.lock = true;
			getSession().setSecondary(value, flag);
			this.lock = false;
		}
	}

	final void applyScaleC(double value, boolean flag) {
		if (!this.lock) {
			this.lock = true;
			getSession().setTertiary(value, flag);
			this.lock = false;
		}
	}

	/**
	 * Checks lock but does not set it while the session is updated.
	 */
	final void applyScaleD(double value, boolean flag) {
		if (!this.lock) {
			getSession().setQuaternary(value, flag);
		}
	}

	/**
	 * Walks from context to camera model, viewer, design panel, campaign and settings. A null at
	 * any step, or a held lock, ends the call with nothing saved.
	 */
	final void applyChanges() {
		if (!this.lock) {
			if (this.context != null) {
				CameraModel cameraModel = this.context.getCameraModel();
				DocumentViewer localDocumentViewer = null;
				if (cameraModel != null) {
					localDocumentViewer = cameraModel.getViewer();
				}
				if (localDocumentViewer != null) {
					SceneView view = localDocumentViewer.getDesignPanel();
					if (view != null) {
						CampaignItem campaign = view.getCampaign();
						if (campaign != null) {
							XmlSettings settings = campaign.getSettings();
							if (settings != null) {
								saveToSettings(campaign, settings);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Heading and footer are stored as exclusive flags because of the button group; border is
	 * always false and zoom always 1.0. Trace: height 180 gives scale 1.8, depth 25 gives margin
	 * 2.5, scale 15 gives threshold 1.5, width 120 gives line height 1.2, thickness 3 gives 0.03,
	 * and space 3 gives padding 6.0.
	 */
	private void saveToSettings(CampaignItem campaign, XmlSettings settings) {
		if (!this.lock) {
			try {
				if (settings != null) {
					boolean heading = this.rbHeading.isSelected();
					boolean footer = this.rbFooter.isSelected();
					settings.setShowHeader(heading);
					settings.setShowFooter(footer);
					settings.setShowBorder(false);
					settings.setMode(this.unitCombo.getSelectedIndex());
					float heightValue = this.height.getValue();
					settings.setScale(new Measure(Unit.CENTIMETER, heightValue).convertTo(Unit.METRE).floatValue());
					float depthValue = this.depth.getValue();
					settings.setMargin(new Measure(Unit.DECIMETER, depthValue).convertTo(Unit.METRE).floatValue());
					float marginValue = this.margin.getValue();
					settings.setFontSize(new Measure(Unit.METRE, marginValue).floatValue());
					float scaleValue = this.scale.getValue() * 10;
					settings.setThreshold(new Measure(Unit.CENTIMETER, scaleValue).convertTo(Unit.METRE).floatValue());
					float widthValue = this.width.getValue();
					settings.setZoom(1.0F);
					settings.setLineHeight(new Measure(Unit.CENTIMETER, widthValue).convertTo(Unit.METRE).floatValue());
					float thicknessValue = this.thickness.getValue();
					settings.setLineWidth(
							new Measure(Unit.CENTIMETER, thicknessValue).convertTo(Unit.METRE).floatValue());
					float spaceValue = this.space.getValue() * 200;
					settings.setPadding(new Measure(Unit.CENTIMETER, spaceValue).convertTo(Unit.METRE).floatValue());
					settings.setLabel(this.fontCombo.getSelectedFontName());
					// Bold adds 1 and strike adds 2, so both give 3, stored as the column index.
					int style = 0;
					if (this.cbBold.isSelected()) {
						++style;
					}
					if (this.cbStrike.isSelected()) {
						style += 2;
					}
					settings.setColumnIndex(style);
					// Reached only if every setter above succeeded. Exceptions are logged at debug
					// level and swallowed, so a failed save leaves no scene refreshed.
					applyCheckBoxes();
				}
			} catch (Exception e) {
				Log.LOG.debug(Log.describe(e));
			}
		}
	}

	/**
	 * Refreshes scenes only when the design panel is the viewer's own component. Then it refreshes
	 * that panel and every viewport map view showing the same campaign.
	 */
	private void applyCheckBoxes() {
		String[] flags = getStrings();
		if (this.context == null) {
			return;
		}
		CameraModel cameraModel = this.context.getCameraModel();
		DocumentViewer documentViewer = null;
		if (cameraModel != null) {
			documentViewer = cameraModel.getViewer();
		}
		if (documentViewer == null) {
			return;
		}
		SceneView view = documentViewer.getDesignPanel();
		CampaignItem campaign = view.getCampaign();
		if (campaign == null) {
			return;
		}
		if (view == documentViewer.getComponent()) {
			view.refreshScene();
			Iterator iterator = Arrays.asList(getSession().getViewports()).iterator();
			// With getStrings() null this is an ordinary iteration over the session's viewports.
			boolean skipCheck = flags != null;

			while (skipCheck || iterator.hasNext()) {
				skipCheck = false;
				MapControlPanel mapControlPanel = ((Viewport2) iterator.next()).getMapPanel();
				if (mapControlPanel != null) {
					SceneView mapView = mapControlPanel.getMapView();
					if (mapView.getCampaign() == campaign) {
						mapView.refreshScene();
					}
				}
			}
		}
	}

	/**
	 * Takes the larger image side when getStrings() is null, or 1000 when there is no image. It
	 * divides by 70, truncates and caps at 100. Examples: no image gives 14, a 4200 by 3000 image
	 * gives 60, and 8000 gives 114, capped to 100.
	 */
	public int computeResolution(CampaignItem campaignItem) {
		String[] flags = getStrings();
		float imageW = 1000.0F;
		if (campaignItem.hasImage() && campaignItem.getImage() != null) {
			String fileName = campaignItem.getImage().getFileName().toString();
			Dimension dimension = ImageUtil.readDimensions(campaignItem.getBaseDir().resolve(fileName).toFile());
			if (dimension.height > dimension.width) {
				imageW = dimension.height;
				if (flags != null) {
					imageW = dimension.width;
				}
			} else {
				imageW = dimension.width;
			}
		}
		int resolution = (int) (imageW / 70.0F);
		if (resolution > 100) {
			resolution = 100;
		}
		return resolution;
	}

	/**
	 * Matched keys return the base size, half of it by integer division, or triple it: base 7
	 * gives 3 or 21. Unknown keys keep the base size, and so does any call while getStrings() is
	 * non-null.
	 */
	public int scaleForType(String sizeKey, int baseSize) {
		String[] flags = getStrings();
		int half = baseSize / 2;
		int result = baseSize;
		switch (sizeKey.hashCode()) {
		case -844695162:
			if (sizeKey.equals(LITERALS[157])) {
				result = baseSize;
			}
			break;
		case 70682265:
			if (sizeKey.equals(LITERALS[13])) {
				result = half;
			}
			break;
		case 240797179:
			if (sizeKey.equals(LITERALS[140])) {
				result = baseSize * 3;
			}
			break;
		case 983090333:
			if (sizeKey.equals(LITERALS[141])) {
				result = half;
			}
			break;
		case 1535055818:
			if (sizeKey.equals(LITERALS[104])) {
				result = half;
			}
			break;
		case 1553671612:
			if (sizeKey.equals(LITERALS[44])) {
				result = half;
			}
			break;
		case 1764510356:
			if (sizeKey.equals(LITERALS[79])) {
				result = half;
			}
			break;
		case 2076649480:
			if (sizeKey.equals(LITERALS[14])) {
				result = baseSize;
			}
			break;
		}
		return flags != null ? baseSize : result;
	}

	/**
	 * All reads happen under lock, so the listener paths in this class that check lock do not
	 * write back. A missing or mistyped property throws, which is logged at debug; sliders after
	 * the failure point keep their previous values.
	 */
	public void loadSettings() {
		try {
			lock = true;
			PropertyStore properties = getSession().getProperties();
			double scaleValue = (Double) properties.getValue(LITERALS[120]);
			getSession().setScaleValue(scaleValue, false);
			double modelValue = (Double) getSession().getProperties().getValue(LITERALS[4]) * 100.0;
			sliderF.setValue((int) modelValue);
			double detailValue = (Double) getSession().getProperties().getValue(LITERALS[38]) * 100.0;
			sliderD.setValue((int) detailValue);
			// The stored size is clamped to the slider maximum before truncation, so a stored 900
			// with a maximum of 500 sets 500.
			double largeSize = Math.min(((Double) getSession().getProperties().getValue(LITERALS[153])).doubleValue(),
					Settings2.getSizeLarge());
			largeSizeSlider.setValue((int) largeSize);
			double smallSize = Math.min(((Double) getSession().getProperties().getValue(LITERALS[49])).doubleValue(),
					Settings2.getSizeSmall());
			lp.setValue((int) smallSize);
		} catch (Exception e) {
			Log.LOG.debug(Log.describe(e));
		} finally {
			lock = false;
		}
		// Must run after the finally block, because refreshFromSettings returns at once while lock
		// is held.
		refreshFromSettings();
	}

	/**
	 * Deregistering before super.dispose covers both the escape key and the window close button,
	 * since DISPOSE_ON_CLOSE and escapeAction both reach this method.
	 */
	@Override
	public void dispose() {
		getSession().removeObserver(this);
		super.dispose();
	}

	/**
	 * Values are reloaded before the dialog registers as an observer, so it starts from current
	 * values. With getStrings() null it stays registered while visible.
	 */
	@Override
	public void setVisible(boolean visibility) {
		String[] flags = getStrings();
		if (visibility) {
			loadSettings();
			getSession().addObserver(this);
			if (flags != null) {
				getSession().removeObserver(this);
			}
		} else {
			getSession().removeObserver(this);
		}
		super.setVisible(visibility);
	}

	/**
	 * Returns early if lock is held. Slider values come from the XmlSettings singleton, converted
	 * back with rounding: scale 1.8 m gives 180, padding 6.0 m gives 600 cm then 3, and threshold
	 * 1.5 m gives 150 then 15. Integer division truncates, so a padding of 5.0 m gives 2.
	 */
	private void refreshFromSettings() {
		if (lock) {
			return;
		}
		lock = true;
		try {
			int modeIndex = 0;
			// The mode index defaults to 0 when there is no viewer or no design-panel settings.
			DocumentViewer viewer = getSession().getDocumentViewer();
			if (viewer != null && viewer.getDesignPanel().getSettings() != null) {
				modeIndex = viewer.getDesignPanel().getSettings().getMode();
			}
			unitCombo.setSelectedIndex(modeIndex);
			float scaleValue = XmlSettings.getInstance().getScale();
			height.setValue(Math.round(new Measure(Unit.METRE, scaleValue).convertTo(Unit.CENTIMETER).floatValue()));
			float marginValue = XmlSettings.getInstance().getMargin();
			depth.setValue(Math.round(new Measure(Unit.METRE, marginValue).convertTo(Unit.DECIMETER).floatValue()));
			float fontSize = XmlSettings.getInstance().getFontSize();
			margin.setValue(Math.round(new Measure(Unit.METRE, fontSize).floatValue()));
			float lineHeight = XmlSettings.getInstance().getLineHeight();
			width.setValue(Math.round(new Measure(Unit.METRE, lineHeight).convertTo(Unit.CENTIMETER).floatValue()));
			float padding = XmlSettings.getInstance().getPadding();
			int paddingCm = Math.round(new Measure(Unit.METRE, padding).convertTo(Unit.CENTIMETER).floatValue());
			space.setValue(paddingCm / 200);
			float threshold = XmlSettings.getInstance().getThreshold();
			int thresholdCm = Math.round(new Measure(Unit.METRE, threshold).convertTo(Unit.CENTIMETER).floatValue());
			scale.setValue(thresholdCm / 10);
			// Only changes the radio selection; panel visibility is updated separately by
			// updateRadioSelection.
			currentSettings().ifPresent(this::applyRadioSelection);
		} finally {
			this.lock = false;
		}
	}

	/**
	 * Follows the same chain as applyChanges and returns empty if any link is null.
	 */
	private Optional<XmlSettings> currentSettings() {
		return Optional.ofNullable(context.getCameraModel()).map(CameraModel::getViewer)
				.map(DocumentViewer::getDesignPanel).map(SceneView::getCampaign).map(CampaignItem::getSettings);
	}

	/**
	 * Accepts any key event while this dialog is the active window.
	 */
	@Override
	public boolean matchesKey(KeyEvent keyEvent) {
		return isActive();
	}

	/**
	 * With getStrings() null, clears the refreshing flag on every viewport of the session.
	 */
	private void refreshViewports() {
		String[] flags = getStrings();
		Iterator iterator = Arrays.asList(getSession().getViewports()).iterator();
		boolean skipCheck = flags != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			((Viewport2) iterator.next()).setRefreshing(false);
		}
	}

	/**
	 * Header takes precedence over footer, and neither selects None. With both flags true, Heading
	 * is selected.
	 */
	private void applyRadioSelection(XmlSettings settings) {
		String[] flags = getStrings();
		boolean header = settings.getShowHeader();
		boolean footer = settings.getShowFooter();
		if (header) {
			rbHeading.setSelected(true);
			if (flags == null) {
				return;
			}
		}
		if (footer) {
			rbFooter.setSelected(true);
			if (flags == null) {
				return;
			}
		}
		rbNone.setSelected(true);
	}

	/**
	 * Static setter shared by all instances; the static initializer calls it with null.
	 */
	public static void setStrings(String[] stringsInit) {
		strlist = stringsInit;
	}

	public static String[] getStrings() {
		return strlist;
	}

}
