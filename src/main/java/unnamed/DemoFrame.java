package unnamed;

import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DemoFrame extends JFrame
{
	private JPanel contentPanel;
	private static final String[] strings;

	// Decodes the string table: each part is prefixed by its length and xor-masked
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u001c';
		int offset = -1;
		int key = 38;
		boolean secondData = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			offset++;
			String part = data.substring(offset, offset + partLength);
			char[] chars = part.toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 61;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 60;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength)
			{
				partLength = data.charAt(offset);
				continue;
			}
			if (secondData)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0007';
			offset = -1;
			key = 66;
			secondData = true;
		}
		strings = decoded;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new DemoFrameLauncher());
	}

	/**
	 * Create the frame.
	 */
	public DemoFrame()
	{
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 689, 497);
		this.contentPanel = new JPanel();
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPanel);
		this.contentPanel.setLayout(new MigLayout("", strings[3], strings[4]));

		JButton button = new JButton(strings[2]);
		this.contentPanel.add(button, strings[5]);

		RoundedToolTip roundedToolTip = new RoundedToolTip();

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu(strings[1]);
		menu.addMenuListener(new DemoMenuListener(this));
		menuBar.add(menu);
		{
			JMenuItem menuItem = new JMenuItem(Messages2.getString(strings[0]));
			menuItem.setEnabled(true);
			menu.add(menuItem);
		}
		this.setJMenuBar(menuBar);
	}

}
