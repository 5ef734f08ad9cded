/*
 * Swing action that logs one fixed message at error level when triggered, and the message is built
 * once in the static initializer by XORing a char array.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowErrorAction extends AbstractAction {
	
	final ActionContext context;
	
	ShowErrorAction(ActionContext context, String name) {
		super(name);
		this.context = context;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Log.LOG.error(EXCEPTION_MESSAGE);
	}
	
	private static final String EXCEPTION_MESSAGE;
	
	static {
		// Decodes the message with key 110 and a repeating seven-value mask
		char[] chars = "".toCharArray();
		int index = 0;
		// The guard keeps the do-while from touching index 0 of an empty array.
		if (chars.length > 0) do {
			int mask;
			switch(index % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 36;
			}
			// For example, index 0 uses 110 ^ 35 = 77, and the mask repeats every seven chars.
			chars[index] = (char)(chars[index] ^ (110 ^ mask));
			++index;
		} while(index < chars.length);
		
		EXCEPTION_MESSAGE = (new String(chars)).intern();
	}
}
