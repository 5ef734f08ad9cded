package unnamed;

import java.awt.Window;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog of the program's folders: data, cache (storage), downloads (incoming), export and
 * tools. Typing in a field marks the dialog dirty; OK is enabled while something changed and
 * every field holds a path. OK sets the folders of the configuration and makes the data, cache
 * and download folders that changed; Cancel and closing the window drop the changes.
 */
public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Set while the fields are filled by the dialog itself, so the key listeners ignore it. */
	boolean updating;

	/** Whether a field was changed since the folders were loaded. */
	boolean dirty;

	boolean dataDirChanged;
	boolean cacheDirChanged;
	boolean downloadDirChanged;

	private final JTextField dataField = new JTextField(30);
	private final JTextField cacheField = new JTextField(30);
	private final JTextField downloadField = new JTextField(30);
	private final JTextField exportField = new JTextField(30);
	private final JTextField toolsField = new JTextField(30);

	private final JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	private final JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	public SettingsDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ExitOnCloseListener(this));

		JPanel panel = new JPanel(new MigLayout("", "[][grow,fill]", ""));
		addRow(panel, AppConfig.Folder.DATA, dataField);
		addRow(panel, AppConfig.Folder.STORAGE, cacheField);
		addRow(panel, AppConfig.Folder.INCOMING, downloadField);
		addRow(panel, AppConfig.Folder.EXPORT, exportField);
		addRow(panel, AppConfig.Folder.TOOLS, toolsField);
		dataField.addKeyListener(new DataDirKeyListener(this));
		cacheField.addKeyListener(new CacheDirKeyListener(this));
		downloadField.addKeyListener(new DownloadDirKeyListener(this));
		exportField.addKeyListener(new SettingsKeyListener(this));
		toolsField.addKeyListener(new SettingsFieldKeyListener(this));

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		panel.add(buttons, "span 2, right");
		okButton.addActionListener(event -> onOk());
		cancelButton.addActionListener(event -> onCancel());
		getRootPane().setDefaultButton(okButton);
		setContentPane(panel);

		load();
		pack();
		setLocationRelativeTo(owner);
	}

	private static void addRow(JPanel panel, AppConfig.Folder folder, JTextField field) {
		panel.add(new JLabel(Messages.get(folder.name())));
		panel.add(field, "wrap");
	}

	/** Fills the fields from the configuration and clears the changes. */
	private void load() {
		AppConfig config = AppConfig.getInstance();
		updating = true;
		try {
			dataField.setText(config.getFolder(AppConfig.Folder.DATA).toString());
			cacheField.setText(config.getFolder(AppConfig.Folder.STORAGE).toString());
			downloadField.setText(config.getFolder(AppConfig.Folder.INCOMING).toString());
			exportField.setText(config.getFolder(AppConfig.Folder.EXPORT).toString());
			toolsField.setText(config.getFolder(AppConfig.Folder.TOOLS).toString());
		} finally {
			updating = false;
		}
		dirty = false;
		dataDirChanged = false;
		cacheDirChanged = false;
		downloadDirChanged = false;
		updateStatus();
	}

	/** Enables OK while something changed and every field holds a path. */
	void updateStatus() {
		boolean valid = toPath(dataField) != null && toPath(cacheField) != null && toPath(downloadField) != null
				&& toPath(exportField) != null && toPath(toolsField) != null;
		okButton.setEnabled(dirty && valid);
	}

	/** The path in the field, or null when it holds none. */
	private static Path toPath(JTextField field) {
		String text = field.getText().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Paths.get(text);
		} catch (InvalidPathException e) {
			return null;
		}
	}

	/** Sets the folders of the configuration, makes the changed data, cache and download folders, and closes. */
	private void onOk() {
		AppConfig config = AppConfig.getInstance();
		config.setFolder(AppConfig.Folder.DATA, toPath(dataField));
		config.setFolder(AppConfig.Folder.STORAGE, toPath(cacheField));
		config.setFolder(AppConfig.Folder.INCOMING, toPath(downloadField));
		config.setFolder(AppConfig.Folder.EXPORT, toPath(exportField));
		config.setFolder(AppConfig.Folder.TOOLS, toPath(toolsField));
		if (dataDirChanged) {
			FileUtil.ensureDirectory(config.getFolder(AppConfig.Folder.DATA));
		}
		if (cacheDirChanged) {
			FileUtil.ensureDirectory(config.getFolder(AppConfig.Folder.STORAGE));
		}
		if (downloadDirChanged) {
			FileUtil.ensureDirectory(config.getFolder(AppConfig.Folder.INCOMING));
		}
		dirty = false;
		dispose();
	}

	/** Drops the changes and closes. */
	void onCancel() {
		load();
		dispose();
	}
}
