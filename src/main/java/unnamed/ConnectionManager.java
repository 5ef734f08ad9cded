/*
 * Keeps JDBC connections and their statements in per-instance caches keyed by a
 * connection-property string, and offers static helpers to open, commit or release, and close
 * connections. Statements are registered per property and statement type as holders built from a
 * supplier; registering again for the same pair closes what the replaced holder held.
 * openConnection looks up a URL path and Properties for the property in two PropertyStore
 * instances, and connect probes the server before opening through DriverManager. addStatement and
 * addPreparedStatement need a Connection already present in connectionCache. Static state (the
 * ready flag, commitOnClose, handlers and the strings table every log message and SQL fragment
 * comes from) is set once by the static initializer.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

public class ConnectionManager {

	public static final int MAX_RESULTS = 10000;

	/**
	 * Set to true at the end of the static initializer; read and written only through isReady and
	 * setReady.
	 */
	private static boolean ready;
	/**
	 * When true, closeConnection commits instead of handing the connection to AppContext; the
	 * static initializer sets it to true.
	 */
	public static boolean commitOnClose;

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean readyValue) {
		ready = readyValue;
	}

	public String getDatabase() {
		return database;
	}

	public String getUsername() {
		return username;
	}

	protected String database;
	protected String username;

	/**
	 * Maps a connection property to the URL path; openConnection and releaseConnection cast its
	 * values to String.
	 */
	protected PropertyStore urlResolver = new PropertyStore();

	/** Mapped by connection property */
	protected Map<String, Map<Labeled, StatementHolder<Statement>>> statementCache = new HashMap<>();

	@TypeUseAnnotation
	protected Map<String, Connection> connectionCache = new HashMap<>();

	/**
	 * Maps a connection property to the Properties that openConnection passes to the driver.
	 */
	protected PropertyStore propertiesResolver = new PropertyStore();

	protected Document3 provider;

	public Document3 getProvider() {
		return provider;
	}

	/**
	 * Only stores its arguments; no connection is opened here.
	 */
	public ConnectionManager(Document3 provider, String database,
		String username) {
		this.database = database;
		this.username = username;

		this.provider = provider;
	}

	/**
	 * The connectionProperty argument is not used: the statement is looked up under getDatabase().
	 * If no statement is registered, the exception is caught and logged, and false is returned.
	 */
	public boolean isEmptyResult(String connectionProperty, String table) {
		boolean itIs = false;
		try {
			Statement statement = getStatement(getDatabase(),
				SqlStatementType.SIMPLE);
			statement.execute(strings[27] + table);
			ResultSet rs = statement.getResultSet();
			// Reads the first column of the first row, so a count of 0 gives true.
			if (rs.next()) {
				itIs = rs.getInt(1) == 0;
			} else {
				// No row returned: treated as empty
				itIs = true;
			}
		} catch (Exception ex) {
			Log.LOG.fatal(strings[13] + ex.getMessage());
		}
		return itIs;
	}

	public List<String> getColumnNames(String tableName) {
		// With no cached connection, the prepareStatement call throws inside the try, and an empty
		// list is returned after logging.
		Connection connection = getConnection(getDatabase());
		List<String> columnNames = new ArrayList<>();
		getStatement(getDatabase(),
			SqlStatementType.SIMPLE);
		int columnIndex = 1;
		String sql = strings[15] + tableName;
		try {
			PreparedStatement prepared = connection.prepareStatement(sql);
			// Metadata comes from the prepared statement without executing it; JDBC column indexes
			// start at 1, so a table with 3 columns reads indexes 1, 2 and 3.
			ResultSetMetaData meta = prepared.getMetaData();
			int columnCount = meta.getColumnCount();
			while (columnIndex <= columnCount) {
				String columnName = meta.getColumnName(columnIndex);
				columnNames.add(columnName);

				columnIndex++;
			}

		} catch (Exception ex) {
			Log.LOG.fatal(strings[2] + ex.getMessage());
			Log.LOG.fatal(strings[7] + sql);
		}
		return columnNames;
	}

	@TypeUseMarker
	public boolean addStatement(String connectionProperty,
		SqlStatementType statementType) {
		// Delegates with warnings enabled.
		return addStatement(connectionProperty, statementType, true);
	}

	/**
	 * Registers a lazily created statement for the connection; a replaced
	 *  holder has its statements closed.
	 */
	@TypeUseMarker
	public boolean addStatement(
					String connectionProperty, SqlStatementType statementType, boolean logWarnings) {
		Connection connection = getConnection(connectionProperty);
		if (connection == null) {
			return false;
		}
		try {
			// A closed connection is refused, so no holder is stored for it.
			if (connection.isClosed()) {
				return false;
			}

			// Map.put returns the holder this type replaced, or null if there was none.
			StatementHolder<Statement> statementHolder = statementCache
				.computeIfAbsent(connectionProperty, key -> {
					return new HashMap<>();
				}).put(statementType,
				new StatementHolder<>(() -> {
				// Creation failures are logged and yield null instead of propagating.
				try {
					return connection.createStatement();
				} catch (Exception ex) {
					Log.LOG.fatal(strings[19], ex.getMessage());
				}
				return null;
			}));
			// Any statements the replaced holder produced are closed, so they do not stay open
			// once the holder is dropped.
			if (statementHolder != null) {
				for (Statement avoid : statementHolder.getAll()) {
					avoid.close();
				}
				if (logWarnings) {
					Log.LOG.warn(strings[29],
						connectionProperty, statementType);
				}
			}
			return true;
		} catch (Exception ex) {
			Log.LOG.fatal(strings[25], ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns the cached connection for the given property.
	 */
	@TypeUseMarker
	public Connection getConnection(String connectionProperty) {
		return connectionCache.get(connectionProperty);
	}

	/**
	 * Retrieves the statement registered for the given connection property and type.
	 * @param connectionProperty
	 * @param statementType
	 */
	@TypeUseMarker
	public Statement getStatement(String connectionProperty, Labeled statementType) {
		Map<Labeled, StatementHolder<Statement>> statements = statementCache.get(connectionProperty);
		if (statements == null) {
			return null;
		}
		StatementHolder<Statement> statement = statements.get(statementType);
		if (statement == null) {
			return null;
		}
		// Returns whatever the holder's get yields; a creation failure in the supplier surfaces
		// here as null.
		return statement.get();
	}

	/**
	 *
	 * @param connectionProperty
	 * @param statementType
	 * @param sql The statement text for the given connection &amp; type.
	 * @return
	 */
	public boolean addPreparedStatement(
			String connectionProperty, Labeled statementType, String sql) {

		// Unlike addStatement, the connection is not checked for being closed.
		Connection connection = getConnection(connectionProperty);
		if (connection == null) {
			return false;
		}
		Supplier<Statement> statementSupplier = () -> {
			try {
				return connection.prepareStatement(sql);
			} catch (Exception ex) {
				Log.LOG.fatal(strings[32], ex.getMessage());
				return null;
			}
		};
		Map<Labeled, StatementHolder<Statement>> statements = statementCache.computeIfAbsent(connectionProperty,
			key -> {
			return new HashMap<>();
		});
		StatementHolder<Statement> statement = statements.put(statementType,
			new StatementHolder(statementSupplier));
		// Closing the old statements is attempted after the new holder is already stored; a close
		// failure is logged, and true is still returned.
		if (statement != null) {
			Log.LOG.warn(strings[4], connectionProperty, statementType);
			try {
				for (Statement avoid : statement.getAll()) {
					avoid.close();
				}
			} catch (SQLException ex) {
				Log.LOG.error(strings[22],
					ex.getMessage());
				ex.printStackTrace();
			}
		}

		return true;
	}

	public void closeAllConnections() {
		// Connections stay in connectionCache; each goes through closeConnection with success
		// false, so commitOnClose decides whether it is committed or released.
		for (Connection connection : connectionCache.values()) {
			closeConnection(connection);
		}
	}

	public static boolean closeConnection(Connection connection) {
		return closeConnection(connection, false);
	}

	/**
	 * Commits when requested or configured; otherwise hands the connection
	 *  to the current context.
	 * @param connection
	 * @return
	 */
	public static boolean closeConnection(Connection connection,
		 boolean success) {
		// Checks run in a fixed order: null, then an isClosed failure, then an already closed
		// connection, each returning false.
		if (connection == null) {
			return false;
		}
		boolean closed = false;
		try {
			closed = connection.isClosed();
		} catch (Exception ex) {
			Log.LOG.error(strings[5]
				+ Log.stackTrace(ex));
			return false;
		}
		if (closed) {
			Log.LOG.error(strings[23]);
			return false;
		} else if (success || commitOnClose) {
			try {
				connection.commit();
				return true;
			} catch (Exception ex) {
				Log.LOG.error(strings[17],
					Log.stackTrace(ex));
				return false;
			}
		}
		// Without a current AppContext nothing is done, and false is returned.
		AppContext context = AppContext.current();
		if (context != null) {
			context.release(connection);
			return true;
		}
		return false;
	}

	/**
	 * @param connectionProperty
	 * @return
	 */
	public boolean releaseConnection(String connectionProperty) {
		boolean success = true;
		// All release work depends on two table entries being equal; otherwise true is returned
		// with nothing closed.
		if (strings[0].equals(strings[20])) {
			try {
				// All caches are released when no property is given or its URL is blank.
				boolean all = connectionProperty == null
					|| CollectionUtil.isBlank((String) urlResolver
						.getValue(connectionProperty));
				if (all) {
					for (
						Map<Labeled, StatementHolder<Statement>> collection : statementCache
						.values()) {
						for (StatementHolder<Statement> statement : collection.values()) {
							// Close failures are logged per holder, so one failure does not stop
							// the remaining holders from being closed.
							try {
								if (statement != null) {
									for (Statement core : statement.getAll()) {
										if (core != null) {
											core.close();
										}
									}
								}
							} catch (SQLException ex) {
								Log.LOG.debug(Log.stackTrace(ex));
							}

						}
					}
					for (Connection connection : connectionCache.values()) {
						closeConnectionQuietly(connection);
					}
					// Only connectionCache is cleared; statementCache keeps its now closed
					// holders.
					connectionCache.clear();
				} else {
					for (StatementHolder<Statement> statement
						: statementCache.getOrDefault(connectionProperty, Map.of()).values()) {
						// A SQLException here leaves the loop and skips the connection close
						// below.
						for (Statement core : statement.getAll()) {
							if (core != null) {
								core.close();
							}
						}
					}
					Connection connection = getConnection(connectionProperty);
					if (connection != null) {
						closeConnectionQuietly(connection);
						connectionCache.remove(connectionProperty);
					}
				}
			} catch (SQLException ex) {
				String stmt = username != null
					? username : "";
				stmt += strings[31]
					+ (this.database != null ? database : "");
				// Error code 50000 with the SQLState from entry 33 is logged only at debug level,
				// and success stays true; any other SQLException sets it false.
				if (ex.getErrorCode() == 50000
					&& strings[33].equals(ex.getSQLState())) {
					Log.LOG.debug(strings[3] + stmt);
					Log.LOG.debug(strings[26]);
				} else {
					Log.LOG.fatal(strings[9] + stmt);
					Log.LOG.fatal(strings[16] + Log.stackTrace(ex));

					success = false;
				}
			} catch (Exception ex) {
				// Non-SQL exceptions are logged but leave success true.
				Log.LOG.error(Log.stackTrace(ex));
			}
		}
		return success;
	}

	/**
	 * @param connection
	 * @return
	 */
	public static boolean closeConnectionQuietly( @TypeUseAnnotation Connection connection) {
		// The result reflects isClosed after the attempt rather than whether close threw; if that
		// check itself fails, false is returned.
		try {
			connection.close();
		} catch (Exception ex) {
			Log.LOG.fatal(strings[36], ex.getMessage());
		}
		boolean closed = false;
		try {
			closed = connection.isClosed();
		} catch (Exception ex) {
			Log.LOG.debug(Log.stackTrace(ex));
		}
		return closed;
	}

	public Connection openConnection(String connectionProperty, boolean autoCommit) {
		// The connection is returned but not stored in connectionCache.
		String value = (String) urlResolver.getValue(connectionProperty);
		Properties properties = (Properties) propertiesResolver.getValue(connectionProperty);
		return connect(strings[14], value, properties, autoCommit);
	}

	/**
	 * @param protocol
	 * @param path
	 * @param properties
	 * @param autoCommit
	 * @return
	 */
	public static Connection connect(String protocol, String path, Properties properties, boolean autoCommit) {
		// The probe result decides whether a suffix from the table is appended to the URL before
		// the real connection is opened.
		boolean serverConnected = canConnect(protocol, path, properties);
		String url = protocol + path;
		if (!serverConnected) {
			url += strings[35];
		}
		Connection connection = null;
		try {
			connection = openDriverConnection(url, properties);
			connection.setAutoCommit(autoCommit);
		} catch (SQLException ex) {
			SQLException first = ex;
			// Each chained exception's message is logged, then logSqlException logs the whole
			// chain again in detail; null is returned on any failure.
			for (; ex != null; ex = ex.getNextException()) {
				Log.LOG.fatal(strings[24]
					+ ex.getMessage());
			}
			logSqlException(first);
		} catch (Exception ex) {
			Log.LOG.error(Log.stackTrace(ex));
		}

		return connection;
	}

	/**
	 * @param url
	 * @param properties
	 * @return
	 * @throws SQLException
	 */
	private static Connection openDriverConnection(String url, Properties properties) throws SQLException {
		return DriverManager.getConnection(url, properties);
	}

	/**
	 * @return canConnect boolean
	 */
	private static boolean canConnect(String protocol, String path, Properties properties) {
		Connection controlConn = null;
		boolean controlConnOK = true;
		// The probe opens a separate connection with a suffix from entry 11 appended; success
		// means only that opening did not throw.
		String path0 = protocol + path + strings[11];
		try {
			controlConn = openDriverConnection(path0, properties);
		} catch (Exception ex) {
			controlConnOK = false;
		}
		try {
			if (controlConn != null) {
				// The probe connection is closed at once; a close failure is logged but does not
				// change the result.
				controlConn.close();
				controlConn = null;
			}
		} catch (Exception ex) {
			Log.LOG.fatal(strings[18] + ex.getMessage());
		}
		return controlConnOK;
	}

	/**
	 * @param dao
	 * @param tableName
	 * @param columnName
	 * @param ids
	 * @return
	 */
	public static int updateByIds(ConnectionManager dao,
		String tableName, @TypeUseAnnotation String columnName, List<Integer> ids) {
		int affected = 0;

		if (CollectionUtil.isEmpty(ids)) {
			return 0;
		}
		List<String> valueList = new ArrayList<>();

		for (Integer currentValue : ids) {
			// Each id becomes its decimal text, for example 42 becomes "42", before delegating.
			String value = String.valueOf(currentValue.intValue());

			valueList.add(value);
		}
		affected = updateWithValues(dao, tableName, columnName, valueList);

		return affected;
	}

	/**
	 * @param dao
	 * @param tableName
	 * @param columnName
	 * @param values
	 * @return
	 */
	public static int updateWithValues(ConnectionManager dao, String tableName,
		@TypeUseAnnotation String columnName, List<String> values) {
		int affected = 0;
		String sql = null;
		if (CollectionUtil.isEmpty(values)) {
			return 0;
		}
		// One value uses the fragment from entry 6; several values are joined with no separator
		// after the fragment from entry 12.
		if (values.size() == 1) {
			String value = values.get(0);
			sql = columnName + strings[6] + value;
		} else {
			String in = String.join("", values);
			sql = columnName + strings[12]
				+ in + "";
		}
		try {
			// tableName is used as the connection-property key for the statement lookup; a missing
			// statement or a SQL error is caught, and 0 is returned.
			affected = dao.getStatement(tableName, SqlStatementType.SIMPLE)
				.executeUpdate(sql);
		} catch (Exception ex) {
			Log.LOG.fatal(strings[10]
				+ ex.getMessage() + strings[8] + sql);
		}
		return affected;
	}

	/**
	 * @param ex
	 */
	public static void logSqlException(SQLException ex) {
		// Walks the getNextException chain, logging state, code and message for each link.
		for (; ex != null; ex = ex.getNextException()) {
			Log.LOG.error(strings[1]);
			Log.LOG.error(strings[30]
				+ ex.getSQLState());
			Log.LOG.error(strings[34]
				+ ex.getErrorCode());
			Log.LOG.error(strings[21]
				+ ex.getMessage());
		}
	}

	private static Settings4[] handlers;

	public static void setHandlers(Settings4[] handlers) {
		ConnectionManager.handlers = handlers;
	}

	public static Settings4[] getHandlers() {
		return handlers;
	}

	public static final String DEFAULT_DRIVER;

	public static final String DEFAULT_URL;

	private static final String[] strings;

	static {
		// Each of the 37 slots is filled by decoding two encoded parts in turn.
		String[] table = new String[37];
		int index = 0;
		setHandlers(null);
		String encoded = "";
		int wordEnd = encoded.length();
		int fine = 8;
		int position = -1;
		// Two encoded parts, each with its own seed; every entry after the first is prefixed by its length
		int seed = 61;
		boolean lastPart = false;
		// With empty encoded text, Arrays.fill sets every slot and the loop is skipped.
		if (encoded.isEmpty()) Arrays.fill(table, ""); else while (true) {
			// The increment skips the length character; the first entry starts at 0 and takes 8
			// characters, so position reaches 8, and the character there gives the next length.
			position++;
			char[] elements = encoded.substring(position, position + fine).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 61;
					break;
				case 4:
					key = 73;
					break;
				case 5:
					key = 64;
					break;
				default:
					key = 11;
					break;
				}
				// Each character is XORed with the seed XORed with one of seven keys chosen by its
				// index in the entry, so index 7 reuses the key of index 0.
				elements[i] = (char) (elements[i] ^ (seed ^ key));
				i++;
			} while (i < elements.length);
			table[index++] = new String(elements).intern();
			position += fine;
			if (position < wordEnd) {
				fine = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first part, the second part starts with its own seed and a first length of
			// 12.
			encoded = "";
			wordEnd = encoded.length();
			fine = 12;
			position = -1;
			seed = 48;
			lastPart = true;
		}

		strings = table;

		String[] p = strings;

		// Entry 20 also serves as the default driver and as the comparison value in
		// releaseConnection.
		DEFAULT_URL = p[28];
		DEFAULT_DRIVER = p[20];

		ConnectionManager.setReady(true);
		commitOnClose = true;
	}

}
