package unnamed;

import java.util.Arrays;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordQueries {

    private static String[] columnNames;
    static final boolean        assertionsDisabled;
    private static final String[] stringTable;

	static {
		// decodes the string table: two blocks, each a run of length-prefixed parts
		String[] lstrb = new String[50];
		int strCount = 0;
		String lstr = "";
		int n = lstr.length();
		char c = '\u0002';
		int strOffset = -1;
		int key = 51;
		boolean secondBlock = false;
		if (lstr.isEmpty()) Arrays.fill(lstrb, ""); else for (;;) {
			strOffset++;
			char[] arrc = lstr.substring(strOffset, strOffset + c).toCharArray();
			int n4 = 0;
			do {
				char c2;
				switch (n4 % 7) {
					case 0: {
						c2 = '\u0071';
						break;
					}
					case 1: {
						c2 = '\u0037';
						break;
					}
					case 2: {
						c2 = '\u0040';
						break;
					}
					case 3: {
						c2 = '\u0036';
						break;
					}
					case 4: {
						c2 = 'N';
						break;
					}
					case 5: {
						c2 = '#';
						break;
					}
					default: {
						c2 = '\u0012';
					}
				}
				arrc[n4] = (char) (arrc[n4] ^ (key ^ c2));
				++n4;
			} while (n4 < arrc.length);
			lstrb[strCount++] = new String(arrc).intern();
			if ((strOffset += c) < n) {
				c = lstr.charAt(strOffset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			lstr = "";
			n = lstr.length();
			c = '\f';
			strOffset = -1;
			key = 83;
			secondBlock = true;
		}
		stringTable = lstrb;
		assertionsDisabled = !RecordQueries.class.desiredAssertionStatus();
		columnNames = new String[]{stringTable[0], stringTable[41], stringTable[35], stringTable[48], stringTable[6], stringTable[48], stringTable[34], stringTable[49], stringTable[46], stringTable[33], stringTable[11], stringTable[26], stringTable[15], stringTable[12], stringTable[21], stringTable[8], stringTable[36], stringTable[27], stringTable[19], stringTable[29], stringTable[37], stringTable[42], stringTable[30], stringTable[43], stringTable[28], stringTable[27]};
	}

	public static boolean verifyLayout(final ConnectionManager connectionManager, final String string) {
		QueryExecutor.createTable(connectionManager, string, stringTable[16], stringTable[40], columnNames, new String[]{stringTable[0]});
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[11]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[15]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[21]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[36]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[19]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[37]);
		QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[30]);
		boolean bl = QueryExecutor.createIndex(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[28]);
		if (Settings4.getCurrent() == null) {
			ConnectionManager.setHandlers(new Settings4[2]);
		}
		return bl;
	}

	public static void applyDefaults(final ConnectionManager connectionManager, final String string) {
		QueryExecutor.createKeyedTable(connectionManager, string, stringTable[45], stringTable[22], columnNames, stringTable[0]);
	}

	public static boolean saveRecord(ConnectionManager connectionManager, String string, PropertyStore propertyStore) {
		return QueryExecutor.insertRecord(connectionManager, string, stringTable[40], columnNames, propertyStore);
	}

	public static boolean saveEntity(final ConnectionManager connectionManager, final String string, final Item3 item3) {
		if (item3 == null)
			return false;
		return QueryExecutor.insertRecord(connectionManager, string, stringTable[40], columnNames, item3.toPropertyStore());
	}

	public static int updateByKey(final ConnectionManager connectionManager, final String string, final int n, final DataSet dataSet) {
		return updateByKeyList(connectionManager, string, CollectionUtil.listOf(new Integer[]{n}), dataSet);
	}

	public static int updateByKeyList(final ConnectionManager connectionManager, final String string, final List<Integer> list, final DataSet dataSet) {
		if (CollectionUtil.isEmpty(list)) {
			return 0;
		}
		int n = -1;
		if (dataSet.getSelected(false) != null) {
			n = dataSet.getSelected(false).getId();
		}
		List<List<String>> arrayList = new ArrayList<List<String>>();
		List<String> arrayList2 = new ArrayList<String>();
		arrayList.add(arrayList2);
		for (Integer n2 : list) {
			if (n2 == n) {
				dataSet.setSelected((Item3) null, true);
			}
			if (arrayList2.size() > 10000) {
				arrayList2 = new ArrayList<String>();
				arrayList.add(arrayList2);
			}
			arrayList2.add(String.valueOf(n2));
		}
		int n3 = 0;
		for (List<String> list2 : arrayList) {
			n3 += ConnectionManager.updateWithValues(connectionManager, string, stringTable[7], list2);
		}
		Log.LOG.debug(stringTable[25] + list.size() + stringTable[20]);
		return n3;
	}

	private static boolean removeRecord(final ConnectionManager connectionManager, final String string, final PropertyStore propertyStore) {
		return QueryExecutor.deleteRecord(connectionManager, string, stringTable[40], columnNames, stringTable[0], propertyStore);
	}

	public static boolean removeEntity(final ConnectionManager connectionManager, final String string, final Item3 item3) {
		if (item3 == null)
			return false;
		if (!assertionsDisabled && item3.getId() == 1) {
			throw new AssertionError();
		}
		boolean bl = item3.getId() == 1;
		if (bl && !assertionsDisabled && !Boolean.TRUE) {
			throw new AssertionError();
		}
		return RecordQueries.removeRecord(connectionManager, string, item3.toPropertyStore());
	}

	public static ResultSet queryByKey(final ConnectionManager connectionManager, final String string, final int n, final boolean bl) {
		return QueryExecutor.selectWhere(connectionManager, string, stringTable[16], stringTable[40], columnNames, stringTable[35], Integer.valueOf(n), SqlType.INT, bl, stringTable[0]);
	}

	public static List<PropertyStore> loadRecordsByKey(final ConnectionManager connectionManager, final String string, final int n) {
		ArrayList<PropertyStore> arrayList = null;
		ResultSet resultSet = RecordQueries.queryByKey(connectionManager, string, n, true);
		if (resultSet != null) {
			arrayList = new ArrayList<PropertyStore>();
			try {
				while (resultSet.next()) {
					PropertyStore record = RecordQueries.readRecord(resultSet);
					Item3 item3 = Item3.fromPropertyStore(record);
					PropertyStore propertyStore = new PropertyStore();
					propertyStore.put(stringTable[9], item3);
					propertyStore.put(stringTable[5], Integer.valueOf(((Integer) record.getValue(stringTable[11])).intValue()));
					arrayList.add(propertyStore);
				}
			} catch (Exception exception) {
				String message = exception.getMessage();
				Log.LOG.fatal(stringTable[10] + message);
			}
			try {
				resultSet.close();
			} catch (Exception exception) {
				String message = exception.getMessage();
				Log.LOG.fatal(stringTable[1] + message);
			}
		}
		return arrayList;
	}

	public static PropertyStore readRecord(final ResultSet resultSet) {
		return QueryExecutor.readRow(resultSet, columnNames);
	}

	public static String formatColumnValue(final Item3 item3, final String string) {
		String string3 = null;
		PathKey pathKey = AppContext3.findPathKey(item3);
		if (pathKey == null) {
			String string2 = item3.getName();
			Log.LOG.error(stringTable[13] + string2 + stringTable[14]);
			return null;
		}
		String string4 = string;
		switch (string4.hashCode()) {
			case 1485465561: {
				if (!string4.equals(stringTable[17]))
					break;
				string3 = String.valueOf(item3.getPosition());
				break;
			}
			case 2331: {
				if (!string4.equals(stringTable[44]))
					break;
				string3 = String.valueOf(item3.getId());
				break;
			}
			case -1528310836: {
				if (!string4.equals(stringTable[3]))
					break;
				string3 = new Timestamp(item3.getCreatedDate().getTime()).toString();
				break;
			}
			case 1223038284: {
				if (!string4.equals(stringTable[4]))
					break;
				string3 = item3.getModifiedDate() == null ? new Timestamp(item3.getCreatedDate().getTime()).toString() : new Timestamp(item3.getModifiedDate().getTime()).toString();
				break;
			}
			case 2086966711: {
				if (!string4.equals(stringTable[24]))
					break;
				string3 = String.valueOf(item3.isActive() ? 1 : 0);
				break;
			}
			case -757077946: {
				if (!string4.equals(stringTable[2]))
					break;
				string3 = item3.getDescription();
				if (string3 == null) {
					string3 = "";
				}
				break;
			}
			case -909688281: {
				if (!string4.equals(stringTable[32]))
					break;
				string3 = String.valueOf(item3.getLevel());
				break;
			}
			case 663487031: {
				if (!string4.equals(stringTable[31]))
					break;
				string3 = String.valueOf(item3.getParent() != null ? item3.getParent().getId() : 0L);
				break;
			}
			case 2242268: {
				if (!string4.equals(stringTable[38]))
					break;
				string3 = String.valueOf(pathKey.getEntry().getIndex());
				break;
			}
			case 64304963: {
				if (!string4.equals(stringTable[39]))
					break;
				string3 = item3.getColor().getRed() + " " + item3.getColor().getGreen() + " " + item3.getColor().getBlue();
				break;
			}
			case 332622639: {
				if (!string4.equals(stringTable[23]))
					break;
				string3 = item3.getStatus().getCode();
				break;
			}
			case 2388619: {
				if (!string4.equals(stringTable[18]))
					break;
				string3 = item3.getName();
				if (string3 == null) {
					string3 = "";
				}
				break;
			}
			case 180211188: {
				if (!string4.equals(stringTable[47]))
					break;
				string3 = item3.getComment();
				if (string3 == null) {
					string3 = "";
				}
				break;
			}
		}
		return string3;
	}

	public static boolean saveBatch(final ConnectionManager subConnectionManager, final String string, final List<Item3> list, final PropertyStore propertyStore) {
		if (list == null || list.size() == 0) {
			return false;
		}
		String[] stringArray = new String[propertyStore.size()];
		String[] stringArray2 = new String[propertyStore.size()];
		int n = 0;
		for (Map.Entry<Object, Object> entry : propertyStore.entrySet()) {
			String string2 = String.valueOf(entry.getKey());
			String string3 = String.valueOf(entry.getValue());
			stringArray[n] = string2;
			stringArray2[n] = string3;
			++n;
		}
		String[] stringArray3 = new String[list.size()];
		int n2 = 0;
		for (Item3 item3 : list) {
			stringArray3[n2] = String.valueOf(item3.getId());
			++n2;
		}
		return QueryExecutor.updateWhereIn(subConnectionManager, string, stringTable[16], stringTable[40], columnNames, stringArray, stringArray2, stringTable[0], stringArray3);
	}

	public static boolean saveSingle(final ConnectionManager connectionManager, final String string, final Item3 item3, final PropertyStore propertyStore) {
		ArrayList<Item3> arrayList = new ArrayList<Item3>();
		arrayList.add(item3);
		return RecordQueries.saveBatch(connectionManager, string, arrayList, propertyStore);
	}

	public static boolean exportWorkbook(final ConnectionManager connectionManager, final String string, final XSSFWorkbook xSSFWorkbook) {
		return QueryExecutor.exportToWorkbook(connectionManager, string, stringTable[16], stringTable[40], columnNames, xSSFWorkbook);
	}
}
