/*
 * Provides a path input made of a text field and a browse button, with drag-and-drop, whose value
 * lives in chooser as a TypedValue. Typing, dropping a file and picking in a dialog all end in
 * setValue, which syncs the text, settles the value type, replaces chooser and notifies
 * ChangeListeners when the value differs, and colours the border gray or red by validity. The
 * updating flag stops the field's document listener and setValue from feeding each other. Static
 * savePath and loadPath keep paths in the user Preferences node for this package, including a
 * last-used directory.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class PathChooser extends Box implements StringHolder {
	public final JTextField textField;
	public final JButton button;
	@TypeUseAnnotation
	private transient TypedValue chooser = new TypedValue();
	final EventListenerList listeners;
	/**
	 * True while setValue writes the text field or onTextChanged runs setValue, so the resulting
	 * document event does not start a second setValue.
	 */
	private final AtomicBoolean updating = new AtomicBoolean(false);
	private static final long serialVersionUID = 7274601050311952633L;
	private String title;
	private transient DropHandler dropHandler;
	/**
	 * keys[1] is the default button text, keys[0] the tooltip detail key, keys[2] and keys[4]
	 * preference keys, and keys[3] the first argument of Log.warn.
	 */
	private static final String[] keys;

	// decode the key table; the second packed block uses another seed
	static {
		String[] strings = new String[5];
		int k = 0;
		String packed = "";
		int end = packed.length();
		int partLength = 15;
		int i = -1;
		int seed = 9;
		boolean lastPart = false;

		// lastPart ends the loop after the second block; after each piece, the next character
		// gives the length of the following piece.
		if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			i++;
			char[] charArray = packed.substring(i, i + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 33;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 56;
						break;
					case 4:
						key = 41;
						break;
					case 5:
						key = 24;
						break;
					default:
						key = 100;
						break;
				}
				charArray[j] = (char) (charArray[j] ^ (seed ^ key));
				j++;
			} while (j < charArray.length);
			strings[k++] = new String(charArray).intern();

			i += partLength;
			if (i < end) {
				partLength = packed.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			end = packed.length();
			partLength = '.';
			i = -1;
			seed = 92;
			lastPart = true;
		}
		keys = strings;
	}
	int orientation;

	/**
	 * A chooser of an existing file with the filters, starting at the path; each path chosen is
	 * handed to the acceptor.
	 */
	public PathChooser(Path path, Messages tooltips, List<ExtensionFilter> extensionFilters, Predicate<Path> acceptor) {
		// Delegates with an empty title, single-file open mode and no confirmation step.
		this("", new TypedValue(path), null, DialogMode2.OPEN_ONE, extensionFilters, false);
		if (tooltips != null) {
			updateTooltips(tooltips);
		}
		// Registered after the delegated constructor's setValue, so the starting path never
		// reaches the acceptor; its boolean result is ignored.
		addChangeListener(e -> acceptor.test(chooser.getPath()));
	}

	public PathChooser(TypedValue v, String tooltip, Boolean confirmChange) {
		this("", v, tooltip, DialogMode2.OPEN_ONE, null, confirmChange);
	}

	public PathChooser(TypedValue v, String tooltip) {
		this("", v, tooltip, DialogMode2.OPEN_ONE, null, false);
	}

	public PathChooser(String title, TypedValue v, String tooltip, DialogMode2 mode, List<ExtensionFilter> extensionFilters,
			Boolean confirmChange) {
		this(title, v, tooltip, keys[1], mode, extensionFilters, confirmChange);
	}

	/**
	 * Creates a text field for a path with an adjacent button that opens a file dialog
	 * 
	 * @param v
	 *          the current value to set
	 * @param buttonText
	 *          the text for the button
	 * 
	 */
	public PathChooser(String title, TypedValue v, String tooltip, String buttonText, DialogMode2 mode,
			List<ExtensionFilter> extensionFilters, Boolean confirmChange) {
		super(BoxLayout.LINE_AXIS);
		FlowToken[] tokens = FlowState.tokens();

		orientation = 2;
		this.title = title;

		textField = new JTextField();
		button = new JButton(buttonText);
		listeners = new EventListenerList();

		textField.setToolTipText(tooltip);
		add(textField);
		add(button);

		SwingUiHelper.addDocumentListener(textField, this::onTextChanged);

		button.addActionListener(e -> {
			browse(mode, extensionFilters, confirmChange);
		});

		setBorderColor(Color.gray);
		// Unbounded width with capped height lets the field stretch along the line axis without
		// growing tall.
		textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
		dropHandler = new DropHandler(this, SwingUiHelper.createLabeledBorder(Color.BLUE, this.title), true, this::updateFromFiles);
		// Runs last, once the field, button and listeners exist, so the initial value fills the
		// field and sets the border colour.
		setValue(v);

		if (tokens == null) {
			FlowToken.store(new FlowToken[1]);
		}
	}

	public Class<?> getValueType() {
		return chooser.getType();
	}

	public void setOrientation(int axis) {
		orientation = axis;
	}

	/**
	 * Uses only the first dropped file, and only if it exists; setting the text fires the document
	 * listener, which routes the path through onTextChanged into setValue.
	 */
	private void updateFromFiles(File[] f) {
		if (f.length <= 0) {
			return;
		}

		File file = f[0];

		if (!file.exists()) {
			return;
		}

		String path = file.getAbsolutePath();

		textField.setText(path);
	}

	public void updateTooltips(Messages tooltips) {
		Messages t;
		
		if (!CollectionUtil.isEmpty(t = tooltips.getSummary(), true)) {
			textField.setToolTipText(t.toString());
		}
		
		if (!CollectionUtil.isEmpty(t = tooltips.getDetail(keys[0]), true)) {
			button.setToolTipText(t.toString());
		}
	}

	public static void savePath(String key, Path path) {
		FlowToken[] tokens = FlowState.tokens();

		// A directory is always remembered under keys[4], and is stored under key only when
		// FlowState has tokens.
		if (path.toFile().isDirectory()) {
			prefs.put(keys[4], path.toString());
			if (tokens != null) {
				prefs.put(key, path.toString());
				return;
			}
		}

		// A path with no name elements, such as a filesystem root, is logged and not stored
		// further.
		if (path.getNameCount() <= 0) {
			Log.warn(keys[3], path.toString(), key);
			return;
		}

		// Example: for the file /data/in.csv with tokens present, keys[2] gets /data and key gets
		// /data/in.csv; without tokens only keys[2] is written and a warning is logged.
		prefs.put(keys[2], path.getParent().toString());

		if (tokens == null) {
			Log.warn(keys[3], path.toString(), key);
			return;
		}

		prefs.put(key, path.toString());
	}

	private void onTextChanged(ChangeEvent e) {
		JTextField textField = (JTextField) e.getSource();
		if (textField == null) {
			return;
		}
		String text = textField.getText();

		TypedValue v = new TypedValue(text, getValueType(), false);

		// Skipped when this text change was made by setValue itself.
		if (updating.get()) {
			return;
		}

		updating.set(true);
		setValue(v);
		updating.set(false);
	}

	private boolean isValueValid() {
		// An empty value counts as valid, so a blank field keeps the gray border; a value that
		// resolves is valid unless it is present but not writable, and one that does not resolve
		// is invalid.
		if (CollectionUtil.isEmpty(chooser)) {
			return true;
		}

		Object val = chooser.resolve(false);

		if (val != null) {
			return chooser.isPresent() ? chooser.isWritable() : true;
		}

		return false;
	}

	@Override
	public synchronized void addFocusListener(FocusListener l) {
		// Focus listeners go to the text field, so focus events come from it and not from the box.
		textField.addFocusListener(l);
	}

	@Override
	public synchronized void removeFocusListener(FocusListener l) {
		textField.removeFocusListener(l);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	private void browse(DialogMode2 mode, List<ExtensionFilter> extensionFilters, Boolean confirmOverwrite) {
		FlowToken[] tokens = FlowState.tokens();
		Path selectedPath = chooser.getPath();
		File file = selectedPath != null ? selectedPath.toFile() : null;

		if (file != null) {
			// The dialog opens in the current path's directory, or in its parent when the path is
			// a file.
			file = file.isDirectory() ? file : file.getParentFile();
		}

		dialog: {
			// With confirmOverwrite, pickFile runs first, and cancelling it skips both dialogs;
			// its pick is final only when FlowState has tokens, otherwise showDialog also opens
			// and any file it returns wins.
			if (confirmOverwrite) {
				File pickedFile = FileDialogs.pickFile(mode, file, (Messages) null);
				if (pickedFile == null) {
					break dialog;
				}
				selectedPath = pickedFile.toPath();
				if (tokens != null) {
					break dialog;
				}
			}

			DialogResult result = FileDialogs.showDialog(mode, file, extensionFilters);

			if (result.getFile() != null) {
				selectedPath = result.getFile().toPath();
			}
		}

		// When nothing is picked, selectedPath still holds the current path, so setPath is called
		// with that.
		if (selectedPath != null) {
			setPath(selectedPath);
		}
	}

	public void setValue(TypedValue v) {
		FlowToken[] tokens = FlowState.tokens();

		if (v == null) {
			return;
		}

		String text = v.toString();

		// Text is written only when it differs and no update is in progress, which avoids a
		// feedback loop and needless document events.
		if (!(updating.get() || text.equals(textField.getText()))) {
			updating.set(true);
			textField.setText(text);
			updating.set(false);
		}

		Class<?> type = v.getType();

		if (type == null) {
			// A value without a type takes on the chooser's current type.
			v.setType(getValueType());
			if (tokens == null) {
				chooser.setType(type);
			}
		} else {
			chooser.setType(type);
		}

		if (!v.equals(chooser)) {
			// The event carries the old chooser and the new value.
			ValueChangeEvent e = new ValueChangeEvent(this, chooser, v);

			chooser = v;
			ChangeListener[] changeListeners = listeners.getListeners(ChangeListener.class);
			int i = 0;
			if (tokens == null) {
				changeListeners[i++].stateChanged(e);
			}
			for (; i < changeListeners.length; i++) {
				changeListeners[i].stateChanged(e);
			}
		}

		// Validity is rechecked on every call, even when the value did not change.
		setBorderColor(isValueValid() ? Color.gray : Color.red);
	}

	public void setPath(Path newPath) {
		setValue(new TypedValue(newPath));
	}

	public void setBorderColor(Color c) {
		setBorder(SwingUiHelper.createLabeledBorder(c, title));
	}

	private static final Preferences prefs;

	static {
		prefs = Preferences.userNodeForPackage(PathChooser.class);
	}

	/**
	 * Static initializers run in source order, so keys is already filled when this reads keys[2],
	 * the same key savePath writes parent directories under.
	 */
	private static final String lastDirKey = keys[2];

	/**
	 * Loads the persisted path stored under the given key, falling back to the last used directory.
	 * 
	 * @return the loaded value
	 */
	public static TypedValue loadPath(String key) {
		// Uses the application's default directory when no last directory is saved, and lastDir
		// when key has no entry.
		final String lastDir = prefs.get(PathChooser.lastDirKey, AppContext3.getInstance().getDefaultDirectory());

		return new TypedValue(prefs.get(key, lastDir), Path.class);
	}

	public String getText() {
		return textField.getText();
	}

	@Override
	public String get() {
		return getText();
	}

	@Override
	public void accept(String text) {
		// Goes through setValue, so listeners fire when the text yields a different value.
		setValue(new TypedValue(text, getValueType()));
	}

	public void setEditable(boolean editable) {
		// Read-only mode keeps the field enabled but disables the browse button.
		textField.setEditable(editable);
		button.setEnabled(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		button.setEnabled(enabled);
	}
}
