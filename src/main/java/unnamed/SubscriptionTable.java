/*
 * Keeps a list of tracked file entries behind a Swing JXTable and keeps that list in step with the
 * files on disk. Entries come in through replaceItems, addItem and registerFile. scanSubscriptions
 * walks the subscription directory and registers each matched file, and compareVersions chooses
 * NEW, OUTDATED or UP_TO_DATE for files already known. updateItemState and applyAction act on one
 * entry by its state, and downloadAll runs that work over the visible rows as futures.
 * exportReport writes a delimited text report that loadItems can read back. When the static flag
 * is nonzero, many methods skip their early returns and continues and run every later branch.
 */
package unnamed;

import annotations2.ClassRetainedMarker;
import annotations2.NotNull;
import annotations2.Nullable;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

public class SubscriptionTable {
    static ResourceLocator resourceLocator;
    /**
     * The same list backs the table model, so every row index used here is an index into this
     * list. Its iterators work on a snapshot, so for-each loops in this class keep going when
     * entries are added or removed inside the loop.
     */
    List<FileEntry2> items = new CopyOnWriteArrayList<>();
    /**
     * Because the model wraps this list, each change to items has to be followed by a matching
     * fire call, or the JXTable view goes out of step with the data.
     */
    private final SubscriptionTableModel tableModel = new SubscriptionTableModel(this.items);
    public JXTable table = new JXTable(this.tableModel);
    public FileState status;
    /**
     * The sorter maps model rows to view rows, and convertRowIndexToView returns -1 for a row the
     * current filter hides. downloadAll and refreshStates rely on that value.
     */
    public TableRowSorter<SubscriptionTableModel> rowSorter = new TableRowSorter<>(this.tableModel);
    public static final String label;
    /**
     * Each reporter is held through a WeakReference, so a reporter nobody else holds can be
     * collected and is then skipped. Nothing in this class removes lists or cleared references
     * from the map.
     */
    private final Map<FileEntry2, List<WeakReference<Reporter>>> listenersByItem = new HashMap<>();
    /**
     * Set by replaceItems from the watcher and null before that; showPendingActions treats a null
     * handler as not allowing any entry.
     */
    ValidationHandler selector;
    @NotNull
    private final AppContext context;
    @NotNull
    private final AppConfig config;
    /**
     * applyFilter adds this filter to every combined filter it builds, so no text filter can show
     * a row that this filter rejects.
     */
    final RowFilter<SubscriptionTableModel, Object> baseFilter = new RowVisibilityFilter(this);
    /**
     * Shared by all instances: loadItems replaces its names, applyFilter reads them for the case
     * filter, and writeReport writes them out again.
     */
    public static final FileEntry3 reportData;
    // Switches the alternative control paths of this class; zero by default.
    private static int flag;
    private static final String[] strings;

    @NotNull
    public AppConfig getConfig() {
        return this.config;
    }

    public SubscriptionTable(@NotNull AppContext context, @NotNull AppConfig config) {
        this.context = Objects.requireNonNull(context);
        this.config = Objects.requireNonNull(config);
        this.table.addMouseListener(new CellDebugLogger(this));
        this.table.setRowSorter(this.rowSorter);
        TableColumnModel columnModel = this.table.getColumnModel();
        columnModel.getColumn(ResultColumn.selectionColumn.getIndex()).setCellRenderer(new SelectionCellRenderer());
        columnModel.getColumn(ResultColumn.stateColumn.getIndex()).setCellRenderer(new StatusCellRenderer());
        columnModel.getColumn(ResultColumn.fileNameColumn.getIndex()).setCellRenderer(new FileNameCellRenderer());
        columnModel.getColumn(ResultColumn.dateColumn.getIndex()).setCellRenderer(new DateCellRenderer());
    }

    /**
     * A failed delete is only logged, and only when a logger exists. The entry stays in the list
     * and the table is not told anything.
     */
    public void deleteFile(FileEntry2 item) {
        try {
            Files.delete(Paths.get(item.getPathString()));
        } catch (IOException e) {
            if (Log.LOG != null) {
                Log.LOG.error(strings[17] + item.getPathString() + "\n" + e.toString());
            }
        }

    }

    /**
     * Returns without doing anything when the entry has no node, the node has no item, or the item
     * lacks data or a session. Otherwise it builds a new group named after the file, deletes the
     * file and may move the group under the workspace root. The entry itself stays in the table.
     */
    public void resetItem(FileEntry2 item) {
        ItemNode node = SelectionManager.getCurrentContext().getWorkspace().getRoot().getNode();
        ItemNode itemNode = item.getNode(true);
        if (itemNode == null) {
            return;
        }

        Item3 itemX = itemNode.getItem();
        if (itemX == null) {
            return;
        }

        if (itemX.getData() == null) {
            return;
        } else if (itemX.getSession() == null) {
            return;
        }

        itemX.setBusy(true);
        EntryStatus status = item.getStatus();
        DataSet data = itemX.getData();
        // An entry with no status is placed under the Subscriptions root, and any other entry
        // under the ValidationProcess root.
        Item3 entry = data.getRootItem(status == null ? ChangeSource.Subscriptions : ChangeSource.ValidationProcess);
        Item3 newItem3 = data.createGroup(item.getFileName(), entry.getId()).getItem();
        item.setFlagged(false);

        try {
            // A failed delete is logged and the reset goes on, so the new group exists even when
            // the file is still on disk.
            Files.delete(item.getPath());
        } catch (IOException e) {
            if (Log.LOG != null) {
                Log.LOG.error(strings[7] + item.getPathString() + "\n" + e.toString());
            }
        }

        newItem3.setBusy(true);
        // The new group is moved under the workspace root only when it carries metadata; otherwise
        // it stays under the root chosen above.
        if (!newItem3.getMetadata().isEmpty()) {
            DataSet.transferItem(newItem3.getNode(), node, true, null, false, null);
        }

    }

    /**
     * The validator is fetched again first, so the later checks in showPendingActions use the
     * watcher's current one. The list is cleared without a delete event, and addItem then fires
     * one insert per entry from index 0. A path that appears twice ends with one entry: the later
     * one, marked OUTDATED.
     */
    public void replaceItems(@NotNull List<FileEntry2> list) {
        this.selector = AppContext.getInstance().getWatcher().getValidator();
        this.items.clear();
        Iterator<FileEntry2> iterator = list.iterator();

        while (iterator.hasNext()) {
            FileEntry2 item = iterator.next();
            this.addItem(item);
        }

    }

    /**
     * Reloads first so the counts reflect disk. With the flag at zero, an entry that is not
     * updatable and has a null status is counted. A PENDING entry that the handler allows in
     * validation mode is collected instead. Example: entries A (updatable), B (no status) and C
     * (allowed PENDING) give one notice with count 1 and one notice for 1 pending entry.
     */
    public void showPendingActions() {
        this.reloadAll(false);
        boolean altFlow = getFlag() != 0;
        int count = 0;
        List<FileEntry2> pending = new ArrayList<>();

        for (FileEntry2 item : this.items) {
            if (item.isUpdatable(false) && !altFlow) {
                continue;
            }

            ValidationHandler handler = this.selector;
            if (item.getStatus() != null) {
                if (item.getStatus() != EntryStatus.PENDING || handler == null || !handler.isAllowed(item) || !handler.isValidationMode()) {
                    continue;
                }

                pending.add(item);
                if (!altFlow) {
                    continue;
                }
            }

            ++count;
        }

        ValidatingFileWatcher bean = AppContext.getInstance().getWatcher();
        if (count > 0) {
            EventDispatcher dispatcher = this.context.getDispatcher();
            String msg = Messages.format(strings[2], count);
            String title = Messages.format(strings[5], new Object[0]);
            String label = Messages.format(strings[36], new Object[0]);
            // Clicking the first notice only reloads the context; it changes no entry directly.
            ActionListener listener = (event) -> {
                this.context.reload();
            };
            dispatcher.dispatch(dispatcher.createAction(msg, title, label, listener));
        }

        if (!pending.isEmpty()) {
            EventDispatcher dispatcher = this.context.getDispatcher();
            // The status is checked again when the action fires, because an entry may have left
            // PENDING between showing the notice and the click.
            ActionListener listener = (event) -> {
                Iterator<FileEntry2> iterator = pending.iterator();

                while (iterator.hasNext()) {
                    FileEntry2 itemx = iterator.next();
                    if (itemx.getStatus() == EntryStatus.PENDING) {
                        bean.processEntry(itemx, false);
                    }
                }

            };
            String msg = Messages.format(strings[38], pending.size());
            String title = Messages.format(strings[45], new Object[0]);
            String label = Messages.format(strings[11], new Object[0]);
            dispatcher.dispatch(dispatcher.createAction(msg, title, label, listener));
        }
    }

    /**
     * Stores each entry's path in its node's attributes when the node returns no string, so later
     * lookups by node can find the file. The download is started but not awaited, so the scan and
     * the count below run while its futures may still be pending.
     */
    public void reloadAll(boolean refresh) {
        for (FileEntry2 item : this.items) {
            ItemNode node = item.getNode(false);
            if (node != null && ItemActions.readString(node) == null) {
                Item3 itemX = node.getItem();
                if (itemX != null) {
                    itemX.getAttributes().put(strings[0], (Object) item.getPath().toString());
                }
            }
        }

        if (refresh) {
            this.downloadAll();
        }

        this.scanSubscriptions();
        this.countStates(false);
    }

    /**
     * Only rows the sorter shows (view index above -1) are processed. The loop runs backwards
     * because a DELETED entry is removed during the loop, and removing index i does not move the
     * lower indices still to come. The result is true only when every future gives true. A visible
     * UP_TO_DATE row gives false, and so makes the whole result false. With no visible rows, allOf
     * completes at once and the result is true.
     */
    public CompletableFuture<Boolean> downloadAll() {
        List<CompletableFuture<Void>> futures = new LinkedList<>();
        AtomicBoolean allSucceeded = new AtomicBoolean(true);

        for (int i = this.getItemCount() - 1; i >= 0; --i) {
            FileEntry2 item = this.getItem(i);
            if (this.rowSorter.convertRowIndexToView(i) > -1) {
                Log.LOG.debug(strings[20]);
                futures.add(this.updateItemState(item, item.getState()).thenAccept((success) -> {
                    if (!success) {
                        allSucceeded.set(false);
                    }

                }));
            }
        }

        // The model is refreshed right after the work has started, not after the futures complete.
        this.clearModel();
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply((v) -> {
            return allSucceeded.get();
        });
    }

    /**
     * DELETED rows are dropped first, walking backwards so that each removal leaves the indices
     * still to visit unchanged. The report file goes in the configured directory for the current
     * path key.
     */
    public void exportReport() {
        int i = this.getItemCount() - 1;

        while (i >= 0) {
            FileEntry2 item = this.getItem(i);
            if (item.getState() == FileState.DELETED) {
                this.removeRow(i);
            }

            --i;
        }

        PathKey key = AppContext3.getCurrent().getPathKey();
        Path path = this.getConfig().getPath(key, false).resolve(strings[8]);
        this.writeReport(path, reportData);
        this.writeLines(path, new String[]{""});
    }

    private void writeLines(@NotNull Path path, @NotNull String[] lines) {
    }

    /**
     * Writes a header line, then name/value lines joined by the strings[47] delimiter: product
     * name, current time in milliseconds, root path, recursive flag and follow-links flag. Next
     * comes a section with each non-deleted entry whose source is Subscriptions, then a section
     * with the selected names. FileWriter overwrites an existing file. On an IOException the error
     * is logged, and the file may hold only part of the report.
     */
    private void writeReport(@NotNull Path path, @NotNull FileEntry3 report) {
        boolean followLinks = report.followLinks;
        boolean recursive = report.recursive;
        Path rootPath = report.path;

        try (PrintWriter writer = new PrintWriter(new FileWriter(path.toFile()))) {
            String delim = strings[47];
            writer.println(strings[31]);
            String appName = this.getConfig().getProductName();
            // loadItems splits lines on this same delimiter, so changing it here breaks reading
            // older and newer reports alike.
            writer.println(strings[41] + delim + appName);
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            writer.println(strings[14] + delim + timeInMillis);
            String pathString = String.valueOf(rootPath);
            writer.println(strings[32] + delim + pathString);
            writer.println(strings[33] + delim + recursive);
            writer.println(strings[1] + delim + followLinks);
            writer.println(strings[3]);
            writer.println(strings[15]);
            int itemCount = this.getItemCount();

            for (int i = 0; i < itemCount; ++i) {
                FileEntry2 item = this.getItem(i);
                if (item.getState() != FileState.DELETED && item.getOptionsHolder().getSource() == ChangeSource.Subscriptions) {
                    writer.println(item.formatWith(delim));
                }
            }

            writer.println(strings[6]);
            writer.println(strings[37]);
            Iterator<String> iterator = report.names.iterator();

            while (iterator.hasNext()) {
                String selection = iterator.next();
                writer.println(selection);
            }

            writer.println(strings[9]);
        } catch (IOException e) {
            Log.LOG.error(strings[46] + Log.stackTraceOf(e));
        }
    }

    /**
     * The index is a view column index. The preferred width is clamped to the old minimum when it
     * is set, but setting the maximum to 0 last pulls both the width and the preferred width down
     * to 0, which hides the column.
     */
    public void hideColumn(int i) {
        if (this.tableModel != null) {
            this.table.getColumnModel().getColumn(i).setPreferredWidth(0);
            this.table.getColumnModel().getColumn(i).setMinWidth(0);
            this.table.getColumnModel().getColumn(i).setMaxWidth(0);
        }

    }

    /**
     * Passes straight to the model's refresh; the items list itself is not cleared.
     */
    public void clearModel() {
        if (this.tableModel != null) {
            this.tableModel.refresh();
        }

    }

    /**
     * A new entry whose path is already listed replaces the old one. Example: items are [a:/x,
     * b:/y] and c:/y is added. c gets OUTDATED, modIndex is 1, b is removed, c is appended at
     * index 1, and an update event fires for row 1. When the entry is not new, nothing is
     * appended, so a matching old entry is simply dropped from the list and no event fires.
     */
    public void addItem(FileEntry2 item) {
        Log.LOG.info(strings[34], item.getName(), item.getDate(false), item.getPath());
        int index = this.items.size();
        int modIndex = index;
        boolean exists = false;
        boolean altFlow = getFlag() != 0;
        FileEntry2 match = this.findItem(item.getPath());
        if (match != null) {
            item.assignState(FileState.OUTDATED);
            modIndex = this.items.indexOf(match);
            this.items.remove(match);
            exists = true;
        }

        if (item.isNewEntry()) {
            this.items.add(item);
            if (!exists) {
                this.tableModel.fireTableRowsInserted(index, index);
                if (!altFlow) {
                    return;
                }
            }

            this.tableModel.fireTableRowsUpdated(modIndex, modIndex);
        }
    }

    /**
     * A linear search that returns the first entry whose Path equals the argument. The comparison
     * is exact, so a relative path does not match an absolute one.
     */
    @Nullable
    public FileEntry2 findItem(@Nullable Path path) {
        if (path == null) {
            return null;
        }

        for (FileEntry2 item : this.items) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Makes the text absolute before the search, so a relative text is resolved against the
     * working directory.
     */
    @Deprecated
    public FileEntry2 findItemByPath(String pathText) {
        Path path = Paths.get(pathText).toAbsolutePath();
        return this.findItem(path);
    }

    public FileEntry2 getItem(int index) {
        return this.items.get(index);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void clearItems() {
        int size = this.items.size();
        this.items.clear();
        this.tableModel.fireTableRowsDeleted(0, size);
    }

    /**
     * Both texts go through the regex matching of RowFilter. A malformed pattern throws
     * PatternSyntaxException, and the sorter keeps its old filter. With the flag at zero, a
     * repository text is used as it is only when isRegex is false, and a file text only when
     * isRegex is true. Otherwise each text is wrapped in the surrounding strings before matching.
     * An empty text adds no filter.
     */
    public void applyFilter(String repoText, String fileText, boolean isRegex, boolean doReport) {
        boolean altFlow = getFlag() != 0;
        List<RowFilter<SubscriptionTableModel, Object>> filters = new ArrayList<>(3);
        RowFilter<SubscriptionTableModel, Object> repoFilter = null;
        RowFilter<SubscriptionTableModel, Object> fileFilter = null;
        if (!repoText.isEmpty()) {
            String regex = !isRegex && !altFlow ? repoText : strings[21] + repoText + strings[44] + repoText + strings[10];
            Pattern pattern = Pattern.compile(regex, 2);
            // The repository filter matches the origin column and the file filter matches the name
            // column. Any match anywhere in the cell passes, because regexFilter uses find.
            repoFilter = RowFilter.regexFilter(pattern.toString(), new int[]{ResultColumn.originColumn.getIndex()});
        }

        if (!fileText.isEmpty()) {
            String regexx = isRegex && !altFlow ? fileText : strings[28] + fileText + strings[23];
            fileFilter = RowFilter.regexFilter(regexx, new int[]{ResultColumn.nameColumn.getIndex()});
        }

        if (repoFilter != null) {
            filters.add(repoFilter);
        }

        if (fileFilter != null) {
            filters.add(fileFilter);
        }

        filters.add(this.baseFilter);
        // This and-filter always holds baseFilter, so it is never empty.
        RowFilter<SubscriptionTableModel, Object> combinedFilter = RowFilter.andFilter(filters);
        this.rowSorter.setRowFilter(combinedFilter);
        // In report mode, the names from reportData become an or-filter on the case column, and a
        // name equal to strings[25] selects rows through EmptyValueRowFilter. The or-filter is
        // then and-ed with the filter above and replaces it in the sorter.
        if (doReport) {
            List<String> names = reportData.names;
            List<RowFilter<SubscriptionTableModel, Object>> filters2 = new ArrayList<>(names.size());
            if (!names.isEmpty()) {
                for (String name : names) {
                    RowFilter<SubscriptionTableModel, Object> nameFilter;
                    if (strings[25].equals(name)) {
                        nameFilter = new EmptyValueRowFilter(this);
                    } else {
                        nameFilter = RowFilter.regexFilter(name, new int[]{ResultColumn.caseColumn.getIndex()});
                    }

                    if (nameFilter != null) {
                        filters2.add(nameFilter);
                    }
                }
            }

            // no names chosen: no filter of the cases (an empty or-filter would let no row pass)
            RowFilter<SubscriptionTableModel, Object> fileFilter2 = filters2.isEmpty() ? null : RowFilter.orFilter(filters2);
            List<RowFilter<SubscriptionTableModel, Object>> filters3 = new ArrayList<>(names.size());
            if (combinedFilter != null) {
                filters3.add(combinedFilter);
            }

            if (fileFilter2 != null) {
                filters3.add(fileFilter2);
            }

            combinedFilter = RowFilter.andFilter(filters3);
            this.rowSorter.setRowFilter(combinedFilter);
        }

    }

    /**
     * Marks every entry hidden or shown according to the sorter's current filter, so it has to run
     * after applyFilter for the flags to match what the table shows.
     */
    public void refreshStates() {
        for (int i = 0; i < this.items.size(); ++i) {
            this.items.get(i).setHidden(this.rowSorter.convertRowIndexToView(i) == -1);
        }

    }

    /**
     * An index at or past the end is ignored. A negative index reaches List.remove, which throws
     * IndexOutOfBoundsException.
     */
    public void removeRow(int index) {
        if (index < this.items.size()) {
            this.items.remove(index);
            this.tableModel.fireTableRowsDeleted(index, index);
        }

    }

    /**
     * Removes the first entry that equals the argument, through its row so that the model gets the
     * delete event.
     */
    public void removeItem(FileEntry2 item) {
        if (this.items.contains(item)) {
            this.removeRow(this.items.indexOf(item));
        }

    }

    /**
     * Counts the entries in each state, in an array indexed by FileState.getIndex() with one slot
     * per enum value. Removed entries are skipped. With doForce, NEW and OUTDATED entries are
     * flagged, UNDEFINED, UP_TO_DATE, DELETED and ERROR entries are unflagged, and other states
     * are left alone. Example: entries NEW, NEW and ERROR give a count of 2 for NEW and 1 for
     * ERROR, and with doForce both NEW entries end up flagged.
     */
    @ClassRetainedMarker
    public int[] countStates(boolean doForce) {
        boolean altFlow = getFlag() != 0;
        int[] states = new int[FileState.values().length];

        for (FileEntry2 item : this.items) {
            if (item.isRemoved() && !altFlow) {
                continue;
            }

            FileState state = item.getState();
            states[state.getIndex()]++;
            if (!doForce && !altFlow) {
                continue;
            }

            switch (state) {
                case UNDEFINED:
                case UP_TO_DATE:
                case DELETED:
                case ERROR:
                    break;
                case NEW:
                case OUTDATED:
                    item.setFlagged(true);
                    if (altFlow) {
                        break;
                    }
                    continue;
                default:
                    continue;
            }

            item.setFlagged(false);
        }

        return states;
    }

    /**
     * Reads the report layout that writeReport produces, using the first delimited field of a line
     * to find each section. The names section replaces reportData.names. Each line of the entries
     * section is parsed with the given key, and lines that yield null are skipped. A missing file
     * gives an empty list. Any exception is logged, and the entries read so far are returned.
     */
    @NotNull
    public static List<FileEntry2> loadItems(@NotNull File file, @Nullable PathKey key) {
        List<FileEntry2> list = new ArrayList<>();
        if (!file.exists()) {
            return list;
        }

        String marker = strings[18];

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = "";

            while (line != null) {
                String type = line.split(strings[47])[0];
                if (type.equals(strings[40])) {
                    List<String> names = new ArrayList<>();

                    while ((line = reader.readLine()) != null && !line.equals(strings[43])) {
                        names.add(line);
                    }

                    reportData.names = names;
                } else if (type.equals(strings[4])) {
                    while ((line = reader.readLine()) != null && !line.equals(strings[12])) {
                        FileEntry2 item = FileEntry2.fromLine(line, key);
                        if (item != null) {
                            list.add(item);
                        }
                    }

                    // Steps past the entries section's end marker so the next pass looks at a
                    // fresh line.
                    line = reader.readLine();
                } else if (type.equals(strings[22])) {
                    // skip the section up to the line that follows its closing entry
                    String previousType = type;

                    while ((line = reader.readLine()) != null && !previousType.equals(strings[35])) {
                        previousType = line.split(strings[47])[0];
                    }
                } else {
                    // Lines outside any known section are skipped one at a time.
                    line = reader.readLine();
                }
            }
        } catch (Exception e) {
            Log.LOG.error(strings[30] + Log.stackTraceOf(e));
        }

        return list;
    }

    /**
     * Returns the live list, or null when no listener was ever added for the entry.
     */
    public List<WeakReference<Reporter>> getListeners(FileEntry2 item) {
        return this.listenersByItem.get(item);
    }

    /**
     * The list is created on first use. Adding the same reporter twice keeps two references, so it
     * is registered twice when the entry notifies.
     */
    public void addListener(FileEntry2 item, Reporter reporter) {
        List<WeakReference<Reporter>> itemListeners = this.listenersByItem.get(item);
        if (itemListeners == null) {
            itemListeners = new ArrayList<>();
            this.listenersByItem.put(item, itemListeners);
        }

        itemListeners.add(new WeakReference<>(reporter));
    }

    /**
     * Registers each reporter that is still reachable with the dispatcher. Collected references
     * are skipped but stay in the list.
     */
    public void notifyListeners(FileEntry2 item) {
        if (this.getListeners(item) == null) {
            return;
        }

        for (WeakReference<Reporter> refListener : this.getListeners(item)) {
            Reporter listener = refListener.get();
            if (listener != null) {
                AppContext.getInstance().getDispatcher().register(listener, true);
            }
        }
    }

    /**
     * The header goes to standard output, but each entry goes to the debug log, so the two can end
     * up in different places.
     */
    public void dumpItems() {
        System.out.println(strings[42]);

        for (FileEntry2 entry : this.items) {
            Log.LOG.debug(String.valueOf(entry.getPath()) + strings[19] + entry.getStatus() + strings[24] + entry.getState() + strings[24] + entry.getSize());
        }

    }

    /**
     * A file missing from disk turns a known entry into DELETED and returns it, or returns null
     * when the path is unknown. For a file that exists, an unknown path becomes a new entry: NEW,
     * owned by the current path key, and added to the table. For a known updatable entry,
     * compareVersions sets its state from a fresh snapshot and the snapshot is then discarded. Any
     * other known entry takes the snapshot's state and is marked NEW.
     */
    @Nullable
    FileEntry2 registerFile(@NotNull Path path, @Nullable ChangeSource hint) {
        boolean altFlow = getFlag() != 0;
        FileEntry2 item = this.findItem(path);
        if (!path.toFile().exists()) {
            if (item != null) {
                item.updateState(FileState.DELETED);
            }

            return item;
        } else {
            if (hint == null) {
                // Without a hint, the source comes from the location of the file.
                hint = this.classifyPath(path);
            }

            FileEntry2 srcItem = FileEntry2.create(path, hint);
            if (item == null) {
                srcItem.assignState(FileState.NEW);
                srcItem.setOwner(AppContext3.getCurrent().getPathKey());
                this.addItem(srcItem);
                return srcItem;
            } else {
                if (item.isUpdatable(false)) {
                    this.compareVersions(srcItem, item);
                    if (!altFlow) {
                        return item;
                    }
                }

                item.assignState(srcItem);
                item.assignState(FileState.NEW);
                return item;
            }
        }
    }

    @NotNull
    private ChangeSource classifyPath(@Nullable Path path) {
        if (path == null) {
            return ChangeSource.NULL;
        } else if (this.isSubscriptionPath(path)) {
            return ChangeSource.Subscriptions;
        } else {
            return this.isAutoloadPath(path) ? ChangeSource.AutoloadFiles : ChangeSource.NULL;
        }
    }

    /**
     * Path.startsWith compares whole name elements, so a sibling directory whose name only begins
     * with the same text does not match.
     */
    private boolean isSubscriptionPath(Path path) {
        Path subscriptionDir = AppConfig.getInstance().getSubscriptionDir();
        if (path.startsWith(subscriptionDir)) {
            Log.LOG.info(strings[39], path);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the root directory of each path key's owner in turn. With no current context, no path
     * is treated as an autoload file.
     */
    private boolean isAutoloadPath(Path path) {
        AppContext3 current = AppContext3.getCurrent();
        if (current == null) {
            return false;
        }

        Iterator<?> projects = current.getPaths().iterator();

        while (projects.hasNext()) {
            Iterator<?> roots = List.of(((PathKey) projects.next()).getOwner().getRootDir()).iterator();

            while (roots.hasNext()) {
                if (path.startsWith((Path) roots.next())) {
                    Log.LOG.info(strings[29], path);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Files with the same date and the same non-null status become UP_TO_DATE. A newer source
     * file, or a non-null source status that differs, copies the source state and becomes
     * OUTDATED. Every other case becomes UP_TO_DATE. Example: source at 10:05 and destination at
     * 10:00 give OUTDATED; source at 10:00 and destination at 10:05 with the same status give
     * UP_TO_DATE.
     */
    public void compareVersions(FileEntry2 src, FileEntry2 dest) {
        boolean altFlow = getFlag() != 0;
        Date srcDate = src.getDate(false);
        Date dstDate = dest.getDate(false);
        boolean match = dest.getStatus() == src.getStatus();
        int comparison = srcDate.compareTo(dstDate);
        if (comparison == 0 && src.getStatus() != null && match) {
            dest.assignState(FileState.UP_TO_DATE);
            if (!altFlow) {
                return;
            }
        }

        if (comparison > 0 || src.getStatus() != null && !match) {
            dest.assignState(src);
            dest.assignState(FileState.OUTDATED);
            if (!altFlow) {
                return;
            }
        }

        dest.assignState(FileState.UP_TO_DATE);
    }

    /**
     * Does nothing when the subscription directory is not set or does not exist. If the walk fails
     * with an IOException, the error is logged and the matches gathered so far are still
     * processed.
     */
    void scanSubscriptions() {
        Change change = AppConfig.SUBSCRIPTION_CHANGE;
        Path subDir = AppConfig.getInstance().getSubscriptionDir();
        if (subDir == null || !subDir.toFile().exists()) {
            return;
        }

        String pattern = change.getPattern();
        // The glob handed to the collector is the change's pattern behind the strings[13] prefix.
        LoggingGlobFileCollector collector = new LoggingGlobFileCollector(strings[13] + pattern);

        try {
            Files.walkFileTree(subDir, collector);
        } catch (IOException e) {
            Log.LOG.error(Log.stackTraceOf(e));
        }

        Iterator<?> iterator = collector.matches.iterator();

        while (iterator.hasNext()) {
            String match = (String) iterator.next();
            // without its pattern (hidden) the collector takes the folders too: they are no subscribed files
            if (!Files.isDirectory(Paths.get(match))) {
                this.registerFile(Paths.get(match), ChangeSource.Subscriptions);
            }
        }

        // the files of the table that the scan no longer finds are marked deleted
        for (FileEntry2 item : this.items) {
            // Matches are compared as strings, so the text from getPathString must have the same
            // form as the paths the collector records. When such a file is gone, registering it
            // again marks it DELETED.
            if (item.isSubscribed() && !collector.matches.contains(item.getPathString())) {
                this.registerFile(item.getPath(), ChangeSource.Subscriptions);
            }
        }

        // The model is refreshed once after every change, not once per entry.
        this.clearModel();
    }

    /**
     * Entries are compared to the item by identity, so an equal but different object is not found.
     */
    public FileEntry2 findItemByObject(@Nullable Item3 item) {
        if (item == null) {
            return null;
        }

        for (FileEntry2 entry : this.items) {
            if (entry.getItem(true) == item) {
                return entry;
            }
        }

        return null;
    }

    /**
     * With the flag at zero, an entry is kept only when it is not excluded and its owner is the
     * very same object as the key. If subscriptionsOnly is set it must also be subscribed, and if
     * matchState is set it must not be updatable. A null key keeps only entries without an owner.
     */
    @NotNull
    public List<FileEntry2> filterItems(@Nullable PathKey key, boolean matchState, boolean subscriptionsOnly) {
        boolean altFlow = getFlag() != 0;
        List<FileEntry2> filteredList = new ArrayList<>();

        for (FileEntry2 item : this.items) {
            if (item.isExcluded() && !altFlow
                    || item.getOwner() != key && !altFlow
                    || subscriptionsOnly && !item.isSubscribed() && !altFlow
                    || matchState && item.isUpdatable(true) && !altFlow) {
                continue;
            }

            filteredList.add(item);
        }

        return filteredList;
    }

    /**
     * Nothing happens when canApply refuses. IGNORE suppresses and unflags the entry and deletes
     * its item group. SUBSCRIBE and UPDATE flag and unsuppress it, mark it NEW and start its
     * update without waiting for it. Any other action returns false.
     */
    public boolean applyAction(FileEntry2 item, SubscriptionState action) {
        boolean altFlow = getFlag() != 0;
        if (!canApply(item, action)) {
            return false;
        }

        boolean applied = false;
        switch (action) {
            case SUBSCRIBE:
            case UPDATE:
                break;
            case IGNORE:
                item.setSuppressed(true);
                item.setFlagged(false);
                ItemActions.deleteItemGroup(item, item.getPath(), true);
                applied = true;
                if (altFlow) {
                    break;
                }
                return applied;
            default:
                return applied;
        }

        item.setFlagged(true);
        item.setSuppressed(false);
        if (!item.isNew()) {
            item.assignState(FileState.NEW);
        }

        // The future is not awaited, so true means the work was started, not that it succeeded.
        this.updateItemState(item, FileState.NEW);
        applied = true;
        return applied;
    }

    /**
     * Refuses when the entry has no options, and refuses IGNORE for an autoload entry that is not
     * DELETED; every other case is allowed.
     */
    public static boolean canApply(FileEntry2 item, SubscriptionState action) {
        OptionsHolder options = item.getOptionsHolder();
        if (options == null) {
            return false;
        } else {
            return options.getSource() == ChangeSource.AutoloadFiles && action == SubscriptionState.IGNORE && item.getState() != FileState.DELETED ? false : true;
        }
    }

    /**
     * NEW and OUTDATED mean delete the group and start the task; DELETED means delete the group
     * and remove the entry; other states are only logged. An excluded entry always has its group
     * deleted. With the flag nonzero, the cases fall through, so NEW also gets the DELETED path,
     * and removing the entry wins over the task.
     */
    public CompletableFuture<Boolean> updateItemState(FileEntry2 item, FileState state) {
        boolean altFlow = getFlag() != 0;
        boolean shouldRefresh = false;
        boolean doReset = false;
        boolean doRender = false;
        switch (state) {
            case NEW:
            case OUTDATED:
                shouldRefresh = true;
                doRender = true;
                if (!altFlow) {
                    break;
                }
            case DELETED:
                shouldRefresh = true;
                doReset = true;
                if (!altFlow) {
                    break;
                }
            default:
                Log.LOG.debug(strings[16] + String.valueOf(state));
        }

        if (item.isExcluded()) {
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            ItemActions.deleteItemGroup(item, item.getPath(), true);
        }

        if (doReset) {
            this.removeItem(item);
            return CompletableFuture.completedFuture(true);
        } else if (doRender) {
            item.touch();
            Date itemDate = item.getDate(false);
            // A date equal to the epoch instant counts as missing. Such an entry is not run, a
            // warning is logged and the result is false.
            if (itemDate != null && !CollectionUtil.isSameInstant(itemDate, new Date(0L))) {
                ItemNode entry = ItemActions.findEntryFor(item);
                return ItemActions.runTaskAsync(entry, item, this.context);
            } else {
                Log.LOG.warn(strings[26], item.getPath());
                return CompletableFuture.completedFuture(false);
            }
        } else {
            return CompletableFuture.completedFuture(false);
        }
    }

    /**
     * Nothing happens when no entry is linked to the item, so a null item is never dereferenced.
     * The item's resolution is set unless its key is the empty string, and the SHARE attribute is
     * cleared in every case.
     */
    public void markOutdated(@Nullable Item3 item, @NotNull Resolution resolution) {
        FileEntry2 entry = this.findItemByObject(item);
        if (entry != null) {
            entry.setState(FileState.OUTDATED);
            if (!"".equals(item.getKey())) {
                item.setResolution(resolution, true);
            }

            item.setAttribute((PropertyKey3) ActionType.SHARE, (Object) null);
        }
    }

    /**
     * The action runs over a snapshot, so it may add or remove entries without an exception, but
     * it does not see those changes in this pass.
     */
    public void forEachItem(@NotNull Consumer<FileEntry2> action) {
        for (FileEntry2 item : this.items) {
            action.accept(item);
        }
    }

    /**
     * The flag is static, so setting it changes the control paths of every instance at once.
     */
    public static void setFlag(int value) {
        flag = value;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Returns 75 while the flag is zero and 0 otherwise; 75 is also the key of the first part in
     * the static initializer.
     */
    public static int getFlowKey() {
        if (getFlag() == 0) {
            return 75;
        }
        return 0;
    }

    // Decodes the string table: two parts of length-prefixed entries, each XOR-masked with its part's key.
    static {
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 16;
        int key = 75;
        boolean lastPart = false;
        setFlag(0);
        int offset = -1;

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            // The first increment moves the offset from -1 to 0, and then past each length char,
            // so every entry starts one char after the char that holds its length.
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 68;
                        break;
                }

                // Each char is XORed with the part's key combined with a mask that repeats every 7
                // positions, so the same char value gives different results at different
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // The char right after an entry holds the length of the next entry; the part ends when
            // the offset reaches the end of its data.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }

            if (lastPart) {
                break;
            }

            // After the first part, the loop runs once more over a second part, which has its own
            // key and its own first length.
            data = "";
            dataLength = "".length();
            chunkLength = '0';
            offset = -1;
            key = 1;
            lastPart = true;
        }

        // label reads the table, so it can only be assigned once the table is complete.
        strings = decoded;
        label = strings[27];
        resourceLocator = new ResourceLocator();
        reportData = new FileEntry3();
    }
}
