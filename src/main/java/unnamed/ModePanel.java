package unnamed;

import annotations2.TypeUseMarker;

import java.util.List;
import java.util.function.Predicate;

import javax.swing.JRadioButton;

/**
 * Holds the mode buttons.<br>
 * These include four mode buttons, the snap button and the render
 * transform buttons:<br>
 * <ul>
 * <li>Translate</li>
 * <li>Rotate</li>
 * </ul>
 */
class ModePanel extends BasePanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The first mode button.
	 */
	private JRadioButton firstModeButton;
	
	/**
	 * The second mode button.
	 */
	private JRadioButton secondModeButton;
	
	/**
	 * The third mode button.
	 */
	private JRadioButton thirdModeButton;
	
	/**
	 * The fourth mode button.
	 */
	private JRadioButton fourthModeButton;
	
	/**
	 * The snap button.
	 */
	@TypeUseMarker
	private JRadioButton snapButton;
	
	/**
	 * The button for selecting renderer translate mode.
	 */
	@TypeUseMarker
	private JRadioButton translateButton;
	
	/**
	 * The button for selecting renderer rotate mode.
	 */
	@TypeUseMarker
	private JRadioButton rotateButton;
	
	/**
	 * The translate mode handle, visible when translate mode
	 * is selected.
	 */
	@TypeUseMarker
	private TooltipPopup translateHandle;
	
	/**
	 * The rotate mode handle, visible when rotate mode is 
	 * selected.
	 */
	@TypeUseMarker
	private TooltipPopup rotateHandle;
	
	/**
	 * Constructor.
	 * 
	 * @param parent The host component.
	 * @param parentBorder The parent border.
	 */
	ModePanel(final ComponentHost parent, final int parentBorder) {
		super(parent, parentBorder);
		initialize();
		// the buttons of the shown panel follow the state of the host and the selection
		parent.getStateNotifier().addListener(() -> {
			if (isShowing()) {
				refreshButtons(null);
			}
		});
		SelectionManager.getInstance().addListener(model -> {
			if (isShowing()) {
				refreshButtons(null);
			}
		});
	}
	
	private static final String[] stringTable;

	static {
		final String[] table = new String[30];
		int tableIndex = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '&';
		int position = -1;
		int key = 17;
		boolean secondBlock = false;
		if (data.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			// A part of at most one character is decoded before the bounds check.
			boolean decodeFirst = chars.length <= 1;
			for (int index = 0; decodeFirst || index < chars.length; index++) {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 30;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 45;
						break;
					default:
						mask = 103;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				decodeFirst = false;
			}
			table[tableIndex++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// Switch to the second block of encoded strings.
			data = "";
			dataLength = data.length();
			partLength = '\u000b';
			position = -1;
			key = 27;
			secondBlock = true;
		}
		stringTable = table;
	}

	@TypeUseMarker
	public JRadioButton getTranslateButton() {
		return translateButton;
	}

	@Override
	public final boolean initialize() {
		addFirstModeButton();
		addSecondModeButton();
		addThirdModeButton();
		addFourthModeButton();
		addSnapButton();
		addTranslateButton();
        addRotateButton();
		return true;
	}

	public void addFirstModeButton() {
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (Feature.TOUCH_SCREEN.isEnabled()) {
			this.firstModeButton = null;
			return;
		}
		final List modeVector = ButtonFactory.createList(
				new String[] { 
						stringTable[27], 
						stringTable[28], 
						stringTable[21] 
					}
		);
		this.firstModeButton = ButtonFactory.createRadioButton(Messages.DEFAULT, modeVector, getButtonGroup(), null, null, new Messages(stringTable[0]), getButtonSize());
		this.firstModeButton.addActionListener(e -> PlatformInfo.selectFirstMode());
		add(firstModeButton);
	}

	public void addSecondModeButton() {
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (Feature.TOUCH_SCREEN.isEnabled()) {
			this.secondModeButton = null;
			return;
		}
		final List modeVector = ButtonFactory.createList(
				new String[] { 
						stringTable[1], 
						stringTable[10], 
						stringTable[26] 
					}
		);
		this.secondModeButton = ButtonFactory.createRadioButton(Messages.DEFAULT, modeVector, getButtonGroup(), null, null, new Messages(stringTable[29]), getButtonSize());
		this.secondModeButton.addActionListener(e -> PlatformInfo.selectSecondMode());
		add(secondModeButton);
	}

	public void addThirdModeButton() {
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
        final boolean modeFlag = this.isModeFeatureEnabled();
        if (modeFlag && !Feature.TOUCH_SCREEN.isEnabled() && !AppContext.anyMatch((Predicate<AppContext>) AppContext::isActive) && (!AppContext3.getInstance().getEntries(true).isEmpty() || AppContext.getInstance().isStandalone()))
        {
            final List modeVector = ButtonFactory.createList(
				            new String[] { 
                                    stringTable[24], 
                                    stringTable[25], 
                                    stringTable[4], 
                                    stringTable[17] 
			                    }
            );
            this.thirdModeButton = ButtonFactory.createRadioButton(Messages.DEFAULT, modeVector, getButtonGroup(), null, null, new Messages(stringTable[23]), getButtonSize());
			this.thirdModeButton.addActionListener(e -> PlatformInfo.selectThirdMode());
			add(thirdModeButton);
			return;
		}
		this.thirdModeButton = null;
	}

	public void addFourthModeButton() {
		
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (!AppContext.fourthModeAllowed || Feature.TOUCH_SCREEN.isEnabled() || AppContext.getInstance().isActive() || 
				( AppContext3.getInstance().getEntries(true).isEmpty() && !AppContext.getInstance().isStandalone() ) 
				) {
			this.fourthModeButton = null;
			return;
		}
		final List modeVector = ButtonFactory.createList(
				new String[] { 
						stringTable[18], 
						stringTable[8], 
						stringTable[16], 
						stringTable[7] 
					}
		);
		this.fourthModeButton = ButtonFactory.createRadioButton(Messages.DEFAULT, modeVector, getButtonGroup(), null, null, new Messages(stringTable[14]), getButtonSize());
		this.fourthModeButton.addActionListener(e -> PlatformInfo.selectFourthMode());
		this.fourthModeButton.setVisible(AppContext3.getInstance().isFourthModeShown());
		add(fourthModeButton);
	}

	public void addSnapButton() {
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (getHost().isViewOnly() || Feature.TOUCH_SCREEN.isEnabled()) {
			this.snapButton = null;
			return;
		}
		
		
		final List modeVector = ButtonFactory.createList(
				new String[] { 
						stringTable[13], 
						stringTable[22], 
						stringTable[2] 
					}
		);
		this.snapButton = ButtonFactory.createRadioButton(Messages.DEFAULT, modeVector, getButtonGroup(), null, null, new Messages(stringTable[3]), getButtonSize());
		this.snapButton.addActionListener(e -> PlatformInfo.toggleSnap());
		
		final ConstraintHelper constraintHelper = ConstraintHelper.getInstance();
		this.snapButton.setSelected(constraintHelper.isInverted());
		
		add(snapButton);
	}

	public void addTranslateButton() {
		
		
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (getHost().isViewOnly() || Feature.TOUCH_SCREEN.isEnabled()) {
			this.translateButton = null;
			this.translateHandle = null;
			return;
		}
		
		final List transformVector = ButtonFactory.createList(
				new String[] { 
						stringTable[19], 
						stringTable[12], 
						stringTable[20] 
					}
		);
		this.translateButton = ButtonFactory.createRadioButton(Messages.DEFAULT, transformVector, getButtonGroup(), null, null, new Messages(stringTable[5]), getButtonSize());
		this.translateButton.addActionListener(e -> PlatformInfo.selectTranslateMode());
		
		// Create the handle, hidden until translate mode is selected.
		this.translateHandle = new TooltipPopup(AppContext.getInstance(), RenderMode.TRANSLATE);
		this.translateHandle.setVisible(false);
		
		add(translateButton);
	}

	public void addRotateButton() {
		
		// If touch screen mode is enabled, then don't add any of the
		// buttons.
		if (getHost().isViewOnly() || Feature.TOUCH_SCREEN.isEnabled()) {
			this.rotateButton = null;
			this.rotateHandle = null;
			return;
		}
		
		final List transformVector = ButtonFactory.createList(
				new String[] { 
						stringTable[11], 
						stringTable[6], 
						stringTable[15] 
					}
		);
		this.rotateButton = ButtonFactory.createRadioButton(Messages.DEFAULT, transformVector, getButtonGroup(), null, null, new Messages(stringTable[9]), getButtonSize());
		this.rotateButton.addActionListener(e -> PlatformInfo.selectRotateMode());
		
		// Create the handle, hidden until rotate mode is selected.
		this.rotateHandle = new TooltipPopup(AppContext.getInstance(), RenderMode.ROTATE);
		this.rotateHandle.setVisible(false);
		
		add(rotateButton);
	}

	/**
	 * @return whether the third mode button may be shown
	 */
	private boolean isModeFeatureEnabled() {
		return AppContext.thirdModeAllowed && !Feature.TOUCH_SCREEN.isEnabled();
	}

	public void setModeEnabled(final boolean enabled) {
		if (!this.secondModeButton.isEnabled()) {
			return;
		}
		getHost().setSecondModeActive(enabled);
		refreshButtons((String) null);
	}

	private boolean areModeButtonsPresent() {
		return this.translateButton != null && this.rotateButton != null;
	}
	
	/**
	 * Updates all buttons to match the state of the host.
	 * 
	 * @param eventData the event data, may be null
	 */
	public void refreshButtons(final String eventData) {
		if (!getHost().isInitialized()) {
			return;
		}
		final ConstraintHelper constraintHelper = ConstraintHelper.getInstance();
	
		// If the first mode button is present, set if active.
		if (this.firstModeButton != null) {
			this.firstModeButton.setSelected(getHost().isFirstModeActive());
		}
		
		if (this.secondModeButton != null) {
			this.secondModeButton.setEnabled(!getHost().isSecondModeDisabled());
			this.secondModeButton.setSelected(this.secondModeButton.isEnabled() && getHost().isSecondModeActive());
		}
		
		if (this.thirdModeButton != null) {
			this.thirdModeButton.setSelected(getHost().isThirdModeActive());
		}
		
		if (this.fourthModeButton != null) {
			this.fourthModeButton.setSelected(getHost().isFourthModeActive());
		}
		
		// If the snap button is present, set if active.
		if (this.snapButton != null) {
			this.snapButton.setSelected(constraintHelper.isInverted());
		}
		
		updateModeButtons();
		
		if (eventData == null) {
			return;
		}
	}
	
	/**
	 * Updates the translate and rotate buttons and their handles from
	 * the render modes of the active document and the current
	 * constraint mode.
	 */
	public void updateModeButtons() {    	
		final int flowState = BasePanel.flowState();
		
		if (!areModeButtonsPresent()) {
			return;
		}

		final ConstraintHelper constraintHelper = ConstraintHelper.getInstance();
		final Document2 activeDwgSheet = SelectionManager.getActiveDocument();
		final boolean activeDwgSheetFlag = (
				activeDwgSheet != null && activeDwgSheet.isTransformable()
				); 
		final RenderMode[] dwgModes = activeDwgSheet != null
				? activeDwgSheet.getRenderModes()
						: new RenderMode[0]
		;
        if (activeDwgSheet != null) {
            RenderSync.sync();
        }
		if (!activeDwgSheetFlag
				// If there are no modes for the current object, then the 
				// ability to set a render mode is not available.
				|| CollectionUtil.isEmpty(dwgModes)
				|| SelectionManager.getInstance().hasSelectionGroup()
				) {
			// Disable all render-mode controls.
			this.translateButton.setSelected(false);
			this.translateButton.setEnabled(false);
			this.translateHandle.setVisible(false);
			this.rotateButton.setSelected(false);
			this.rotateButton.setEnabled(false);
			this.rotateHandle.setVisible(false);
			return;
        }
		
		// Enable the buttons for the modes of the document. With a zero
		// flow state the first mode is handled before the bounds check.
        for (int modeIndex = 0; (modeIndex == 0 && flowState == 0) || modeIndex < dwgModes.length; modeIndex++) {
            switch (dwgModes[modeIndex]) {
				case TRANSLATE:
					this.translateButton.setEnabled(true);
					break;
				case ROTATE:
					this.rotateButton.setEnabled(true);
					if (flowState == 0) {
						this.translateButton.setEnabled(true);
					}
					break;
				default: 
					break;
			}
		}
        boolean translateSelected = false;
        boolean rotateSelected = false;
		// Sync the selection of buttons to match the current mode.
		if (constraintHelper != null) {
			switch (constraintHelper.mode) {
				case TRANSLATE:
					translateSelected = activeDwgSheetFlag;
					break;
				case ROTATE:
					rotateSelected = activeDwgSheetFlag;
					if (flowState == 0) {
						translateSelected = activeDwgSheetFlag;
					}
					break;
				default:
					break;
			}
		}
		
		this.translateButton.setSelected(translateSelected);
		
		if (translateSelected) {
			// Move the attached handle.
			this.translateHandle.positionBelow(this.translateButton);
		}
		
		this.translateHandle.setVisible(translateSelected);
		
		this.rotateButton.setSelected(rotateSelected);
		
		if (rotateSelected) {
			// Move the attached handle.
			this.rotateHandle.positionBelow(this.rotateButton);
		}
		
		this.rotateHandle.setVisible(rotateSelected);
	}
}
