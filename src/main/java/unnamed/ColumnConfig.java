package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the column configuration of a group of tree tables: the configuration holds, under the
 * group's name, a store with the column names, whether the columns can be sorted, the row
 * height, the size of the items, the items of each column and the items of each type.
 */
public final class ColumnConfig {

	public static final String COLUMNS = "columns";
	public static final String SORTABLE = "sortable";
	public static final String ROW_HEIGHT = "rowHeight";
	public static final String ITEM_SIZE = "itemSize";
	public static final String COLUMN_ITEMS = "columnItems";
	public static final String TYPE_ITEMS = "typeItems";

	private static final int DEFAULT_ROW_HEIGHT = MenuEntry.DEFAULT_ROW_HEIGHT;
	private static final int DEFAULT_ITEM_SIZE = 16;

	private ColumnConfig() {
	}

	private static PropertyStore group(PropertyStore config, String groupName) {
		if (config == null || groupName == null) {
			return new PropertyStore();
		}
		Object group = config.getValue(groupName);
		return group instanceof PropertyStore ? (PropertyStore) group : new PropertyStore();
	}

	/**
	 * @return the names of the columns (as given to the tree model), none when unset
	 */
	public static String[] columnNames(PropertyStore config, String groupName) {
		Object value = group(config, groupName).getValue(COLUMNS);
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = String.valueOf(list.get(i));
			}
			return names;
		}
		return new String[0];
	}

	public static boolean isSortable(PropertyStore config, String groupName) {
		return group(config, groupName).getBoolean(SORTABLE, false);
	}

	public static int rowHeight(PropertyStore config, String groupName) {
		return group(config, groupName).getInt(ROW_HEIGHT, DEFAULT_ROW_HEIGHT);
	}

	public static int itemSize(PropertyStore config, String groupName) {
		return group(config, groupName).getInt(ITEM_SIZE, DEFAULT_ITEM_SIZE);
	}

	/**
	 * @return the items of each column, in the order of the columns
	 */
	public static List<PropertyStore> columnItems(PropertyStore config, String groupName) {
		List<PropertyStore> items = new ArrayList<>();
		Object value = group(config, groupName).getValue(COLUMN_ITEMS);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				if (item instanceof PropertyStore) {
					items.add((PropertyStore) item);
				}
			}
		}
		return items;
	}

	public static PropertyStore typeItems(PropertyStore config, String groupName) {
		Object value = group(config, groupName).getValue(TYPE_ITEMS);
		return value instanceof PropertyStore ? (PropertyStore) value : new PropertyStore();
	}
}
