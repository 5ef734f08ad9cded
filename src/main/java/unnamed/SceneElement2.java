/*
 * Base class for scene elements. It holds an origin and a material that are set together, an axis,
 * a list of hit maps kept free of nulls and duplicates, and bookkeeping such as owner, weight,
 * stats and label. Construction links the element to its parent DataItem by setting the parent's
 * target, so a newer element replaces any earlier target. Subclasses override resolveOrigin to
 * work out a point when none is stored.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SceneElement2
{
    public static final float COARSE_TOLERANCE = 0.01f;
    public static final float MEDIUM_TOLERANCE = 0.05f;
    public static final float FINE_TOLERANCE = 0.1f;
    public static final float TINY_TOLERANCE = 1.0E-4f;
    public static final float EPSILON = 1.0E-6f;
    protected MutablePoint3d origin;
    public Vector3Double axis;
    protected Document3 material;
    public boolean active;
    private List<PersistentMap> hits;
    public Path file;
    public MutablePoint3d getOrigin() {
        return this.origin;
    }
    
    public void setOriginAndMaterial(final MutablePoint3d origin, final Document3 material) {
        this.origin = new MutablePoint3d(origin);
        this.material = material;
    }
    
    public Document3 getMaterial() {
        return this.material;
    }

    /** The origin of the element for {@code pathKey} (a copy); null while it has none. Subclasses may work it out. */
    public MutablePoint3d resolveOrigin(final PathKey pathKey) {
        return this.origin != null ? new MutablePoint3d(this.origin) : null;
    }
    
    public boolean dirty;
    public ProgressPanel owner;
    public float weight;
    public GroupedLog stats;
    public String label;
    public DataItem parent;
    
    public boolean isBounded() {
        // Bounded when the owner panel is active; otherwise only when a parent exists and reports
        // that it is done.
        return (ProgressPanel.isActive(this.owner)) ? true : (this.parent != null && this.parent.isDone());
    }
    
    public static boolean isBoundedElement(final SceneElement2 sceneElement2) {
        // Null-tolerant form: a null element counts as not bounded.
        return sceneElement2 != null && sceneElement2.isBounded();
    }
    
    public List<PersistentMap> getHits() {
        // Returns the live list, so changes made by the caller change this element.
        return this.hits;
    }

    /** The clouds the element is limited to; same as {@link #getHits()}. */
    public List<PersistentMap> getLimits() {
        return this.getHits();
    }
    
    /**
     * False for an empty or null list, for any null entry, or for any entry with no legacy
     * exporter; true only when every entry has one.
     */
    public boolean allHitsValid() {
        if (CollectionUtil.isNullOrEmpty(this.hits)) {
            return false;
        }
        for (final PersistentMap hit : this.hits) {
            if (hit == null) {
                return false;
            }
            if (hit.getLegacyExporter() == null) {
                return false;
            }
        }
        return true;
    }
    
    public SceneElement2(final DataItem parent) {
        this.origin = null;
        this.axis = null;
        this.material = null;
        this.active = false;
        this.hits = new ArrayList<PersistentMap>();
        this.file = null;
        this.dirty = false;
        this.owner = null;
        this.weight = 0.0f;
        this.hits = new ArrayList<PersistentMap>();
        this.stats = new GroupedLog();
        this.label = "";
        this.parent = parent;
        if (this.parent != null) {
            // For subclasses this runs before their own constructor body, so their fields are
            // still unset when the parent receives the link.
            this.parent.target = this;
        }
    }
    
    public void addHit(final PersistentMap persistentMap) {
        if (persistentMap == null) {
            return;
        }
        // contains checks with equals, so an equal map already in the list is not added twice;
        // each add costs a linear scan.
        if (!this.hits.contains(persistentMap)) {
            this.hits.add(persistentMap);
        }
    }
    
    public void addHits(final List<PersistentMap> list) {
        // Null or empty input is ignored, and addHit drops any nulls inside the list.
        if (CollectionUtil.isNullOrEmpty(list)) {
            return;
        }
        for (final PersistentMap persistentMap : list) {
            this.addHit(persistentMap);
        }
    }
}
