package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with path selection.
 */
public class PathSelectPanel extends JPanel {

	/** Generated */
	private static final long serialVersionUID = 1L;
	/** Load button */
	protected JButton button;
	/** Selected path */
	protected @TypeUseAnnotation Path selectedPath;
	/** Model holding file, enabled state and output */
	protected final @TypeUseAnnotation RuleManager model;
	/** Content panel, to be disabled */
	private JPanel contentPanel;
	/** Text area to show output of model */
	private JTextArea outputArea;

	/**
	 * Constructor
	 * 
	 * @param model
	 */
	public PathSelectPanel(@TypeUseAnnotation RuleManager model) {
		this.model = Objects.requireNonNull(model);
		buildUi();
	}

	/**
	 * Builds UI
	 * 
	 * @return This
	 */
	@SuppressWarnings("unchecked")
	public final JPanel buildUi() {
		resolvePath();
		// Create panel
		setLayout(new ActionGroup(strings[0], strings[1], strings[5]).build());
		// Enable panel
		JCheckBox enabled = new JCheckBox((Icon) null, model.isEnabled());
		enabled.setText(Messages.get(strings[7]));
		enabled.setToolTipText(Messages.get(strings[9]));
		enabled.addActionListener(e -> setContentEnabled(enabled.isSelected()));
		add(enabled);
		// Content panel
		contentPanel = new JPanel();
		contentPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.setLayout(new MigLayout(strings[11], strings[12], strings[2]));
		add(contentPanel);
		// Path chooser
		List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		if (!strings[3].isEmpty()) // the filter's hidden (empty) description is refused: then no filter
		filters.add(new FileChooser.ExtensionFilter(strings[3], strings[4]));
		Storage.addFilters(filters);
		PathChooser chooser = new PathChooser(selectedPath, new Messages(strings[10]), filters, this::acceptPath);
		contentPanel.add(chooser);
		// Buttons
		button = new JButton(Messages.get(strings[8]));
		button.setToolTipText(strings[6]);
		button.addActionListener(s -> loadSelectedFile());
		contentPanel.add(button);
		// Result text area
		outputArea = new JTextArea("");
		JScrollPane scrollPane = new JScrollPane(outputArea);
		scrollPane.setPreferredSize(new Dimension(300, 200));
		contentPanel.add(scrollPane);

		setContentEnabled(model.isEnabled());
		return this;
	}

	/**
	 * Enable or disable {@link #contentPanel}
	 * 
	 * @param enabled <code>true</code> to enable panel, <code>false</code> to
	 *            disabled panel.
	 */
	private void setContentEnabled(boolean enabled) {
		model.setEnabled(enabled);
		outputArea.setText(model.getOutput().getText());
		SwingUiHelper.setEnabledRecursive(contentPanel, enabled);
	}

	/**
	 * Acceptance listener
	 * 
	 * @param path Path to accept.
	 * @return <code>true</code> if accepted, <code>false</code> if declined.
	 */
	private boolean acceptPath(@TypeUseMarker Path path) {
		return setPath(path);
	}

	/**
	 * Set path
	 * 
	 * @param path Path to be set
	 * @return <code>true</code> if set, <code>false</code> if invalid path.
	 */
	private boolean setPath(@TypeUseMarker Path path) {
		if(path == null)
			return false;
		// Use path
		selectedPath = path;
		return true;
	}

	/**
	 * Loads {@link #selectedPath} to model
	 */
	private void loadSelectedFile() {
		model.load(selectedPath.toFile());	// Load file into model
		outputArea.setText(model.getOutput().getText());	// Show output of model
	}

	/**
	 * Makes path from file of {@link #model}
	 * 
	 * @return Path resolved.
	 */
	public @TypeUseAnnotation Path resolvePath() {
		File file = model.getFile();
		selectedPath = file != null ? file.toPath() : Paths.get("");
		return selectedPath;
	}

	// String pool
	private static final String[] strings;
	static {
		// Decodes the string pool, stored in two parts
		String[] pool = new String[13];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 6;
		int pos = -1;
		int key = 81;
		boolean lastData = false;
		if (data.isEmpty()) Arrays.fill(pool, ""); else for(;;) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 84;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while(k < chars.length);
			pool[count++] = new String(chars).intern();
			if((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if(lastData)
				break;
			// Continue with the second part
			data = "";
			dataLength = "".length();
			partLength = 13;
			pos = -1;
			key = 121;
			lastData = true;
		}
		strings = pool;
	}

}
