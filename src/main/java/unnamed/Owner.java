package unnamed;

import java.awt.Component;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The data panel of the main frame: rows stacked top to bottom for the date it shows. Its height
 * is the sum of its rows' preferred heights.
 */
public class Owner extends JPanel implements TimelinePanel {

	private static final long serialVersionUID = 1L;

	/** The parts of the data a refresh redraws, one bit each. */
	public static final int REFRESH_FIRST = 1;
	public static final int REFRESH_SECOND = 2;
	public static final int REFRESH_THIRD = 4;
	public static final int REFRESH_FOURTH = 8;
	public static final int REFRESH_FIFTH = 16;
	public static final int REFRESH_SIXTH = 32;

	private final transient MainFrame6 frame;
	private final Calendar calendar = Calendar.getInstance();
	private final Theme theme = new Theme();
	private final TaskSelection selection = new TaskSelection();
	private JScrollPane scrollPane;

	public Owner(MainFrame6 frame) {
		this.frame = frame;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** The date shown. */
	@Override
	public Calendar getCalendar() {
		return calendar;
	}

	/** How the time line is shown: its unit and the number of units in view. */
	@Override
	public Theme getTheme() {
		return theme;
	}

	/** The task selected in the chart (a {@link TaskSelection}; its node is null when none is). */
	@Override
	public Object getSelection() {
		return selection;
	}

	/** A copy of {@code time} moved by {@code count} units (back for a negative count). */
	@Override
	public Calendar shift(Calendar time, TimeUnit2 unit, int count) {
		Calendar moved = (Calendar) time.clone();
		moved.setTimeInMillis(time.getTimeInMillis() + count * unit.getMillis());
		return moved;
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		revalidate();
		repaint();
	}

	/** The scroll pane showing the panel. */
	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/** The height the rows need: their preferred heights and the insets. */
	public int computeHeight() {
		Insets insets = getInsets();
		int height = insets.top + insets.bottom;
		for (Component row : getComponents()) {
			if (row.isVisible()) {
				height += row.getPreferredSize().height;
			}
		}
		if (scrollPane != null) {
			height = Math.max(height, scrollPane.getViewport().getExtentSize().height);
		}
		return height;
	}
}
