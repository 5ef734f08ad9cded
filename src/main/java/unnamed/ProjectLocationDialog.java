package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for selecting a project location (project folder or custom folder).
 */
public class ProjectLocationDialog extends JDialog implements DataListener2 {

    /**
     * Icon group passed to the icon loader.
     */
    private static final String ICON_GROUP;

    /**
     * Font name used by the dialog's labels and buttons.
     */
    private static final String FONT_NAME;

    /**
     * @serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * Context for path resolution and settings.
     */
    private final PathResolver context;

    /**
     * Registry for project profiles.
     */
    private final ProfileRegistry projectRegistry;

    /**
     * Current installation object for the project.
     */
    private Installation project = null;

    /**
     * Name of the project.
     */
    private String projectName = "";

    /**
     * Display label for the selected project.
     */
    private String projectLabel = "";

    /**
     * Selected or entered file path.
     */
    private String selectedPath;

    /**
     * Indicates if the dialog was confirmed by the user.
     */
    public boolean confirmed = false;
    private UUID projectId = null;

    private boolean initialized = false;

    /**
     * Main panel for dialog content.
     */
    private final JPanel mainPanel = new JPanel();

    /**
     * Button to confirm dialog selection.
     */
    private JButton okButton;

    /**
     * Button to cancel dialog.
     */
    private JButton cancelButton;

    /**
     * Combo box for selecting existing project profiles.
     */
    private JComboBox<BookRecord> projectCombo;

    /**
     * Text field for entering the project name.
     */
    private JTextField nameField;

    /**
     * Text field for displaying the project path.
     */
    private JTextField projectPathField;

    /**
     * Text field for entering a custom directory.
     */
    private JTextField directoryField;

    /**
     * Radio button for selecting the project folder option.
     */
    private JRadioButton projectFolderRadio;

    /**
     * Radio button for selecting a custom folder option.
     */
    private JRadioButton customFolderRadio;

    /**
     * Label summarizing the current selection.
     */
    private JLabel summaryLabel;

    /**
     * Status label for project or path validation.
     */
    private JLabel statusLabel;

    /**
     * Status label for project name validation.
     */
    private JLabel nameStatusLabel;

    /**
     * Status label for project folder selection.
     */
    private JLabel projectFolderIconLabel;

    /**
     * Status label for custom folder selection.
     */
    private JLabel customFolderIconLabel;

    /**
     * Label for displaying information icon.
     */
    private JLabel infoLabel;

    /**
     * Label for displaying version information.
     */
    private JLabel versionLabel;

    /**
     * Label for displaying project name.
     */
    private JLabel nameLabel;

    /**
     * Button to browse for a custom directory.
     */
    private JButton browseButton;

    /**
     * Combo box for language selection.
     */
    private LanguageComboBox languageCombo;

    /**
     * Current system language.
     */
    private String systemLanguage = "";

    /**
     * Currently selected language.
     */
    public String selectedLanguage = "";

    ActionListener cancelListener = e -> {
        setVisible(false);
    };
    private final ButtonGroup radioGroup = new ButtonGroup();
    private JPanel projectFolderPanel;
    private JPanel customFolderPanel;
    private JPanel selectorPanel;
    private JLabel headerLabel;
    private JButton openProjectButton;
    private JButton openFolderButton;

    /**
     * Indicates whether the dialog is creating a new project or editing an existing
     * one.
     */
    private boolean creating;

    private boolean advancedMode;

    /**
     * Encoded texts, message keys and layout constraints.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[119];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 107;
        boolean secondPart = false;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switch to the second encoded block
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001d';
            position = -1;
            key = 54;
            secondPart = true;
        }
        STRINGS = strings;
        FONT_NAME = strings[46];
        ICON_GROUP = strings[73];
    }

    /**
     * @return the project
     */
    public Installation getProject () {
        return project;
    }

    /**
     * @return the projectName
     */
    public String getProjectName () {
        return projectName;
    }

    public UUID getProjectId () {
        return projectId;
    }

    /**
     * Constructs the ProjectLocationDialog for editing an existing or creating a new project.
     *
     * @param context the PathResolver for paths and settings
     * @param projectRegistry the ProfileRegistry for project profiles
     * @param project the Installation to edit (null for new project)
     */
    public ProjectLocationDialog ( final PathResolver context,
            final ProfileRegistry projectRegistry,
            Installation project ) {
        super(null, Dialog.ModalityType.TOOLKIT_MODAL);
        boolean debug = FileLocator.isDebugMode();

        this.context = context;
        this.projectRegistry = projectRegistry;
        this.advancedMode = AppSettings.getOrDefault(AppSettings::getAdvancedMode, false);

        if (project != null) {
            // We are editing an existing profile
            this.project = project;
            this.creating = false;
        }
        if (project == null || !debug) {
            this.creating = true;
        }

        final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        rootPane.registerKeyboardAction( cancelListener , escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW );
                setResizable(false);
                String iconPath = advancedMode ? STRINGS[3] : STRINGS[30];
                Image icon = ResourceLocator.toUrl(iconPath) == null ? null : Toolkit.getDefaultToolkit().getImage(ResourceLocator.toUrl(iconPath));
                setIconImage(icon);
                resolveLabel: {
                    if (creating){
                        List<BookRecord>pj = projectRegistry.getSortedProfiles();
                        PathKey loc = AppContext.getCurrent().getPathKey();
                        if (loc!=null){
                            String code = loc.getFamily();
                            String name = loc.getVariant();
                            projectLabel = code + STRINGS[33] + name;
                            if (debug) break resolveLabel;
                        }
                        if (!CollectionUtil.isEmpty(pj)){
                            BookRecord first = pj.get(0);
                            String code = first.getLabel();
                            String name = first.getSeriesName();
                            projectLabel = code + STRINGS[33] + name;
                            if (debug) break resolveLabel;
                        }
                        projectLabel = Messages2.getMessage(STRINGS[118]);
                        if (debug) break resolveLabel;
                    }
                    String code = this.project.getCode();
                    String name = this.project.getName();
                    projectLabel = code + STRINGS[33] + name;
                }
                projectId = UUID.randomUUID();
                setModalityType (  Dialog.ModalityType.APPLICATION_MODAL );
            String title =advancedMode
                    ? Messages2.getMessage(STRINGS[99])
                            : Messages2.getMessage(STRINGS[18]);

            setTitle(title);
                setBounds(100, 100, 747, 439);
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Dimension screenSize = toolkit.getScreenSize();
				final int x = (screenSize.width - this.getWidth()) / 2;
				final int y = (screenSize.height - this.getHeight()) / 2;
				this.setLocation(x, y);
				getContentPane().setLayout( new BorderLayout() );
				mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				getContentPane().add(mainPanel, STRINGS[97].isEmpty() ? null : STRINGS[97]);
				mainPanel.setLayout(new MigLayout( "", STRINGS[69], STRINGS[2] ) );

                buildHeaderPanel();
                buildSelectorPanel();
                buildLocationPanel();
                buildButtonPanel();

                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                initialized = true;
                refreshFields();
                applyLanguage();
                languageCombo.selectByCode( systemLanguage );
                setVisible(true);
                if (Settings4.getInstance()!=null){
                    return;
                }
                FileLocator.setFlag(!debug);
    }


	/**
	 * Constructs the dialog for creating a new project profile.
	 *
	 * @param context the PathResolver for paths and settings
	 * @param projectRegistry the ProfileRegistry for project profiles
	 */
    public ProjectLocationDialog ( final PathResolver context,
            final ProfileRegistry projectRegistry ) {
        this( context, projectRegistry, null);
    }

    private void buildHeaderPanel() {
        //-------- Topmost panel with principal icon, header and version
        JPanel northPanel = new JPanel();
        mainPanel.add(northPanel, STRINGS[77]);
        northPanel.setLayout(new MigLayout( Messages2.getMessage(STRINGS[7]), 
            STRINGS[62], STRINGS[115]));
        JLabel headerIconLabel = new JLabel("");
        headerIconLabel.setHorizontalAlignment(JLabel.CENTER);
        headerIconLabel.setIcon(ResourceLocator.getIconForMode(true));
        northPanel.add(headerIconLabel, STRINGS[48]);
        this.headerLabel = new JLabel("");
        headerLabel.setFont(new Font(FONT_NAME, Font.ITALIC, 9));
        headerLabel.setHorizontalAlignment(JLabel.LEFT);
        northPanel.add(headerLabel, STRINGS[88]);
        versionLabel = new JLabel("");
        versionLabel.setText(STRINGS[1] + BuildInfo.getDescription() + " " + BuildInfo.getTimestamp() + " ");
        versionLabel.setToolTipText(Messages2.getMessage(STRINGS[95]) + context.getVersionInfo());
        versionLabel.setFont(new Font(FONT_NAME, Font.ITALIC, 9));
        versionLabel.setHorizontalAlignment(JLabel.RIGHT);
        northPanel.add(versionLabel, STRINGS[72]);
    }

	private void buildSelectorPanel () {
        //-------- Main panel with Project Combo and associate Name and status/icon 
        selectorPanel = new JPanel();
		mainPanel.add(selectorPanel, STRINGS[82]);
		selectorPanel.setLayout( new MigLayout( "", STRINGS[61], STRINGS[103] ) );
        infoLabel = new JLabel("");
        selectorPanel.add(infoLabel, STRINGS[89]);
        infoLabel.addMouseListener(new LabelMouseListener(this));
        infoLabel.setIcon(IconLoader.loadIcon( STRINGS[105], STRINGS[86], 16 ));
        String label = projectLabel;
        summaryLabel = new JLabel(STRINGS[63] + label);
        selectorPanel.add(summaryLabel, STRINGS[79]);
        summaryLabel.setAlignmentX(4.0f);
        summaryLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        summaryLabel.setFont(new Font(FONT_NAME,Font.BOLD,12));
        statusLabel = new JLabel("");
        selectorPanel.add(statusLabel, STRINGS[87]);
        statusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[65],12));
        buildProjectCombo();
        openProjectButton = new JButton("", IconLoader.loadIcon(ICON_GROUP, STRINGS[70], 16));
        openProjectButton.addActionListener(e -> {
            chooseProjectFolder();
        });
        selectorPanel.add(openProjectButton, STRINGS[100]);
        openProjectButton.setEnabled(creating);
        if (advancedMode){
            openFolderButton = new JButton("", IconLoader.loadIcon(ICON_GROUP, STRINGS[54], 16));
            openFolderButton.addActionListener(e -> {
                if (!chooseProjectFile()){
                    showError();
                }
            });
            openFolderButton.setEnabled(creating);
            if (Feature.MSCREATOR.isEnabled()){
                selectorPanel.add(openFolderButton, STRINGS[101]);
            }
        }
    }

    private void showError () {
        String msg = Messages2.getMessage(STRINGS[104]);
        Log.LOG.error(msg);
        JOptionPane.showMessageDialog(this, msg,
                STRINGS[9], JOptionPane.ERROR_MESSAGE);
    }

	private void buildLocationPanel () {
        //------- Panel for name and choose location(project/folder)
        final JPanel locationPanel = new JPanel();
        locationPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		mainPanel.add( locationPanel, STRINGS[117]);
		locationPanel.setLayout(new MigLayout("", STRINGS[55], STRINGS[35]));
                // Profile name
                buildNamePanel(locationPanel);
                // Language selector
                buildLanguagePanel(locationPanel);

        // Option 1: Use project folder itself
        projectFolderPanel = new JPanel();
        locationPanel.add(projectFolderPanel, STRINGS[98]);
        projectFolderPanel.setLayout(new MigLayout(STRINGS[36], STRINGS[40], STRINGS[12]));
        projectFolderRadio = new JRadioButton(Messages2.getMessage(STRINGS[53]));
        projectFolderPanel.add(projectFolderRadio, STRINGS[80]);
        radioGroup.add(projectFolderRadio);
        projectFolderRadio.addActionListener(e -> {
            projectPathField.setEnabled(projectFolderRadio.isSelected());
            updateSelection(true);
        });
        projectFolderRadio.setFont(new Font(FONT_NAME, Font.ITALIC, 11));
        projectFolderRadio.setVerticalAlignment(SwingConstants.TOP);
        projectFolderRadio.setText(Messages2.getMessage(STRINGS[26]));
        projectFolderIconLabel = new JLabel("");
        projectFolderPanel.add(projectFolderIconLabel, STRINGS[32]);
        projectFolderIconLabel.setIcon(IconLoader.loadIcon( ICON_GROUP, STRINGS[114], 12));
        projectPathField = new JTextField("");
        styleField(projectPathField, STRINGS[10]);
        projectFolderPanel.add(projectPathField, STRINGS[41]);

        // Option 2: Use custom folder
        customFolderPanel = new JPanel();
        locationPanel.add(customFolderPanel, STRINGS[24]);
        customFolderPanel.setLayout(new MigLayout(STRINGS[28], STRINGS[58], STRINGS[43]));
        customFolderRadio = new JRadioButton(Messages2.getMessage(STRINGS[21]));
        customFolderPanel.add(customFolderRadio, STRINGS[52]);
        customFolderRadio.addActionListener(e -> {
            directoryField.setEnabled(customFolderRadio.isSelected());
            updateSelection(true);
        });
        customFolderRadio.setSelected(true);
        radioGroup.add(customFolderRadio);
        customFolderRadio.setFont(new Font(FONT_NAME, Font.ITALIC, 11));
        customFolderRadio.setVerticalAlignment(SwingConstants.TOP);
        customFolderIconLabel = new JLabel("");
        customFolderIconLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[114], 12));
        customFolderPanel.add(customFolderIconLabel, STRINGS[32]);
        directoryField = new JTextField("");
        styleField(directoryField, STRINGS[5]);
        customFolderPanel.add(directoryField, STRINGS[75]);
        browseButton = new JButton("");
        browseButton.setIcon(IconLoader.loadIcon( ICON_GROUP, STRINGS[25], 16));
        customFolderPanel.add(browseButton, STRINGS[90]);
        browseButton.setToolTipText(Messages2.getMessage(STRINGS[17]));
        browseButton.addActionListener(e -> {
            browseDirectory();
        });

        // Final status
        nameStatusLabel = new JLabel("");
        nameStatusLabel.setIcon(IconLoader.loadIcon( ICON_GROUP, STRINGS[114], 12));
        locationPanel.add(nameStatusLabel, STRINGS[60]);

    }

    /**
     * Opens a directory chooser dialog and updates the selected path and fields.
     */
    private void browseDirectory () {
        final String defaultParent = directoryField.getText();
        File currentDir = new File(defaultParent);
        ExtendedFileChooser fileChooser = new ExtendedFileChooser(currentDir);
        fileChooser.setDialogTitle(Messages2.getMessage(STRINGS[64]));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int result = fileChooser.showOpenDialog(this);
        File selectedDir = null;
        if (result == JFileChooser.APPROVE_OPTION) {
            selectedDir = fileChooser.getSelectedFile();
        }
        if (selectedDir == null){
            return;
        }
        selectedPath = selectedDir.getAbsolutePath();
        refreshPaths();
        updateSelection(true);
    }

    /**
     * Builds the panel for project name entry and updates related UI elements.
     *
     * @param nameSubPanel the panel to which the name panel is added
     */
    private void buildNamePanel (JPanel nameSubPanel) {
        boolean vFlag = FileLocator.isDebugMode();
        nameField = new JTextField("");
        nameField.setHorizontalAlignment(SwingConstants.CENTER);
        nameField.setToolTipText(Messages2.getMessage(STRINGS[39]));
        nameField.addKeyListener(new RefreshKeyListener(this));
        nameLabel = new JLabel(Messages2.getMessage(STRINGS[116]));
        nameLabel.setFont(new Font(FONT_NAME, Font.BOLD, 12));
        nameSubPanel.add(nameLabel, STRINGS[92]);
        String defaultName = projectRegistry.getShortName();
        String projectFolderName = context.getDefaultProjectName();
        if (CollectionUtil.isBlank(defaultName)){
            nameField.setText(projectFolderName );
            if (!vFlag) {
                nameField.setText(defaultName);
            }
        } else {
            nameField.setText(defaultName);
        }
        nameField.setFont(new Font(FONT_NAME, Font.BOLD, 14));
        nameField.setColumns(10);
        nameSubPanel.add(nameField, STRINGS[13]);

    }

    /**
     * Builds the panel for language selection.
     *
     * @param panel the panel to which the language panel is added
     */
    private void buildLanguagePanel(JPanel panel) {
        languageCombo = new LanguageComboBox();
        languageCombo.setVisible(true);
        languageCombo.addActionListener(ae -> {
            if (!initialized) return;
            selectedLanguage = languageCombo.getCode();
            Locale locale = new Locale(selectedLanguage);
            Messages2.setLocale(locale);
            Options.setLocale(locale);
            applyLanguage();
        });
        panel.add(languageCombo, STRINGS[42]);
    }

    private void styleField(JTextField tf, String key) {
        tf.setEditable(false);
        tf.setBorder(null);
        tf.setBackground(null);
        tf.setOpaque(false);
        tf.setFont(new Font(STRINGS[51], Font.PLAIN, 11));
        tf.setColumns(10);
        tf.setToolTipText(Messages2.getMessage(key));
    }

    /**
     * Builds the button panel with OK and Cancel buttons.
     */
    private void buildButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER)); 
        getContentPane().add(buttonPanel, STRINGS[93].isEmpty() ? null : STRINGS[93]);

        cancelButton = new JButton(Messages2.getMessage(STRINGS[37]), IconLoader.loadIcon( ICON_GROUP, STRINGS[83], 12));
        cancelButton.addActionListener(e -> {
            projectName = "";
            project = null;
            confirmed = false;
            setVisible(false);
            dispose();
        });
        cancelButton.setFont(new Font(FONT_NAME,Font.PLAIN,14));
        cancelButton.setActionCommand(STRINGS[29]);
        buttonPanel.add(cancelButton);

        String label = advancedMode
            ? Messages2.getMessage(STRINGS[16])
                    : Messages2.getMessage(STRINGS[6]);
        okButton = new JButton(label, IconLoader.loadIcon( ICON_GROUP, STRINGS[114], 12));
        okButton.addActionListener(e -> confirm());
        okButton.setFont(new Font(FONT_NAME,Font.BOLD,14));
        okButton.setEnabled(false);
        okButton.setActionCommand(STRINGS[27]);
        buttonPanel.add(okButton);

        getRootPane().setDefaultButton(okButton);
    }

    //=========== ProjectCombo
    /**
     * Builds the combo box for selecting an existing project and sets up listeners.
     */
    private void buildProjectCombo () {
        projectCombo = new JComboBox<>();
        projectCombo.setEditable(creating);
        projectCombo.setEnabled(creating);
        selectorPanel.add(projectCombo, STRINGS[107]);
        loadProjects();
    }

    /**
     * Loads project profiles into the combo box and configures its behavior.
     */
    private void loadProjects() {
        boolean verbose = FileLocator.isVerbose();
            Vector<BookRecord> listItems = new Vector<>();
            boolean addProfile = !creating;
            if (creating){
                projectCombo.setRenderer(new BasicComboBoxRenderer());
                projectCombo.setEditor(new ProjectComboEditor());
                projectCombo.addActionListener(e -> updateButtons());
                new DropHandler(selectorPanel, files -> loadProjectPath(files[0].getAbsolutePath()));
                new DropHandler(projectCombo, files -> loadProjectPath(files[0].getAbsolutePath()));
                List<BookRecord> list = projectRegistry.getSortedProfiles();
                if (list != null) {
                    for (BookRecord prof: list){
                        listItems.add(prof);
                    }
                    addProfile = verbose;
                }
            }
            if (addProfile) {
                BookRecord profile = projectRegistry.getOrCreateProfile(context,project);
                        if (profile != null) {
                            listItems.add(profile);
                        }
            }
            DefaultComboBoxModel<BookRecord> comboModel = new DefaultComboBoxModel<>(listItems);
            projectCombo.setModel(comboModel);
            if (!listItems.isEmpty()) {
                projectCombo.setSelectedIndex(0);
            }
    }

    /**
     * Loads a project from the given path string.
     *
     * @param path the string representation of the project path
     */
    private void loadProjectPath (String path) {
        if (CollectionUtil.isBlank(path)) return;
        Path file = Paths.get(path);
        loadProject(file);
    }

    /**
     * Loads a project from the given file path and updates UI accordingly.
     *
     * @param file the path to the project file
     */
    private void loadProject(Path file) {
            project = Installation.openInstallation(file,false);
            BookRecord profile = projectRegistry.getOrCreateProfile(context.copy(),project);
            boolean isNew = (profile == null);
            profile = projectRegistry.getOrCreateProfile(context,project);
            profile.setRootPath(project.getTargetPath());
            if (!isNew){
                selectedPath = profile.getDescription();
                projectFolderRadio.setSelected(profile.isEnabled());
                customFolderRadio.setSelected(!profile.isEnabled());
            }
            // Suppress combo updates while the item is moved to the top
            initialized = false;
            try {
                projectCombo.removeItem(profile);
                projectCombo.insertItemAt(profile, 0);
              } finally {
                initialized = true;
              }
            projectCombo.setSelectedIndex(0);
    }

    /**
     * Opens a file chooser to select a project file.
     *
     * @return true if a valid project file was selected, false otherwise
     */
    private boolean chooseProjectFile() {
        Path defaultPath = getSelectedPath();
        Messages title = new Messages(STRINGS[102]);
        File file = FileDialogs.showDialog(DialogMode2.OPEN_ONE, defaultPath.toFile(), title);
        if (file == null) return false;
        Path metaFile = Document3.resolveDocument(file.toPath(), Installation.class, Installation.BASE_PATH);
        if (metaFile == null) return false;
        file =FileLocator.resolveFile(file, false);
        loadProjectFile(file);
        return true;
    }

    /**
     * Loads the selected file into the project, updating paths, combo box, and UI.
     *
     * @param file the file selected by the user
     */
    private void loadProjectFile(File file) {
        if (file == null) return;
        project = Installation.openInstallation(file.toPath(), true);
        // Load into UI
        Path parent = file.toPath().getParent();
        projectCombo.getEditor().setItem(parent.toString());
        // Update path fields
        loadProject(parent);
        project.ensureInstallState();
        refreshPaths();
    }

    /**
     * Opens a file chooser to select a project folder.
     *
     * @return true if a valid project file was selected, false otherwise
     */
    private boolean chooseProjectFolder() {
        Path defaultRoot = getSelectedPath();
        List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
        filters.add(new FileChooser.ExtensionFilter(Messages2.getMessage(STRINGS[68]), STRINGS[85]));

        DialogResult choice = FileDialogs.showDialogWithFilters(DialogMode2.OPEN_ONE,
                defaultRoot.toFile(), "", filters,null, new Messages(STRINGS[44]));
        if (!choice.isApproved()) return false;

        File file = choice.getFile();
        if (file.isDirectory()){
            file = FileLocator.resolveFile(file, false);
        }
        loadProjectFile(file);
        return true;
    }

    /**
     * Checks if the provided path points to a valid project folder.
     *
     * @param selectedPath the path to check
     * @return true if the path is a valid project folder, false otherwise
     */
    private boolean isProjectFolder (Path selectedPath) {
        if (CollectionUtil.isEmpty(selectedPath)) return false;
        File selectedDir = selectedPath.toFile();
        if (!selectedDir.isDirectory()) return false;
        File metaFile = FileLocator.resolveFile(selectedDir,false);
        if (metaFile == null || !metaFile.exists()) return false;
        return true;
    }

    /**
     * Loads the project from the current selected path if it is a valid project folder.
     *
     * @return true if the project was successfully loaded, false otherwise
     */
    private boolean loadCurrentPath () {
        Path selectedPath = getSelectedPath();
        if (isProjectFolder(selectedPath)) {
            loadProject(selectedPath);
            project.ensureInstallState();
            refreshPaths();
            return true;
        }
        return false;
    }

    /**
     * Retrieves the selected path based on the current UI state.
     *
     * @return the selected Path
     */
    private @TypeUseAnnotation Path getSelectedPath () {
        BookRecord item = getSelectedProject();
        // Check combo editor: a profile shown in it gives its folder
        Object typed = projectCombo.getEditor().getItem();
        String typedPath = typed instanceof BookRecord profile ? profile.getRootPath().toString() : typed.toString();
        Path selectedPath = Paths.get(typedPath);
        if (!CollectionUtil.isEmpty(selectedPath))  return selectedPath;
        // Fallback: use selected item’s project path
        if (item != null) {
            return item.getRootPath();
        }
        // Safe fallback
        return FileUtil.EMPTY_PATH;
    }

    /**
     * Gets the currently selected BookRecord, if any.
     *
     * @return the selected BookRecord, or null if none is selected
     */
    private BookRecord getSelectedProject() {
        BookRecord selected = null;
        final Object selectedItem = projectCombo.getSelectedItem();
        if (selectedItem instanceof BookRecord) {
             selected = (BookRecord) selectedItem;
        }
        return selected;
    }

    /**
     * Updates the UI status of UI objects based on the provided validation result.
     *
     * @param ok true if the selected object is valid, false otherwise
     */
    private void updateStatus (boolean ok ) {
        boolean verbose = FileLocator.isVerbose();
        String labelTip = null;
        Color aColor = null;
        if (ok){
            labelTip = Messages2.getMessage(STRINGS[14]);
            aColor = Color.BLACK;
            statusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[114], 12));
            String code = project.getCode();
            String name = project.getName();
            projectLabel = code + STRINGS[110] + name;
            infoLabel.setVisible(true);
            infoLabel.setToolTipText(InstallationTooltip.forInstallation(project));
        }
        if (!ok || verbose) {
            labelTip = Messages2.getMessage(STRINGS[59]);
            aColor = Color.RED;
            statusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[0], 12));
            projectLabel = Messages2.getMessage(STRINGS[78]);
            infoLabel.setVisible(false);
        }
        statusLabel.setToolTipText(labelTip);
        summaryLabel.setForeground(aColor);
        summaryLabel.setText(projectLabel);
        summaryLabel.setToolTipText(labelTip);
        projectCombo.setForeground(aColor);
        projectCombo.setToolTipText(labelTip);
    }

    /**
     * Refreshes all UI fields and settings based on the current context.
     */
    private void refreshFields() {
        boolean debug = FileLocator.isDebugMode();
        if( !initialized )
            return;
        nameField.setEditable(!context.isNameLocked());
        boolean useProject = context.usesProjectFolder(project);
        projectFolderRadio.setSelected(useProject);
        if (useProject) {
            customFolderPanel.setVisible( !context.isFolderHidden());
            if (debug) return;
        }
        projectFolderPanel.setVisible( !context.isFolderHidden());
    }

    /**
     * Updates the state of all UI buttons and fields based on the current
     * selection.
     */
    private void updateButtons() {
        if( !initialized )
            return;
        projectPathField.setEnabled( projectFolderRadio.isSelected());
        directoryField.setEnabled( customFolderRadio.isSelected());
        browseButton.setEnabled( customFolderRadio.isSelected());
        boolean validPath =loadCurrentPath();
        updateStatus(validPath);
        refreshPaths();
        boolean validName = validateName();
        boolean validSelection = updateSelection(validPath && validName);
        okButton.setEnabled( validPath && validName && validSelection );
    }

    /**
     * Handles changes to the project name field, updating validation and button
     * states.
     */
    final void onNameChanged() {
        boolean validName = validateName();
        // The path is only checked for a valid name
        updateSelection(validName && isProjectFolder(getSelectedPath()));
    }

    /**
     * Updates the enabled state and icons based on the selected options.
     *
     * @param enabled whether these selections should enable the buttons
     * @return true if the selected folder option is usable, false otherwise
     */
    private boolean updateSelection(boolean enabled ) {
        boolean debug = FileLocator.isDebugMode();
        boolean ok = false;
        if (!initialized)
            return ok;

        projectPathField.setEnabled( projectFolderRadio.isSelected());
        directoryField.setEnabled( customFolderRadio.isSelected());
        browseButton.setEnabled( customFolderRadio.isSelected());

        if (enabled) {
            projectFolderRadio.setEnabled( true );
            customFolderRadio.setEnabled( true );

            boolean useProject = projectFolderRadio.isSelected();
            projectFolderIconLabel.setVisible( useProject );
            customFolderIconLabel.setVisible(  !useProject );
            updateFolderControls( !useProject );
            if (useProject) {
                ok = updateFolderStatus( useProject, projectFolderIconLabel);
                if (debug) {
                    okButton.setEnabled( ok );
                    return ok;
                }
            }
            ok = updateFolderStatus( useProject, customFolderIconLabel);
            if (debug) {
                okButton.setEnabled( ok );
                return ok;
            }
        }

        ok = false;
        projectFolderRadio.setEnabled( false );
        projectPathField.setEnabled( false );
        projectFolderIconLabel.setVisible( false );
        customFolderRadio.setEnabled( false );
        directoryField.setEnabled( false );
        browseButton.setEnabled( false );
        customFolderIconLabel.setVisible( false );
        okButton.setEnabled( ok );
        return ok;
    }

    /**
     * Disables the folder controls of the option that is not selected.
     *
     * @param customSelected true if the custom folder is selected, so the project
     *                       folder controls are disabled; false for the opposite
     */
    private void updateFolderControls (boolean customSelected) {
        boolean verbose = FileLocator.isVerbose();
        if (customSelected) {
            projectPathField.setEnabled( false );
            projectFolderIconLabel.setVisible( false );
            if (!verbose) return;
        }
        directoryField.setEnabled( false );
        browseButton.setEnabled( false );
        customFolderIconLabel.setVisible( false );
    }

    /**
     * Updates status icons and button labels based on folder existence and
     * writability.
     *
     * @param useProject true if the project folder is used, false for custom folder
     * @param statusLabel the label to update with status icon and tooltip
     * @return true if the selected folder is usable, false otherwise
     */
	private boolean updateFolderStatus (boolean useProject, JLabel statusLabel ) {
        boolean vFlag = FileLocator.isDebugMode();
        boolean ok = false;
        File projectDir = null;
        if (useProject) {
            projectDir = getProjectFolderPath().toFile();
        } else {
            projectDir = getCustomFolderPath().toFile();
        }
        if (projectDir != null){
            okButton.setText(advancedMode
                ? Messages2.getMessage(STRINGS[47])
                        : Messages2.getMessage(STRINGS[76]));

            boolean existing = false;
            if (projectDir.exists()){
                statusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[114], 12));
                statusLabel.setToolTipText(Messages2.getMessage(STRINGS[19]));
                okButton.setIcon(IconLoader.loadIcon( ICON_GROUP, STRINGS[114], 12));
                ok = projectDir.canWrite() ;
                existing = vFlag;
            }
            if (!existing) {
                statusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[57], 12));
                statusLabel.setToolTipText(Messages2.getMessage(STRINGS[45]));
                okButton.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[94], 12));
                ok = true;
            }
        }

        if (!ok){
            statusLabel.setIcon(IconLoader.loadIcon( ICON_GROUP, STRINGS[31], 12));
            statusLabel.setToolTipText(Messages2.getMessage(STRINGS[71]));
        }
        return ok;
    }

    /**
     * Validates the entered project name and updates UI feedback accordingly.
     */
    private boolean validateName() {
        boolean vFlag = FileLocator.isDebugMode();
        String name = nameField.getText();
        if (name.trim().equals("")) {
            nameStatusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[0], 12));
            nameStatusLabel.setToolTipText(Messages2.getMessage(STRINGS[11]));
            if (vFlag) return false;
        }
        // Normalize the entered profile name
        projectName = AppConfig.normalizePath(name);
		context.setCustomName(projectName);
		nameField.setText(projectName);
        boolean known = project != null && projectRegistry.findProfile(context.getProfileName(), project) != null;
        if (known) {
            nameStatusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[114], 12));
            nameStatusLabel.setToolTipText(Messages2.getMessage(STRINGS[112])
                    +projectName+ Messages2.getMessage(STRINGS[74]));
        }
        if (!known || !vFlag) {
            nameStatusLabel.setIcon(IconLoader.loadIcon(ICON_GROUP, STRINGS[94], 12));
            nameStatusLabel.setToolTipText(Messages2.getMessage(STRINGS[50])
                    +projectName+ Messages2.getMessage(STRINGS[67]));
        }
        refreshPaths();
        return true;
    }

    private void refreshPaths(){
        directoryField.setText(getCustomFolderPath().toString());
        projectPathField.setText(getProjectFolderPath().toString());
    }

    //---------------------------------------
	// Path for this Book and Installation 
	//---------------------------------------
    /**
     * Returns the project folder path for the current project.
     *
     * @return the project folder path as a Path object
     */
    private Path getProjectFolderPath () {
        boolean vFlag = FileLocator.isDebugMode();
        if (project == null && vFlag){
            return FileUtil.EMPTY_PATH;
        }
        FileLocator state = project.getInstallState();
        String code = state == null ? "" : state.toString();
        return context.resolvePath(project, false, code);
    }

    /**
     * Returns the custom folder path for the current project.
     *
     * @return the custom folder path as a Path object
     */
    private Path getCustomFolderPath () {
        // Determine the chosen folder name
        String folder = getCustomFolderName();
        return context.resolvePath(project, false,folder);
    }

    /**
     * Returns the name of the custom folder to use for the project.
     *
     * @return the custom folder name as a String
     */
    private String getCustomFolderName() {
        return CollectionUtil.isBlank(selectedPath) 
            ? context.getDefaultFolder().toString()
                    : selectedPath;
    }

    //---------------------------------------
	// Language
	//---------------------------------------
	private void applyLanguage () {
        boolean vFlag = FileLocator.isDebugMode();
        systemLanguage = Messages.getLocale().getLanguage();
        if (systemLanguage.equals(""))
            systemLanguage = STRINGS[15];
        selectedLanguage = systemLanguage;
        String title = advancedMode
            ? Messages2.getMessage(STRINGS[91])
                    : Messages2.getMessage(STRINGS[108]);
        setTitle(title);
        String message = Messages2.getMessage(STRINGS[66]);
        Environment env = context.getEnvironment();
        if (env != null){
            DisplayMode mode = env.getDisplayMode();
            String development =mode.label();
            message = String.format(message, Messages.format(development, new Object[] {}) + " ");
        }
        if (env == null || !vFlag) {
            message = String.format(message, Messages.format(STRINGS[109], new Object[] {}) + " ");
        }
        headerLabel.setText(message);
        versionLabel.setToolTipText(Messages2.getMessage(STRINGS[8]) + context.getVersionInfo());
        openProjectButton.setToolTipText(Messages2.getMessage(STRINGS[22]));
        if (openFolderButton != null) openFolderButton.setToolTipText(Messages2.getMessage(STRINGS[20]));
        nameField.setToolTipText(Messages2.getMessage(STRINGS[111]));
        nameLabel.setText(Messages2.getMessage(STRINGS[106]));
        projectPathField.setToolTipText(Messages2.getMessage(STRINGS[49]));
        browseButton.setToolTipText(Messages2.getMessage(STRINGS[56]));
        directoryField.setToolTipText(Messages2.getMessage(STRINGS[34]));
        cancelButton.setText(Messages2.getMessage(STRINGS[38]));
        okButton.setText(Messages2.getMessage(STRINGS[84]));
        projectFolderRadio.setText(Messages2.getMessage(STRINGS[81]));
        customFolderRadio.setText(Messages2.getMessage(STRINGS[96]));
        updateButtons();
    }

	/**
	 * Confirms the current selection and updates the project accordingly.
	 * <p>
	 * Handles folder creation, overwrite confirmation, and window closure.
	 */
	private void confirm () {
        boolean vFlag = FileLocator.isDebugMode();
        try {
            if (!CollectionUtil.isBlank(selectedLanguage)){
                PathResolver.saveLanguage(selectedLanguage);
            }
            context.prepare();
            projectName = nameField.getText().trim();
            projectRegistry.setShortName(projectName);
            Path destinationDir = projectFolderRadio.isSelected()
                ? getProjectFolderPath()
                : getCustomFolderPath();
            File finalDir = destinationDir.toFile();

            boolean created = false;
            if( !finalDir.exists()) {
                finalDir.mkdirs();
                created = vFlag;
            }
            if (!created) {
                if ( (finalDir.list().length > 0) && context.allowsOverwrite()) {
                    String message = Messages2.getMessage(STRINGS[113])+"\n"
                        + destinationDir + "\n"
                        + Messages2.getMessage(STRINGS[4]);
                        System.out.println(message);
                    int answer = JOptionPane.showConfirmDialog(this, message,
                            Messages2.getMessage(STRINGS[23]), JOptionPane.OK_CANCEL_OPTION);
                    if (answer == JOptionPane.CANCEL_OPTION) {
                        // The user rejected the non-empty folder
                        destinationDir = FileUtil.EMPTY_PATH;
                    }
                }
            }
            if (CollectionUtil.isEmpty(destinationDir)){
                return;
            }
            projectRegistry.setShortName(projectName);
            BookRecord profile = projectRegistry.getOrCreateProfile(context,project);
            profile.setLocalPath(destinationDir);
            profile.setEnabled(projectFolderRadio.isSelected());
            if (projectFolderRadio.isSelected()){
                context.setProjectPath(destinationDir.toString());
            }
            if (!projectFolderRadio.isSelected() || !vFlag) {
                String folder = getCustomFolderName();
                context.setProjectPath(folder);
                profile.setDescription(folder);
            }
            confirmed = true;
            setVisible(false);
            dispose();
        } catch ( HeadlessException e){
            setVisible(false);
            Log.LOG.debug(Log.formatException(e));
            // Close program
            System.exit(-1);
        }
	}

    /**
     * Handles event data received from the data model.
     * <p>
     * This implementation performs no action for received events.
     *
     * @param event The {@link ValueTriple} representing the received event data.
     */
    @Override
    public void onPathChanged (ValueTriple event) {
    }
}
