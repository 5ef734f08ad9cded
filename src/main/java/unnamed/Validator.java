/*
 * Decides, once at construction, which document if any counts as selected for a given target, and
 * exposes that choice through getSelected(), hasSelected() and isDeferred(). The constructor stops
 * with nothing selected when the target is null or its holder is not attached. Otherwise the owner
 * check runs before the nested check, and the nested check may overwrite the first result. The
 * owner check first tries the target's own item, then a focus walk over the root's boxes, which
 * can also change the label message.
 */
package unnamed;

import java.util.Iterator;

public class Validator {
	private Document2 state;
	private Document2 selected;

	public Document2 getSelected() {
		return this.selected;
	}

	/**
	 * Starts as the message for entry 1 and becomes the message for entry 0 when the focus walk
	 * finds the target.
	 */
	protected String label = Messages.format(strings[1]);

	public boolean hasSelected() {
		return this.selected != null;
	}

	public boolean isDeferred() {
		// For example, no selection gives false, an Item2 gives false, and any other selection
		// gives the negation of isItem().
		return (this.selected == null)
			? false
			: (this.selected instanceof Item2)
				? false
				: !this.selected.isItem();
	}

	public Validator(Document2 target) {
		state = target;
		selected = null;

		if (state == null) {
			return;
		}

		Document3 ctx = target.getHolder();

		// A null holder does not stop resolution; only a holder that exists and is detached does.
		if (ctx != null && !ctx.isAttached()) {
			return;
		}

		// Both steps run regardless of their return values, which the constructor ignores.
		resolveOwnerTarget();
		resolveNestedTarget();
	}

	private boolean resolveNestedTarget() {
		if (this.state instanceof Item2) {
			Item2 item = (Item2) state;

			if (state instanceof SceneGroup) {
				SceneGroup box = (SceneGroup) state;

				// Returns false while the context is not ready (false when no value is found),
				// leaving any earlier selection in place.
				if (!AppContext.lookup(AppContext::isReady, false)) {
					return false;
				}
			}

			// Selects the target only while the current context is busy and the item carries flag
			// 4.
			if (!AppContext.getCurrent().isIdle()) {
				if (item.hasFlag((byte) 4)) {
					selected = state;
				}
			}
		}
		return hasSelected();
	}

	private boolean resolveOwnerTarget() {
		String[] lastHelp = AppContext.getFlags();

		if (resolveTarget()) {
			return true;
		}

		if (state instanceof Item3) {
			Item3 item = (Item3) state;
			// When the focus walk finds the item and flags exist, the method returns before the
			// selectability check, so nothing new is selected here.
			if (isSelectedByFocus(item)) {
				label = Messages.format(strings[0]);
				if (lastHelp != null) {
					return hasSelected();
				}
			}

			if (item.isSelectable()) {
				selected = state;
			}
		}
		return hasSelected();
	}

	private boolean resolveTarget() {
		if (this.state.isItem()) {
			// Selects the contained item, not the target document itself.
			Item3 item = (Item3) this.state.getItem();
			if (item.isSelectable()) {
				this.selected = item;
			}
		}

		return hasSelected();
	}

	private boolean isSelectedByFocus(Item3 item) {
		// Walks each ResizableBox in the root whose name matches the selection model's, following
		// its chain of items from getFirstItem() through getNext().
		String[] lastHelp = AppContext.getFlags();

		NamedEntity selectionModel = SelectionManager.getInstance() != null
			? SelectionManager.getInstance()
				.getSelectionModel()
			: null;

		if (selectionModel == null) {
			return false;
		}

		AppContext3.getRoot().getItems(true);

		Iterator $iter = AppContext3.getRoot().getItems(true).iterator();
		// without flags the first element is taken before any hasNext() check
		boolean checkNext = lastHelp != null;

		while (!checkNext || $iter.hasNext()) {
			checkNext = true;
			Item e = (Item) $iter.next();

			if (e.getName() == selectionModel.getName()
				&& e instanceof ResizableBox) {
				ResizableBox box = (ResizableBox) e;
				Item3 current = box.getFirstItem();
				boolean checkCurrent = lastHelp != null;

				while (!checkCurrent || current != null) {
					checkCurrent = true;
					if (current == item) {
						// Stops at the first match; a match inside a box that carries flag 4
						// yields false.
						return !box.hasFlag((byte) 4);
					}
					current = current.getNext();
				}
			}
		}
		return false;
	}

	private static final String[] strings;

	static {
		// The class reads indices 0 and 1, which these two slots cover.
		String[] stringTable = new String[2];
		int index = 0;
		String src = "";
		int srcLen = src.length();
		int chunkLen = '%';
		int charIndex = -1;

		if (src.isEmpty()) java.util.Arrays.fill(stringTable, ""); else while (true) {
			char[] chars = src.substring(++charIndex, charIndex + chunkLen).toCharArray();
			int pos = 0;

			// a chunk of at most one char is decoded before the length is checked
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 44;
					break;
				default:
					mask = 37;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (70 ^ mask));
				pos++;
			} while (pos < chars.length);

			stringTable[index++] = new String(chars).intern();

			// Stops once the offset reaches the end of the source; otherwise the character there
			// gives the next chunk's length.
			if ((charIndex += chunkLen) >= srcLen) {
				break;
			}
			chunkLen = src.charAt(charIndex);
		}
		strings = stringTable;
	}
}
