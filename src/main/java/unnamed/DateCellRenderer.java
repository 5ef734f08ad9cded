package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date cell with the date and time format of the locale; other values as they are.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	@Override
	protected void setValue(Object value) {
		if (value instanceof Calendar) {
			value = ((Calendar) value).getTime();
		}
		if (value instanceof Date) {
			setText(format.format((Date) value));
			setToolTipText(value.toString());
		} else {
			setText(value == null ? "" : value.toString());
			setToolTipText(null);
		}
	}
}
