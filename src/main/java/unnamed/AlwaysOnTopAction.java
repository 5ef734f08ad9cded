/*
 * Keeps a window's always-on-top state in step with a radio button: the button's selection is
 * stored in the static MainFrame.alwaysOnTop and applied to the window's frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JRadioButton;

class AlwaysOnTopAction extends AbstractAction {
	private static final long serialVersionUID = -6886011373235917976L;
	final MainFrame window;
	
	AlwaysOnTopAction(MainFrame win, String str) {
		super(str);
		window = win;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		boolean isRB = source instanceof JRadioButton ? true : false;
		
		// Events from any other source are ignored, so the shared flag and the frame stay
		// unchanged.
		if(isRB) {
			MainFrame.alwaysOnTop = ((JRadioButton) source).isSelected();
			
			window.frame.setAlwaysOnTop(MainFrame.alwaysOnTop);
		}
	}
}
