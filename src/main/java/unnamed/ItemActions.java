/*
 * Builds the actions that register and process a file entry, works out which change source an
 * entry's item lives under, and runs an asynchronous build task whose result is copied back onto
 * the entry. runTaskAsync shows a progress reporter, configures a Document4 for a non-interactive
 * run and hands it to a TaskWorker. When the worker finishes, finishItem copies the path, dates
 * and source info onto the resulting item and marks the entry up to date. resolveState and
 * deleteItemGroup share one rule: Subscriptions becomes ValidationProcess once the entry has a
 * status. Property keys and message texts come from a string table built in the static
 * initializer.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class ItemActions {

    public static final boolean ENABLED = true;

    /**
     * Same as the callback variant, with no post action.
     */
    static ActionListener createActionListener(FileEntry2 FileEntry2, AppContext ne) {
        return createActionListenerWithCallback(FileEntry2, ne, null);
    }

    // ActionListener factory that runs an optional postAction after the action is performed.
    static ActionListener createActionListenerWithCallback(FileEntry2 FileEntry2, @TypeUseAnnotation AppContext ne, Runnable postAction) {
        // On each event the entry is registered with the context before it is processed, and only
        // then does the optional postAction run; a null postAction is skipped.
        return e -> {
            ne.addFileEntry(FileEntry2);
            
            ne.process(FileEntry2);
            if(postAction != null) postAction.run();
        };
    }

    @TypeUseAnnotation
    public static ChangeSource resolveState(@TypeUseMarker FileEntry2 FileEntry2) {
        // A null entry, or one without a build result, maps to ChangeSource.NULL instead of
        // failing.
        if(FileEntry2 == null) return ChangeSource.NULL;
        BuildResult br = FileEntry2.getBuildResult();
        
        if(br == null) return ChangeSource.NULL;
        
        ChangeSource state = br.getChangeSource();
        // Example: a build result reporting Subscriptions on an entry with a non-null status
        // resolves to ValidationProcess; with a null status it stays Subscriptions. Any other
        // source passes through unchanged.
        if(state == ChangeSource.Subscriptions) {
            state = FileEntry2.getStatus() == null ? state : ChangeSource.ValidationProcess;
        }
        
        return state;
    }

    @TypeUseMarker
    public static ItemNode findEntryFor(@TypeUseAnnotation FileEntry2 b) {
        // b must not be null here: resolveState accepts null, but getPathKey is then called on b.
        ChangeSource resolvedCS = resolveState(b);
        return lookupEntry(resolvedCS, b.getPathKey());
    }

    public static @TypeUseMarker ItemNode lookupEntry(@TypeUseAnnotation ChangeSource state, @TypeUseMarker PathKey key) {
        // Returns null when the key or its data set is missing; otherwise the item for the given
        // state must exist, since getNode is called on it directly.
        return (key == null || key.getDataSet() == null) ? null : key.getDataSet().getItem(state).getNode();
    }

    private static boolean finishItem(@TypeUseAnnotation FileEntry2 be, @TypeUseMarker Item3 it) {
        // A null result reports false and leaves the entry's state as it was.
        if (it == null) {
            return false;
        }
        
        PropertyBag pap = it.getProperties();
        String uri = be.getPath().toString();
        // The entry's path is stored as text in the item's property bag under a table key.
        pap.put(STRINGS[7], (Object) uri);

        Date dre = be.getCreationDate(false);
        Date doe = be.getModificationDate(false);
        it.setCreationDate(dre);
        it.setModificationDate(doe, false);
        // Every value is set with a false flag except UPDATE_TIME, which passes true; the change
        // notification and the refresh of each child come only after all the values are set.
        it.setValue(ItemKeys.MODIFICATION_TIME, doe.getTime(), false);
        it.setValue(ItemKeys.SOURCE_INFO, (Object) be.getSourceInfo(), false);
        it.setValue(ItemKeys.UPDATE_TIME, it.getUpdateDate().getTime(), true);
        it.notifyChange(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
        it.forEachItem(item -> item.refresh(false, true));

        long md = it.getTimestamp(); 
        // With exactly one child, the child's timestamp replaces the item's own; with zero or
        // several children, the item's timestamp is kept.
        if (it.getChildCount() == 1) {
            md = it.getChild(0).getTimestamp();
        }
        be.setStamp(md);

        // Only managed items have the entry's build result compared with the item's, and an error
        // is logged when they differ.
        if (DataSet.isManaged(it)) {
            BuildResult br = it.getBuildResult();
            if(be.getBuildResult() != br) {
                Log.LOG.error(STRINGS[2]);
                it.setBuildResult(br);
            }
        }
        // The entry is marked up to date only on this path, after all the values are copied.
        be.setState(FileState.UP_TO_DATE);
        return true;
    }

    static CompletableFuture<Boolean> runTaskAsync(ItemNode cont, FileEntry2 be, AppContext ne) {
        AppContext.getInstance().reset();

        // The subscription flag is read before the worker starts. After execute returns, it is
        // written back incremented only when there is no current Settings4.
        int j1 = SubscriptionTable.getFlag();
        
        EventDispatcher dispatcher = ne.getEventDispatcher();
        
        Reporter progress = dispatcher.createFromArgs(Messages.format(STRINGS[9], new Object[0]), Float.valueOf(0));
        // The progress reporter is cast to Log2 so that it can also serve as the document's
        // reporter; the null checks below cover a null reporter.
        Log2 log = (Log2)progress;
        // Showing the hover is posted to the Swing event thread rather than done on the calling
        // thread.
        SwingUtilities.invokeLater(() -> dispatcher.showHover(progress));

        // The document is set up for a silent, non-interactive run over the entry's file, with the
        // given container as its context.
        Document4 docBuilder = new Document4(ne, be.getPath().toFile());
        docBuilder.setHidden(false);
        docBuilder.setEnabled(false);
        docBuilder.setOptionFlags(false, false, false);
        docBuilder.setRunning(false);
        docBuilder.setReadable(true);
        docBuilder.setPrompt(false);
        docBuilder.setStrict(false);
        docBuilder.setDirty(true);
        
        docBuilder.setContext(cont);
        docBuilder.setInteractive(false);
        if(log != null){
            docBuilder.setReporter(log);
        }
        docBuilder.setNotifying(false);

        Log.LOG.debug(STRINGS[10]);
        
        TaskWorker worker = new TaskWorker(docBuilder);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // Registered before execute, this callback runs when the worker finishes. It sets progress
        // to 100, merges the progress reporter into a button reporter whose action calls back into
        // the context, and finishes the result item.
        worker.onFinished(() -> {
            Log.LOG.debug(STRINGS[6]);
            if(log != null){
                log.setProgress(100f);
            }

            final Reporter finalReporter = dispatcher.createButton(
                Messages.format(STRINGS[12], new Object[0]), 
                Messages.format(STRINGS[8], new Object[0]), 
                Messages.format(STRINGS[5], new Object[0]), 
                e -> ne.handleReporterAction()
            );

            dispatcher.mergeEntry(progress, finalReporter);
            dispatcher.showHover(finalReporter);

            @TypeUseMarker
            Item3 n = worker.getResult();
            finishItem(be, n);
            // The future completes after finishItem, so callers see the entry's updated state once
            // it completes; it is true only when the worker produced an item.
            result.complete(n != null);
        });

        worker.execute();
        
        if(Settings4.getCurrent() == null){
            j1++;
            SubscriptionTable.setFlag(j1);
        }
        
        return result;
    }

    static boolean deleteItemGroup(FileEntry2 be, @TypeUseAnnotation Path p, boolean deleteFiles){
        // Returns false without dispatching when the entry, its data set, the origin item, the
        // item at p or its node is missing, or when there is no AppContext instance.
        if(be == null) return false;
        EntryStatus state = be != null ? be.getStatus() : null;
        DataSet dg = be.getPathKey() != null ? be.getPathKey().getDataSet() : null;

        if(dg == null) return false;
        // The origin is chosen as in resolveState: no status means the Subscriptions item, and any
        // status means ValidationProcess.
        Item3 origin = dg.getItem(state == null ? ChangeSource.Subscriptions : ChangeSource.ValidationProcess);
        if(origin == null) return false;
        Item3 l = Item3.findByPath(origin, p);
        if(l == null) return false;
        
        final ItemNode ctx = l == null ? null : l.getNode();
        
        if(ctx == null || AppContext.getInstance() == null){
            return false;
        }
        // The node, a fixed true flag and deleteFiles are passed to the delete dispatch under
        // three table keys.
        PropertyStore props = new PropertyStore();
        
        props.put(STRINGS[3], ctx);
        props.put(STRINGS[4], true);
        props.put(STRINGS[1], deleteFiles);
        
        AppContext.getInstance().dispatch(ChangeType2.DELETE_ITEM_GROUP, props);
        Log.LOG.error(STRINGS[11]);

        // True means the delete request was dispatched, not that any files were removed.
        return true;
    }

    /**
     * Filled once by the static initializer; its 13 slots are used as property keys and as log and
     * message texts.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table from two encoded blocks of length-prefixed segments
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int length = "".length();
        // Each segment's length is read from the character just after the previous segment; the
        // first length and the key are set here.
        char segmentLength = '\u0010';
        int index = -1;
        int key = 90;
        boolean secondBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            index++;
            char[] chars = data.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven masks,
                // chosen by the character's position within the segment.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < length) {
                segmentLength = data.charAt(index);
                continue;
            }
            // When the first block runs out, the loop restarts once on the second block, with its
            // own first length and key.
            if (secondBlock) {
                break;
            }
            data = "";
            length = "".length();
            segmentLength = 'F';
            index = -1;
            key = 21;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    public static String getStringValue(ItemNode ctx) {
        Object obj = ctx.getValue(STRINGS[0]);
        // A non-string value is turned into text with toString, and a missing value gives null.
        return obj == null ? null : (obj instanceof String ? (String)obj : obj.toString());
    }

    /** The text the node holds (see {@link #getStringValue(ItemNode)}). */
    public static String readString(ItemNode node) {
        return getStringValue(node);
    }
}
