/*
 * Turns key events on a spinner editor into value steps, reverts and focus moves. Press, typed and
 * release events all go through one handler. Up and down arrows are consumed and step the field's
 * numeric value on press. Escape or ctrl+z restores the committed value on release, enter or tab
 * moves focus on release, and escape release also hands focus to the parent.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyNavigationListener implements KeyListener
{
	@SuppressWarnings("PackageVisibleField")
	final SpinnerEditor editor;

	KeyNavigationListener(final SpinnerEditor spinnerEditor)
	{
		this.editor = spinnerEditor;
	}

	@Override
	public void keyTyped(final KeyEvent event)
	{
		handleKey(event);
	}

	@Override
	public void keyPressed(final KeyEvent event)
	{
		handleKey(event);
	}

	@Override
	public void keyReleased(final KeyEvent event)
	{
		handleKey(event);
	}

	// Up / down step the value, escape or ctrl+z revert it, enter / tab move the focus.
	private void handleKey(final KeyEvent event)
	{
		String[] ctxStrings = ActionContext.getFlags();
		final int keyCode = event.getKeyCode();
		final boolean answer = keyCode == KeyEvent.VK_UP;
		final boolean down = keyCode == KeyEvent.VK_DOWN;

		final boolean httpResponse = down || answer;
		// The step is +1, or -1 for down; ctrl divides it by ten and shift multiplies it by ten,
		// so ctrl+up steps by 0.1 and shift+down by -10.
		double c = 1D;

		if (down)
		{
			c = -1D;
		}

		if (event.isControlDown())
		{
			c /= 10D;
		}

		if (event.isShiftDown())
		{
			c *= 10D;
		}

		final int packetId = event.getID();
		final boolean packets = packetId == KeyEvent.KEY_PRESSED;
		final boolean esc = keyCode == KeyEvent.VK_ESCAPE;
		final boolean undo = keyCode == KeyEvent.VK_Z && event.isControlDown();
		// Revert and focus actions wait for the release event, so each fires once per keystroke
		// instead of once per event kind.
		final boolean localRelease = (esc || undo) && (packetId == KeyEvent.KEY_RELEASED);
		final boolean list = (packetId == KeyEvent.KEY_RELEASED) && ((keyCode == KeyEvent.VK_ENTER) || (keyCode == KeyEvent.VK_TAB));
		final boolean nextItem = (keyCode == KeyEvent.VK_TAB) && event.isShiftDown();
		final boolean ui = (packetId == KeyEvent.KEY_RELEASED) && esc;

		if (httpResponse)
		{
			// Arrow events of every kind are consumed, but only the press changes the value, so
			// one keystroke steps once.
			event.consume();

			if (packets)
			{
				SpinnerEditor.getField(editor).setNumericValue(c);
			}
		}

		if (localRelease)
		{
			SpinnerEditor.getField(editor).setValue(SpinnerEditor.getField(editor).getNumberModel().getCommittedValue());
		}

		if (list)
		{
			if (nextItem)
			{
				editor.transferFocusBackward();

				if (ctxStrings != null)
				{
					editor.transferFocus();
				}
			}
			else
			{
				editor.transferFocus();
			}
		}

		if (ui)
		{
			// On escape release the committed value has already been restored above, so the focus
			// leaves with the reverted value.
			editor.getParent().requestFocusInWindow();
		}
	}
}
