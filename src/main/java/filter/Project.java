package filter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.AbstractFeature;
import unnamed.AppContext3;
import unnamed.Attribute;
import unnamed.ChangeKind3;
import unnamed.DataSet;
import unnamed.Document3;
import unnamed.DocumentNode;
import unnamed.ImplicitFunction;
import unnamed.ImportedCloudNode;
import unnamed.Item2;
import unnamed.Log;
import unnamed.PathKey;
import unnamed.View;

/**
 * A named, dated list of filter entries that can be written to and read from a stream.
 */
public class Project {

    private String name;
    private String description = "";
    private Date createdDate = new Date();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date d) {
        this.createdDate = d;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    private ProjectStage stage = ProjectStage.DESIGN;
    private boolean active;
    protected DisplayMode scaleMode = DisplayMode.AS_IS;
    private List<AbstractFeature> items = new ArrayList<>();
    private DemoFeature patchKind = DemoFeature.DEMO_PATCH;

    public boolean isActive() {
        return active;
    }

    public DemoFeature getPatchKind() {
        return patchKind;
    }

    public void setPatchKind(DemoFeature s) {
        if (patchKind == s) return;
        activate();
        this.patchKind = s;
    }

    public void activate() {
        this.active = true;
        setStage(ProjectStage.DESIGN);
    }

    public void deactivate() {
        if (!active) return;
        // close the workspace's active project if it is this one
        Workspace session = Workspace.session();
        if (this == session.getActiveProject()) {
            session.closeActive();
        }
        this.active = false;
    }

    /**
     * Clears the active flag without notifying the workspace.
     */
    public void markInactive() {
        this.active = false;
    }

    /**
     * Gets the project stage.
     *
     * @return the project stage
     * @see ProjectStage
     */
    public ProjectStage getStage() {
        return stage;
    }

    /**
     * Sets the project stage.
     *
     * @param s the project stage to set
     * @see ProjectStage
     */
    public void setStage(ProjectStage s) {
        this.stage = s;
    }

    private Path path = null;

    /**
     * Returns the project's items list itself, including entries that are not placed.
     */
    public List<AbstractFeature> getItems() {
        return items;
    }

    /**
     * Returns a new list of the project's filter entries whose mode is not
     * {@link DisplayMode#NONE}.
     */
    public List<AbstractFeature> getPlacedEntries() {
        List<AbstractFeature> item = new ArrayList<>();
        for (AbstractFeature e : items) {
            if (!(e instanceof CategoryFilter mm)) continue;
            if (mm.getMode() != DisplayMode.NONE) {
                item.add(e);
            }
        }
        return item;
    }

    public Project(DataInputStream dis, List<Item2> otherB) throws Exception {
        read(dis, otherB);
    }

    public Project(String name) {
        init(name, "", new Date(),
                DisplayMode.AS_IS, ProjectStage.DESIGN,
                DemoFeature.DEMO_PATCH, new ArrayList<>(), false);
    }

    /**
     * Copies the given project into this instance.
     * The new project's active flag is left false.
     */
    public Project(Project other) {
        copyFrom(other);
    }

    /** Replaces this project's content with a copy of {@code other}'s filter entries and settings. */
    public void copyFrom(Project other) {
        List<AbstractFeature> srcItems = other.getItems();
        List<AbstractFeature> dupItems = new ArrayList<>(srcItems.size());
        for (AbstractFeature f : srcItems) {
            if (f instanceof CategoryFilter mm) {
                dupItems.add(new CategoryFilter(mm));
            }
        }
        init(other.getName(),
                other.getDescription(),
                (Date) other.getCreatedDate().clone(),
                other.getScaleMode(),
                other.getStage(),
                other.getPatchKind(),
                dupItems, true);
    }

    public Project(String name, String description, Date createdDate, DisplayMode mode,
                   ProjectStage s, DemoFeature patchKind, List<AbstractFeature> items) {
        init(name, description, createdDate, mode, s, patchKind, items, false);
    }


    public void init(String name, String description, Date createdDate, DisplayMode mode,
                      ProjectStage s, DemoFeature patchKind, List<AbstractFeature> items, boolean disabled) {
        setName(name);
        setDescription(description);
        setCreatedDate(createdDate);
        this.items = items;
        setScaleMode(mode);
        setStage(s);
        setPatchKind(patchKind);
        if (disabled) {
            deactivate();
        }
    }

    public static final String FILE_HEADER;
    private static final String[] messages;

    // decodes the message table
    static {
        String[] items = new String[11];
        int cursor = 0;
        String payload = "";
        int payloadLength = "".length();
        char delta = '\u0017';
        int offset = -1;
        int pos = 67;
        int chunkMode = -1;
        if (payload.isEmpty()) java.util.Arrays.fill(items, ""); else while (true) {
            offset++;
            String chunk = payload.substring(offset, offset + delta);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (pos ^ switch (i % 7) {
                    case 0 -> 112;
                    case 1 -> 31;
                    case 2 -> 63;
                    case 3 -> 29;
                    case 4 -> 53;
                    case 5 -> 42;
                    default -> 50;
                }));
                i++;
            } while (i < chars.length);
            String result = new String(chars).intern();
            items[cursor++] = result;
            offset += delta;
            if (offset < payloadLength) {
                delta = payload.charAt(offset);
                continue;
            }
            if (chunkMode == 0) {
                break;
            }
            payload = "";
            payloadLength = "".length();
            delta = '\u001b';
            offset = -1;
            pos = 78;
            chunkMode = 0;
        }
        messages = items;
        FILE_HEADER = messages[2];
    }

    boolean write(DataOutputStream dos, List<ImplicitFunction> fns) throws IOException {
        dos.writeUTF(FILE_HEADER);
        dos.writeUTF(this.name);
        dos.writeUTF(this.description);
        dos.writeLong(this.createdDate.getTime());
        dos.write((byte) stage.ordinal());
        dos.write((byte) patchKind.ordinal());
        dos.write((byte) scaleMode.ordinal());
        // writes the items...
        dos.writeInt(items.size());
        for (AbstractFeature entry : items) {
            Item2 host = entry.getOwnerMap();
            if (host == null || !(entry instanceof CategoryFilter fw)) {
                Log.LOG.error(messages[0] + host + messages[10] + entry);
                return false;
            }
            if (fns == null) {
                int mapIndex = AppContext3.getRegistry().idOf(host.getKey());
                dos.writeLong(host.getOffset());
                dos.writeInt(mapIndex);
            } else {
                // index of the host in the given function list
                int index = fns.indexOf(host);
                if (index < 0) {
                    Log.LOG.error(messages[9] + host);
                }
                dos.writeLong(index);
            }
            fw.writeTo(dos);
        }
        return true;
    }

    private void read(DataInputStream dis, List<Item2> otherB) throws Exception {
        String fileHeader = dis.readUTF();
        if (!messages[5].equals(fileHeader)) {
            throw new IOException(messages[4] + fileHeader);
        }
        this.name = dis.readUTF();
        this.description = dis.readUTF();
        this.createdDate = new Date(dis.readLong());
        this.stage = ProjectStage.values()[dis.read()];
        this.patchKind = DemoFeature.values()[dis.read()];
        int scaleNum = dis.readByte();
        if (scaleNum >= DisplayMode.values().length) {
            throw new IOException(messages[7]);
        }
        setScaleMode(DisplayMode.values()[scaleNum]);
        int nCategorized = dis.readInt();
        Document3 tree = AppContext3.getRegistry().find(Document3.class);
        if (!tree.isLoaded()) {
            Log.LOG.error(messages[8]);
        }
        for (int pass = 0; pass < nCategorized; pass++) {
            Item2 host = null;
            if (otherB == null) {
                int mapOffset = (int) dis.readLong();
                int mapIndex = dis.readInt();
                PathKey f = AppContext3.getRegistry().pathKeyAt(mapIndex);
                if (f != null) {
                    DataSet gMap = f.getDataSet();
                    if (gMap != null) {
                        host = gMap.itemAt(mapOffset);
                    }
                }
                if (host == null) {
                    Log.LOG.error(String.format(messages[1], mapOffset, mapIndex));
                }
            } else {
                int mapIndex = (int) dis.readLong();
                host = mapIndex >= 0 ? otherB.get(mapIndex) : null;
            }
            if (host == null) {
                dis.readInt(); // skips the unresolved entry's filter mode
                continue;
            }
            CategoryFilter filter = new CategoryFilter(host, host.getPathKey(), dis);
            items.add(filter);
            if (filter.getMode() != DisplayMode.NONE) {
                if (filter.getMode() != getScaleMode()) {
                    Log.LOG.error(messages[6] + filter.getMode() + messages[3] + getScaleMode());
                }
            }
        }
    }

    @Override
    public String toString() {
        return this.name + "\t" + this.description + "\t" + this.createdDate + "\t" + items.size();
    }


    /** The cloud node of the workspace that shows this project, or null when none does. */
    public ImportedCloudNode getCloudNode() {
        for (DocumentNode node : Workspace.getInstance().getNodes()) {
            if (node.getContent() instanceof ImportedCloudNode cloud && cloud.getRenderCache().getSource() == this) {
                return cloud;
            }
        }
        return null;
    }

    /**
     * Add or change an item in the project.
     * <p>
     * When {@code recordChange} is true, the workspace takes a snapshot first.
     * The change is recorded in the workspace only if this is its active project.
     *
     * @return true, if the item changed and this is the workspace's active project
     */
    public boolean applyChange(ImplicitFunction changed, PathKey enclosing,
                               DisplayMode type, boolean recordChange) {
        ChangeKind3 kind = upsertItem(changed, enclosing, type);
        Workspace session = Workspace.session();

        if (kind == ChangeKind3.NONE) {
            return false;
        }
        if (recordChange) {
            session.snapshot();
        }
        if (session.getActiveProject() != this) {
            return false;
        }
        CategoryFilter entry = findEntry(changed);
        session.record(entry, kind);
        return true;
    }

    /**
     * Update the scale mode for all filters, sets it to the target mode.
     *
     * @param target the new scale mode
     * @see DisplayMode
     */
    public void setScaleMode(DisplayMode target) {
        this.scaleMode = target;
        for (AbstractFeature otherM : items) {
            if (!(otherM instanceof CategoryFilter other)) {
                // item is not a filter
                continue;
            }
            // skip this if the views scale is the same
            if (other.getMode() != target) {
                // the item has a non-NONE mode.
                if (other.getMode() != DisplayMode.NONE) {
                    other.setMode(target);
                }
            }
        }
    }

    /**
     * Gets the scale mode.
     *
     * @return the scale mode
     * @see DisplayMode
     */
    public DisplayMode getScaleMode() {
        return this.scaleMode;
    }

    /**
     * Inserts the given function into the project with the given mode, or
     * changes the mode of its existing entry.
     *
     * @param d          the function to place into the project
     * @param nestedIn   the path key enclosing {@code d}
     * @param intendedAs the type of the filter
     * @return {@code ChangeKind3.ADD} if a new entry was added, {@code
     * ChangeKind3.MODIFY} if an existing entry changed type, or {@code
     * ChangeKind3.NONE} if the matching entry already had the given type, or if
     * no entry was found and the given type was {@code DisplayMode.NONE}
     */
    protected ChangeKind3 upsertItem(ImplicitFunction d, PathKey nestedIn, DisplayMode intendedAs) {
        // check for a tree node matching the given model and state
        for (AbstractFeature untyped : items) {
            CategoryFilter entry = (CategoryFilter) untyped;
            if (untyped.getHost().equals(d)) {
                if (entry.getMode() == intendedAs) {
                    return ChangeKind3.NONE;
                } else {
                    entry.setMode(intendedAs);
                    return ChangeKind3.MODIFY;
                }
            }
        }
        if (intendedAs == DisplayMode.NONE) {
            // cannot add when there is nothing matching and the type is
            // NONE
            return ChangeKind3.NONE;
        }
        CategoryFilter entry = new CategoryFilter(d, nestedIn, intendedAs);
        this.items.add(entry);
        return ChangeKind3.ADD;
    }

    /**
     * Returns true if this project contains any entry whose underlying map data
     * item is the given instance.
     */
    public boolean containsNode(Item2 node) {
        for (AbstractFeature gi : items) {
            if (gi.getOwnerMap() == node) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param entry the filter to search for
     * @return scale mode of the given filter
     */
    public DisplayMode scaleModeOf(CategoryFilter entry) {
        for (AbstractFeature other : items) {
            if (!(other instanceof CategoryFilter fw1)) continue;
            if (fw1.getOwnerMap() == entry.getOwnerMap()) {
                return fw1.getMode();
            }
        }
        return DisplayMode.NONE;
    }

    /**
     * @param match the model to find
     * @return the filter entry matching the given model, or null if no entry matches
     */
    public CategoryFilter findEntry(ImplicitFunction match) {
        for (AbstractFeature u : this.items) {
            if (u.getHost().equals(match)) {
                return (CategoryFilter) u;
            }
        }
        return null;
    }

    public void setPath(Path s) {
        this.path = s;
    }

    private final Map<Attribute, View> viewCache = new HashMap<>();

    public View getView(Attribute s) {
        return viewCache.computeIfAbsent(s, this::createView);
    }

    private View createView(Attribute s) {
        return new View(s, this);
    }

    public boolean hasPatchKind(@annotations2.TypeUseAnnotation DemoFeature patchKind) {
        if (this.patchKind == Objects.requireNonNull(patchKind)) {
            return true;
        }

        return false;
    }

}
