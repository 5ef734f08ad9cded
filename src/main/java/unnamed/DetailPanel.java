package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The detail chart of one shot: a time axis from the view start, in the shown unit, with a mark
 * at the time of each key of the shot.
 */
public class DetailPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Width of one unit of time, and height of one row, in pixels. */
	private static final int UNIT_WIDTH = 50;
	private static final int ROW_HEIGHT = MenuEntry.DEFAULT_ROW_HEIGHT;

	private final MainFrame6 frame;
	private final Row2 row;
	private final Calendar calendar = Calendar.getInstance();
	private final Theme theme = new Theme();
	private final SettingsB settings = new SettingsB();
	private TimeUnit2 unit = TimeUnit2.SECONDS;
	private JScrollPane scrollPane;

	public DetailPanel(MainFrame6 frame, Row2 row) {
		this.frame = frame;
		this.row = row;
		this.settings.row = row;
		if (row != null) {
			calendar.setTimeInMillis(row.getCalendar().getTimeInMillis());
		}
		setBackground(Color.WHITE);
	}

	public MainFrame6 getFrame() {
		return frame;
	}

	/**
	 * @return the time the view starts at
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/** Starts the view at the date. */
	public void setDate(Date date) {
		calendar.setTime(date);
		repaint();
	}

	public Theme getTheme() {
		return theme;
	}

	public SettingsB getSettings() {
		return settings;
	}

	/**
	 * Starts the view the given number of units before (negative) or after the time, and shows it
	 * in that unit.
	 */
	public void positionAt(Calendar time, TimeUnit2 unit, int units) {
		this.unit = unit != null ? unit : TimeUnit2.SECONDS;
		calendar.setTimeInMillis(time.getTimeInMillis() + (long) TimeUnit2.scale(units, this.unit));
		repaint();
	}

	public void attachScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * @return the height the chart needs: a header row and one row per key
	 */
	public int computeHeight() {
		int keys = row != null ? row.getKeys().size() : 0;
		return (keys + 1) * ROW_HEIGHT;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(size.width, Math.max(size.height, computeHeight()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int width = getWidth();
		g.setColor(Color.GRAY);
		g.drawLine(0, ROW_HEIGHT - 1, width, ROW_HEIGHT - 1);
		for (int x = 0; x < width; x += UNIT_WIDTH) {
			g.drawLine(x, 0, x, ROW_HEIGHT - 1);
		}
		if (row == null) {
			return;
		}
		double millisPerPixel = TimeUnit2.scale(1, unit) / UNIT_WIDTH;
		long start = calendar.getTimeInMillis();
		g.setColor(Color.BLUE);
		int y = ROW_HEIGHT;
		for (CameraEntry key : row.getKeys()) {
			int x = (int) ((key.getTimestamp() - start) / millisPerPixel);
			g.fillRect(x - 2, y + 2, 5, ROW_HEIGHT - 4);
			y += ROW_HEIGHT;
		}
	}
}
