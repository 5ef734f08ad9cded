/*
 * Swing row that shows one job: a title label, a wrapping description area, an action button wired
 * to the EventDispatcher, a progress bar, and a details button that is added on demand. As Log2
 * and Reporter it also keeps a list of string items: logMessage and setTags append to it, while
 * setPrefix and setOptions remove from it. The constructor builds the MigLayout and records the
 * start time. createComponent adjusts the button and border for a view mode and returns the same
 * panel every time. logTagged lazily creates a GroupedLog and the button that opens it in an
 * ExceptionDialog, and flush drops that log again.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ProgressRowPanel implements Log2, Reporter {
	/**
	 * 32767 / 500 is 65.534, so the cast gives 65.
	 */
	public static final int MAX_LENGTH = (int) (Short.MAX_VALUE / 500.0f);

	private static final ItemKind2 type = ItemKind2.PROGRESSBAR;
	/**
	 * The static block builds a 14-entry table, and the fields and methods below read indices 0
	 * through 13 from it.
	 */
	private static final String[] strings;

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0010';
		int offset = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer: while (true) {
			int seed = 39;
			offset++;
			String chunk = source.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				boolean checkEnd = length > 1;
				while (true) {
					if (checkEnd) {
						if (length <= index) {
							String value = new String(chars).intern();
							switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < sourceLength) {
									chunkLength = source.charAt(offset);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < sourceLength) {
									chunkLength = source.charAt(offset);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\b';
								offset = -1;
								break;
							}
							seed = 40;
							offset++;
							chunk = source.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int target = index;
					while (true) {
						int key;
						switch (index % 7) {
						case 0:
							key = 103;
							break;
						case 1:
							key = 60;
							break;
						case 2:
							key = 5;
							break;
						case 3:
							key = 54;
							break;
						case 4:
							key = 6;
							break;
						case 5:
							key = 104;
							break;
						default:
							key = 78;
							break;
						}
						chars[target] = (char) (chars[target] ^ (seed ^ key));
						index++;
						if (seed != 0) {
							checkEnd = true;
							break;
						}
						target = seed;
					}
				}
			}
		}
	}
	
	private JPanel panel = new JPanel();
	
	/**
	 * This field initializer runs before the constructor body and relies on the static table being
	 * built when the class is initialized.
	 */
	private JLabel titleLabel = new JLabel(strings[4]);
	private JTextArea descriptionArea;
	private @TypeUseMarker JButton adjustButton;

	@TypeUseAnnotation
	private final ProgressPanel progressBar;
	
	/**
	 * -1 means no level has been set; any negative value reads back as -1 through getLevel.
	 */
	private int progress = -1;
	protected long startTime;

	private @TypeUseMarker GroupedLog details;
	private @TypeUseAnnotation EventDispatcher controller;

	private javax.swing.JButton button;
			
	/**
	 * Live history list; it starts with one entry that the constructor adds.
	 */
	private List<String> items = new ArrayList<>();

	public EventDispatcher getController() {
		return controller;
	}

	@Override
	@TypeUseMarker
	public GroupedLog getBackend() {
		return details;
	}
	
	public ProgressRowPanel(EventDispatcher controller) {
		// The controller must be stored before createListener(this) below, and a null controller
		// fails at that call.
		this.controller = controller;
		
		items.add(strings[10]);

		Box header = Box.createHorizontalBox();
		header.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		header.add(titleLabel);

		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		descriptionArea = new JTextArea();
		descriptionArea.setLineWrap(true);
		descriptionArea.setMinimumSize(new Dimension(300, 0));
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setText(strings[5]);
		descriptionArea.setOpaque(false);

		// Final field, so it must be assigned exactly once here, before it is added to the panel.
		progressBar = new ProgressPanel();

		this.panel.setLayout(new MigLayout("", strings[2], strings[9]));
		panel.add(header, strings[3]);
		
		button = new JButton();
		panel.add(button, strings[7]);
		button.addActionListener(controller.createListener(this));
		
		panel.add(descriptionArea, strings[11]);
		panel.add(progressBar, strings[13]);

		// Called last, so elapsed time counts from the end of construction.
		markStart();
	}

	@Override
	public void setVerbosity(int progress) {
		this.progress = progress;
	}

	@Override
	public int getLevel() {
		// For example, setVerbosity(-5) reads back as -1, and setVerbosity(3) reads back as 3.
		return (this.progress < 0) ? -1 : progress;
	}

	@Override
	public String getName() {
		return titleLabel.getText();
	}

	@Override
	public ItemTemplate getHandler() {
		return type;
	}

	@Override
	public void logLine(@TypeUseMarker String description) {
		// A null description clears the area instead of reaching setText.
		if (description == null) {
			description = "";
		}
		descriptionArea.setText(description);
	}

	@Override
	public void setTitle(String title) {
		// A title over 65 characters is cut to its first 64, so a 70-character title keeps 64 and
		// a 65-character title is kept whole. A null title throws here.
		if (title.length() > MAX_LENGTH) {
			title = title.substring(0, MAX_LENGTH - 1);
		}
		titleLabel.setText(title);
	}
	
	@Override
	public boolean setProgress(@TypeUseMarker Float value) {
		// The bar ends up visible only for values from 0 up to but not including 100. A negative
		// value is hidden and passed on unchanged, and 150 is clamped to 100 and hidden. A null
		// value changes nothing and returns false, and every non-null value returns true.
		boolean hidden = true;
		
		if (value == null) {
			return false;
		} else if (value < 0) {
			hidden = false;
			progressBar.setVisible(hidden);
			progressBar.setProgressExact(value);
			return true;
		} else if (value >= 100) {
			value = 100f;
			hidden = false;
		}

		progressBar.setVisible(hidden);
		progressBar.setProgressExact(value);
		return true;
	}
	
	@Override
	public float getProgress() {
		return progressBar.getProgress();
	}

	@Override
	public void reset() {
		// After the Log2 default reset, the bar is hidden and the details button is shown only
		// when the log has entries.
		Log2.super.reset();

		progressBar.setVisible(false);
		
		if(adjustButton != null && getBackend() != null) {
			adjustButton.setVisible(!getBackend().isEmpty());
		}
	}

	@Override
	public JPanel createComponent(ViewMode2 viewMode) {
		// createButton returns the single button built in the constructor. HOVER strips its text
		// and icon, LIST gives it a 16-pixel icon, and other modes leave it unchanged.
		switch (viewMode) {
		case HOVER:
			createButton().setText("");
			createButton().setIcon(null);
			break;
		case LIST:
			createButton().setText("");
			createButton().setIcon(IconLoader.loadIcon(strings[8], strings[1], 16));
			break;
		default:
			break;
		}
	
		panel.setBorder(
				new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
		
		panel.getPreferredSize();
		// The width is two pixels below the view mode's width, so 300 gives 298. Capping the
		// height at the preferred height stops the row growing taller in layouts that honour the
		// maximum size.
		panel.setMaximumSize(
				new Dimension(viewMode.getWidth() - 2, (int) panel.getPreferredSize().getHeight()));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		return panel;
	}

	@Override
	public void printSummary() {
		// Closing the summary hands this row to the controller to dismiss.
		controller.dismissEntry(this);
	}
	
	@Override
	public AbstractButton createButton() {
		return this.button;
	}
	
	@Override
	public List<String> getHistory() {
		// The list itself is returned, so changes made by callers alter this row's history.
		return items;
	}
	
	@Override
	public void logMessage(String item) {
		items.add(item);
	}
	
	@Override
	public void setTags(String[] items) {
		// Every given item is appended, and duplicates are kept.
		Collections.addAll(this.items, items);
	}

	@Override
	public void setPrefix(String item) {
		// List.remove(Object) drops only the first equal entry.
		items.remove(item);
	}
	
	@Override
	public void setOptions(String[] items) {
		for (String item : items) {
			// One occurrence is removed per listed item; items that are absent are ignored.
			this.items.remove(item);
		}
	}
	
	@Override
	public ProgressPanel getContext() {
		return progressBar;
	}

	public void activate() {
		controller.showHover(this);
	}
	
	@Override
	public void logTagged(String key, String entry) {
		// The first tagged entry creates the log and the button, and the second addOpenButton call
		// then returns false. After flush, a new log is created here, but the existing hidden
		// button stays hidden until reset updates its visibility.
		if(details == null) {
			details = new GroupedLog();
			addOpenButton();
		}

		details.addEntry(key, entry);
		addOpenButton();
	}
	
	protected boolean addOpenButton() {
		// At most one details button is ever added; the return value tells whether this call
		// created it.
		if(adjustButton != null) {
			return false;
		}
		
		adjustButton = new JButton(strings[6]);
		
		panel.add(adjustButton, strings[12]);

		// The listener reads the title and the details log when clicked, not when it is created.
		adjustButton.addActionListener((ActionEvent e) -> {
		    AppContext2 app = AppContext2.getInstance();
		    ExceptionDialog exc = new ExceptionDialog(app.getFrame(), strings[0], titleLabel.getText(), details.dump());
	    
		    exc.setVisible(true);
		});
	
		return true;
	}
	
	@Override
	public void flush() {
		details = null;
		if(adjustButton != null) {
			adjustButton.setVisible(false);
		}
	}

	@Override
	public final void markStart() {
		startTime = System.currentTimeMillis();
	}

	@Override
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	// Log2 and Reporter both report errors, messages and the end of a job: the log's way is taken.
	@Override
	public void error(String message) {
		Log2.super.error(message);
	}

	@Override
	public void info(String message) {
		Log2.super.info(message);
	}

	@Override
	public void done() {
		Log2.super.done();
	}
}
