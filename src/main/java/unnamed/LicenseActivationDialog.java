/*
 * Shows a modal Swing dialog that displays the license state held by an Environment. It lets the
 * user activate or deactivate online, offline, from a chosen or dropped license file, or by
 * entering a key. The constructor builds the components, and refresh() and its helpers read the
 * Environment to set texts, colours and which action buttons show. The three action buttons switch
 * between activation and deactivation through their action commands. Each handler hands work to
 * the Environment, a background task or a sub-dialog, then calls refresh() so the display follows
 * the model.
 */
package unnamed;

import com.license4j.HardwareID;

import filter.Workspace;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class LicenseActivationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JButton activateButton;
	JButton enterKeyButton;
	private JTextField companyField;
	private JTextField mailField;
	private JPanel infoPanel;
	private JPanel userPanel;
	private JTextField statusField;
	private JTextField messageField;
	private JTextField nameField;
	JLabel statusLabel;
	private JPanel bottomPanel;
	private JLabel titleLabel;
	private JPanel detailsPanel;
	private JButton deactivateButton;
	private JTextField hintField;
	private JTextField serialField;
	JButton offlineActivateButton;
	private JTextField hardwareIdField;
	private JButton loadFileButton;
	/**
	 * Accepted license file extensions, built once in the static initializer from three table
	 * entries; both the file chooser filter and the drop check in handleDroppedFiles read it.
	 */
	private static List<FileExtension> fileTypes;
	Environment licenseModel;
	PathResolver activationContext;
	private Icon logoIcon;
	/**
	 * Static, so it is shared by every instance of this dialog; performActivation sets it to true
	 * after a successful key entry, and reloadAfterActivation reads it through isActivated().
	 */
	static boolean activated = false;
	/**
	 * Filled once by the static initializer with 118 entries; every text key, layout constraint,
	 * font and icon name below is an index into it, so any new index must stay below 118.
	 */
	private static final String[] STRINGS;

	// decodes the string table
	static {
		// Slots are filled in order through count, so the n-th chunk read ends up at index n-1.
		String[] decoded = new String[118];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '$';
		int position = -1;
		// When there is no source data, the chunk loop does not run: every slot is filled and
		// fileTypes is built from the same three slots used at the end of the loop.
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded;
			fileTypes = List.of(new FileExtension(STRINGS[113]), new FileExtension(STRINGS[87]), new FileExtension(STRINGS[13])); } else outer: while (true) {
			int key = 119;
			position++;
			// The source is a sequence of length-prefixed chunks: the char at position gives the
			// chunk length, and the chunk starts one char after it, which is why position is
			// incremented before each substring.
			String chunk = data.substring(position, position + chunkLength);
			// Table -1 marks the first phase, which uses key 119; after that source runs out, the
			// code moves to a second phase with key 5 and table 0.
			int table = -1;
			while (true) {
				int currentTable = table;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int checkBounds;
				// This flag only decides whether a bounds check comes before the first character
				// is transformed; in both branches every character goes through the XOR step
				// below.
				if (charCount <= 1) {
					checkBounds = 0;
				} else {
					checkBounds = 1;
				}
				while (true) {
					if (checkBounds != 0) {
						if (limit <= index) {
							// Interning makes equal decoded entries share a single String
							// instance.
							String value = new String(buffer).intern();
							switch (currentTable) {
							case 0: {
								decoded[count++] = value;
								// After a chunk is stored, position jumps past it; if data
								// remains, the char there becomes the next chunk length.
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									break;
								}
								// STRINGS and fileTypes are assigned only after the last chunk of
								// table 0 has been stored, and the outer loop exits right after.
								STRINGS = decoded;
								fileTypes = List.of(new FileExtension(STRINGS[113]), new FileExtension(STRINGS[87]),
										new FileExtension(STRINGS[13]));
								activated = false;
								break outer;
							}
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0014';
								position = -1;
								break;
							}
							key = 5;
							position++;
							chunk = data.substring(position, position + chunkLength);
							table = 0;
							break;
						}
						checkBounds = 0;
						continue;
					}
					int stepKey = currentKey;
					char[] target = buffer;
					int targetIndex = index;
					while (true) {
						char original = target[targetIndex];
						int mask;
						// The mask depends on the character's index modulo 7, so the same
						// character value decodes differently at different positions within a
						// chunk.
						switch (index % 7) {
						case 0:
							mask = 61;
							break;
						case 1:
							mask = 85;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 83;
							break;
						case 4:
							mask = 5;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 11;
							break;
						}
						// Each character is XORed with the phase key combined with the positional
						// mask; the array is changed in place before it becomes a String.
						target[targetIndex] = (char) (original ^ (stepKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkBounds = 1;
							break;
						}
						stepKey = currentKey;
						target = buffer;
						targetIndex = currentKey;
					}
				}
			}
		}
	}

	public static boolean isActivated() {
		return activated;
	}

	public LicenseActivationDialog(Window owner, PathResolver licenseActivator) {
		// Application modality blocks input to the application's other windows while this dialog
		// is visible.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.logoIcon = IconLoader.getIcon(STRINGS[25], STRINGS[6], 24);
		// The listener is created before initComponents and registered on the root pane after it,
		// so Escape pressed anywhere in the focused dialog runs closeDialog.
		this.escapeAction = createEscapeAction();
		this.activationContext = licenseActivator;
		// All later reads and actions go to this one Environment, taken from the resolver only
		// once.
		this.licenseModel = activationContext.getEnvironment();
		BufferedImage img = IconLoader.getImage(STRINGS[79]);
		// The window icon is set only when the image loads; otherwise the platform default stays.
		if (img != null) {
			setIconImage(img);
		}
		this.setResizable(false);
		addComponentListener(new DialogShownListener(this));
		this.addWindowListener(new WindowEventListener(this));
		initComponents();
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// If the Environment says no dialog is needed, closeDialog runs at once and the dialog is
		// never packed or positioned. Otherwise pack runs before setLocationRelativeTo, so
		// centring uses the final size.
		if (licenseModel.isDialogRequired()) {
			pack();
			this.setLocationRelativeTo(owner);
		} else {
			closeDialog();
		}
	}

	ActionListener escapeAction;

	private ActionListener createEscapeAction() {
		return event -> {
			closeDialog();
		};
	}

	/**
	 * Falls back to ProductType.MYSURVEYAPPLICATION both when there is no LicenseManager2 and when
	 * it reports no product, so the result is never null.
	 */
	private ProductType resolveProduct() {
		LicenseManager2 manager = this.licenseModel.getLicenseManager();
		if (manager == null) {
			return ProductType.MYSURVEYAPPLICATION;
		}
		ProductType result = manager.getProduct();

		if (result == null) {
			result = ProductType.MYSURVEYAPPLICATION;
		}
		return result;
	}

	/**
	 * Positions the dialog before setVisible, because for this modal dialog setVisible(true) does
	 * not return until the dialog is hidden.
	 */
	public void showRelativeTo(JFrame parent) {
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * Closing the window disposes it (DISPOSE_ON_CLOSE), so closing without a valid license ends
	 * the whole process with status -1; super.dispose only runs when the license is valid.
	 */
	@Override
	public void dispose() {
		if (!this.licenseModel.isValid()) {
			System.exit(-1);
		}
		super.dispose();
	}

	/**
	 * Shows the detail panels and the host-derived hardware ID, and sets button state from
	 * isLicensed(). It then lets updateFields override the message, status, buttons and user
	 * fields according to validity and activation, and finally resizes.
	 */
	final void refresh() {

		detailsPanel.setVisible(true);
		userPanel.setVisible(true);
		hardwareIdField.setText(HardwareID.getHardwareIDFromHostName());
		boolean ok = this.licenseModel.isLicensed();
		setButtonsEnabled(ok);
		setDeactivateMode(ok);
		if (ok) {
			titleLabel.setText(this.licenseModel.getLicenseTypeName());
			hintField.setText(this.licenseModel.getLicensedTo());
			hintField.setToolTipText(this.licenseModel.getLicensedTo());
		} else {
			titleLabel.setText(STRINGS[15]);
			messageField.setText(Messages.get(STRINGS[64]));
			messageField.setForeground(Color.red);
			nameField.setText("");
			mailField.setText("");
			companyField.setText("");
		}
		updateFields();
		setSize(getWidth(), calculateHeight());
		pack();
	}

	/**
	 * Starts at 50 plus the info panel's bottom edge, or replaces that with 50 plus the user
	 * panel's bottom edge when that panel is visible, then adds the bottom panel height. Example:
	 * info maxY 200, user maxY 320 and visible, bottom 40 gives 50 + 320 + 40 = 410.
	 */
	private int calculateHeight() {

		int height = 50;
		height += (int) (infoPanel.getBounds().getMaxY());
		if (userPanel.isVisible()) {
			height = 50 + (int) (userPanel.getBounds().getMaxY());
		}
		height += bottomPanel.getHeight();

		return height;
	}

	/**
	 * An invalid license shows the status message in red, logs it and hides all three action
	 * buttons through LicenseAction.NONE; a valid one goes to updateLicenseStatus. User name, mail
	 * and company are copied from the model in both cases.
	 */
	private void updateFields() {

		messageField.setText(this.licenseModel.getStatusMessage());
		if (!this.licenseModel.isValid()) {
			String message = this.licenseModel.getStatusMessage();
			messageField.setText(message);
			Log.LOGGER.error(STRINGS[52] + message);
			messageField.setForeground(Color.red);
			updateButtons(LicenseAction.NONE);
			setDeactivateMode(false);
		} else
			updateLicenseStatus();

		// The warning text is appended after whichever branch set the message, separated by a
		// single space.
		if (licenseModel.hasWarning()) {
			String s = messageField.getText() + " " + Messages.get(STRINGS[65]);
			messageField.setText(s);
		}
		updateStatus();
		serialField.setText(licenseModel.getLicenseId());
		nameField.setText(licenseModel.getUserField(UserField.USER_NAME));
		mailField.setText(licenseModel.getUserField(UserField.USER_MAIL));
		companyField.setText(licenseModel.getUserField(UserField.USER_COMPANY));
	}

	/**
	 * Runs after updateLicenseStatus inside updateFields, so its text replaces anything that
	 * method put into statusField; an error status also resets the close button to its
	 * non-deactivate label and icon.
	 */
	private void updateStatus() {

		statusField.setText(this.licenseModel.getStatusMessage());
		if (licenseModel.isStatusError()) {
			statusField.setForeground(Color.RED);
			setDeactivateMode(false);
		} else
			statusField.setForeground(Color.BLUE);
	}

	/**
	 * Handles three states in order: activated (green message, deactivation buttons), pending
	 * activation (blue, action buttons hidden), and anything else (remaining days, activation
	 * buttons). For Kind.CRYPTLEX the message keeps the status text set by updateFields.
	 */
	private void updateLicenseStatus() {

		if (licenseModel.isActivated()) {
			if (licenseModel.getKind() != Kind.CRYPTLEX)
				messageField.setText(Messages.get(STRINGS[27]));
			messageField.setForeground(new Color(0, 130, 0));
			setDeactivateMode(true);
			updateButtons(LicenseAction.DEACTIVATE_LICENSE);
			deactivateButton.setEnabled(true);
			return;
		}
		if (licenseModel.isPendingActivation()) {
			if (licenseModel.getKind() != Kind.CRYPTLEX)
				messageField.setText(Messages.get(STRINGS[40]));
			messageField.setForeground(new Color(0, 130, 0));
			statusField.setText(Messages.get(STRINGS[46]));
			messageField.setForeground(Color.blue);
			statusField.setForeground(Color.blue);
			updateButtons(LicenseAction.NONE);
			setDeactivateMode(true);
			deactivateButton.setEnabled(true);
			return;
		}
		if (licenseModel.getKind() != Kind.CRYPTLEX) {
			messageField.setText(Messages.get(STRINGS[74]));
		}
		// The status line joins a localized prefix with the value daysRemaining returns for a null
		// date.
		statusField.setText(Messages.get(STRINGS[72]) + licenseModel.daysRemaining((Date) null));
		messageField.setForeground(Color.blue);
		statusField.setForeground(Color.blue);
		updateButtons(LicenseAction.ACTIVATE_LICENSE);
		setDeactivateMode(false);
	}

	/**
	 * The action command stored on each button records the current mode; onActivateClick and
	 * openOfflineDialog read it back to decide between activation and deactivation.
	 */
	private void updateButtons(LicenseAction action) {
		switch (action) {
		case ACTIVATE_LICENSE: {
			// For kinds other than CRYPTLEX the label is a raw table entry rather than a Messages
			// lookup.
			activateButton.setText(this.licenseModel.isNotCryptlex() ? STRINGS[97] : Messages.get(STRINGS[55]));
			activateButton.setActionCommand(action.name());
			activateButton.setVisible(true);
			activateButton.setEnabled(true);
			offlineActivateButton.setEnabled(licenseModel.isOfflineActivationAllowed());
			offlineActivateButton.setVisible(true);
			offlineActivateButton.setActionCommand(action.name());
			offlineActivateButton.setText(Messages.get(STRINGS[14]));
			loadFileButton.setText(Messages.get(STRINGS[109]));
			loadFileButton.setEnabled(licenseModel.isOfflineActivationAllowed());
			loadFileButton.setVisible(true);
			break;
		}
		case DEACTIVATE_LICENSE: {

			activateButton.setActionCommand(action.name());
			activateButton.setText(Messages.get(STRINGS[114]));
			activateButton.setText(this.licenseModel.isNotCryptlex() ? STRINGS[84] : Messages.get(STRINGS[104]));
			// The deactivate action stays visible but disabled while the model reports the
			// activation as locked.
			activateButton.setEnabled(!licenseModel.isActivationLocked());
			activateButton.setVisible(true);

			offlineActivateButton.setActionCommand(action.name());
			offlineActivateButton.setText(Messages.get(STRINGS[4]));
			offlineActivateButton.setEnabled(licenseModel.isOfflineDeactivationAllowed());
			offlineActivateButton.setVisible(true);

			loadFileButton.setActionCommand(action.name());
			loadFileButton.setText(Messages.get(STRINGS[68]));
			loadFileButton.setEnabled(licenseModel.isLicenseFileAllowed());
			loadFileButton.setVisible(true);

			break;
		}
		// NONE and any other value hide and disable all three buttons and reset their commands to
		// NONE.
		default:
			activateButton.setActionCommand(LicenseAction.NONE.name());
			activateButton.setVisible(false);
			activateButton.setEnabled(false);

			offlineActivateButton.setActionCommand(LicenseAction.NONE.name());
			offlineActivateButton.setVisible(false);
			offlineActivateButton.setEnabled(false);

			loadFileButton.setActionCommand(LicenseAction.NONE.name());
			loadFileButton.setVisible(false);
			loadFileButton.setEnabled(false);

		}
	}

	/**
	 * On-premise CRYPTLEX setups go through the settings dialog, and all others through the key
	 * dialog. Only a true result sets the static activated flag and refreshes the display.
	 */
	private void performActivation(ActionEvent ae) {
		boolean sucess = false;
		if (licenseModel.isCryptlexOnPremise()) {
			sucess = enterLicenseKey();
		} else {
			sucess = promptLicenseDetails();
		}
		if (sucess) {
			activated = true;
			refresh();
		}
	}

	/**
	 * A result other than 0 from the settings dialog counts as cancelled, and the model is left
	 * unchanged.
	 */
	private boolean enterLicenseKey() {

		DisplayMode displayMode = licenseModel.getDisplayMode();
		SettingsDialog4 settingsDialog = new SettingsDialog4(this, displayMode);
		settingsDialog.setVisible(true);
		if (settingsDialog.getResult() != 0) {
			return false;
		}
		this.licenseModel.activateType(settingsDialog.getMode());
		return true;
	}

	/**
	 * Returns false only when the dialog is not confirmed. A confirmed dialog returns true even
	 * when the key is null or fails to load; a load failure is shown in an error box with the
	 * model's status message.
	 */
	private boolean promptLicenseDetails() {
		ConnectionKeyDialog dialog = new ConnectionKeyDialog(this);
		dialog.setVisible(true);
		if (dialog.getOption() != 0) {
			return false;
		}
		String key = dialog.getKey();
		if (key != null) {
			if (!this.licenseModel.load(key)) {
				String message = this.licenseModel.getStatusMessage();
				JOptionPane.showMessageDialog(this, STRINGS[117] + message, STRINGS[73],
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return true;
	}

	/**
	 * The action comes from the button's current command, which updateButtons keeps in step; any
	 * action other than activate or deactivate does nothing here apart from resetting the close
	 * button.
	 */
	private void onActivateClick(ActionEvent ae) {
		setDeactivateMode(false);

		LicenseAction action = LicenseAction.fromCommand(activateButton.getActionCommand());
		switch (action) {
		case ACTIVATE_LICENSE:
			startActivation(ae);
			break;
		case DEACTIVATE_LICENSE:
			startDeactivation(ae);
			break;
		}
	}

	/**
	 * Disables the action buttons and key entry so that this dialog cannot start a second request
	 * while the task runs.
	 */
	private void startActivation(ActionEvent ae) {

		setButtonsEnabled(false);
		enterKeyButton.setEnabled(false);
		new ActivationTask(this).execute();
		statusLabel.setText(Messages.get(STRINGS[106]));
		setButtonsEnabled(false);
		enterKeyButton.setEnabled(false);
	}

	/**
	 * The offline and file buttons need both the flag and the model's permission; for example, b =
	 * true with offline activation disallowed leaves the offline button disabled.
	 */
	private void setButtonsEnabled(boolean b) {
		activateButton.setEnabled(b);
		offlineActivateButton.setEnabled(b && this.licenseModel.isOfflineActivationAllowed());
		loadFileButton.setEnabled(b && this.licenseModel.isLicenseFileAllowed());
	}

	private void startDeactivation(ActionEvent ae) {
		new DeactivationTask(this).execute();
		statusLabel.setText(Messages.get(STRINGS[62]));
		setButtonsEnabled(false);
		enterKeyButton.setEnabled(false);
	}

	/**
	 * Changes only the label and icon of the close button; whatever it shows, its listener just
	 * calls closeDialog.
	 */
	private void setDeactivateMode(boolean enable) {
		String iconFileName = STRINGS[80];
		if (enable) {
			deactivateButton.setText(Messages.get(STRINGS[28]));
			deactivateButton.setIcon(IconLoader.getIcon(iconFileName, STRINGS[77], 24));
		} else {
			deactivateButton.setText(Messages.get(STRINGS[18]));
			deactivateButton.setIcon(IconLoader.getIcon(iconFileName, STRINGS[61], 24));
		}
	}

	/**
	 * Hides the dialog instead of disposing it, so the license check in dispose() is not reached
	 * from here. The shared AppContext is updated first if one exists.
	 */
	final void closeDialog() {
		if (AppContext.getInstance() != null) {
			AppContext.getInstance().update();
		}
		if (licenseModel.getDisplayMode() == DisplayMode.UNDEFINED) {
			SurveyLauncher.showNoticeDialog(this);
		}
		setVisible(false);
	}

	/**
	 * Does nothing unless a key entry succeeded earlier. It shows an information box, then reloads
	 * the current workspace when both the application frame and its workspace exist.
	 */
	private void reloadAfterActivation() {
		if (!isActivated()) {
			return;
		}
		if (true) {
			JOptionPane.showMessageDialog(this, Messages.get(STRINGS[8]), Messages.get(STRINGS[56]),
					JOptionPane.INFORMATION_MESSAGE);
		} else if (JOptionPane.showOptionDialog(this, Messages.get(STRINGS[41]), Messages.get(STRINGS[95]),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null) != JOptionPane.NO_OPTION) {
			return;
		}
		ApplicationFrame frame = ApplicationFrame.getInstance();
		Workspace workspace = frame == null ? null : frame.getWorkspace();
		if (workspace != null) {
			workspace.reload();
		}
	}

	/**
	 * The panel builders run in this order after licenseModel is set, because initBottomPanel
	 * reads the model to decide whether key entry is enabled.
	 */
	private void initComponents() {

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(Messages.get(STRINGS[66]));
		getContentPane().setLayout(new MigLayout("", STRINGS[76], STRINGS[16]));

		JPanel logoPanel = new JPanel();
		logoPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		logoPanel.setLayout(new MigLayout(STRINGS[108], STRINGS[30], STRINGS[32]));

		JLabel lblLogoIcon = new JLabel("");

		BufferedImage logo = IconLoader.getImage(STRINGS[110]);
		if (logo != null)
			lblLogoIcon.setIcon(new ImageIcon(logo));

		logoPanel.add(lblLogoIcon, STRINGS[22]);
		getContentPane().add(logoPanel, STRINGS[36]);

		// The checkbox is added to the layout but kept hidden.
		JCheckBox checkOfflineActivation = new JCheckBox(Messages.get(STRINGS[3]));
		getContentPane().add(checkOfflineActivation, STRINGS[33]);
		checkOfflineActivation.setVisible(false);
		this.initInfoPanel();
		this.initUserPanel();
		this.initBottomPanel();
	}

	/**
	 * infoPanel must exist before initDetailsPanel runs, because that method adds the details
	 * panel into it.
	 */
	private void initInfoPanel() {

		this.infoPanel = new JPanel();
		this.infoPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[38]),
				Messages.get(STRINGS[100]), TitledBorder.LEADING, TitledBorder.TOP, null));
		this.infoPanel.setLayout(new MigLayout("", STRINGS[48], STRINGS[63]));
		JLabel lblTitle = new JLabel(Messages.get(STRINGS[81]));
		this.infoPanel.add(lblTitle, STRINGS[21]);
		this.titleLabel = new JLabel();
		this.titleLabel.setFont(new Font(STRINGS[29], Font.BOLD, 14));
		this.infoPanel.add(titleLabel, STRINGS[49]);
		JLabel lblHwId = new JLabel(Messages.get(STRINGS[26]));
		this.infoPanel.add(lblHwId, STRINGS[43]);
		this.hardwareIdField = new JTextField();
		// The hardware ID field is both disabled and read-only; refresh fills it.
		this.hardwareIdField.setEnabled(false);
		this.hardwareIdField.setEditable(false);
		this.hardwareIdField.setColumns(10);
		this.infoPanel.add(this.hardwareIdField, STRINGS[5]);
		this.initDetailsPanel();
		getContentPane().add(this.infoPanel, STRINGS[0]);
	}

	private void initDetailsPanel() {

		detailsPanel = new JPanel();
		this.detailsPanel.setLayout(new MigLayout(STRINGS[51], STRINGS[42], STRINGS[39]));
		JLabel label = new JLabel();
		label.setText(Messages.get(STRINGS[116]));
		this.detailsPanel.add(label, STRINGS[1]);
		messageField = new JTextField();
		messageField.setEditable(false);
		this.detailsPanel.add(messageField, STRINGS[45]);
		label = new JLabel();
		label.setText(Messages.get(STRINGS[96]));
		this.detailsPanel.add(label, STRINGS[53]);
		statusField = new JTextField();
		statusField.setEditable(false);
		this.detailsPanel.add(statusField, STRINGS[70]);
		label = new JLabel();
		label.setText(Messages.get(STRINGS[17]));
		this.detailsPanel.add(label, STRINGS[34]);
		serialField = new JTextField();
		serialField.setFont(new Font(STRINGS[12], Font.PLAIN, 11));
		serialField.setEditable(false);
		this.detailsPanel.add(serialField, STRINGS[107]);
		label = new JLabel();
		label.setText(Messages.get(STRINGS[44]));
		this.detailsPanel.add(label, STRINGS[85]);
		hintField = new JTextField();
		hintField.setFont(new Font(STRINGS[29], Font.ITALIC, 10));
		hintField.setEditable(false);
		this.detailsPanel.add(hintField, STRINGS[98]);

		// The action buttons are added to detailsPanel between the hint field and the status-label
		// panel, so this call must stay at this point in the layout sequence.
		this.initButtons();

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(STRINGS[51], STRINGS[83], STRINGS[105]));

		statusLabel = new JLabel();
		statusLabel.setForeground(Color.red);
		statusLabel.setText(" ");
		panel.add(statusLabel, STRINGS[115]);

		this.detailsPanel.add(panel, STRINGS[58]);

		infoPanel.add(this.detailsPanel, STRINGS[10]);
	}

	/**
	 * All three buttons start in activation mode; updateButtons later switches their commands,
	 * texts and visibility.
	 */
	private void initButtons() {

		activateButton = new JButton(Messages.get(STRINGS[2]));
		activateButton.setFont(new Font(STRINGS[29], Font.BOLD, 11));
		detailsPanel.add(activateButton, STRINGS[78]);
		activateButton.addActionListener((ActionEvent ae) -> {
			onActivateClick(ae);
		});
		activateButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());

		offlineActivateButton = new JButton(Messages.get(STRINGS[99]));
		offlineActivateButton.addActionListener(event -> {
			openOfflineDialog();
		});
		offlineActivateButton.setFont(new Font(STRINGS[29], Font.BOLD, 11));
		offlineActivateButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
		detailsPanel.add(offlineActivateButton, STRINGS[50]);

		loadFileButton = new JButton(Messages.get(STRINGS[37]));
		loadFileButton.addActionListener(event -> {
			chooseLicenseFile();
		});
		loadFileButton.setFont(new Font(STRINGS[29], Font.BOLD, 11));
		loadFileButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
		// Files dropped on the load button are routed to handleDroppedFiles instead of going
		// through the chooser.
		new DropHandler(loadFileButton, this::handleDroppedFiles);
		detailsPanel.add(loadFileButton, STRINGS[24]);
	}

	/**
	 * The offline button's command decides the direction. For deactivation, a request file is
	 * created and opened first. The report dialog variant depends on the license kind, and refresh
	 * runs once setVisible returns.
	 */
	private void openOfflineDialog() {
		String licenseRequest = "";
		boolean activate = offlineActivateButton.getActionCommand().equals(LicenseAction.ACTIVATE_LICENSE.name());
		String serverFingerPrint = this.licenseModel.getActivationRequest();
		String fingerprint = HardwareID.getHardwareIDFromHostName();
		if (!activate) {
			FileUtil.open(this.licenseModel.createRequestFile(false));
		}

		ReportDialog dialog = null;
		if (this.licenseModel.getKind() == Kind.CRYPTLEX) {
			dialog = new CryptlexReportDialog(this, activate, serverFingerPrint, fingerprint, this.licenseModel);
		} else {
			dialog = new ReportDialog(this, activate, serverFingerPrint, fingerprint, this.licenseModel);
		}
		dialog.setVisible(true);

		refresh();
	}

	/**
	 * Keeps reopening the chooser until a file is approved or the user cancels. After loading the
	 * file, it refreshes and reports an error naming the source path if the license is still not
	 * activated.
	 */
	private void chooseLicenseFile() {
		ExtendedFileChooser chooser = new ExtendedFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle(Messages.get(STRINGS[91]));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		if (!String.join("", FileExtension.extensionsOf(fileTypes)).isEmpty()) // no filter while the extensions are blank
		chooser.addChoosableFileFilter(
				new FileNameExtensionFilter(Messages.get(STRINGS[111]), FileExtension.extensionsOf(fileTypes)));
		File licenseFile = null;
		boolean cancel = false;
		// An approved dialog with no selected file leaves licenseFile null, so the loop shows the
		// chooser again instead of loading nothing.
		while (!cancel && licenseFile == null) {
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				licenseFile = chooser.getSelectedFile();
			} else {
				cancel = true;
			}
		}

		if (!cancel) {
			licenseFile = chooser.getSelectedFile();
			this.licenseModel.loadLicenseFile(licenseFile);
			refresh();
			if (!this.licenseModel.isActivated()) {
				String message = Messages.get(STRINGS[89]) + this.licenseModel.getLicenseSourcePath() + STRINGS[9];
				JOptionPane.showMessageDialog(this, message, Messages.get(STRINGS[67]), JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	/**
	 * The key button is disabled when the model reports key entry as disabled; the second button
	 * only ever closes the dialog.
	 */
	private void initBottomPanel() {

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new MigLayout(STRINGS[51], STRINGS[23], STRINGS[20]));
		enterKeyButton = new JButton();
		enterKeyButton.setIcon(IconLoader.getIcon(STRINGS[80], STRINGS[86], 24));
		enterKeyButton.setText(Messages.get(STRINGS[101]));
		enterKeyButton.setEnabled(!this.licenseModel.isKeyEntryDisabled());
		enterKeyButton.addActionListener((ae) -> performActivation(ae));
		bottomPanel.add(enterKeyButton, STRINGS[92]);

		deactivateButton = new JButton(Messages.get(STRINGS[7]));
		deactivateButton.addActionListener((ActionEvent ae) -> {
			closeDialog();
		});
		deactivateButton.setIcon(IconLoader.getIcon(STRINGS[80], STRINGS[57], 24));
		bottomPanel.add(deactivateButton, STRINGS[90]);
		getContentPane().add(bottomPanel, STRINGS[94]);
	}

	/**
	 * The name, mail and company fields are read-only; refresh clears them and updateFields fills
	 * them from the model.
	 */
	private void initUserPanel() {
		userPanel = new JPanel();
		userPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[93]),
				Messages.get(STRINGS[69]), TitledBorder.LEADING, TitledBorder.TOP, null));
		userPanel.setLayout(new MigLayout("", STRINGS[11], STRINGS[82]));
		JLabel lblNewLabel = new JLabel();
		lblNewLabel.setText(Messages.get(STRINGS[71]));
		nameField = new JTextField();
		nameField.setEditable(false);
		userPanel.add(lblNewLabel, STRINGS[112]);
		userPanel.add(nameField, STRINGS[47]);
		lblNewLabel = new JLabel();
		lblNewLabel.setText(Messages.get(STRINGS[88]));
		mailField = new JTextField();
		mailField.setEditable(false);
		userPanel.add(lblNewLabel, STRINGS[59]);
		userPanel.add(mailField, STRINGS[60]);
		lblNewLabel = new JLabel();
		lblNewLabel.setText(Messages.get(STRINGS[75]));
		companyField = new JTextField();
		companyField.setEditable(false);
		userPanel.add(lblNewLabel, STRINGS[54]);
		userPanel.add(companyField, STRINGS[102]);
		getContentPane().add(userPanel, STRINGS[35]);
	}

	/**
	 * Uses only the first dropped file: dropping two files loads only files[0]. A file whose
	 * extension is not in fileTypes is ignored without a message, and an empty drop returns at
	 * once.
	 */
	private void handleDroppedFiles(File[] files) {

		if (CollectionUtil.isEmpty(files)) {
			return;
		}
		File candidate = files[0];
		FileExtension ext = FileExtension.fromFile(candidate);
		if (fileTypes.contains(ext)) {

			this.licenseModel.loadLicenseFile(candidate);
			refresh();
			// Loading a file that does not leave the license activated produces an error box
			// naming the model's license source path.
			if (!this.licenseModel.isActivated()) {
				String message = Messages.get(STRINGS[31]) + this.licenseModel.getLicenseSourcePath() + STRINGS[19];
				String title = Messages.get(STRINGS[103]);
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
