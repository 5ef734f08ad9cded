package unnamed;

import java.util.List;

import org.jdesktop.swingx.table.TableColumnExt;

import filter.Project;
import filter.Workspace;

public class SettingsTable extends ColumnKeys {
    protected static PropertyStore rowType;
    private static final int entryCount = 20;

    public static String keyAt(int idx) {
        return strings[0] + idx;
    }

    private static String buildKeys() {
        StringBuilder desc = new StringBuilder(ColumnKeys.header);
        for (int i = 0; i < entryCount; i++) {
            String id = keyAt(i);
            desc.append(strings[2] + id + strings[4] + i + strings[3]);
        }
        return desc.toString();
    }

    public SettingsTable(Observable2 db, PropertyStore ps) {
        super(db, rowType, ps, Workspace.getSession().getActiveName());
    }

    public void updateColumns(PropertyHolder eventData) {
        String current = Session2.currentKey();

        if (isBusy()) {
            return;
        }

        if (eventData != null) {
            EditMode editMode = (EditMode) eventData.get(strings[1]);
            if (editMode != null && editMode != EditMode.MODIFY) {
                reloadColumns();
                return;
            }

        }

        List<Project> projects = Workspace.getSession().getProjects();
        List columns = getColumns(true);
        int endColumn = getModel().getColumnCount();

        // column j shows project j - 1
        for (int j = 1; j < endColumn; j++) {
            int i = j - 1;

            boolean showColumn = j <= projects.size();

            TableColumnExt columnExt = (TableColumnExt) columns.get(j);
            if (columnExt == null) {
                Log.LOG.error(strings[6] + getModel().getColumnName(j));
                continue;
            }

            columnExt.setVisible(showColumn);
            if (showColumn) {
                boolean isCurrent = (projects.get(i) == Workspace.getSession().getActiveProject());
                String tag = isCurrent ? Messages.format(strings[5], new Object[0]) : "";
                columnExt.setHeaderValue(projects.get(i).getName() + tag);
            }
        }

        repaint();
    }

    /** Builds the columns again from the model (projects were added or removed), then shows those of the projects. */
    protected void reloadColumns() {
        createDefaultColumnsFromModel();
        updateColumns(null);
    }

    static private final String[] strings;

    // Decodes the string table, then builds the row type from it.
    static {
        String[] t = new String[7];
        int ix = 0;
        String s = "";
        int length = s.length();
        char c = '\u0004';
        int key = -1;
        int secret = 74;
        boolean secondPart = false;

        if (s.isEmpty()) java.util.Arrays.fill(t, ""); else while (true) {
            key++;
            char[] ca = s.substring(key, key + c).toCharArray();
            int d = 0;
            do {
                int mask;
                switch (d % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                ca[d] = (char) (ca[d] ^ (secret ^ mask));
                d++;
            } while (d < ca.length);

            t[ix++] = new String(ca).intern();
            key += c;
            if (key < length) {
                c = s.charAt(key);
                continue;
            }
            if (secondPart) {
                break;
            }
            s = "";
            length = s.length();
            c = '\u0014';
            key = -1;
            secret = 97;
            secondPart = true;
        }

        strings = t;
        rowType = StringTables.createNode(buildKeys(), ColumnKeys.keyPrefix, ColumnKeys.keySuffix, ColumnKeys.keyName);
    }

}
