package unnamed;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A row of a list dialog that shows one entry: its name and its value (or the entry's text).
 */
public class ItemPanel3 extends JPanel {
	private static final long serialVersionUID = 1L;

	public ItemPanel3(Object entry) {
		super(new BorderLayout(8, 0));
		if (entry instanceof Map.Entry) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
			add(new JLabel(String.valueOf(e.getKey())), BorderLayout.WEST);
			add(new JLabel(String.valueOf(e.getValue())), BorderLayout.CENTER);
		}
		else {
			add(new JLabel(entry == null ? "" : String.valueOf(entry)), BorderLayout.CENTER);
		}
	}
}
