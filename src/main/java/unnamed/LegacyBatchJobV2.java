/*
 * Runs a background batch over point/axis/document entries, exporting each entry through a shared
 * FlagElement and turning the exported shape into an item in the project model. The constructor
 * sets up the exporter once, and each pass of the loop only changes its origin, material and axis.
 * A successful export deletes any transform item it returned and builds a group item, which may be
 * filtered. That item is inserted under the root node and may add an exclusion filter around
 * framed children. Later entries lying near the exported surface are then marked finished so they
 * are skipped. Progress, the reporter and the final dispatcher action work as in the sibling batch
 * task, with per-index finished and failed arrays.
 */
package unnamed;

import java.util.Arrays;

import filter.IsolationFilter;
import filter.IsolationMode;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class LegacyBatchJobV2 extends ProgressTask {
    private EventDispatcher manager;
    private Reporter taskHandle;
    private Document3 project;

    /**
     * A private copy of the caller's entries; each triple holds the origin point, the export axis
     * and the source document.
     */
    private List<Triple<MutablePoint3d, Vector3Double, Document3>> entries;
    private boolean[] finished, failed;
    private boolean alternativeSampling, exportFlag, exportGroups, groupSeparately, applyThreshold;
    private int threshold;
    /**
     * Configured once in the constructor with the sampling, group, clip and cap-start flags, then
     * reused on every pass.
     */
    private FlagElement exporter;
    private List<AbstractFeature> results;

    /**
     * Returns the live list, which gains IsolationFilter entries while the task runs.
     */
    public List<AbstractFeature> getResults() {
        return results;
    }

    /**
     * Both entries and results are read with addAll, so both must be non-null.
     */
    public LegacyBatchJobV2(Document3 root,
                            List<Triple<MutablePoint3d, Vector3Double, Document3>> entries, List<AbstractFeature> results,
                            boolean applyThreshold, int threshold,
                            boolean setGroupSeparatelyFlag, boolean setCapStartFlag, boolean setAlternativeSamplingFlag, boolean setExportFlag, boolean setExportGroups, boolean setClipFlag,
                            ProgressPanel listener) {
        super(listener);
        int mode = ProgressTask.getMode();
        this.project = root;
        if (AppContext.getCurrent() != null)
            this.manager = AppContext.getCurrent().getEventDispatcher();
        this.entries = new ArrayList<>();
        this.entries.addAll(entries);
        this.results = new ArrayList<>();
        this.results.addAll(results);
        this.finished = new boolean[this.entries.size()];
        this.failed = new boolean[this.entries.size()];
        groupSeparately = setGroupSeparatelyFlag;
        alternativeSampling = setAlternativeSamplingFlag;
        exportFlag = setExportFlag;
        exportGroups = setExportGroups;
        exporter = new FlagElement(null, setAlternativeSamplingFlag, false, setExportGroups, setClipFlag);
        exporter.capStart = setCapStartFlag;
        exporter.resolveOrigin(AppContext3.getDefaultKey());
        exporter.file = Paths.get(project.getPathString());
        exporter.clipped = setClipFlag;
        this.applyThreshold = applyThreshold;
        this.threshold = threshold;
        // Without a Settings4 instance the shared static task mode is raised by one, which changes
        // the mode that doInBackground reads later.
        if (Settings4.getInstance() == null)
            ProgressTask.setMode(mode + 1);
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        // Here the mode is read after the superclass setup and governs both index scans.
        int mode = ProgressTask.getMode();
        setProgress(0);
        taskHandle = manager.createReporter(_S[1], 0);
        if (listener != null) {
            listener.setState(true, true, true, Messages.format(_S[5]), 0);
            listener.setButtonAction(new StopTaskAction2(this, ""));
        }

        AppContext app = AppContext.getCurrent();
        Item3 root = project.getModel().getRootItem();
        DelegatingEntry query = project.getQuery();
        // The resolved root node is the parent for insertion and the frame for the point
        // transforms.
        ItemNode x = query.resolveNode(root.getKey());

        boolean done = false;
        int index = 0, count = 1, num = 0;
        final int limit = entries.size();

        do {
            if (isStopRequested()) {
                setInterruptible(true);
                return null;
            }
            setInterruptible(false);

            // The export call takes this constant as its mode argument.
            final int MODE2_PARTIAL_TRANSFORM = 2;
            String name = _S[8] + count;
            Triple<MutablePoint3d, Vector3Double, Document3> t = entries.get(index);
            exporter.setOriginAndMaterial(t.getFirst(), t.getThird());
            // The axis is set separately after origin and material, because setOriginAndMaterial
            // only takes the point and document.
            exporter.axis = t.getSecond();
            // The exported item gets a label built from the prefix string and the pass name.
            RenderState state = Exporter2.export(exporter, MODE2_PARTIAL_TRANSFORM, results, applyThreshold, threshold, exportFlag, false, x, _S[4] + name);
            if (state != null && state.transform != null) {
                List<Item3> tempList = new ArrayList<>();
                tempList.add(state.transform);
                // A transform item returned by the export is removed from the application through
                // a DELETE_ITEMS change.
                AppContext.getCurrent().fireChange(ChangeType2.DELETE_ITEMS, tempList);
            }

            Shape2 shape = state != null ? state.context : null;
            if (shape != null) {
                // This first build supplies the localizer for Plane results, and the item is
                // rebuilt below from the group.
                Item2 item = shape.build(true, null, x.getItem(), false, false);
                AbstractLocalizer lz = null;
                if (item instanceof Plane) {
                    HashMap cache = new HashMap<>();
                    lz = ((Plane) item).buildLocalizer(exporter.getLimits(), results, applyThreshold, threshold);

                    SpatialTile.invalidateAll(cache);
                }
                // The group defaults to the raw shape; when exportGroups is set the filtered
                // result replaces it, and a null result skips insertion and neighbour marking.
                Shape group = shape;
                if (exportGroups) {
                    group = ShapeFilter.filter(shape, x.getItem(), exporter, false);
                }

                if (group != null) {
                    // The group's handler is flushed before the build, so pending handler work is
                    // applied before the build.
                    if (group.handler != null)
                        group.handler.flush();
                    item = group.build(true, app, x.getItem(), false, true);
                    if (exportGroups && item instanceof Annotation2)
                        ((Annotation2) item).setSelected(true);
                    item.setName(name, false);
                    item.setTimestamp(new Date());

                    if (lz != null)
                        item.setAttribute(_S[2], (Object) lz.toString(), false);
                    // The item is inserted under the root node, and the query is then told that
                    // this group changed.
                    project.getModel().insertItem(item, x, new Filter2(true, true, false), true, -1, null);
                    query.notifyChange(ChangeType.GROUP_MODIFIED, x, false);
                    List<Item3> children = shape.getChildren(false);
                    // A separator is only made when the children contain a frame; it spans twice
                    // the distance limit and points back to the item.
                    if (groupSeparately && Frame2.findFrame(children, false) != null) {
                        ExtrudedPolygon separator = GroupFactory.createGroup(children, 2 * Config.distanceLimit, x.getItem());
                        separator.setAttribute(_S[0], item, false);
                        results.add(new IsolationFilter(separator, IsolationMode.EXCLUDE));
                    }

                    // Later entries within Config.distanceLimit of this layer's surface are marked
                    // finished and never exported.
                    GeoLayer layer = new GeoLayer(children, false);
                    // with a zero mode flag the first index is visited without the bound check
                    int i = index + 1;
                    if (mode == 0 || i < limit) {
                        do {
                            // In mode zero every later entry is retested, including ones already
                            // marked finished.
                            if (!finished[i] || mode == 0) {
                                Triple<MutablePoint3d, Vector3Double, Document3> v = entries.get(i);
                                MutablePoint3d pos = AppContext3.transformPoint(v.getFirst(), v.getThird(), x.getItem());
                                if (layer.isNearSurface(pos.getX(), pos.getY(), pos.getZ(), Config.distanceLimit))
                                    finished[i] = true;
                            }
                        } while (++i < limit);
                    }
                    // failed is cleared only when a group item was actually built.
                    failed[index] = false;
                }
                // count rises whenever the export produced a shape, even if the filtered group was
                // null, so a name number can be skipped.
                count++;
                if (mode == 0) {
                    failed[index] = true;
                    num++;
                }
            } else {
                failed[index] = true;
                num++;
            }

            // Marking the current index first keeps the advance search from choosing it again.
            finished[index] = true;

            // Advance
            index++;
            setInterruptible(true);
            // with a zero mode flag the whole range is scanned and the last open index wins
            boolean allFinished = true;
            int next = index;
            // Outside mode zero the first unfinished later index is taken, so lower indexes are
            // all finished; if none remain, the loop ends.
            if (mode == 0 || next < limit) {
                do {
                    if (!finished[next]) {
                        index = next;
                        allFinished = false;
                        if (mode != 0)
                            break;
                    }
                } while (++next < limit);
            }
            if (allFinished) {
                done = true;
                if (mode != 0)
                    break;
            }

            // e.g. index 5 of 8 gives 62.5, truncated to 62.
            int progress = (int) (100f * index / limit);
            if (progress > 0 && progress % 1 == 0) {
                getStorage().setProgressValue(Math.min(progress, 100));
                publish(Math.min(progress, 100));
            }
            getStorage().setProgressValue(Math.min(progress, 100));
            // Ends the loop once the index reaches the entry count.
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
        // The completion message is sent, the reporter removed, then the no-op action added, in
        // that order.
        manager.send(taskHandle, _S[3], 100);
        manager.remove(taskHandle);
        manager.addAction(_S[6], listener);
        return null;
    }

    @Override
    public void stop() {
        // The running reporter is replaced by a new one carrying the stop message.
        super.stop();
        if (listener != null)
            listener.setComponentsVisible(false);
        manager.remove(taskHandle);
        manager.createReporter(_S[7]);
    }

    // region --- Obfuscation
    private static final String[] _S;

    static {
        // decodes the string table: length-prefixed chunks, XOR-masked with a per-blob key
        final int[] mask = {4, 5, 42, 97, 73, 34, 88};
        // One slot for each _S index this class reads.
        String[] strings = new String[9];
        int count = 0;
        String blob = "";
        int length = ""
                .length();
        int chunkLength = 4;
        int key = 118;
        boolean lastBlob = false;
        int pos = -1;
        // Each chunk is XORed char by char with key ^ mask[k % 7] and interned; an empty blob
        // fills all slots with empty strings instead.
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
                // The char after a chunk holds the next chunk's length.
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            // The second blob uses its own key and starting chunk length, and lastBlob stops the
            // loop once it is consumed.
            blob = "";
            length = ""
                    .length();
            chunkLength = 26;
            key = 105;
            lastBlob = true;
            pos = -1;
        }
        _S = strings;
    }
    // endregion
}
