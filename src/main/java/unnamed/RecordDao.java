/*
 * Static helpers for one table of records. Most operations hand a table key, SQL texts and the
 * shared column list to QueryExecutor. updateRecord binds its parameters and findById builds its
 * query here, using statements from the ConnectionManager. toRecord turns a row into a
 * PropertyStore of an int, a string and an int, and both findAll and findById use it. The static
 * initializer must finish first, since every method reads the SQL texts and column names it fills.
 * Errors caught here are logged rather than thrown, so callers see them as false, null or partial
 * results.
 */
package unnamed;

import java.util.Arrays;

import static unnamed.Log.LOG;
import static unnamed.Log.stackTraceOf;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * RecordDao reads and writes records through QueryExecutor using the statements of a ConnectionManager.
 */
public class RecordDao {

    private static final String table;
    /**
     * Six names in a fixed order. findById uses only those at even positions 0, 2 and 4.
     */
    private static String[] columns;
    private static final String[] STRINGS;
    
    // The SQL texts are stored encoded and decoded once when the class is loaded.
    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 13;
        int position = -1;
        int key = 103;
        boolean lastPart = false;
        // Walks the packed texts as in the other loader: the length of each chunk is the char
        // after the previous one, and a second text starts with length 2 and key 85.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 2;
            position = -1;
            key = 85;
            lastPart = true;
        }
        STRINGS = decoded;
        table = STRINGS[1];

    	// Assigned in a fixed order, because findById selects by position and toRecord reads
    	// result columns by position.
    	String[] cols;
    	cols = new String[6];
    	cols[0] = STRINGS[18];
    	cols[1] = STRINGS[14];
    	cols[2] = STRINGS[2];
    	cols[3] = STRINGS[8];
    	cols[4] = STRINGS[7];
    	cols[5] = STRINGS[19];
    	columns = cols;
    }

    /**
     * XORs each char with key ^ mask, the mask cycling through seven fixed values by position. The
     * chunk must be non-empty, because the do-while writes index 0 before checking the length.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    public static void clearTable(ConnectionManager manager, String table) {
        // The last argument is also the first column name and the key under which toRecord stores
        // the first int.
        QueryExecutor.runUpdate(manager, table, STRINGS[13], STRINGS[1], columns, STRINGS[18]);
    }
    
    public static boolean checkTable(ConnectionManager manager, String table) {
        // The outcome of the updates is ignored; the method returns only whether the hasRows query
        // finds rows.
        QueryExecutor.runUpdates(manager, table, STRINGS[13], STRINGS[1], columns, new String[]{STRINGS[18]});
        return QueryExecutor.hasRows(manager, table, STRINGS[13], STRINGS[1], columns, STRINGS[7]);
    }

    // Inserts the record through QueryExecutor.
    public static boolean saveRecord(ConnectionManager manager, String table, PropertyStore record) {
        return QueryExecutor.runInsert(manager, table, STRINGS[1], columns, record);
    }
    
    /**
     * Returns null when QueryExecutor gives no result set, and otherwise a list. If reading fails
     * partway, the list keeps the rows read so far. The result set is closed either way, and a
     * close failure is only logged.
     */
    public static List<PropertyStore> findAll(ConnectionManager manager, String table, boolean isEncoded) {
        List<PropertyStore> all = null;
        ResultSet rs = QueryExecutor.runQuery(manager, table, STRINGS[13], STRINGS[1], columns, isEncoded, STRINGS[10]);
        if (rs != null) {
            all = new ArrayList<>();
            PropertyStore record = null;
            try {
                while (rs.next()) {
                    record = toRecord(rs);
                    all.add(record);
                }
            } catch (Exception e) {
                LOG.fatal(STRINGS[6] + e.getMessage());
            }
            try {
                rs.close();
            } catch (Exception ignore) {
                LOG.fatal(STRINGS[9] + ignore.getMessage());
            }
        }
        return all;
    }

    public static boolean updateRecord(ConnectionManager manager, String table, DataSet demofgraphicalInfo) {
        boolean success = true;
        // The SIMPLE-type statement is not used here; the UPDATE_DE statement is cast to
        // PreparedStatement. If none is available the method returns false before binding
        // anything.
        final PreparedStatement preparedStatement = (PreparedStatement) manager.getStatement(table, SqlStatementType.UPDATE_DE);
        if (preparedStatement == null)
            return false;
        try {
            // Parameters are bound by position, so their order must match the placeholders: id,
            // name, item count, then id again. The item count falls back to 0 when findItem(false)
            // returns null.
            int fieldIndex = 1;
            preparedStatement.setInt(fieldIndex++,   demofgraphicalInfo.getId());
            preparedStatement.setString(fieldIndex++, demofgraphicalInfo.getName());
            int itemValue = 0;
            Item3 item = demofgraphicalInfo.findItem(false);
            if (item != null) {
                itemValue = item.getCount();
            }
            preparedStatement.setInt(fieldIndex++, itemValue);
            preparedStatement.setInt(fieldIndex++, demofgraphicalInfo.getId());
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            LOG.fatal(STRINGS[11] + e.getMessage());
            success = false;
        }
        
        return success;
    }
    
    /**
     * Translates a SQL ResultSet row into a PropertyStore
     */
    public static PropertyStore toRecord(final ResultSet rs) {
        // Columns 1 to 3 are read by position, so the query must select them in that order. On a
        // read error the store is returned holding whatever was put before the failure.
        if (rs == null)  return null;
        PropertyStore t = null;
        try {
            t = new PropertyStore();
            t.put(STRINGS[18], rs.getInt(1));
            t.put((Object) STRINGS[16], (Object) rs.getString(2));
            t.put(STRINGS[0], rs.getInt(3));
        } catch (Exception e) {
            LOG.debug(stackTraceOf(e));
        }        
        return t;
    }

    /**
     * Performs a find by the id.
     * @param manager the ConnectionManager.
     * @param table
     * @param id
     * @return the PropertyStore of the last matching row, an empty one if none matched, or null if the query failed.
     */
    public static PropertyStore findById(ConnectionManager manager, String table, int id) {
        ResultSet rs = null;
        // A missing statement makes executeQuery throw inside the try, which leaves rs null, so
        // the method returns null.
        final Statement statement = manager.getStatement(table, SqlStatementType.SIMPLE);
        
        String queryStatement = STRINGS[17];
        // With six columns, p runs from 0 to 2 and appends columns 0, 2 and 4, with the
        // STRINGS[12] separator before the second and third.
        for (int p = 0; p < columns.length / 2; p++) {
            if (p == 0)
                queryStatement += columns[2 * p];
            else {
                queryStatement += STRINGS[12] + columns[2 * p];
            }
        }
        queryStatement += STRINGS[3];
        // The id is appended as decimal text, so a negative id becomes, for example, -5.
        queryStatement += id;
        try {
            rs = statement.executeQuery(queryStatement);
        } catch (Exception e) {
            LOG.fatal(STRINGS[4] + e.getMessage());
        }
        if (rs == null)
            return null;
        PropertyStore record = null;
        try {
            record = new PropertyStore();
            // Each row replaces the previous store, so only the last row is returned.
            while (rs.next()) {
                record = toRecord(rs);
            }
        } catch (Exception e) {
            LOG.debug(stackTraceOf(e));
        }        
        return record;        
    }

    // Exports the table into the given Poi workbook.
    public static boolean exportWorkbook(ConnectionManager manager, String table, XSSFWorkbook xwb) {
        // Column names and both SQL texts go to QueryExecutor, which fills the workbook.
        return QueryExecutor.runExport(manager, table, STRINGS[5], STRINGS[15], columns, xwb);
    }
}
