/*
 * Runs a batch in the background that builds one item for each point/document pair through
 * ShapeFactory and gathers the results. Each pass of the do-loop gives a single reused
 * SegmentElement the pair's origin and material, then builds the item. It names and records the
 * item and can add an exclusion filter around it. Pairs that fall inside that filter's region are
 * then marked finished so they are never built. The finished and failed arrays hold per-index
 * state and are sized to the pair count. Progress goes to the listener and storage, and the event
 * dispatcher gets a reporter at the start and a final message and action at the end.
 */
package unnamed;

import java.util.Arrays;

import filter.IsolationFilter;
import filter.IsolationMode;
import geometry.MutablePoint3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

@Deprecated
public class LegacyBatchJob extends ProgressTask {
    /**
     * Set only when a current AppContext exists at construction, and doInBackground and stop call
     * it without a null check, so a current context is required before this task is created.
     */
    private EventDispatcher manager;
    private Reporter taskHandle;
    private Document3 project;

    /**
     * A private copy of the caller's list; its positions are the indexes used by finished and
     * failed.
     */
    private List<Pair<MutablePoint3d, Document3>> pairs;
    /**
     * finished[i] becomes true once pair i has been processed or once it lies inside an earlier
     * item's group region; either way the advance search skips it.
     */
    private boolean[] finished, failed;
    private boolean separateGroups, useDefaults, closeEnd, keepOriginals, applyThreshold;
    private int threshold;
    /**
     * results is handed to ShapeFactory on every pass and gains an IsolationFilter per group,
     * while results2 only collects LineFeature wrappers of built items.
     */
    private List<AbstractFeature> results2, results;

    /**
     * Returns the live list that doInBackground appends filters to, not a snapshot.
     */
    public List<AbstractFeature> getResults() {
        return results;
    }

    /**
     * A null results list becomes an empty list, but pairs must be non-null because addAll is
     * called on it directly.
     */
    public LegacyBatchJob(Document3 root, List<Pair<MutablePoint3d, Document3>> pairs, List<AbstractFeature> results,
                          boolean applyThreshold, int threshold,
                          boolean separateGroups, boolean useDefaults, boolean closeEnd, boolean keepOriginals,
                          ProgressPanel listener) {
        super(listener);
        this.project = root;
        if (AppContext.getCurrent() != null)
            this.manager = AppContext.getCurrent().getEventDispatcher();
        this.pairs = new ArrayList<>();
        this.pairs.addAll(pairs);
        this.results = new ArrayList<>();
        if (results != null)
            this.results.addAll(results);
        this.finished = new boolean[this.pairs.size()];
        this.failed = new boolean[this.pairs.size()];
        this.results2 = new ArrayList<>();
        this.applyThreshold = applyThreshold;
        this.threshold = threshold;
        this.separateGroups = separateGroups;
        this.useDefaults = useDefaults;
        this.closeEnd = closeEnd;
        this.keepOriginals = keepOriginals;
    }

    @Override
    public Integer doInBackground() {
        // The task mode is read before the superclass setup, and it decides how the two index
        // scans below treat their bounds.
        int mode = ProgressTask.getMode();
        super.doInBackground();
        setProgress(0);
        // The reporter created here is removed at the end of the run or by stop.
        taskHandle = manager.createReporter(_S[0], 0);
        if (listener != null) {
            listener.setState(true, true, true, Messages.format(_S[5]), 0);
            listener.setButtonAction(new ProgressListener(this, ""));
        }

        Item3 root = project.getModel().getRootItem();
        // The resolved root node is passed to every ShapeFactory call as the parent context.
        ItemNode x = project.getQuery().resolveNode(root.getKey());
        if (0 != 0) {
            Log.LOG.error(_S[8]);
            int prog = 100;
            getStorage().setProgressValue(Math.min(prog, 100));
            publish(Math.min(prog, 100));
            if (listener != null)
                listener.setComponentsVisible(false);
            return null;
        }

        int prog;
        boolean done = false;
        int index = 0, count = 1;
        // With an empty pair list the first pass calls pairs.get(0) and throws, so at least one
        // pair is expected.
        final int limit = pairs.size();

        // setup
        SegmentElement elem = new SegmentElement(null, true, 0.0, 0.5);
        // The element is set up once and reused, and each pass only replaces its origin and
        // material.
        elem.resolveOrigin(AppContext3.getDefaultKey());
        elem.file = Paths.get(project.getPathString());
        elem.endBound = null;
        elem.trimmed = false;
        elem.endBound = null;
        // The start and end closure come straight from the useDefaults and closeEnd constructor
        // flags.
        elem.startClosed = useDefaults;
        elem.endClosed = closeEnd;

        do {
            // A stop request ends the run here without sending the completion message; stop
            // handles hiding and reporter cleanup.
            if (isStopRequested()) {
                setInterruptible(true);
                return null;
            }
            // Building is not interruptible, and it becomes interruptible again once the index is
            // marked finished.
            setInterruptible(false);

            // count only rises after a successful build, so names stay consecutive over built
            // items: if pairs 0 and 2 succeed and pair 1 fails, the names end in 1 and 2.
            String s = _S[3] + count;
            Pair<MutablePoint3d, Document3> p = pairs.get(index);
            elem.setOriginAndMaterial(p.getKey(), p.getValue());
            Item2 item = ShapeFactory.buildItem(
                    elem, this.results, applyThreshold, threshold, x, null, keepOriginals, true, true, true, false, "");

            if (item != null) {
                AbstractLocalizer lz = item.buildLocalizer(elem.getLimits(), this.results, applyThreshold, threshold);
                if (lz != null)
                    item.setAttribute(_S[6], (Object) lz.toString(), false);
                item.setName(s, true);
                results2.add(new LineFeature(item, item.getDocument()));

                if (separateGroups) {
                    Item2 group = null;
                    if (item instanceof Feature2) {
                        // The group length is the item length widened by the gap factor, e.g.
                        // gapFactor 0.2 and length 10 give 12.
                        double len = (1.0 + Config.gapFactor) * ((Feature2) item).getLength(false);
                        Feature2 flag = new Feature2(null, project);
                        flag.setBounds(((Feature2) item).getRadius(false), len);
                        group = flag;
                    } else {
                        // Any item that is not a Feature2 is cast to Bound, so another item type
                        // would throw ClassCastException here.
                        Bound bound = (Bound) item;
                        // Half the extent is widened by the gap factor, e.g. extent 8 and
                        // gapFactor 0.2 give 4.8.
                        double len = (1.0 + Config.gapFactor) * bound.getExtent(false) / 2;
                        Bound flag = new Bound(null, project);
                        flag.setCoordinates(bound.getCoordinate(0, false), bound.getCoordinate(1, false), len);
                        group = flag;
                    }

                    if (group != null) {
                        group.finishBuild();
                        // The group keeps a reference to its item under the attribute key, linking
                        // filter and item.
                        group.setAttribute(_S[9], item, false);
                        // The filter is added before later passes call ShapeFactory with results,
                        // so subsequent builds see it.
                        results.add(new IsolationFilter(group, IsolationMode.EXCLUDE));
                        // with a zero mode flag the first index is visited without the bound check
                        int i = index + 1;
                        if (mode == 0 || i < limit) {
                            do {
                                if (!finished[i]) {
                                    Pair<MutablePoint3d, Document3> t = pairs.get(i);
                                    // Each later point is moved into the group's document before
                                    // the containment test, so both use the same coordinates.
                                    MutablePoint3d pos = AppContext3.transformPoint(t.getKey(), t.getValue(), group.getDocument());
                                    if (group.contains(pos.getX(), pos.getY(), pos.getZ()))
                                        finished[i] = true;
                                }
                            } while (++i < limit);
                        }
                    }
                }

                failed[index] = false;
                count++;
                if (mode == 0)
                    failed[index] = true;
            } else {
                failed[index] = true;
            }

            // The current index is marked before the search, so the search cannot pick it again.
            finished[index] = true;

            // Advance
            setInterruptible(true);
            index++;
            // with a zero mode flag the whole range is scanned and the last open index wins
            boolean allFinished = true;
            int t = index;
            // Outside mode zero this finds the first unfinished index after the current one, which
            // keeps every lower index finished; e.g. after index 1, with index 2 covered by a
            // group, the next index is 3.
            if (mode == 0 || t < limit) {
                do {
                    if (!finished[t]) {
                        index = t;
                        allFinished = false;
                        if (mode != 0)
                            break;
                    }
                } while (++t < limit);
            }
            if (allFinished) {
                done = true;
                if (mode != 0)
                    break;
            }

            // Float arithmetic keeps the fraction until the cast, e.g. index 3 of 8 gives 37.5,
            // truncated to 37.
            prog = (int) (100f * index / limit);
            if (prog > 0 && prog % 1 == 0) {
                getStorage().setProgressValue(Math.min(prog, 100));
                publish(Math.min(prog, 100));
            }
            getStorage().setProgressValue(Math.min(prog, 100));
            Log.LOG.debug(_S[7] + index);
            // Stops once the advance moved past the last pair, even if done is still false.
            if (index >= limit)
                break;
        } while (!done);

        setProgress(Math.min(100, 100));
        if (listener != null)
            listener.setComponentsVisible(false);

        // Send action
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
            }
        };
        // The final message is sent before the reporter is removed, and the action is added after.
        manager.send(taskHandle, _S[1], 100);
        manager.remove(taskHandle);
        manager.addAction(_S[4], listener);
        return null;
    }

    @Override
    public void stop() {
        // Removes the running reporter and then creates a separate one with a stop message.
        super.stop();
        if (listener != null)
            listener.setComponentsVisible(false);
        manager.remove(taskHandle);
        manager.createReporter(_S[2]);
    }

    // region --- Obfuscation
    private static final String[] _S;

    static {
        // decodes the string table: length-prefixed chunks, XOR-masked with a per-blob key
        final int[] mask = {105, 3, 123, 24, 67, 64, 90};
        // Holds one slot for each index the class reads from _S.
        String[] strings = new String[10];
        int count = 0;
        String blob = "";
        int length = ""
                .length();
        int chunkLength = 21;
        int key = 28;
        boolean lastBlob = false;
        // Starting at -1 lets the first pos++ land on index 0.
        int pos = -1;
        // For a non-empty blob, each pass XORs char k of the current chunk with key ^ mask[k % 7]
        // and interns the result; an empty blob fills every slot with an empty string instead.
        if (blob.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                chars[k] ^= key ^ mask[k % 7];
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // The char right after a chunk gives the next chunk's length, and the following
                // pos++ skips that char.
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            // After the first blob ends, the decoder switches to the second blob with its own key
            // and first chunk length, and lastBlob ends the loop after it.
            blob = "";
            length = ""
                    .length();
            chunkLength = 25;
            key = 42;
            lastBlob = true;
            pos = -1;
        }
        _S = strings;
    }
    // endregion
}
