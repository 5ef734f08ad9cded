/*
 * Builds DockingFrames button and check actions from a message key, icon names and a size, and can
 * add them to an action source. The add methods call the create methods, and both create methods
 * go through configureAction for the text and base icon before attaching the caller's listener.
 * Icon lookups use resource keys that the static initializer prepares once, so every method
 * depends on that block having filled keys.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleDockAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.awt.event.ActionListener;

/**
 * A factory that helps in creating new {@link DockAction}s.
 */
public class DockActionFactory {
	/**
	 * These fields hold entries 0 to 2 of keys, assigned at the end of the static initializer;
	 * entry 3 has no named field and configureAction reads it directly.
	 */
	static final String titleKey, iconKey, nameKey;
	private static final String[] keys;

	/**
	 * The private constructor allows no instances, so the class is used only through its static
	 * methods.
	 */
	private DockActionFactory() {
	}

	/**
	 * Builds the action exactly as createCheckAction does, adds it to source and returns it, so
	 * the caller can still change its selection or remove it.
	 */
	static SimpleSelectableAction.Check addCheckAction(DefaultDockActionSource source, String unselectedIconName, String selectedIconName, String textKey, int size, SelectableDockActionListener listener) {
		SimpleSelectableAction.Check action = createCheckAction(unselectedIconName, selectedIconName, textKey, size, listener);
		source.add(action);
		return action;
	}

	static SimpleButtonAction addButtonAction(DefaultDockActionSource source, String iconName, String textKey, int size, ActionListener listener) {
		SimpleButtonAction action = createButtonAction(iconName, textKey, size, listener);
		source.add(action);
		return action;
	}

	/**
	 * Text and icon are set before the listener is attached, so the listener never sees an
	 * unconfigured action.
	 */
	static SimpleButtonAction createButtonAction(String iconName, String textKey, int size, ActionListener listener) {
		SimpleButtonAction action = new SimpleButtonAction();
		configureAction(iconName, textKey, size, action);
		action.addActionListener(listener);
		return action;
	}

	/**
	 * configureAction sets the unselected icon; the selected icon is loaded here with iconKey at
	 * the same size, so both states render at that size.
	 */
	static SimpleSelectableAction.Check createCheckAction(String unselectedIconName, String selectedIconName, String textKey, int size, SelectableDockActionListener listener) {
		SimpleSelectableAction.Check action = new SimpleSelectableAction.Check();
		configureAction(unselectedIconName, textKey, size, action);
		action.setSelectedIcon(IconLoader.load(iconKey, selectedIconName, size));
		action.addSelectableListener(listener);
		return action;
	}

	/**
	 * Both action kinds share this step: the text comes from Messages.get(textKey), and the icon
	 * comes from IconLoader.load with keys[3], the given name and the size.
	 */
	private static void configureAction(String unselectedIconName, String textKey, int size, SimpleDockAction action) {
		action.setText(Messages.get(textKey));
		action.setIcon(IconLoader.load(keys[3], unselectedIconName, size));
	}

	static {
		// The four slots match the indices read at the end of this block; an empty source fills
		// every slot with an empty string, otherwise the loop fills them in order.
		String[] strings = new String[4];
		int stringsIndex = 0;
		String stringsCurrent = "";
		int stringsLength = stringsCurrent.length();
		// This is the length of the first chunk; the length of each later chunk is the char that
		// follows the one before it.
		int stringsBytesRead = 21;
		int stringsPosition = -1;
		// Each pass of the labelled loop takes the next chunk, XORs it, stores it interned in the
		// next slot and reads the next chunk length.
		if (stringsCurrent.isEmpty()) java.util.Arrays.fill(strings, ""); else decode:
		while (true) {
			char stringsMask = 51;
			stringsPosition++;
			String stringsCurrentChunk = stringsCurrent.substring(stringsPosition, stringsPosition + stringsBytesRead);
			int stringsBlobIndex = -1;
			while (true) {
				char[] chars = stringsCurrentChunk.toCharArray();
				int curLen = chars.length;
				int i = 0;
				do {
					// The mask is combined with one of seven constants chosen by position modulo
					// 7, so positions 0, 7 and 14 all use the constant 93.
					switch (i % 7) {
					case 0:
						chars[i] ^= stringsMask ^ 93;
						break;
					case 1:
						chars[i] ^= stringsMask ^ 58;
						break;
					case 2:
						chars[i] ^= stringsMask ^ 81;
						break;
					case 3:
						chars[i] ^= stringsMask ^ 104;
						break;
					case 4:
						chars[i] ^= stringsMask ^ 63;
						break;
					case 5:
						chars[i] ^= stringsMask ^ 113;
						break;
					default:
						chars[i] ^= stringsMask ^ 122;
						break;
					}
					i++;
				} while (i < curLen);
				// An index of -1 marks the first source; when it runs out, the reset below
				// switches to a second source, and case 0 ends decoding once that source also runs
				// out.
				switch (stringsBlobIndex) {
				case 0:
					strings[stringsIndex++] = new String(chars).intern();
					if ((stringsPosition += stringsBytesRead) < stringsLength) {
						stringsBytesRead = stringsCurrent.charAt(stringsPosition);
						break;
					}
					break decode;
				default:
					strings[stringsIndex++] = new String(chars).intern();
					if ((stringsPosition += stringsBytesRead) < stringsLength) {
						stringsBytesRead = stringsCurrent.charAt(stringsPosition);
						continue decode;
					}
					stringsCurrent = "";
					stringsLength = stringsCurrent.length();
					stringsBytesRead = 17;
					stringsPosition = -1;
					break;
				}
				stringsMask = 51;
				stringsPosition++;
				stringsCurrentChunk = stringsCurrent.substring(stringsPosition, stringsPosition + stringsBytesRead);
				stringsBlobIndex = 0;
			}
		}
		// Fields are assigned only after the array is complete; iconKey takes entry 1 and nameKey
		// takes entry 2.
		keys = strings;
		titleKey = keys[0];
		nameKey = keys[2];
		iconKey = keys[1];
	}

}
