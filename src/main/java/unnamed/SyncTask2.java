/*
 * Builds an exported item tree from a parsed document. buildDocument asks resolveTarget for a
 * parser, which opens one through createSession and blocks in awaitResult until parsing ends. When
 * a backup file with the same base name sits beside the source, resolveTarget merges the matching
 * backup subtree into the parsed tree through findNode, applyName and mergeNodes. buildDocument
 * then optionally strips a shared name prefix from the root's children, exports the tree with the
 * context's settings and hands the result to an AssetBuilder. The messages table, filled once in
 * the static initializer, supplies the log text.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;

public class SyncTask2 extends ExportJob {
    /**
     * Assigned once, at the end of the static initializer, from the messages table.
     */
    private static final String tag;
    public SyncTask2(Document4 document) {
        super(document);
    }

    @Override
    public void setStyle(ColorPalette style) {
        // Kept on the task and passed to the parser in createSession, but only when it is
        // non-null.
        this.style = style;
    }

    @Override
    public Item3 buildDocument() {
        DocumentParser.currentMarker();
        // pullUpOnly is a static flag on DocumentParser, so it must be set before resolveTarget
        // creates the parser, and it affects every parser that reads it afterwards.
        DocumentParser.pullUpOnly = messages[25].equals(
                AppSettings.getOption(Key.PULL_UP_ONLY_CHILD
                    .name())
        );
        // resolveTarget gives null when session creation fails or the parsed root has no children,
        // and this method then also returns null.
        DocumentParser docParser = resolveTarget();
        if (docParser == null) return null;
        TreeNode3 root = docParser.getRootNode();
        if (root == null) return null;
        if (closed) root.refresh(true);

        // Renames only when every child of the root has the separator and the same part before its
        // last occurrence, compared ignoring case; one differing child leaves all names untouched.
        if (DocumentParser.stripPrefix) {
            Log.LOG.debug(messages[9]);
            if (root.getChildren() != null) {
                boolean allPrefixed = true;
                String prefix = null;
                for (TreeNode3 treeNode3 : root.getChildren()) {
                    if (!treeNode3.getName()
                        .contains("")) {
                        allPrefixed = false;
                        break;
                    }
                    String fileTitle = treeNode3.getName()
                        .substring(0, treeNode3.getName().lastIndexOf(""));
                    if (prefix == null) prefix = fileTitle;
                    else if (!prefix.equalsIgnoreCase(fileTitle)) {
                        allPrefixed = false;
                        break;
                    }
                }
                if (allPrefixed && prefix != null) {
                    root.setName(prefix);
                    for (TreeNode3 child : root.getChildren()) {
                        // Removes the prefix plus one following character; because the prefixes
                        // were compared ignoring case, the cut length comes from the first child's
                        // prefix, for example length 4 giving substring(5).
                        child.setName(child.getName().substring(prefix.length() + 1));
                    }
                }
            }
        }

        // Read once so that export and the AssetBuilder below get the same comments, hidden, dirty
        // and context-node values.
        Document4 ctx = getContext();
        boolean comments = ctx.isReadable();
        boolean hidden = ctx.isHidden();
        boolean dirty = ctx.isDirty();
        ItemNode ctxNode = ctx.getContext();
        Item3 docInfo = export(
            getContext().getAppContext(), root, ctxNode, ctx.getColor(), comments, hidden,
            getContext().getReporter(), docParser.defaultTypes, dirty, ctx.copyOptions()
        );

        if (ctx.getFormat().isAutoCollapse()) {
            docInfo.forEachChild(item -> {
                if (!item.isExpanded()) {
                    item.setExpanded(false);
                }
            });
        }

        AssetBuilder builder = new AssetBuilder(
            docInfo, getFile(), FileValidator.RVM, comments, hidden, true, ctx.isStrict(),
            ctx.isEnabled(), ctxNode, null, ctx.isRunning(), dirty, null,
            true, null, null, (BuildResult) ctx.getRenderer()
        );
        // The build runs on docInfo after export has filled it, and docInfo is returned whether or
        // not the build changes it.
        builder.build();
        return docInfo;
    }

    /**
     * Copies the task's counts into the context only after buildDocument has run.
     */
    public static Item3 execute(Document4 context) {
        SyncTask2 task = new SyncTask2(context);
        Item3 document = task.buildDocument();
        context.setOffset(task.getCount(), task.getSkipped());
        return document;
    }

    public DocumentParser resolveTarget() {
        DocumentParser.currentMarker();
        DocumentParser doc = createSession();
        if (doc == null) return null;
        // The boolean result is ignored; a failed parse shows up as a missing or empty root on the
        // next check.
        awaitResult(doc);
        TreeNode3 root = doc.getRootNode();
        if (root == null || CollectionUtil.isEmpty(root.getChildren()))
            return null;

        // With exactly one child, that child is the tree to merge into; with several children the
        // root itself is used, so [A] gives A and [A, B] gives the root.
        TreeNode3 docTree = root.getChildren().size() > 1 ? root : root.getChildren().get(0);

        // The backup file sits in the source's directory, with the source's base name and the
        // extension from ReportExporter2.attrAt.
        File attachment = getBackupFile();
        if (attachment.exists()) {
            String level = LogLevel2.INFO.getLevelName();
            logMessage(
                level,
                Messages.format(messages[15]) + attachment.toString()
            );
            if (RuleManager.getInstance().getFile() != null) {
                logMessage(
                    LogLevel2.INFO.getLevelName(),
                    Messages.format(messages[22]) + RuleManager.getInstance().getFile()
                );
            } else {
                logMessage(LogLevel2.INFO.getLevelName(), Messages.format(
                     messages[17]));

            }

            // AttachmentLoader reads its file from the context, so the context is pointed at the
            // backup, and the original file is kept for setting it back afterwards.
            File currentFile = getContext().getFile();
            getContext().setFile(attachment);
            AttachmentLoader loader = new AttachmentLoader(getContext());
            PipeListParser result = loader.parseDocument();
            if (result.getRootItem() == null) {
                logMessage(
                    LogLevel2.INFO.getLevelName(),
                    Messages.format(messages[20])
                );
                return doc;
            }
            DrawNode module = result.getRootItem();
            String name = docTree.getName();
            // look up the node with the same name in the backup file's tree
            TreeNode3 appendix = findNode(module, test -> test != null
                && name.equals(test.getName()));

            // With no node of the same name in the backup tree, nothing is merged and only an info
            // line is logged.
            if (appendix == null) {
                logMessage(
                    LogLevel2.INFO.getLevelName(),
                    Messages.format(messages[10], name)
                );
            } else {
                // mergeNodes gives up unless the two top nodes have equal names, which is why
                // applyName hands back a node that carries name.
                mergeNodes(docTree, applyName(name, appendix));
            }

            getContext().setFile(currentFile);
        } else {
            logMessage(LogLevel2.INFO.getLevelName(), Messages.format(
                 messages[12]));
        }
        return doc;
    }

    /**
     * If the appendix's first child has the name held in messages[23], that child is renamed to
     * name, a warning is logged and the child replaces the appendix; otherwise the appendix comes
     * back unchanged. The backup tree is changed in place.
     */
    private TreeNode3 applyName(@TypeUseAnnotation String name, @TypeUseAnnotation TreeNode3 appendix) {
        TreeNode3 filenode = appendix.getChild(0);

        if (filenode != null && messages[23].equals(filenode.getName())) {
            logMessage(LogLevel2.WARN.getLevelName(), Messages.format(
                messages[1]));
            filenode.setName(name);
            return filenode;
        }
        return appendix;
    }

    /**
     * Iterative Breadth-First traversal to find a node satisfying a predicate.
     *
     * @param start Root node to start search from.
     * @param predicate Tests if the current node is a match.
     * @return First occurrence of matching node, as returned by the traversal, or null if none matches.
     */
    @TypeUseMarker
    public static TreeNode3 findNode(TreeNode3 start, Predicate<TreeNode3> predicate) {
        // Although named stack, pollFirst with addLast makes it a queue, so nodes are tested level
        // by level and start itself is tested first.
        Deque<TreeNode3> stack = new ArrayDeque<>();
        DocumentParser.currentMarker();
        stack.add(start);
        while (!stack.isEmpty()) {
            TreeNode3 current = stack.pollFirst();
            if (predicate.test(current)) return current;
            for (TreeNode3 child : current.getChildren()) stack.addLast(child);
        }
        return null;
    }

    @SneakyThrows
    public DocumentParser createSession() {
        Document4 context = getContext();
        bindProgress(context);

        Document3 doc = AppContext.find(context.getContext(),
            Document3.class
        );
        DocumentParser docParser = new DocumentParser(getContext().getParent(), doc, context.isEnabled(),
            true, true, context.getReporter()
        );

        // Without a style set on the task, the parser keeps its own default.
        if (style != null) docParser.setStyle(style);
        docParser.mode = ParseMode.DEFAULT;
        docParser.setEventSource(context.getEventSource());
        docParser.setProgressListener(progressListener2);

        // A failing setFile is logged and turned into null, which resolveTarget treats as having
        // no target.
        try {
            docParser.setFile(getFile());
            return docParser;
        } catch (Exception e) {
            Log.LOG.error(messages[0] + getFile());
            Log.LOG.error(Log.describe(e));
            return null;
        }
    }


    /**
     * Starts parsing on a single-thread executor created for this call and waits on the future;
     * the ten-day limit leaves the wait practically unbounded.
     */
    private boolean awaitResult(DocumentParser parser) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> handle = parser.startParsing(parser.getRootNode(), executor);
        captureState(parser);
        try {
            // Gives true only when the parse future completes with true; every exception path
            // below falls through to false.
            return handle.get(10, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            Log.LOG.error(Log.describe(e));
            logMessage(LogLevel2.ERROR.getLevelName(),
                messages[30]);

            // Restores the interrupt flag that get cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {
            Log.LOG.error(messages[28] + PlatformInfo.getDataDir().getPath());
            Log.LOG.error(Log.describe(e));
            logMessage(LogLevel2.ERROR.getLevelName(), messages[13]
                             );
        }
        return false;
    }

    /**
     * Copies the parser's page and failure counts into the task's fields before they are logged.
     */
    private void captureState(DocumentParser parser) {
        pageCount = parser.getPageCount();
        failedCount = parser.getFailedCount();
        logStatistics();
    }

    /**
     * Returns a new mutable list in every case, empty when the parent has no children, so callers
     * can change it without touching the parent.
     */
    public static List<TreeNode3> childrenOf(TreeNode3 parent) {
        DocumentParser.currentMarker();
        if (CollectionUtil.isEmpty(parent.getChildren())) {
            return new ArrayList<>();
        }
        return new ArrayList<>(parent.getChildren());
    }

    /**
     * Recursively folds target into source and returns false only when the names differ.
     * Attributes are copied over, then each source child is paired with the first target child
     * that merges into it, and target children still unpaired are matched by name against the
     * source's items. For example, source children [a, b] and target [a, c] pair a, leaving one
     * unmatched on each side; a source item named c clears the target side, and b is logged as
     * unmatched.
     */
    public boolean mergeNodes(@TypeUseAnnotation TreeNode3 source, @TypeUseAnnotation TreeNode3 target) {
        DocumentParser.currentMarker();
        if (!source.getName()
            .equals(
                target.getName())
        ) {
            return false;
        }

        Log.LOG.debug(messages[19] +
            source.getFullPath() + messages[14] + target.getFullPath());
        // A source that already has attributes is only noted in the debug log; the target's
        // attributes are added on top of them.
        if (!source.getAttributes()
            .isEmpty()) {
            Log.LOG.debug(messages[2] + source.getFullPath());
        }
        source.addAttributes(target.getAttributes());

        // Children are paired only when both nodes have child lists.
        if (source.getChildren() != null && target.getChildren() != null) {
            int targetAdded = target.getChildren() == null ? 0 : target.getChildren().size();
            int sourceAdded = source.getChildren() == null ? 0 : source.getChildren().size();
            // children on each side that have not been matched yet
            int targetLeft = targetAdded;
            int sourceLeft = sourceAdded;
            for (int i = 0; i < sourceAdded; i++) {
                for (int j = 0; j < targetAdded; j++) {
                    if (mergeNodes(source.getChildren().get(i), target.getChildren().get(j))) {
                        sourceLeft--;
                        targetLeft--;
                        break;
                    }
                }
            }
            // The item check runs only when target children remain unmatched and the source has
            // items; itemsNotFound starts at the item count and drops by one per name match.
            if (targetLeft > 0 && !CollectionUtil.isEmpty(source.getItems())) {
                List<ChildItem> items = new ArrayList<>(source.getItems());
                int itemsNotFound = source.getItems() == null ? 0 : source.getItems().size();
                for (int i = 0; i < items.size(); i++) {
                    for (int j = 0; j < target.getChildren()
                        .size(); j++) {
                        if (items.get(i)
                            .getName()
                            .equals(target.getChildren()
                                .get(j)
                                .getName())
                        ) {
                            Log.LOG.debug(
                                messages[16] + source.getFullPath() +
                                    "" + items.get(i)
                                        .getName() + messages[27] +
                                    target.getChildren()
                                        .get(j)
                                        .getFullPath());
                            itemsNotFound--;
                            targetLeft--;
                            break;
                        }
                    }
                }
                if (itemsNotFound > 0) {
                    logMessage(
                        LogLevel2.ERROR.getLevelName(),
                        messages[29] + source.getFullPath() +
                            messages[8] + items.size() + messages[24]
                    );
                }
            }
            // Each side's remaining count is reported separately as an error, with the full path
            // of the node on that side.
            if (sourceLeft > 0) {
                logMessage(LogLevel2.ERROR.getLevelName(),
                    messages[6] + source.getFullPath() +
                        messages[18] + sourceLeft + messages[5]
                );
            }
            if (targetLeft > 0) {
                logMessage(LogLevel2.ERROR.getLevelName(),
                    messages[6] + target.getFullPath() +
                        messages[18] + targetLeft + messages[4]
                );
            }
            // The verbose summary is written only when at least one side had children and every
            // child was matched.
            if (DebugFlags.isVerbose() && ((targetAdded > 0 || sourceAdded > 0) && targetLeft + sourceLeft == 0)) {
                logMessage(messages[26], messages[3] + source.getFullPath() +
                            messages[21] + targetAdded +
                            "" + sourceAdded + messages[11]
                );
            }
        }
        return true;
    }

    private File getBackupFile() {
        File file = getContext().getFile();
        return new File(file.getParentFile(),
            FilenameUtils.getBaseName(file.getName()) + ReportExporter2.attrAt.getDottedExtension()
        );
    }

    private long savedOffset, savedLength;
    /**
     * Starts as a listener that reports no progress and is passed to the parser in createSession.
     */
    private BiConsumer<Long, Long> progressListener2 = BaseSceneLoader.NO_PROGRESS;
    private static final String[] messages;

    static {
        // Fills a table of 31 entries; when the data string has content, it is cut into segments
        // that each fill one entry.
        String[] decoded = new String[31];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0015';
        int key = 121;
        boolean lastPart = false;
        int pos = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            // Segment lengths are read inline: with pos at -1 and a length of 21, the first call
            // takes characters 0 to 20, and each later length is the character just after the
            // previous segment, which the ++pos skips.
            String part = data.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // values by position; for index 0 with key 121 that is 121 ^ 112 = 9.
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // After a segment, pos is moved to the next length character; while it lies inside the
            // data, the loop reads that length and continues.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // After the first block, the loop switches to a second block with key 114 and an
            // initial segment length of 10, and lastPart ends the loop after that block.
            if (lastPart) break;
            // the second block is decoded with another key
            data = "";
            dataLength = data.length();
            partLength = '\n';
            pos = -1;
            key = 114;
            lastPart = true;
        }
        messages = decoded;
        // Set only after messages has been assigned, since tag reads its value from the table.
        tag = messages[7];
    }
}
