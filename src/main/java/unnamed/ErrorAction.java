/*
 * Action that logs one fixed message at error level through Log.LOG each time it fires; the
 * message is built once when the class loads.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ErrorAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final static String message;
	
	/* Decodes the error message. */
	static {
		// Each char of the constant is XORed with k combined with a key that cycles over seven
		// positions; an empty constant skips the loop.
		char[] strBuf = "".toCharArray();
		int len = strBuf.length;
		int strIdx = 0;
		int k = 98;
		
		if (strBuf.length > 0) do {
			int key;
			switch(strIdx % 7) {
			case 0x0:
				key = 44;
				break;
			case 0x1:
				key = 52;
				break;
			case 0x2:
				key = 111;
				break;
			case 0x3:
				key = 7;
				break;
			case 0x4:
				key = 88;
				break;
			case 0x5:
				key = 104;
				break;
			case 0x6:
			default:
				key = 18;
				break;
			}
			
			strBuf[strIdx] ^= (k ^ key);
			strIdx++;
		} while(strIdx < len);
		
		// Interned and held in a static final field, so every instance logs the same text.
		message = new String(strBuf).intern();
	}
	
	ErrorAction(String name) {
		super(name);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Log.LOG.error(message);
	}
}
