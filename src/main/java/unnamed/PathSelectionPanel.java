package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

/**
 * JPanel, which provides a {@link javax.swing.JTextField} for entering a path
 * and a {@link javax.swing.JButton} to activate a
 * {@link ExtendedFileChooser} in order to browse.
 * Additional {@link javax.swing.JRadioButton} allow for convenience and display
 * special paths like Project- and ApplicationFolder.
 */

public class PathSelectionPanel extends JPanel {

	private static final String fallbackText;

	private static final String fallbackTitle;

	/**
	 * The version UID.
	 *
	 */
	private static final long serialVersionUID = 1L;

	public boolean pathExists() {
		if (CollectionUtil.isSet(getPath())) {
			return false;
		}

		return Files.exists(getPath());
	}

	/**
	 * if the current path is a directory and it's empty returns true
	 * otherwise false.
	 *
	 * @return {@link Boolean}
	 */

	public boolean isEmptyDirectory() {

		Path path = this.getPath();

		if (CollectionUtil.isSet(path)) {
			File file = path.toFile();

			if (file.isDirectory() && (file.list().length == 0) ) {
				return true;
			}
		}

		return false;
	}

	public static final int DELAY_MILLIS = 2000;

	public boolean isRelative() {
		return relative;
	}

	public void setAppendName(boolean appendName) {
		this.appendName = appendName;
	}

	/**
	 * Initial visibility of the panel with the radio buttons.
	 */

	private boolean showAdvanced = false;

	/**
	 * Parent component.
	 */

	private Component parent = null;

	/**
	 * Set once all components are built; refresh does nothing before.
	 */

	private boolean initialized = false;

	/**
	 * If true, a refresh is running and nested refreshes are skipped.
	 */

	private boolean updating = false;

	/**
	 * If true, the name of the project folder is appended to the application path.
	 */

	private boolean appendName;

	/**
	 * {@link java.io.File} of application-base-path.
	 */

	private File applicationFile = null;

	/**
	 * {@link java.io.File} of project-base-path.
	 */

	private File projectFile = null;

	/**
	 * JRadioButton for ApplicationPath.
	 */

	private JRadioButton applicationButton;

	/**
	 * JRadioButton for ProjectPath.
	 */

	private JRadioButton projectButton;

	/**
	 * JRadioButton for Path, set by Button-Press.
	 *
	 */
	 JRadioButton customButton;

	/**
	 * JTextField for entering path manually.
	 */

	private JTextField pathField;

	/**
	 * JButton for activating dialog to select Path.
	 */

	private JButton browseButton;

	/**
	 * {@link javax.swing.ButtonGroup} making the radio-buttons mutually exclusive.
	 */

	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Base selected path.
	 */

	private String basePath;

	/**
	 * JPanel holding the status label, the text field and the browse button.
	 */

	private JPanel pathPanel;

	/**
	 * {@link javax.swing.JLabel} to which valid-icon is attached to.
	 */

	private JLabel statusLabel;

	/**
	 * <code>true</code>, if the path must exists on the file system.
	 * <p>
	 * Default: <code>false</code> (checks for parent instead of target.
	 * Allows creation of target, if enabled.
	 */

	private boolean checkExists;

	/**
	 * Passed on to {@link #validatePath} as its writable flag.
	 */

	private boolean writable;

	/**
	 * Icon, which displays valid path.
	 */

	private static String validIcon;

	/**
	 * Icon, which displays a path whose parent exists, but which doesn't exist yet.
	 */

	private static String warningIcon;

	/**
	 * Icon, which displays invalid path.
	 */

	private static String invalidIcon;

	/**
	 * <code>true</code>, if the last refresh produced a valid path.
	 */

	private boolean relative;

	/**
	 * Resulting {@link java.nio.file.Path}.
	 */

	private Path path = FileUtil.EMPTY_PATH;

	/**
	 * Directory appended to the base path.
	 */

	private String baseDir = "";

	/**
	 * {@link javax.swing.border.TitledBorder} title for complete element
	 */

	private String title = "";

	/**
	 * Tooltip-text.
	 */

	private String tooltip = "";

	/**
	 * Hint {@link javax.swing.JLabel} at the top of the radio panel.
	 */

	private JLabel hintLabel;

	/**
	 * Current custom path, if button was triggered before.
	 */

	private String customPath = "";

	/**
	 * Current path for Application.
	 */

	private String applicationPath;

	/**
	 * Current path for Project.
	 */

	private String projectPath = "";

	/**
	 * {@link javax.swing.JLabel} below the radio buttons.
	 */

	private JLabel modeLabel;

	/**
	 * {@link javax.swing.JPanel} with border.
	 */

	private JPanel borderPanel;

	/**
	 * {@link javax.swing.JPanel} inside the bordered panel.
	 */

	private JPanel innerPanel;

	/**
	 * {@link javax.swing.JPanel} with RadioButtonGroup.
	 */

	private JPanel radioPanel;

	/**
	 * {@link javax.swing.border.TitledBorder} with border for main-panel.
	 */

	public TitledBorder border;

	/**
	 * Panel to handle path- and mode-selection.
	 * <p>
	 * Use the static method {@link #validatePath} for validating a path
	 * without the panel's own indicators.
	 *
	 * @param	parent the parent component
	 * @param	applicationPath application base path
	 * @param	projectPath project base path
	 * @param	title wished {@link javax.swing.border.TitledBorder} text
	 * @param	baseDir wished application dir
	 * @param	tooltip the tooltip text
	 * @param	applicationVisible <code>true</code>, the application-button should be visible
	 * @param	checkExists <code>true</code>, the path should exist
	 * @param	writable passed on to {@link #validatePath}
	 */

	public PathSelectionPanel	(
								Component parent,
								String applicationPath,
								String projectPath,
								String title,
								String baseDir,
								String tooltip,
								boolean applicationVisible,
								boolean checkExists,
								boolean writable) {
		super();

		try {
			borderPanel = new JPanel();

			if (applicationPath != null) {
				this.applicationFile = new File(applicationPath);
			}

			if (projectPath != null) {
				this.projectFile = new File(projectPath);
			}

			this.parent = parent;
			this.baseDir = baseDir;
			this.title = title;
			this.tooltip = tooltip;
			this.checkExists = checkExists;
			this.writable = writable;

			setLayout( new MigLayout(STRINGS[5], STRINGS[2], STRINGS[38]));
			setPreferredSize(new Dimension(425, 58));

			if (!(this.title.equals("")) ) {
				border = new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null, null);
				borderPanel.setBorder(border);
			}

			borderPanel.setLayout(new MigLayout(STRINGS[33], STRINGS[3], STRINGS[6]));

			this.add(borderPanel, STRINGS[14]);

			innerPanel = new JPanel();
			borderPanel.add(innerPanel, STRINGS[17]);

			innerPanel.setLayout(new MigLayout(STRINGS[33], STRINGS[3], STRINGS[37]));

			radioPanel = new JPanel();
			radioPanel.setBorder(null);
			innerPanel.add(radioPanel, STRINGS[10]);

			radioPanel.setLayout(new MigLayout(STRINGS[33], STRINGS[15], STRINGS[6]));

			//
			// Status-Header

			hintLabel = new JLabel("");

			radioPanel.add(hintLabel, STRINGS[13]);

			//
			// Custom button

			customButton = new JRadioButton(Messages2.translate(STRINGS[8]));
			customButton.setSelected(true);

			buttonGroup.add(customButton);

			customButton.addActionListener(
				(e) -> {
					if (!(customPath.equals("")) ) {
						pathField.setText (customPath);
					}

					refresh();
				});

			customButton.setEnabled(false);

			//
			// Application button

			applicationButton = new JRadioButton(Messages2.translate(STRINGS[11]));

			buttonGroup.add(applicationButton);

			applicationButton.addActionListener(
				(e) -> {
					refresh();
				}
			);

			applicationButton.setVisible(applicationVisible);

			//
			// Project button

			projectButton = new JRadioButton(Messages2.translate(STRINGS[4]));
			projectButton.setSelected(true);

			buttonGroup.add(projectButton);

			projectButton.addActionListener(
				(e) -> {
					refresh();
				}
			);

			//
			// Panel

			radioPanel.add(projectButton, STRINGS[28]);

			radioPanel.add(applicationButton, STRINGS[0]);

			customButton.setAlignmentX(Component.CENTER_ALIGNMENT);

			radioPanel.add(customButton, STRINGS[26]);

			//
			// Label

			modeLabel = new JLabel(Messages2.translate(STRINGS[22]));

			radioPanel.add(modeLabel, STRINGS[29]);

			radioPanel.setVisible(showAdvanced);

			pathPanel = new JPanel();
			innerPanel.add(pathPanel, STRINGS[34]);

			pathPanel.setLayout(new MigLayout(STRINGS[33], STRINGS[23], STRINGS[6]));

			//
			// Path-Header

			statusLabel = new JLabel(STRINGS[24]);

			pathPanel.add(statusLabel, STRINGS[19]);

			pathField = new JTextField();

			pathPanel.add(pathField, STRINGS[20]);
			pathField.setColumns(10);

			SwingUiHelper.addDocumentListener(pathField,  e -> onTextChanged(e));

			pathField.addKeyListener(new PathSelectionKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(STRINGS[12], Font.PLAIN, 11));
			pathField.setColumns(10);

			browseButton = new JButton();
			browseButton.setIcon(
				IconLoader.load(
					STRINGS[40],
					STRINGS[35],
					24));

			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);

			pathPanel.add(browseButton, STRINGS[39]);

			browseButton.addActionListener(
				(e) -> {
					File f = new File(pathField.getText());

					ExtendedFileChooser fc = new ExtendedFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					fc.setCurrentDirectory(f.getAbsoluteFile());
					fc.setSelectedFile(f.getAbsoluteFile());
					fc.setDialogTitle(Messages2.translate(STRINGS[7]));
					fc.setApproveButtonText(Messages2.translate(STRINGS[36]));

					int returnVal = fc.showOpenDialog(parent);

					if (parent != null) {
						parent.requestFocus();
					}

					switch(returnVal) {
						case (JFileChooser.APPROVE_OPTION):
							if (fc.getSelectedFile() != null) {
								File file;

								if (fc.getSelectedFile().exists()) {
									file = fc.getSelectedFile();
								}
								else {
									file = new File(fc.getSelectedFile().getParent());
								}

								pathField.setText(file.getAbsolutePath());
								customPath = pathField.getText();
							}

							break;

						default:
							break;
					}

					fc.removeAll();
					fc = null;

					if (!(this.customButton.isSelected()) ) {
						this.customButton.setSelected(true);
					}

					refresh();
			});

			initialized = true;

			refresh();
		}
		catch(Exception ex) {
			Log.LOG.error(ex);
		}
	}

	/**
	 * Method to validate basePath for improvement of visibility.
	 *
	 * @param	pathField {@link javax.swing.JTextField} containing path
	 * @param	label {@link javax.swing.JLabel} for icon-display
	 * @param	basePath base path; if empty, the text of pathField is used
	 * @param	applicationPath sub path below the base path
	 * @param	checkExists checks if path exists
	 * @param	writable not evaluated
	 *
	 * @return <code>true</code>, if the path exists,
	 * <code>false</code>, if it does not exist (with checkExists) or only its parent is writable,
	 * <code>null</code>, if it cannot be created or validation failed.
	 */

	public static Boolean validatePath(JTextField pathField, JLabel label, String basePath, String applicationPath, boolean checkExists, boolean writable) {

		Boolean ret = null;

		String brief2		=	null;

		try {
			if (basePath.equals("")) {
				basePath = pathField.getText();

				if (basePath.endsWith(File.separator)) {
					basePath = basePath.substring(0, (basePath.lastIndexOf(File.separator)));
				}
			}
			else {
				File file = new File(basePath);

				if (!(file.exists())) {
					if (applicationPath != null) {
						if (!(applicationPath.equals("") && basePath.endsWith(applicationPath))) {
							basePath = basePath.substring(0, (basePath.lastIndexOf(File.separator)));
						}
					}
				}
			}

			File file = new File(basePath);

			//
			// Set default value if not set by conditions.

			String iconName	=	invalidIcon;
			brief2			=	null;

			label.setText("");

			if (checkExists) {
				File pathField1 = new File(pathField.getText());

				if (pathField1.exists()) {
					iconName	=	validIcon;
					brief2		=	Messages2.translate(STRINGS[27]);
					pathField.setForeground(label.getForeground());
					ret = true;
				}
				else {
					brief2		=	Messages2.translate(STRINGS[16]);
					pathField.setForeground(Color.RED);
					ret = false;
				}
			}
			else {
				if (
					!(file.toString().equals("")) &&
					file.getParent() != null &&
					new File(file.getParent()).canWrite()
					) {

					File pathField1 = new File(pathField.getText());

					if (pathField1.exists()) {
						iconName	=	validIcon;
						brief2		=	Messages2.translate(STRINGS[30]);
						pathField.setForeground(Color.BLACK);
						ret = true;
					}
					else {
						iconName	=	warningIcon;
						brief2		=	Messages2.translate(STRINGS[31]);
						pathField.setForeground(Palette.ORANGE);
						ret = false;
					}
				}
				else {
					brief2		=	Messages2.translate(STRINGS[25]);
					pathField.setForeground(Color.RED);
				}
			}

			label.setIcon(IconLoader.load(STRINGS[9], iconName, 14));
			label.setToolTipText(brief2);
		}
		catch (Exception ex) {
			Log.LOG.error(Log.formatException(ex) );
		}

		return ret;
	}

	/**
	 * Reload content with current data.
	 */

	final void refresh() {
		try {
			if (!initialized) {
				return;
			}

			if (updating) {
				return;
			}

			updating	=	true;
			relative	=	false;

			Boolean validatePath = false;

			applicationButton.setEnabled(true);
			projectButton.setEnabled(true);
			customButton.setEnabled(true);

			String extra = "";

			String fullPath = "";

			if (appendName) {
				extra = baseDir + File.separator + projectFile.getName();
			}
			else {
				extra = baseDir;
			}

			if (applicationButton.isSelected()) {
				basePath	=	applicationFile.getAbsolutePath();
				fullPath	=	extra;
				applicationPath = basePath + fullPath;
				pathField.setText(applicationPath);
			}

			if (projectButton.isSelected()) {
				basePath	=	projectFile.getAbsolutePath();
				fullPath	=	baseDir;
				projectPath = basePath + fullPath;
				pathField.setText(projectPath);
			}

			if (customButton.isSelected()) {
				customPath	= pathField.getText();
				basePath	=	pathField.getText();

				if (
					applicationFile != null &&
					basePath.toLowerCase().startsWith(applicationFile.getAbsolutePath().toLowerCase()) ) {

					fullPath = basePath.substring(applicationFile.getAbsolutePath().length());
					basePath = applicationFile.getAbsolutePath();
				}
				else {
					fullPath = "";
				}
			}

			validatePath = PathSelectionPanel.validatePath(pathField, statusLabel, basePath, fullPath, checkExists, writable);

			if (checkExists) {
				if (!validatePath) {
					path = FileUtil.EMPTY_PATH;
					relative = false;
				}
				else {
					path = Paths.get(basePath, fullPath);
					relative = true;
				}
			}
			else {
				if (validatePath == null) {
					path = FileUtil.EMPTY_PATH;
					relative = false;
				}
				else {
					path = Paths.get(basePath, fullPath);
					relative = true;
				}
			}

			pathField.setToolTipText(pathField.getText());

				ValueTriple previous = null;

				for (DataListener2 listener : getPathChangeListeners()) {
					if (previous == null) {
						previous = new ValueTriple(this);
					}
					listener.onPathChanged(previous);
				}

			 updating = false;

			}
		catch (Exception ex) {
			Log.LOG.error(STRINGS[32] + ex.getMessage());
		}

		finally {
			updating = false;
		}
	}

	private void onTextChanged(ChangeEvent e) {
		Path path = (relative) ? this.path : getTextPath();
		Path resolved = resolvePath(path);
		if (!resolved.equals(path)) {
			setPath(resolved);
		}
	}

	private Path resolvePath(Path path) {
		for (PathResolver2 resolver : listenerList.getListeners(PathResolver2.class)) {
			path = resolver.resolve(path);
		}

		return path;
	}

	@Deprecated
	public void setPathString(String path) {
		this.path = Paths.get(path);
		pathField.setText(path);
		refresh();
		Settings4 current = Settings4.current();
		if (current == null) {
			return;
		}
	}

	public void setBaseFiles(String application, String project) {
		if (application != null) {
			this.applicationFile = new File(application);
		}
		if (project != null) {
			this.projectFile = new File(project);
		}
	}

	public void setPath(@TypeUseAnnotation Path path) {
		this.path = path;
		pathField.setText(this.path.toString());
		refresh();
	}

	public Path getPath() {
		return this.path;
	}

	public PathMode getPathMode() {
		if (pathField.getText().equals(applicationPath) ) {
			return PathMode.APPLICATION;
		}

		if (pathField.getText().equals(projectPath) ) {
			return PathMode.PROJECT;
		}

		return PathMode.CUSTOM;
	}

	private Path getTextPath() {
		return Paths.get(pathField.getText());
	}

	public void setPathMode(PathMode mode) {
		if (mode.equals(PathMode.APPLICATION) ) {
			applicationButton.setSelected(true);
		}

		if (mode.equals(PathMode.PROJECT) ) {
			projectButton.setSelected(true);
		}

		if (mode.equals(PathMode.CUSTOM) ) {
			customButton.setSelected(true);
		}
	}

	public void addPathChangeListener(DataListener2 listener) {
		listenerList.add(DataListener2.class, listener);
	}

	public void removePathChangeListener(DataListener2 listener) {
		listenerList.remove(DataListener2.class, listener);
	}

	public void addPathResolver(PathResolver2 resolver) {
		listenerList.add(PathResolver2.class, resolver);
	}

	public void removePathResolver(PathResolver2 resolver) {
		listenerList.remove(PathResolver2.class, resolver);
	}

	public DataListener2[] getPathChangeListeners() {
		return listenerList.getListeners(DataListener2.class);
	}

	/**
	 * Sets status for {@link PathSelectionPanel} with icon {@link #invalidIcon} or {@link #validIcon}
	 *
	 * @param	status <code>true</code>, if status is valid
	 * @param	brief1 header
	 * @param	brief2 tooltip
	 */

	public void updateStatus(boolean status, String brief1, String brief2) {

		EventQueue.invokeLater(() -> {
			try {
				//
				// Set default value if not set by conditions.

				String iconName	=	invalidIcon;

				if (status) {
					iconName	=	validIcon;
				}

				statusLabel.setIcon(
						new ImageIcon(
						ResourceLocator.toUrl(iconName) ));

				statusLabel.setToolTipText(brief2);

				TitledBorder border1 = (TitledBorder) borderPanel.getBorder();

				if (border1 != null) {
					Color color =	Color.RED;

					if (status) {
						color = Color.GREEN.darker();
					}

					border1.setTitle(brief1);
					border1.setTitleColor(color);
				}

				borderPanel.validate();
				borderPanel.updateUI();
			}
			catch (Exception ex) {
				Log.LOG.error(ex);
			} });
	}

	/**
	 * Returns the title of the border.
	 */

	public String getTitle() {
		return title;
	}

	/**
	 * Set new title for {@link TitledBorder}.
	 *
	 * @param title		{@link String}
	 */

	public void setTitle(String title) {
		this.title = title;
		this.border.setTitle(title);
	}

	/**
	 * Set the text of the browse button, shown beside its icon.
	 *
	 * @param text		{@link String}
	 */

	public void setButtonText(String text) {
		browseButton.setText(text);
	}

	/**
	 * Returns the base directory.
	 *
	 * @return				the baseDir
	 */
	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * Set selected baseDir.
	 *
	 * @param baseDir		{@link String}
	 */

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	private static String[] cachedStrings;

	/**
	 * Decoded string constants.
	 */

	private static final String[] STRINGS;

	public static void setStringTable(String[] table) {
		cachedStrings = table;
	}

	public static String[] getStringTable() {
		return cachedStrings;
	}

	static {
		String[] decodedStrings = new String[41];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setStringTable(null);
		char chunkLength = '\u001a';
		int offset = -1;
		int key = 62;
		boolean secondPart = false;

		// Each chunk is XOR-decoded; the first part uses key 62, the second key 86.
		if (data.isEmpty()) Arrays.fill(decodedStrings, ""); else while (true) {
			char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
			int pos = 0;

			do {
				int mask;

				switch (pos % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 54;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 102;
						break;
				}

				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);

			decodedStrings[count++] = new String(chars).intern();

			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}

			if (secondPart) {
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLength = '\r';
			offset = -1;
			key = 86;
			secondPart = true;
		}

		STRINGS = decodedStrings;
		fallbackText = STRINGS[3];
		fallbackTitle = STRINGS[33];
		validIcon = STRINGS[21];
		warningIcon = STRINGS[1];
		invalidIcon = STRINGS[18];
	}
}
