/*
 * Shows a modal, non-resizable dialog that lists one item panel per given string. Each panel is
 * built from the Environment entry for that string, followed by a separator, inside a vertically
 * scrolling pane, with one button below that disposes the dialog. The constructor stores the list,
 * then initLayout sizes the window, adds the pane built by createItemScroll and the button, and
 * packs. Every layout rule, the title and the button label come from the static strings table by
 * index.
 */
package unnamed;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ListDialog extends JDialog {	private static final long serialVersionUID = 1L;

	private List<String> items;
	/**
	 * Filled once by the static block below; this class reads indexes 0 to 10, which is exactly
	 * the 11 slots allocated.
	 */
	private static final String[] strings;
	static
	{
		final String[] strs=new String[11];
		final String data =							  ""
									 ;
		final String moda =							     ""
									 ;
		String source=data;
		int count=0,y=-1,mask=26,
				filea=source.length();
		char chara=4;
		boolean second=false;
		// each chunk is prefixed by its length and XOR-ed with the mask and a seven-value key
		if (source.isEmpty()) java.util.Arrays.fill(strs, ""); else while(true){
			y+=1;
			// The first chunk's length is chara's starting value; each later chunk's length is the
			// char at y, which the increment above then steps over.
			char symArr[]=source.substring(y,y+chara).toCharArray();
			int x=0;
			do{
				switch(x%7)
				{
					case 0: symArr[x]^=0x0012^mask;break;
					case 1: symArr[x]^=0x0045^mask;break;
					case 2: symArr[x]^=0x002d^mask;break;
					case 3: symArr[x]^=0x007d^mask;break;
					case 4: symArr[x]^=0x007f^mask;break;
					case 5: symArr[x]^=0x0050^mask;break;
					default: symArr[x]^=0x0067^mask;break;
				}
				x++;
			}while(x<symArr.length);
			// The two sources together must yield no more than 11 entries, or this store throws
			// ArrayIndexOutOfBoundsException.
			strs[count++]=new String(symArr).intern();
			y+=chara;
			if(y<filea){
				chara=source.charAt(y);
				continue;
			}
			// After the second source is used up the loop ends; after the first it resets y to -1
			// and switches to the second source's text, first length and mask.
			if(second)break;
			source=moda;
			filea=source.length();
			chara=28;
			y=-1;
			mask=5;
			second=true;
		}
		strings=strs;
	}
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so items cannot grow.
	 */
	public ListDialog(JFrame parent, Environment key, String ... strings){
		this(parent, key, Arrays.asList(strings));
	}
		
	public ListDialog(JFrame parent, Environment key, List<String> strings) {
		super(parent, ModalityType.APPLICATION_MODAL);
		final String k=Config2.getValue();
		this.items = strings;
		initLayout(key);
		// Runs after initLayout, so the layout has already read the Config2 value before it is
		// cleared here.
		if (Settings4.getCurrent() == null)
			Config2.setValue("");
	}

	private void initLayout(Environment key) {
		final String k=Config2.getValue();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(strings[9]);
		getContentPane().setLayout(new MigLayout(
				"",
				strings[1],
				strings[0]));
		setResizable(false);

		// With a parent but no Config2 value, the parent-based bounds are set and then overwritten
		// by the fixed 100,100 ones below.
		boolean placedOnParent = false;
		if (getParent() != null)
		{
			setBounds(getParent().getX(), getParent().getY(), 356, 356);
			setMaximumSize(new Dimension(getParent().getWidth() / 2,
					getParent().getHeight() / 2));
			placedOnParent = k != null;
		}
		if (!placedOnParent)
		{
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}

		JScrollPane scrollPane = createItemScroll(key);
		getContentPane().add(scrollPane, strings[6]);
		
		JButton button = new JButton(strings[2]);
		button.addActionListener(e -> {
			dispose();
		});
		getContentPane().add(button, strings[5]);

		// pack recomputes the size from the layout, so the 356-by-356 bounds mainly fix the
		// location.
		pack();
	}

	/**
	 * Row rules are one leading rule plus one per item, and items go in pairs of rows, so three
	 * items take rows 0 to 5: the panel in rows 0, 2 and 4 and a separator in rows 1, 3 and 5.
	 */
	private JScrollPane createItemScroll(Environment key) {
		JPanel panel = new JPanel();
		StringBuilder panelLayoutRules = new StringBuilder();
		panelLayoutRules.append(strings[3]);
		final String k=Config2.getValue();
		int i = 0;
		// without a value the first row rule is added unconditionally
		if (k == null || i < items.size()) {
			do {
				panelLayoutRules.append(strings[8]);
				++i;
			} while (i < items.size());
		}
	
		panel.setLayout(new MigLayout("", strings[10], panelLayoutRules.toString()));
		int r = 0;
		Iterator<String> iterator = items.iterator();
		if (k == null || iterator.hasNext()) {
			do {
				String string = iterator.next();
				ItemPanel3 itemPanel = new ItemPanel3(key.getEntry(string));
				panel.add(itemPanel, String.format(strings[7], r));
				r++;
				JSeparator sep = new JSeparator();
				panel.add(sep, String.format(strings[4], r));
				r++;
			} while (iterator.hasNext());
		}
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// With a parent and a Config2 value the height cap is half the parent's height; otherwise
		// the cap ends as 356 by 356.
		if (getParent() != null) {
			scrollPane
					.setMaximumSize(new Dimension(getParent().getWidth(),
							getParent().getHeight() / 2));
			if (k != null)
				return scrollPane;
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));

		return scrollPane;
	}
}
