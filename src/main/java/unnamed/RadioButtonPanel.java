package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

/**
 * Panel that contains option radio buttons.
 */
public class RadioButtonPanel extends BasePanel implements ActionListener {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 1;

	private static final String settingKey;

	/** Whether this panel is in read only mode. */
	protected boolean readOnly = false;

	/**
	 * Preview panel.
	 */
	private static ActionButtonPanel         previewPanel;
	/**
	 * List of items.
	 */
	private static List<ButtonFactory> items;
	/**
	 * Button group to deselect all other buttons when one button is selected.
	 */
	@TypeUseMarker
	private        ButtonGroup                buttonGroup = null;
	/**
	 * Default option button. Used to reset selection.
	 */
	private        JRadioButton               defaultButton;

	/**
	 * List of buttons.
	 */
	@Deprecated
	private List<JRadioButton> buttons = new ArrayList<>();
	/**
	 * List of names.
	 */
	@Deprecated
	private List<String>       names   = new ArrayList<>();
	/**
	 * List of codes.
	 */
	@Deprecated
	private List<Integer>      codes   = new ArrayList<>();
	/**
	 * List of extras.
	 */
	@Deprecated
	private List<String>       extras  = new ArrayList<String>();

	private static final String[] strings;

	/**
	 * Selected value.
	 */
	public String selectedValue = RadioButtonPanel.strings[49];

	/**
	 * Creates the panel and builds its controls.
	 */
	RadioButtonPanel(ComponentHost host, int preferredSize) {
		super(host, preferredSize);
		initialize();
		readOnly = getController().isReadOnly();
		setLayout(new WrapLayout(FlowLayout.LEFT));
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public static ActionButtonPanel getPreviewPanel() {
		return previewPanel;
	}

	public static List<ButtonFactory> getItems() {
		return items;
	}

	/**
	 * @see BasePanel#initialize()
	 */
	@Override
	public final boolean initialize() {
		if (readOnly) {
			buttonGroup = new ButtonGroup();
		}
		getController().fireChange(ChangeType2.SET_ITEM_CREATE_MODE_CLASS, null);

		try {
			if (isReadOnly()) {
				Log.LOG.info(RadioButtonPanel.strings[57]);
				addAllControls();
				return true;
			}
			loadOptions();
		} catch (Exception e) {
			Log.LOG.error(RadioButtonPanel.strings[9]);
			Log.LOG.error(e.getLocalizedMessage());
		}
		return true;
	}

	/**
	 * Loads the options configuration for the current context.
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	private void loadOptions() {
		List<String>      configs     = (List<String>) PlatformInfo.getInstance().getSetting(RadioButtonPanel.strings[0]);
		if (configs == null) {
			// no options configured: the panel's own option buttons
			refreshReadOnlyControls();
			return;
		}
		for (String option : configs) {
			String[] values = option.split("");
			// name,label,path,tooltip,behavior id,extra config
			if (values != null && values.length >= 4) {
				final String  name    = values[0].trim();
				final String  label   = values[1].trim();
				final String  path      = values[2].trim();
				final Messages tooltip   = new Messages(null, values[3].trim());
				int behavior      = -1;
				if (values.length >= 5) {
					try {
						behavior = Integer.parseInt(values[4].trim());
					} catch (Exception ignored) {
							continue;
					}
				}
				String extra  = "";
				if (values.length >= 6) {
					extra = values[5].trim();
				}
				List<String> buttonNames = ButtonFactory.createNames(path, path + RadioButtonPanel.strings[22], path + RadioButtonPanel.strings[65]);
				// this behavior stands for the preview panel instead of a button
				if (behavior == 3202) {
					addPreview();
					continue;
				}
				JRadioButton button = ButtonFactory.createRadioButton(Messages.DEFAULT, buttonNames,
						getButtonContext(), label, null, tooltip, getIconSize());
				button.addActionListener(this);
				button.setSelected(label.equals(RadioButtonPanel.strings[49]));
				buttons.add(button);
				if (behavior != 3425 || Feature.RFTAG.isEnabled()) {
					add(button);
				}
				names.add(name);
				codes.add(behavior);
				extras.add(extra);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		boolean selected = true;
		Object  source   = ae.getSource();
		if (source instanceof JRadioButton) {
			JRadioButton button = (JRadioButton) source;
			selected = button.isSelected();
		}
		if (selected) {
			setSelectedCommand(ae.getActionCommand());
		} else {
			getController().restoreCreateMode(getController().getCreateMode());
		}
	}

	@Override
	public void removeAll() {
		buttonGroup = new ButtonGroup();
		super.removeAll();
	}

	/**
	 * Adds all the controls to the panel.
	 */
	private void addAllControls() {
		addDefaultOption();
		selectDefault();
		addPrimaryOption();
		addSecondaryOption();
		addTertiaryOption();
		addSpecialOption();
		addSizeOption();
		addBehavior3105Option();
		addBehavior3105FirstVariant();
		addBehavior3105SecondVariant();
		addBehavior3306Option();
		addVolumeBehavior3430Option();
		addBehavior3430FirstVariant();
		addBehavior3430SecondVariant();
		addVolumeBehavior3413Option();
		addVolumeBehavior3408Option();
		addBehavior3424Option();
		addRfTagBehavior3425Option();
		addBehavior1005Option();
		addExtendedBehavior3408Option();
		addExtendedBehavior1002Option();
	}

	/**
	 * Adds the default option button.
	 */
	public void addDefaultOption() {
		defaultButton = addOption(RadioButtonPanel.strings[44], RadioButtonPanel.strings[49],
				0);
	}

	/**
	 * Adds the primary option button.
	 */
	public void addPrimaryOption() {
		if (!readOnly) {
			addOption(RadioButtonPanel.strings[60], RadioButtonPanel.strings[48], 3202);
		}
	}

	/**
	 * Adds the secondary option button.
	 */
	public void addSecondaryOption() {
		if (!readOnly) {
			addOption(RadioButtonPanel.strings[41], RadioButtonPanel.strings[37],
					3204);
		}
	}

	/**
	 * Adds the tertiary option button.
	 */
	public void addTertiaryOption() {
		if (!readOnly) {
			addOption(RadioButtonPanel.strings[63], RadioButtonPanel.strings[71], 3203);
		}
	}

	/**
	 * Adds special option button.
	 */
	public void addSpecialOption() {
		addOption(RadioButtonPanel.strings[43], RadioButtonPanel.strings[13],
				3201);
	}

	/**
	 * Adds the size option button.
	 */
	public void addSizeOption() {
		addOptionWithAction(RadioButtonPanel.strings[3], RadioButtonPanel.strings[8], 3105,
				RadioButtonPanel.strings[36]);
	}

	/**
	 * Adds the option button for behavior 3105 without extra value.
	 */
	public void addBehavior3105Option() {
		if (!readOnly) {
			addOption(RadioButtonPanel.strings[68], RadioButtonPanel.strings[29], 3105);
		}
	}

	/**
	 * Adds the first variant button for behavior 3105.
	 */
	public void addBehavior3105FirstVariant() {
		if (!readOnly) {
			addOptionWithAction(RadioButtonPanel.strings[7], RadioButtonPanel.strings[61], 3105, RadioButtonPanel.strings[24]);
		}
	}

	/**
	 * Adds the second variant button for behavior 3105.
	 */
	public void addBehavior3105SecondVariant() {
		if (!readOnly) {
			addOptionWithAction(RadioButtonPanel.strings[67], RadioButtonPanel.strings[26], 3105, RadioButtonPanel.strings[59]);
		}
	}

	/**
	 * Adds the option button for behavior 3306.
	 */
	public void addBehavior3306Option() {
		if (!readOnly) {
			addOption(RadioButtonPanel.strings[34], RadioButtonPanel.strings[15], 3306);
		}
	}

	/**
	 * Adds the option button for behavior 3430 when volume object creation is enabled.
	 */
	public void addVolumeBehavior3430Option() {
		if (!readOnly) {
			if (Feature.VolumeObjectCreation.isEnabled()) {
				addOptionWithAction(RadioButtonPanel.strings[10], RadioButtonPanel.strings[42], 3430, RadioButtonPanel.strings[1]);
			}
		}
	}

	/**
	 * Adds the first variant button for behavior 3430.
	 */
	public void addBehavior3430FirstVariant() {
		if (!readOnly) {
			addOptionWithAction(RadioButtonPanel.strings[47], RadioButtonPanel.strings[69],
					3430, RadioButtonPanel.strings[70]);
		}
	}

	/**
	 * Adds the second variant button for behavior 3430.
	 */
	public void addBehavior3430SecondVariant() {
		if (!readOnly) {
			addOptionWithAction(RadioButtonPanel.strings[30], RadioButtonPanel.strings[52],
					3430, RadioButtonPanel.strings[16]);
		}
	}

	/**
	 * Adds the option button for behavior 3413 when volume object creation is enabled.
	 */
	public void addVolumeBehavior3413Option() {
		if (!readOnly) {
			if (Feature.VolumeObjectCreation.isEnabled()) {
				addOptionWithAction(RadioButtonPanel.strings[28], RadioButtonPanel.strings[17], 3413, RadioButtonPanel.strings[5]);
			}
		}
	}

	/**
	 * Adds the option button for behavior 3408 when volume object creation is enabled.
	 */
	public void addVolumeBehavior3408Option() {
		if (!readOnly) {
			if (Feature.VolumeObjectCreation.isEnabled()) {
				addOption(RadioButtonPanel.strings[11], RadioButtonPanel.strings[45], 3408);
			}
		}
	}

	/**
	 * Adds the option button for behavior 3424.
	 */
	public void addBehavior3424Option() {
		if (!readOnly) {
			addOptionWithAction(RadioButtonPanel.strings[23], RadioButtonPanel.strings[38], 3424, RadioButtonPanel.strings[40]);
		}
	}

	/**
	 * Adds RF tag option button.
	 */
	public void addRfTagBehavior3425Option() {
		if (!readOnly) {
			if (Feature.RFTAG.isEnabled()) {
				addOptionWithAction(RadioButtonPanel.strings[66], RadioButtonPanel.strings[20], 3425, RadioButtonPanel.strings[39]);
			}
		}
	}

	/**
	 * Adds the option button for behavior 1005.
	 */
	public void addBehavior1005Option() {
		addOption(RadioButtonPanel.strings[21], RadioButtonPanel.strings[27], 1005);
	}

	/**
	 * Adds the option button for behavior 3408 in extended mode.
	 */
	public void addExtendedBehavior3408Option() {
		if (!readOnly) {
			if (getController().isExtendedMode()) {
				addOptionWithAction(RadioButtonPanel.strings[54], RadioButtonPanel.strings[18], 3408, RadioButtonPanel.strings[46]);
			}
		}
	}

	/**
	 * Adds the option button for behavior 1002 in extended mode.
	 */
	public void addExtendedBehavior1002Option() {
		if (getController().isExtendedMode()) {
			addOption(RadioButtonPanel.strings[25], RadioButtonPanel.strings[31], 1002);
		}
	}

	/**
	 * Selects the default button.
	 */
	public void selectDefault() {
		defaultButton.setSelected(true);
	}

	/**
	 * Adds an option button.
	 */
	@TypeUseAnnotation
	public JRadioButton addOption(@TypeUseAnnotation String path, @TypeUseAnnotation String label, int code) {
		return addOptionWithAction(path, label, code, null);
	}

	/**
	 * Adds an option button with an optional extra value.
	 */
	@TypeUseAnnotation
	public JRadioButton addOptionWithAction(@TypeUseAnnotation String path, @TypeUseAnnotation String label, int code,
			@TypeUseMarker String ex) {
		Messages tooltip = new Messages(RadioButtonPanel.strings[53] + label);
		List<String> buttonNames = ButtonFactory.createNames(path, path + RadioButtonPanel.strings[33], path + RadioButtonPanel.strings[32]);
		JRadioButton button = ButtonFactory.createRadioButton(Messages.DEFAULT, buttonNames, getButtonContext(), label, null,
				tooltip, getIconSize());
		button.addActionListener(ae -> {
			// Checks whether the option can be applied to the selected item.
			Item2 item = getController().getSelectedItem();
			int itemType = item != null ? item.getTypeId() : -1;
			canApply(itemType, code, ex);
		});
		buttonGroup.add(button);
		add(button);
		return button;
	}

	/**
	 * Adds preview panel.
	 */
	public void addPreview() {
		Integer size = getIconSize();
		populateItems(AppContext.getInstance().getLabelStore().getEntries());
		previewPanel = new ActionButtonPanel(items, new Dimension(size + 24, size + 8));
		add(previewPanel);
	}

	/**
	 * Populates the items array list.
	 */
	public void populateItems (List<LabelEntry> list) {
		items = new ArrayList<>();
		PathKey projectManagerKey = AppContext3.getInstance().getPathKey();
		Path     file           = AppConfig.getInstance().resolvePath(projectManagerKey);
		boolean add = list.isEmpty();
		if (add) {
			addPathItem(file);
		} else {
			PathKey basePathKey  = AppContext3.getInstance().getPathKey();
			Path     baseFile        = PathResolver.getInstance().resolvePath(basePathKey);
			for (LabelEntry entry : list) {
				Path path = baseFile.resolve(entry.label()).resolve(entry.name());
				String label = RadioButtonPanel.strings[58];
				ButtonFactory factory = new ButtonFactory(new TextItem(entry.name()), new Messages(label), "",
						path.toString(), getIconSize(), AccessMode.ENABLED, true, JButton.class, null,
						null, createAction());
				items.add(factory);
			}
		}
	}

	/**
	 * Adds a path item.
	 */
	private void addPathItem (Path file) {
		String name = FileUtil.nameOf(RadioButtonPanel.strings[62]);
		String label = RadioButtonPanel.strings[6];
		ButtonFactory  factory  = new ButtonFactory(new TextItem(name), new Messages(label), "",
				file + RadioButtonPanel.strings[2], getIconSize(), AccessMode.ENABLED, true,
				JButton.class,
				null, null, createAction()
		);
		items.add(factory);
	}

	/**
	 * Creates the action for the item buttons.
	 */
	private Action createAction() {
		return new IconNameAction(this, "");
	}

	/**
	 * Updates visibility and enabled state of the option buttons.
	 * @see BasePanel#refreshVisibility()
	 */
	@Override
	public boolean refreshVisibility() {
		if (readOnly) {
			refreshReadOnlyControls();
			return true;
		}
		for (JRadioButton button : buttons) {
			final String command = button.getActionCommand();
			boolean visible = true;
			if (command.startsWith(RadioButtonPanel.strings[4])) {
				visible = Feature.CloudSegmentation.isEnabled();
			}
			if (command.startsWith(RadioButtonPanel.strings[14])) {
				visible = Feature.VolumeObjectCreation.isEnabled();
			}
			if (command.startsWith(RadioButtonPanel.strings[56])) {
				visible = Feature.VolumeObjectCreation.isEnabled();
			}
			if (command.startsWith(RadioButtonPanel.strings[19])) {
				visible = Feature.VolumeObjectCreation.isEnabled();
			}
			if (command.startsWith(RadioButtonPanel.strings[64])) {
				visible = Feature.VolumeObjectCreation.isEnabled();
			}
			if (command.startsWith(RadioButtonPanel.strings[12])) {
				visible = getController().isExtendedMode();
			}
			if (command.startsWith(RadioButtonPanel.strings[51])) {
				visible = getController().isExtendedMode();
			}
			button.setVisible(visible);
			button.setEnabled(visible);
		}
		return true;
	}

	/**
	 * Rebuilds the read-only controls, whose set depends on the controller's mode.
	 */
	private void refreshReadOnlyControls() {
		removeAll();
		addAllControls();
		revalidate();
		repaint();
	}

	/**
	 * Sets the selected command.
	 */
	@Deprecated
	public void setSelectedCommand(String command) {
		final Item2 item     = getController().getSelectedItem();
		final int        itemType = item != null ? item.getTypeId() : -1;
		for (int i = 0; i < buttons.size(); i++) {
			final JRadioButton button = buttons.get(i);
			if (command.equals(button.getActionCommand())) {
				final boolean selectable = selectIfAllowed(itemType, i, button);
				if (!selectable) {
					command = RadioButtonPanel.strings[49];
				}
			}
		}
		updateSelection(command);
		if (command != null && !command.equals(RadioButtonPanel.strings[49])) {
			selectedValue = command;
		}
	}

	/**
	 * Selects a button if it can be applied to the item.
	 */
	@Deprecated
	public boolean selectIfAllowed(int type, int i, final JRadioButton button) {
		final boolean selectable = canApply(type, codes.get(i), extras.get(i));
		if (selectable) {
			button.setSelected(true);
		}
		return selectable;
	}

	/**
	 * Returns whether the option with the given code can be applied to the item type.
	 */
	public boolean canApply(final int type, final int code, final String ex) {
		boolean disable = code > 0 && code == type;
		if (disable) {
			return false;
		}
		return getController().applyCreateMode(code, ex);
	}

	/**
	 * Selects the current button and updates the enabled state of the others.
	 */
	public void updateSelection(final String command) {
		if (readOnly) {
			if (RadioButtonPanel.strings[55].equals(command)) {
				selectDefault();
			}
			return;
		}
		final ConstraintHelper constraints = ConstraintHelper.getInstance();
		boolean hasKey = SelectionManager.getSceneItem() != null;
		boolean inTranslateMode = false;
		boolean inRotateMode = false;
		if (constraints != null) {
			switch (constraints.mode) {
				case TRANSLATE:
					inTranslateMode = hasKey;
					break;
				case ROTATE:
					inRotateMode = hasKey;
					break;
				default:
					break;
			}
		}
		if (command == null) return;
		boolean multipleItemsSelected = getController().hasMultipleSelection();
		boolean noneSelected = !multipleItemsSelected && !inRotateMode && !inTranslateMode && command.equals(RadioButtonPanel.strings[49]);
		for (JRadioButton button : buttons) {
			button.setSelected(button.getActionCommand().equals(command));
			if (button.getActionCommand().equals(RadioButtonPanel.strings[49])) {
				button.setEnabled(true);
				continue;
			}
			button.setEnabled(noneSelected || button.getActionCommand().equals(command));
		}
		previewPanel.setEnabled(noneSelected || command.equals(RadioButtonPanel.strings[50]));
		if (command.equals(RadioButtonPanel.strings[35])) {
			previewPanel.setArrowEnabled(false);
		}
	}

	/**
	 * Clears the selection for the item.
	 */
	@Deprecated
	public void deselectAll() {
		for (JRadioButton button : buttons) {
			if (button.getActionCommand().equals(RadioButtonPanel.strings[49])) {
				button.setSelected(true);
				continue;
			}
			button.setSelected(false);
			button.setEnabled(true);
		}
	}
	static {

		String[] decoded = new String[72];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 11;
		int start = -1;
		int decryptionKey = 120;
		boolean lastPart = false;
		if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			start++;
			String chunk = encoded.substring(start, start + chunkLength);
			char[] charArray = chunk.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				charArray[i] ^= key(i) ^ decryptionKey;
			}
			decoded[index++] = new String(charArray).intern();
			if ((start += chunkLength) < encodedLength) {
				// the next chunk length is stored in front of the chunk
				chunkLength = encoded.charAt(start);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part has its own first chunk length and key
			encoded = "";
			encodedLength = "".length();
			chunkLength = 24;
			start = -1;
			decryptionKey = 31;
			lastPart = true;
		}
		strings = decoded;
		settingKey = RadioButtonPanel.strings[35];

	}

	private static int key(int i) {

		switch (i % 7) {
			case 0:
				return 115;
			case 1:
				return 73;
			case 2:
				return 48;
			case 3:
				return 84;
			case 4:
				return 92;
			case 5:
				return 25;
			default:
				return 83;
		}

	}

}
