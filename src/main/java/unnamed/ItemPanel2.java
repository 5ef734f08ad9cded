package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class ItemPanel2 extends JPanel implements Reporter {
	private static final long serialVersionUID = 7318150672720215839L;
	private static final String iconDir;

	private static final String layoutConstraints;
	private List<String> items = new ArrayList<>();
	@TypeUseAnnotation
	private EventDispatcher listener;
	private int selectedIndex = -1;
	private static final ItemKind2 notificationType = ItemKind2.SUBSCRIPTIONNOTIFICATION;
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	private JButton primaryButton;
	private JButton secondaryButton;
	private JButton actionButton;
	private JTextArea descriptionArea;
	private JLabel statusLabel;
	private JButton tertiaryButton;
	private ViewMode2 mode = ViewMode2.HOVER;
	
	public ItemPanel2(@TypeUseAnnotation EventDispatcher dispatcher) {
		setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		listener = dispatcher;
		items.add(strings[27]);
		items.add(strings[37]);
		Border raisedLoweredBorder = new LineBorder(new Color(0, 0, 0), 2, true);
		Border loweredBorder = new EtchedBorder(EtchedBorder.LOWERED, null, null);
		setBorder(loweredBorder);
		setLayout(new MigLayout(strings[40], strings[42], strings[32]));
		
		JPanel topPanel = new JPanel();
		topPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		add(topPanel, strings[18]);
		topPanel.setLayout(new MigLayout(strings[36], strings[20], strings[21]));
		
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(IconLoader.load(iconDir, strings[0], 14));
		topPanel.add(iconLabel, strings[43]);
		
		titleLabel = new JLabel(strings[33]);
		titleLabel.setFont(new Font(strings[22], Font.BOLD, 11));
		topPanel.add(titleLabel, strings[8]);
		actionButton = new JButton();
		actionButton.addActionListener(event -> dispatcher.createListener(this));
		actionButton.setIcon(IconLoader.load(iconDir, strings[26], 16));
		actionButton.setMaximumSize(new Dimension(40, 40));
		if (listener != null) {
			actionButton.addActionListener(listener.createListener(this));
		}
		topPanel.add(actionButton, strings[11]);
		JLabel log = new JLabel();
		String date = DateTimeUtils.formatDefaultB();
		String time = "";
		tertiaryButton = new JButton(time);
		tertiaryButton.addActionListener(e -> {
		});
		tertiaryButton.setIcon(IconLoader.load(strings[1], strings[15], 16));
		tertiaryButton.setMaximumSize(new Dimension(40, 40));
		tertiaryButton.setMargin(new Insets(0, 0, 0, 0));
		topPanel.add(tertiaryButton, strings[38]);
		log.setText(date);
		topPanel.setBackground(null);
		topPanel.add(log, strings[17]);
		statusLabel = new JLabel(strings[31]);
		topPanel.add(statusLabel, strings[3]);
		JPanel bottomPanel = new JPanel();
		
		JToggleButton expandButton = new JToggleButton();
		expandButton.setIcon(IconLoader.load(iconDir, strings[23], 16));
		expandButton.setMaximumSize(new Dimension(40, 30));
		expandButton.setToolTipText(Messages.get(strings[39], new Object[0]));
		expandButton.addActionListener(event -> {
			bottomPanel.setVisible(expandButton.isSelected());
			if (expandButton.isSelected()) setBorder(raisedLoweredBorder);
			else setBorder(loweredBorder);
			if (mode == ViewMode2.HOVER)
				listener.showHover(this);
		});
		topPanel.add(expandButton, strings[16]);
		
		add(bottomPanel, strings[6]);
		bottomPanel.setLayout(new MigLayout(strings[36], strings[30], strings[14]));
		
		JPanel labelButtonPanel = new JPanel();
		bottomPanel.add(labelButtonPanel, strings[24]);
		labelButtonPanel.setLayout(new MigLayout(strings[36], strings[2], strings[4]));
		
		subtitleLabel = new JLabel(strings[41]);
		labelButtonPanel.add(subtitleLabel, strings[12]);
		
		secondaryButton = new JButton();
		secondaryButton.setIcon(IconLoader.load(iconDir, strings[28], 16));
		
		primaryButton = new JButton();
		primaryButton.setIcon(IconLoader.load(iconDir, strings[29], 16));
		labelButtonPanel.add(primaryButton, strings[9]);
		labelButtonPanel.add(secondaryButton, strings[10]);
		JScrollPane scrollDescription = new JScrollPane();
		scrollDescription.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		bottomPanel.add(scrollDescription, strings[25]);
		
		descriptionArea = new JTextArea();
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setLineWrap(true);
		descriptionArea.setText(strings[34]);
		descriptionArea.setEditable(false);
		descriptionArea.setToolTipText(strings[35]);
		scrollDescription.setViewportView(descriptionArea);
		bottomPanel.setVisible(actionButton.isSelected());
	}
	@Override
	public void setTitle(String title) {
		String shortenedTitle = TextUtils.abbreviateMiddle(title, 24);
		titleLabel.setText(shortenedTitle);
		reset();
	}
	@Override
	public String getName() {
		return titleLabel.getText();
	}
	public void setSubtitle(String text) {
		subtitleLabel.setText(strings[5] + text);
	}
	public void setStatus(String text) {
		statusLabel.setText(text);
	}
	public void setDescription(String text) {
		descriptionArea.setText(text);
	}
	public void addPrimaryListener(ActionListener l) {
		primaryButton.addActionListener(l);
	}
	public void setPrimaryTooltip(String text) {
		primaryButton.setToolTipText(text);
	}
	public Component getPrimaryButton() { return primaryButton; }
	public void addSecondaryListener(ActionListener l) {
		secondaryButton.addActionListener(l);
	}
	public void setSecondaryTooltip(String text) {
		secondaryButton.setToolTipText(text);
	}
	public Component getSecondaryButton() { return secondaryButton; }
	public void addTertiaryListener(ActionListener l) {
		tertiaryButton.addActionListener(l);
	}
	public void setTertiaryTooltip(String text) {
		tertiaryButton.setToolTipText(text);
	}
	public Component getTertiaryButton() { return tertiaryButton;
	}
	@Override
	public void setVerbosity(int i) { selectedIndex = i; }
	@Override
	public int getLevel() { return selectedIndex; }
	@Override
	public ItemTemplate getHandler() { return notificationType; }
	@Override
	public Component createComponent(ViewMode2 newMode) {
		mode = newMode;
		switch (newMode) {
			case HOVER:
				createButton().setText("");
				createButton().setIcon(null);
				break;
			case LIST:
				createButton().setText("");
				createButton().setIcon(IconLoader.load(strings[19], strings[7], 16));
				break;
			default:
				break;
		}
		setAlignmentX(Component.LEFT_ALIGNMENT);
		this.getPreferredSize();
		setOpaque(false);
		return this;
	}
	@Override
	public void reset() {
		listener.refresh();
	}
	@Override
	public AbstractButton createButton() {
		return actionButton;
	}
	@Override
	public List<String> getHistory() {
		return items;
	}
	@Override
	public void logMessage(String item) {
		items.add(item);
	}
	@Override
	public void setTags(String[] items) {
		for (String item : items) {
			this.items.add(item);
		}
	}
	@Override
	public void setOptions(String[] items) {
		for (String item : items) {
			this.items.remove(item);
		}
	}
	@Override
	public void setPrefix(String item) {
		items.remove(item);
	}
	
	@Override
	public void printSummary() {
		listener.dismissEntry(this);
	}
	
	@Override
	public void logTagged(String sourceId, String eventType) {
		return;
	}
	
	@Override
	@TypeUseMarker
	public GroupedLog getBackend() { return null; }
	
	@Override
	public void logLine(String eventType) {
		setDescription(eventType);
	}
	
	
	
	
	private static final String[] strings;
	static
	{
		// Decodes the packed string table
		String[] decoded = new String[44];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		int seed = 43;
		boolean lastBlock = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 19;
						break;
					case 1:
						key = 7;
						break;
					case 2:
						key = 63;
						break;
					case 3:
						key = 34;
						break;
					case 4:
						key = 89;
						break;
					case 5:
						key = 58;
						break;
					default:
						key = 32;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			seed = 44;
			lastBlock = true;
		}
		strings = decoded;
		layoutConstraints = strings[36];
		iconDir = strings[13];
	}
}
