package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The SQL statements of the record tables, run on the connection a {@link ConnectionManager}
 * keeps under a connection name. Values always go in as parameters; the names of schemas,
 * tables and columns must be plain identifiers (letters, digits and underscores), else the
 * statement is not run. A failure is logged and reported as false, 0 or null.
 */
public final class QueryExecutor {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private QueryExecutor() {
	}

	/**
	 * Creates the table unless it exists: its columns hold text, and the key columns make its
	 * primary key.
	 */
	public static boolean createTable(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String[] keyColumns) {
		if (!valid(table)) {
			return false;
		}
		if (!valid(columns) || !valid(keyColumns)) {
			return false;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(schema, table)).append(" (");
		for (String column : columns) {
			sql.append(column).append(" VARCHAR(4000), ");
		}
		sql.append("PRIMARY KEY (").append(String.join(", ", keyColumns)).append("))");
		return execute(manager, connection, sql, new ArrayList<>()) >= 0;
	}

	/** Creates the table unless it exists, with the key column as its primary key. */
	public static boolean createKeyedTable(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String keyColumn) {
		return createTable(manager, connection, schema, table, columns, new String[] { keyColumn });
	}

	/** Creates an index of the table on the column unless it exists. */
	public static boolean createIndex(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String column) {
		if (!valid(table)) {
			return false;
		}
		if (!valid(column)) {
			return false;
		}
		String sql = "CREATE INDEX IF NOT EXISTS " + table + "_" + column + " ON " + name(schema, table) + " (" + column
				+ ")";
		return execute(manager, connection, sql, new ArrayList<>()) >= 0;
	}

	/** Inserts a row holding the record's values of the columns it has. */
	public static boolean insertRecord(ConnectionManager manager, String connection, String table, String[] columns,
			PropertyStore record) {
		if (!valid(table)) {
			return false;
		}
		List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (String column : columns) {
			if (record.hasKey(column) && !names.contains(column)) {
				names.add(column);
				values.add(text(record.getValue(column)));
			}
		}
		if (names.isEmpty() || !valid(names.toArray(new String[0]))) {
			return false;
		}
		String marks = String.join(", ", java.util.Collections.nCopies(names.size(), "?"));
		String sql = "INSERT INTO " + name(null, table) + " (" + String.join(", ", names) + ") VALUES (" + marks + ")";
		return execute(manager, connection, sql, values) > 0;
	}

	/** Same as {@link #insertRecord}. */
	public static boolean runInsert(ConnectionManager manager, String connection, String table, String[] columns,
			PropertyStore record) {
		return insertRecord(manager, connection, table, columns, record);
	}

	/** Deletes the rows whose key column holds the record's value of it. */
	public static boolean deleteRecord(ConnectionManager manager, String connection, String table, String[] columns,
			String keyColumn, PropertyStore record) {
		if (!valid(table)) {
			return false;
		}
		if (!valid(keyColumn) || !record.hasKey(keyColumn)) {
			return false;
		}
		List<Object> values = new ArrayList<>();
		values.add(text(record.getValue(keyColumn)));
		String sql = "DELETE FROM " + name(null, table) + " WHERE " + keyColumn + " = ?";
		return execute(manager, connection, sql, values) > 0;
	}

	/**
	 * Sets the columns to the values in the rows whose key column holds one of the keys.
	 *
	 * @return whether a row was changed
	 */
	public static boolean updateWhereIn(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String[] setColumns, String[] setValues, String keyColumn, String[] keys) {
		if (!valid(table)) {
			return false;
		}
		if (setColumns.length == 0 || keys.length == 0 || !valid(setColumns) || !valid(keyColumn)) {
			return false;
		}
		List<Object> values = new ArrayList<>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(name(schema, table)).append(" SET ");
		for (int i = 0; i < setColumns.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(setColumns[i]).append(" = ?");
			values.add(setValues[i]);
		}
		sql.append(" WHERE ").append(keyColumn).append(" IN (");
		for (int i = 0; i < keys.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
			values.add(keys[i]);
		}
		sql.append(")");
		return execute(manager, connection, sql, values) > 0;
	}

	/**
	 * The rows whose column holds the value, ordered by the order column.
	 *
	 * @param type the SQL type the value is bound as
	 * @param ascending whether the order is ascending, else descending
	 * @return the rows, or null when the query failed
	 */
	public static ResultSet selectWhere(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String whereColumn, Object value, SqlType type, boolean ascending, String orderColumn) {
		if (!valid(table)) {
			return null;
		}
		if (!valid(columns) || !valid(whereColumn) || !valid(orderColumn)) {
			return null;
		}
		String sql = "SELECT " + String.join(", ", columns) + " FROM " + name(schema, table) + " WHERE " + whereColumn
				+ " = ? ORDER BY " + orderColumn + (ascending ? " ASC" : " DESC");
		try {
			PreparedStatement statement = prepare(manager, connection, sql);
			type.bind(statement, 1, value);
			return statement.executeQuery();
		} catch (SQLException | RuntimeException e) {
			fail(e, sql);
			return null;
		}
	}

	/**
	 * All rows, ordered by the order column.
	 *
	 * @param distinct whether equal rows are given once
	 * @return the rows, or null when the query failed
	 */
	public static ResultSet runQuery(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, boolean distinct, String orderColumn) {
		if (!valid(table)) {
			return null;
		}
		if (!valid(columns) || !valid(orderColumn)) {
			return null;
		}
		String sql = "SELECT " + (distinct ? "DISTINCT " : "") + String.join(", ", columns) + " FROM "
				+ name(schema, table) + " ORDER BY " + orderColumn;
		try {
			return prepare(manager, connection, sql).executeQuery();
		} catch (SQLException | RuntimeException e) {
			fail(e, sql);
			return null;
		}
	}

	/** The row the result set stands on, by column name (a column it lacks is left out). */
	public static PropertyStore readRow(ResultSet resultSet, String[] columns) {
		PropertyStore row = new PropertyStore();
		try {
			ResultSetMetaData meta = resultSet.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				String label = meta.getColumnLabel(i);
				for (String column : columns) {
					if (column.equalsIgnoreCase(label)) {
						row.put(column, resultSet.getObject(i));
					}
				}
			}
		} catch (SQLException e) {
			fail(e, "");
		}
		return row;
	}

	/**
	 * Deletes the rows in which the column holds a value.
	 *
	 * @return the number of rows deleted, or -1 when it failed
	 */
	public static int runUpdate(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String column) {
		if (!valid(table)) {
			return -1;
		}
		if (!valid(column)) {
			return -1;
		}
		String sql = "DELETE FROM " + name(schema, table) + " WHERE " + column + " IS NOT NULL";
		return execute(manager, connection, sql, new ArrayList<>());
	}

	/** Creates the table unless it exists, with the key columns as its primary key. */
	public static boolean runUpdates(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String[] keyColumns) {
		return createTable(manager, connection, schema, table, columns, keyColumns);
	}

	/** Whether a row of the table holds a value in the column. */
	public static boolean hasRows(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, String column) {
		if (!valid(table)) {
			return false;
		}
		if (!valid(column)) {
			return false;
		}
		String sql = "SELECT COUNT(" + column + ") FROM " + name(schema, table);
		try (ResultSet rs = prepare(manager, connection, sql).executeQuery()) {
			return rs.next() && rs.getLong(1) > 0;
		} catch (SQLException | RuntimeException e) {
			fail(e, sql);
			return false;
		}
	}

	/** Writes the columns of every row of the table to a new sheet of the workbook, below a row of their names. */
	public static boolean exportToWorkbook(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, XSSFWorkbook workbook) {
		if (!valid(table)) {
			return false;
		}
		if (!valid(columns)) {
			return false;
		}
		String sql = "SELECT " + String.join(", ", columns) + " FROM " + name(schema, table);
		try (ResultSet rs = prepare(manager, connection, sql).executeQuery()) {
			Sheet sheet = workbook.createSheet(table);
			Row header = sheet.createRow(0);
			for (int i = 0; i < columns.length; i++) {
				header.createCell(i).setCellValue(columns[i]);
			}
			int rowIndex = 1;
			while (rs.next()) {
				Row row = sheet.createRow(rowIndex++);
				for (int i = 0; i < columns.length; i++) {
					Object value = rs.getObject(i + 1);
					row.createCell(i).setCellValue(value == null ? "" : value.toString());
				}
			}
			return true;
		} catch (SQLException | RuntimeException e) {
			fail(e, sql);
			return false;
		}
	}

	/** Same as {@link #exportToWorkbook}. */
	public static boolean runExport(ConnectionManager manager, String connection, String schema, String table,
			String[] columns, XSSFWorkbook workbook) {
		return exportToWorkbook(manager, connection, schema, table, columns, workbook);
	}

	private static PreparedStatement prepare(ConnectionManager manager, String connection, String sql)
			throws SQLException {
		Connection db = manager.getConnection(connection);
		if (db == null) {
			throw new SQLException(connection);
		}
		return db.prepareStatement(sql);
	}

	/** Runs the statement with the values as its parameters; the number of rows changed, or -1. */
	private static int execute(ConnectionManager manager, String connection, CharSequence sql, List<Object> values) {
		try (PreparedStatement statement = prepare(manager, connection, sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i));
			}
			statement.execute();
			int count = statement.getUpdateCount();
			return Math.max(count, 0);
		} catch (SQLException | RuntimeException e) {
			fail(e, sql.toString());
			return -1;
		}
	}

	private static void fail(Exception e, String sql) {
		Log.LOG.error(sql + ": " + e.getMessage());
	}

	private static String name(String schema, String table) {
		if (!valid(table)) {
			throw new IllegalArgumentException(table);
		}
		return schema == null || schema.isEmpty() ? table : (valid(schema) ? schema + "." : "") + table;
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	private static boolean valid(String name) {
		return name != null && IDENTIFIER.matcher(name).matches();
	}

	private static boolean valid(String[] names) {
		if (names == null || names.length == 0) {
			return false;
		}
		for (String name : names) {
			if (!valid(name)) {
				return false;
			}
		}
		return true;
	}
}
