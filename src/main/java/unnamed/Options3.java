/*
 * Carries the details of one change notice passed to OptionsListener.onOptionsChanged. The change
 * type and enabled flag are final and set by a constructor; every other field starts null or false
 * and is filled through setters that return this, allowing chained calls before dispatch. Getters
 * hand back the stored lists and objects without copying.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4Double;

import java.util.List;

public class Options3
    {
    /**
     * Marked deprecated, yet still read and written through isLegacy and setLegacy.
     */
    @Deprecated
    private boolean legacy;
    private boolean modified;
    private Matrix4Double transform;
    private List<Item3> items;
    private Item2 root;
    private ItemNode owner;
    @TypeUseAnnotation
    private Options2 status = Options2.UNKNOWN;
    private List<Item2> nodes;
    /**
     * The wildcard lets a list of any Document2 subtype be stored; readers see its elements only
     * as Document2.
     */
    private List<? extends Document2> added;
    private List<? extends Document2> removed;
    private boolean flag;
    /**
     * Fixed at construction; the one-argument constructor sets it to false.
     */
    private final boolean enabled;
    /**
     * Fixed at construction; getSource and getChangeType both return it.
     */
    private final ChangeType source;
    private ChangeScope handler;
    
    public ChangeType getSource()
        {
        return this.source;
        }

    /** Same as {@link #getSource()}. */
    public ChangeType getChangeType()
        {
        return getSource();
        }

    public List<? extends Document2> getAdded()
        {
        return this.added;
        }

    /**
     * Stores the caller's list reference, so later changes to that list show through getAdded.
     */
    public Options3 setAdded(List<? extends Document2> added)
        {
        this.added = added;
        return this;
        }

    public List<? extends Document2> getRemoved()
        {
        return this.removed;
        }

    public Options3 setRemoved(List<? extends Document2> removed)
        {
        this.removed = removed;
        return this;
        }
    
    public List<Item3> getItems()
        {
        return this.items;
        }

    public ChangeScope getHandler()
        {
        return this.handler;
        }

    public Options3 setHandler(ChangeScope handler)
        {
        this.handler = handler;
        return this;
        }

    public Options3 setFlag(boolean flag)
        {
        this.flag = flag;
        return this;
        }

    public Options3 setItems(List<Item3> items)
        {
        this.items = items;
        return this;
        }

    public Options3 setNodes(List<Item2> nodes)
        {
        this.nodes = nodes;
        return this;
        }

    public Options3 setRoot(Item2 root)
        {
        this.root = root;
        return this;
        }
    
    public Options3 setOwner(ItemNode owner)
        {
        this.owner = owner;
        return this;
        }

    public List<Item2> getNodes()
        {
        return this.nodes;
        }

    public ItemNode getOwner()
        {
        return this.owner;
        }

    public Item2 getRoot()
        {
        return this.root;
        }

    public boolean isEnabled()
        {
        return this.enabled;
        }
    
    public Options2 getStatus()
        {
        return this.status;
        }

    public Options3 setStatus(Options2 status)
        {
        this.status = status;
        return this;
        }
    
    public Matrix4Double getTransform()
        {
        return this.transform;
        }

    /** Same as {@link #getTransform()}. */
    public Matrix4Double getMatrix()
        {
        return getTransform();
        }

    /** Whether a transform is set. */
    public boolean hasMatrix()
        {
        // True once setTransform has been given a non-null matrix; a later setTransform(null)
        // makes it false again.
        return this.transform != null;
        }

    public Options3 setTransform(Matrix4Double transform)
        {
        this.transform = transform;
        return this;
        }
    
    public boolean isModified()
        {
        return this.modified;
        }
    
    public Options3 setModified(boolean modified)
        {
        this.modified = modified;
        return this;
        }
    
    public boolean isLegacy()
        {
        return this.legacy;
        }

    public Options3 setLegacy(boolean legacy)
        {
        this.legacy = legacy;
        return this;
        }
    
    public Options3(ChangeType source)
        {
        // Delegates with enabled false, so a notice built this way always reports isEnabled false.
        this(source, false);
        }

    public Options3(ChangeType source, boolean enabled)
        {
        this.source = source;
        this.enabled = enabled;
        }
    }
