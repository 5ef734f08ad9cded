/*
 * A borderless popup window that does not take focus, shows a TransformControlPanel built from a
 * decoded text and can be placed just under a given component. The constructor sizes it with pack;
 * positionBelow moves it under its owner and packs again. setVisible keeps AppContext2's window
 * registry in step with visibility before delegating, and matchesKey tells the key-filter
 * mechanism which keys it accepts.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class TooltipPopup extends JDialog implements KeyFilter {

	private static final long	serialVersionUID	= 1L;
	private JPanel				contentPanel;
	private boolean				dismissed			= false;
	private TransformControlPanel tooltip;

	private static final String text = decode("");

	// strings are stored XOR-masked
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int[] mask = {96, 105, 82, 119, 124, 88, 99};
		int index = 0;
		// The length check lets an empty input come back unchanged; at index 0 the XOR value is
		// 103 ^ 96 = 7.
		if (chars.length > 0) do {
			chars[index] = (char) (chars[index] ^ (103 ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	public TooltipPopup(AppContext context, RenderMode mode) {
		super(context.getMainFrame(), Dialog.ModalityType.MODELESS);
		
		// Showing the popup leaves focus with the main frame.
		this.setAutoRequestFocus(false);
		
		this.setType(Window.Type.POPUP);
		this.setUndecorated(true);
		this.setResizable(false);
		// Window-close requests are ignored, so the popup goes away only through
		// setVisible(false).
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		contentPanel = new JPanel();
		contentPanel.setBorder(new MatteBorder(1, 2, 2, 2, new Color(0, 0, 0)));
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		tooltip = new TransformControlPanel(context, text, JLabel.CENTER, JLabel.TOP, mode);
		tooltip.setBorder(new EmptyBorder(2, 2, 2, 2));
		contentPanel.add(tooltip); 
		setContentPane(contentPanel);
		
		pack();
	}

	/**
	 * Places the popup 2 pixels under the owner's lower-left corner: an owner at (100, 50) with
	 * height 20 puts it at (100, 72). getLocationOnScreen throws for a component that is not
	 * showing, hence the early return.
	 */
	public void positionBelow(Component owner) {
		if (!owner.isShowing()) {
			// placed when its owner shows (the panel is built before its window is)
			return;
		}
		Point location = owner.getLocationOnScreen();
		int DIST = 2;
		Dimension size = owner.getSize();
		this.setLocation(new Point(location.x, (int)(location.y+size.getHeight()+DIST)));
		pack();
	}

	@Override
	public void setVisible(boolean b) {
		// On show the popup is added to AppContext2's windows but removed again at once when
		// ColorPickerPanel returns no tokens; on hide it is removed. The registry changes before
		// the superclass call.
		Settings4[] tokens = ColorPickerPanel.getTokens();
		if(b) {
			AppContext2.getInstance().addWindow(this);
			if(tokens == null)
				AppContext2.getInstance().removeWindow(this);
		} else {
			AppContext2.getInstance().removeWindow(this);
		}
		super.setVisible(b);
	}

	@Override
	public boolean matchesKey(KeyEvent e) {
		// Returns false for Escape, Delete, W and Q, and true for every other key code.
		int code = e.getKeyCode();
		switch(code) {
		case KeyEvent.VK_ESCAPE: 
		case KeyEvent.VK_DELETE:

		case KeyEvent.VK_W:
		case KeyEvent.VK_Q: return false;
		}
		return true;
	}
}
