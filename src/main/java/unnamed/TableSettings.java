package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the selection table of the toolbar panel: its columns, whether its cells can be
 * edited, the height of its rows, the columns that stay read-only and the default values.
 */
public final class TableSettings {

	private static String columnNameList;
	private static String[] columnNames = new String[0];
	private static boolean editable;
	private static int precision = MenuEntry.DEFAULT_ROW_HEIGHT;
	private static List<String> restrictedColumns = new ArrayList<>();
	private static PropertyStore defaultValues = new PropertyStore();

	private TableSettings() {
	}

	/**
	 * @return the configured list of column names, or null when the application's own are used
	 */
	public static String getColumnNameList() {
		return columnNameList;
	}

	public static void setColumnNameList(String value) {
		columnNameList = value;
	}

	public static String[] getColumnNames() {
		return columnNames;
	}

	public static void setColumnNames(String[] value) {
		columnNames = value != null ? value : new String[0];
	}

	public static boolean isEditable() {
		return editable;
	}

	public static void setEditable(boolean value) {
		editable = value;
	}

	/**
	 * @return the height of the rows (the default row height until one is set)
	 */
	public static int getPrecision() {
		return precision;
	}

	public static void setPrecision(int value) {
		precision = value;
	}

	public static List<String> getRestrictedColumns() {
		return restrictedColumns;
	}

	public static void setRestrictedColumns(List<String> value) {
		restrictedColumns = value != null ? value : new ArrayList<>();
	}

	public static PropertyStore getDefaultValues() {
		return defaultValues;
	}

	public static void setDefaultValues(PropertyStore value) {
		defaultValues = value != null ? value : new PropertyStore();
	}
}
