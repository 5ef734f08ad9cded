package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.MutablePoint2f;
import net.miginfocom.swing.MigLayout;

class TransactionTableMouse implements MouseListener
{
	final RouteEditorFrame owner;

	TransactionTableMouse(RouteEditorFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		String locale = MainFrame5.getInitialArg();
		MutablePoint2f p = new MutablePoint2f(e.getX(), e.getY());
		switch(e.getButton())
		{
			case MouseEvent.BUTTON1:
				if(null != locale) break;
			case MouseEvent.BUTTON3:
				int row = owner.table.getSelectedRow();
				int col = owner.table.getSelectedColumn();
				Account2 tie = owner.route.getEntries().get(row);
				if(col == owner.headerIndexes.get(strings[12]))
				{
					String msg = strings[0];
					if(JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(owner, msg, strings[19], JOptionPane.YES_NO_OPTION)) return;
					owner.tableModel.removeRow(row);
					owner.route.removeEntry(tie);
					int i=0;
					Iterator iterator = owner.route.getEntries().iterator();
					// without the flag the first entry is taken before hasNext is checked
					boolean first = null == locale;
					while(first || iterator.hasNext())
					{
						first = false;
						Account2 x = (Account2) iterator.next();
						x.setIndex((i));
						x.setName(strings[17] + (i));
						owner.tableModel.setValueAt(i, i, 0);
						i++;
					}
					if(null != locale) return;
				}
				if(col == owner.headerIndexes.get(strings[18]))
				{
					JFrame frame = new JFrame(strings[7]);
					JPanel panel = new JPanel();
					JPanel editPanel = new JPanel();
					panel.add(editPanel, strings[5]);
					editPanel.setLayout(new MigLayout("", strings[10], strings[21]));
					editPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[25], TitledBorder.CENTER, TitledBorder.TOP, null, null));

					JLabel label = new JLabel(strings[14]);
					editPanel.add(label, strings[27]);

					long value = tie.getDuration();
					TimeUnit2 unit = FormUtils.largestUnit(value);
					double num = value / TimeUnit2.scale(1, unit);

					JTextField entryTextField = new JTextField();
					entryTextField.setText("" + num);
					editPanel.add(entryTextField, strings[13]);
					entryTextField.setColumns(10);

					JComboBox timeUnitBox = new JComboBox(TimeUnit2.values());
					timeUnitBox.setSelectedItem(unit);
					editPanel.add(timeUnitBox, strings[9]);

					JComboBox modeBox = new JComboBox(new String[]{strings[22], strings[8], strings[2]});
					editPanel.add(modeBox, strings[20]);

					JPanel panel_1 = new JPanel();
					panel.add(panel_1, strings[15]);

					JButton okButton = new JButton(strings[26]);
					okButton.addActionListener(evt ->
					{
						String async = MainFrame5.getInitialArg();
						double timeSyncParse = Double.parseDouble(entryTextField.getText());
						String timeSyncNull = async;
						TimeUnit2 timeSyncUnit = (TimeUnit2) timeUnitBox.getSelectedItem();
						long timeSync = (long) TimeUnit2.scale(timeSyncParse, timeSyncUnit);
						String timeSyncType = (String) modeBox.getSelectedItem();
						long timeSyncEdit = 0L;

						if(timeSyncType.equals(strings[4]))
						{
							timeSyncEdit = timeSync;
							if(null != timeSyncNull)
							{
								tie.setDuration(timeSyncEdit);
								owner.tableModel.setValueAt(FormUtils.formatDuration(timeSyncEdit), row, col);
								frame.setVisible(false);
								return;
							}
						}
						if(timeSyncType.equals(strings[6]))
						{
							timeSyncEdit = tie.getDuration() + timeSync;
							if(null != timeSyncNull)
							{
								tie.setDuration(timeSyncEdit);
								owner.tableModel.setValueAt(FormUtils.formatDuration(timeSyncEdit), row, col);
								frame.setVisible(false);
								return;
							}
						}
						if(timeSyncType.equals(strings[16]))
							timeSyncEdit = tie.getDuration() - timeSync;
						tie.setDuration(timeSyncEdit);
						owner.tableModel.setValueAt(FormUtils.formatDuration(timeSyncEdit), row, col);
						frame.setVisible(false);
					});

					panel_1.setLayout(new MigLayout("", strings[24], strings[23]));
					panel_1.add(okButton, strings[1]);

					JButton cancelButton = new JButton(strings[11]);
					cancelButton.addActionListener(evt -> frame.setVisible(false));
					panel_1.add(cancelButton, strings[3]);

					frame.setAlwaysOnTop(true);
					frame.setBounds(100, 100, 450, 200);
					frame.add(panel);
					frame.setLocationRelativeTo(null);
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setVisible(true);
				}
				break;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	private static final String strings[];

	// decodes the string table, read from two length-prefixed pools
	static
	{
		final String[] decode0 = new String[28];
		int count = 0;
		String s1 = "";
		int length = s1.length();
		char chunk = '"';
		int base = 106;
		boolean lastPool = false;
		int start = -1;
		if (s1.isEmpty()) java.util.Arrays.fill(decode0, ""); else while(true)
		{
			start++;
			char[] chars = s1.substring(start, start + chunk).toCharArray();
			int j = 0;
			do
			{
				int seed;
				switch(j % 7)
				{
					case 0:
						seed = 51;
						break;
					case 1:
						seed = 112;
						break;
					case 2:
						seed = 13;
						break;
					case 3:
						seed = 7;
						break;
					case 4:
						seed = 107;
						break;
					case 5:
						seed = 103;
						break;
					default:
						seed = 102;
						break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ base));
				j++;
			}
			while(j < chars.length);
			decode0[count++] = new String(chars).intern();
			if((start += chunk) < length)
			{
				chunk = s1.charAt(start);
				continue;
			}
			if(lastPool) break;
			// the remaining strings come from a second pool with another key
			s1 = "";
			length = s1.length();
			chunk = '\u0002';
			base = 79;
			lastPool = true;
			start = -1;
		}
		strings = decode0;
	}
}
