/*
 * Shows a file-path text field, a browse button and an icon label that reports whether the path is
 * usable. The constructor builds the layout and popup menu and, last of all, sets ready and runs
 * updateValue once. updateValue runs validatePath on the field text, stores text plus suffix as
 * the value when valid or an empty string otherwise, and then notifies every registered
 * DataListener2 with one shared ValueTriple. setValue, the browse button and other package code
 * all reach the listeners through updateValue.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class FilePathPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel;
	private AppContext2 manager;
	private PathResolver settings;
	/**
	 * Stays false until the constructor finishes, and updateValue does nothing while it is false.
	 */
	private boolean ready = false;
	/**
	 * Set while updateValue validates and notifies, so a nested call made from a listener skips
	 * revalidation.
	 */
	private boolean updating = false;
	private JTextField pathField;
	private JButton findButton;
	private String lastText;
	private JLabel labelIconLabel;
	private boolean requireExisting;
	/**
	 * Either the last valid text plus suffix or an empty string; it is never the raw text of an
	 * invalid path.
	 */
	private String value = "";
	private String suffix = "";
	private String title = "";
	private String tooltip = "";

	private final EventListenerList listenerList = new EventListenerList();

	private JLabel hintLabel;
	private JPopupMenu mPopup;
	private JMenuItem popupMenuItem2;
	private JMenuItem popupMenuItem3;
	private JMenuItem popupMenuItem1;
	private static final String[] strings;

	// Decodes the string table: each part is prefixed by its length and xor-masked
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\r';
		int offset = -1;
		int key = 90;
		boolean secondData = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			offset++;
			String part = data.substring(offset, offset + partLength);
			char[] chars = part.toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 81;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 116;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength)
			{
				partLength = data.charAt(offset);
				continue;
			}
			if (secondData)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0018';
			offset = -1;
			key = 94;
			secondData = true;
		}
		strings = decoded;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * The stored value is replaced by updateValue right away: with suffix "x", a valid "/a"
	 * becomes "/ax" and an invalid path becomes an empty string.
	 */
	public void setValue(String value)
	{
		this.value = value;
		this.pathField.setText(this.value);
		this.updateValue();
	}

	public void addValueListener(DataListener2 listener)
	{
		this.listenerList.add(DataListener2.class, listener);
	}

	public void removeValueListener(DataListener2 listener)
	{
		this.listenerList.remove(DataListener2.class, listener);
	}

	public DataListener2[] getValueListeners()
	{
		return this.listenerList.getListeners(DataListener2.class);
	}


	/**
	 * Create the panel.
	 */
	public FilePathPanel(final JDialog dialog, final AppContext2 manager2, PathResolver resolver, String includeIcon, String content, String title, boolean existingOnly)
	{
		// If any step throws, the exception is only logged and ready stays false, so updateValue
		// never runs for this panel.
		try
		{
			this.contentPanel = new JPanel();
			this.settings = resolver;
			this.manager = manager2;
			this.suffix = content;
			// includeIcon is used as the border title and title as the field's tooltip.
			this.title = includeIcon;
			this.tooltip = title;
			this.requireExisting = existingOnly;

			setLayout(new MigLayout(strings[27], strings[3], strings[2]));

			setPreferredSize(new Dimension(425, 57));
			// The titled border is added only for a non-empty title.
			if(!this.title.equals("")) {
				this.contentPanel.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			}

			this.mPopup = new JPopupMenu();
			attachPopupMenu(this.contentPanel, mPopup);
			this.popupMenuItem1 = new JMenuItem(strings[12]);
			this.mPopup.add(this.popupMenuItem1);
			this.popupMenuItem2 = new JMenuItem(strings[4]);
			this.mPopup.add(this.popupMenuItem2);
			this.popupMenuItem3 = new JMenuItem(strings[23]);
			this.mPopup.add(this.popupMenuItem3);

			contentPanel.setLayout(new MigLayout("", strings[13], strings[11]));
			add(contentPanel, strings[28]);

			this.hintLabel = new JLabel(strings[1]);
			this.contentPanel.add(this.hintLabel, strings[25]);


			this.labelIconLabel = new JLabel(strings[22]);
			contentPanel.add(labelIconLabel, strings[0]);

			pathField = new JTextField();
			contentPanel.add(pathField, strings[17]);
			pathField.setColumns(10);
			pathField.addKeyListener(new FilePathKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(strings[16], Font.PLAIN, 11));
			pathField.setColumns(10);
			findButton = new JButton();
			findButton.setIcon(IconLoader.getIcon(strings[24], strings[14], 16));
			findButton.setMaximumSize(new Dimension(30, 30));
			findButton.setFocusPainted(false);
			contentPanel.add(findButton, strings[5]);
			// The chooser starts at the field's current path, taken as absolute.
			findButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event)
				{
					manager2.onBrowse();
					File file = new File(pathField.getText());
					JFileChooser chooser = new ExtendedFileChooser();
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setCurrentDirectory(file.getAbsoluteFile());
					chooser.setSelectedFile(file.getAbsoluteFile());
					chooser.setDialogTitle(Messages2.getString(strings[6]));
					chooser.setApproveButtonText(Messages2.getString(strings[21]));
					int choice = chooser.showOpenDialog(dialog);
					dialog.requestFocus();
					switch (choice)
					{
						case JFileChooser.APPROVE_OPTION:
							if (chooser.getSelectedFile() != null)
							{
								File returnFile = null;
								// A selected file that does not exist is replaced by its parent
								// directory.
								if (chooser.getSelectedFile().exists())
								{
									returnFile = chooser.getSelectedFile();
								}
								else
								{
									returnFile = new File(chooser.getSelectedFile().getParent());
								}
								pathField.setText(returnFile.getAbsolutePath());
							}
					}
					// updateValue runs whatever the choice, so cancelling still revalidates the
					// current text.
					chooser.removeAll();
					updateValue();
				}
			});
			// ready must be set before this call, or the first validation would be skipped.
			this.ready = true;
			SwingUiHelper.setPopupMenuRecursive(this.contentPanel, this.mPopup);
			updateValue();
		}
		catch (Exception exception)
		{
			Log.LOG.error(exception);
		}
	}

	/**
	 * Returns true when the path is usable, false when it is missing, and null when the resolved
	 * directory is not writable or an exception is thrown. Existence is always checked on the
	 * field's text, while writability is checked on the resolved path.
	 */
	public static Boolean validatePath(JTextField pathField, JLabel labelIconLabel, String testPath, String suffix, boolean resolveWithoutFilename)
	{
		Boolean valid = null;
		try
		{
			String resolverPath = testPath;
			// An empty testPath falls back to the field text with any trailing separator removed.
			if (resolverPath.equals(""))
			{
				resolverPath = pathField.getText();
				if (resolverPath.endsWith(File.separator))
				{
					resolverPath = resolverPath.substring(0, resolverPath.lastIndexOf(File.separator));
				}
			}
			else
			{
				// A missing path ending in suffix is cut to its parent directory. With an empty
				// suffix every missing path qualifies: "/tmp/out/new.txt" becomes "/tmp/out". A
				// missing path with no separator makes substring throw, so null is returned and
				// the icon stays as it was.
				if (!new File(resolverPath).exists() && testPath.endsWith(suffix))
				{
					resolverPath = testPath;
					resolverPath = resolverPath.substring(0, resolverPath.lastIndexOf(File.separator));
				}
			}
			String testDir = "";
			String tooltipString = "";
			File check = new File(resolverPath);

			labelIconLabel.setText("");
			// In this mode writability is ignored, and only whether the field text exists matters.
			if (resolveWithoutFilename)
			{
				if (new File(pathField.getText()).exists())
				{
					testDir = strings[19];
					tooltipString = Messages2.getString(strings[10]);
					pathField.setForeground(Color.BLACK);
					valid = true;
				}
				else
				{
					testDir = strings[7];
					tooltipString = Messages2.getString(strings[20]);
					pathField.setForeground(Color.RED);
					valid = false;
				}
			}
			else
			{
				// A writable directory with a missing file is flagged orange and invalid, not red.
				if (check.canWrite())
				{
					if (new File(pathField.getText()).exists())
					{
						testDir = strings[15];
						tooltipString = Messages2.getString(strings[18]);
						pathField.setForeground(Color.BLACK);
						valid = true;
					}
					else
					{
						testDir = strings[30];
						tooltipString = Messages2.getString(strings[26]);
						pathField.setForeground(Palette.ORANGE);
						valid = false;
					}
				}
				else
				{
					// valid stays null here, and updateValue treats that as invalid.
					testDir = strings[8];
					tooltipString = Messages2.getString(strings[29]);
					pathField.setForeground(Color.RED);
				}
			}

			// The icon is looked up by the name chosen in the branch above.
			labelIconLabel.setIcon(IconLoader.getIcon("", testDir, 16));
			labelIconLabel.setToolTipText(tooltipString);
		}
		catch (Exception exception)
		{
			Log.LOG.error(Log.stackTrace(exception));
		}
		return valid;
	}

	final void updateValue()
	{
		try
		{
			if (this.settings != null && this.ready && !this.updating)
			{
				this.updating = true;
				Boolean valid = false;
				this.lastText = this.pathField.getText();
				// The suffix passed here is empty, so any missing path is checked through its
				// parent directory.
				valid = validatePath(this.pathField, this.labelIconLabel, this.lastText, "", this.requireExisting);
				// A null result counts as invalid.
				if (valid != null && valid)
				{
					this.value = this.lastText + this.suffix;
				}
				else
				{
					this.value =  "";
				}

				this.pathField.setToolTipText(this.pathField.getText());
				// The event is built lazily once and shared by all listeners; none is built when
				// nobody listens.
				ValueTriple extendedEvent = null;
				for (DataListener2 listener : this.getValueListeners())
				{
					if (extendedEvent == null)
					{
						extendedEvent = new ValueTriple(this);
					}
					listener.onPathChanged(extendedEvent);
				}
				this.updating = false;
			}
		}
		catch (Exception exception)
		{
			Log.LOG.error(strings[9] + exception.getMessage());
		}
		// Reset again after the catch so a listener exception cannot leave updating set.
		this.updating = false;
	}

	/**
	 * Registers a PopupMenuMouseListener that holds the given popup on the component.
	 */
	private static void attachPopupMenu(final Component component, final JPopupMenu popup)
	{
		component.addMouseListener(new PopupMenuMouseListener(popup));
	}

}
