package unnamed;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jogamp.java3d.Canvas3D;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

/**
 * An element of a document's item model: the common base of the leaf items ({@link Item2}) and of
 * the groups that hold them ({@link Item3}).
 * <p>
 * It holds the identity of the element (id, key, name, label, title), its place in the model (the
 * document that owns it and the group it belongs to), its dates, its colour, its display flags
 * (visible, locked, read-only, drawn in 3D or on the map ...) and two bags of free text values (the
 * properties and the attributes). Changes are told to the document's listeners as
 * {@link ChangeType}s through {@link #fireChange(ChangeType, boolean)}.
 */
public abstract class Document2 extends AbstractTreeNode implements MenuProvider, AxisSpec, AppearanceSource {

	/** Bit of {@link #hasFlag(int)}: the element may be edited by the user. */
	public static final int FLAG_EDITABLE = 4;

	protected AppContext appContext;
	protected Item3 parent;
	protected int id = -1;
	protected String key;
	protected String label;
	protected String title;
	protected String comment;
	protected Color color;
	protected Date createdDate;
	protected Date modifiedDate;
	protected PathKey pathKey;
	protected int priority;
	protected int flags = 1 << FLAG_EDITABLE;

	private PropertyBag attributes;

	protected boolean visible = true;
	protected boolean enabled = true;
	protected boolean locked;
	protected boolean readOnly;
	protected boolean selectable = true;
	protected boolean selected;
	protected boolean expanded;
	protected boolean editing;
	protected boolean shown = true;
	protected boolean stored;
	protected boolean drawn = true;
	protected boolean drawnIn3D = true;
	protected boolean drawnInMap = true;
	protected boolean appearanceDirty;
	protected boolean refreshNeeded;
	protected int selectedIndex = -1;
	protected int hoverIndex = -1;
	protected double pickRange;
	private int version;

	protected Document2() {
	}

	protected Document2(AppContext appContext, Document3 document) {
		super(document);
		this.appContext = appContext;
		this.createdDate = new Date();
	}

	// ------------------------------------------------------------------ identity

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The key of the element in its document: the one given, else its id. */
	public String getKey() {
		return key != null ? key : String.valueOf(getId());
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** Renames the element; tells the listeners when {@code notify} is set. */
	public void setName(String name, boolean notify) {
		if (renameInternal(name, notify) && notify) {
			fireChange(ChangeType.NAME_MODIFIED, false);
		}
	}

	@Override
	public String getLabel() {
		return label != null ? label : getName();
	}

	/** Sets the label; false when it is the one already set. */
	public boolean setLabel(String label, boolean notify) {
		if (Objects.equals(this.label, label)) {
			return false;
		}
		this.label = label;
		if (notify) {
			fireChange(ChangeType.NAME_MODIFIED, false);
		}
		return true;
	}

	@Override
	public String getTitle() {
		return title != null ? title : getDisplayName();
	}

	public void setTitle(String title, boolean notify) {
		this.title = title;
		if (notify) {
			fireChange(ChangeType.NAME_MODIFIED, false);
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
		fireChange(ChangeType.COMMENTS_MODIFIED, false);
	}

	@Override
	public String getDisplayName() {
		String text = label;
		if (text == null || text.isEmpty()) {
			text = getName();
		}
		return text;
	}

	/** Text of the element as shown in lists: its display name. */
	public String getDisplayText() {
		return getDisplayName();
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	// ------------------------------------------------------------------ place in the model

	/** The document that owns this element. */
	public Document3 getDocument() {
		return context;
	}

	public void setDocument(Document3 document) {
		this.context = document;
	}

	/** Same as {@link #getDocument()}. */
	public Document3 getContext() {
		return context;
	}

	/** Same as {@link #getDocument()}. */
	public Document3 getHolder() {
		return context;
	}

	public AppContext getAppContext() {
		return appContext;
	}

	@Override
	public Item3 getParent() {
		return parent;
	}

	public void setParent(Item3 parent) {
		this.parent = parent;
	}

	/** The group this element belongs to. */
	public Item3 getGroup() {
		return parent;
	}

	/** The group this element belongs to, typed as the callers test it. */
	public Object getParentObject() {
		return parent;
	}

	/** The object that owns this element in the tree: its group. */
	public Object getOwnerObject() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** The element itself when it is an item of a group, else its group. */
	public Document2 getItem() {
		return isItem() ? this : parent;
	}

	/** Whether this element is a leaf item (not a group). */
	public abstract boolean isItem();

	/** The node of the element's group in the tree of its document: its own for a group; null outside a tree. */
	public ItemNode<?> getDocumentNode() {
		Item3 group = this instanceof Item3 ? (Item3) this : getParent();
		return group != null ? group.getNode() : null;
	}

	public PathKey getPathKey() {
		return pathKey;
	}

	public void setPathKey(PathKey pathKey) {
		this.pathKey = pathKey;
	}

	@Override
	public boolean acceptsChild(AbstractTreeNode child) {
		return false;
	}

	@Override
	protected boolean canConnectTo(AbstractTreeNode to) {
		return to != null && to != this && !isLocked();
	}

	@Override
	protected boolean canAccept(AbstractTreeNode to) {
		return to != null && acceptsChild(to) && !isReadOnly();
	}

	// ------------------------------------------------------------------ dates

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreated(Date date) {
		this.createdDate = date;
	}

	public void setCreationDate(Date date) {
		setCreationDate(date, false);
		this.createdDate = date;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public Date getModificationDate() {
		return modifiedDate;
	}

	/** Sets the date of the last change of the element. */
	public void setModified(Date date) {
		setModified(date, false);
	}

	public void setModified(Date date, boolean notify) {
		this.modifiedDate = date;
		if (notify) {
			fireChange(ChangeType.DATE_LAST_MODIFIED, false);
		}
	}

	public void setModificationDate(Date date, boolean notify) {
		setModified(date, notify);
	}

	// ------------------------------------------------------------------ appearance

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		setColor(color, true, false);
	}

	/** Sets the colour; {@code notify} tells the listeners, {@code light} marks the change as a light one. */
	public void setColor(Color color, boolean notify, boolean light) {
		if (Objects.equals(this.color, color)) {
			return;
		}
		this.color = color;
		appearanceDirty = true;
		if (notify) {
			fireChange(ChangeType.APPEARANCE_MODIFIED, light);
		}
	}

	public boolean isAppearanceDirty() {
		return appearanceDirty;
	}

	/** Rebuilds what depends on the appearance and clears the dirty flag. */
	public void refreshAppearance() {
		appearanceDirty = false;
		fireChange(ChangeType.APPEARANCE_MODIFIED, true);
	}

	public void resetAppearance() {
		appearanceDirty = true;
	}

	public void updateAppearance() {
		if (appearanceDirty) {
			refreshAppearance();
		}
	}

	public boolean needsRefresh() {
		return refreshNeeded || appearanceDirty;
	}

	/** Tells the listeners that the element changed. */
	public void refresh() {
		refreshNeeded = false;
		fireChange(ChangeType.ITEM_MODIFIED, true);
	}

	// ------------------------------------------------------------------ free values

	/** The free properties of the element. */
	public PropertyBag getProperties() {
		return getPropertyBag();
	}

	/** The free attributes of the element, created on first use. */
	public PropertyBag getAttributes() {
		if (attributes == null) {
			attributes = new PropertyBag();
		}
		return attributes;
	}

	/** The attribute {@code name} as text; "" when it is not set. */
	public String getAttribute(String name) {
		return getAttributes().get(name);
	}

	/** Sets the attribute named by {@code key} (its name) without telling the listeners. */
	public void setAttribute(PropertyKey3 key, Object value) {
		if (key != null) {
			setAttribute(key.name(), value, false);
		}
	}

	public void setAttribute(String name, Object value, boolean notify) {
		getAttributes().put(name, value);
		if (notify) {
			fireChange(ChangeType.METADATA_SET_MODIFIED, false);
		}
	}

	/** The free property {@code name} as text; "" when it is not set. */
	public String getStringProperty(String name) {
		PropertyBag bag = getPropertyBag();
		return bag == null ? "" : bag.get(name);
	}

	/** The free property {@code name} as text. */
	public String getProperty(String name) {
		return getStringProperty(name);
	}

	/** Takes {@code value} as this element's value; false when the element is read-only. */
	public boolean apply(Item3 value) {
		if (value == null || isReadOnly()) {
			return false;
		}
		PropertyBag bag = getPropertyBag();
		if (bag != null) {
			bag.putAll(value.getProperties());
		}
		fireChange(ChangeType.SPECIFIC_DATA_MODIFIED, false);
		return true;
	}

	// ------------------------------------------------------------------ flags

	/** Whether bit {@code flag} of the element's flags is set. */
	public boolean hasFlag(int flag) {
		return (flags & (1 << flag)) != 0;
	}

	public void setFlag(int flag, boolean on) {
		if (on) {
			flags |= 1 << flag;
		} else {
			flags &= ~(1 << flag);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		setVisible(visible, true);
	}

	public void setVisible(boolean visible, boolean notify) {
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		if (notify) {
			fireChange(ChangeType.DRAWN_ON_3D_MODIFIED, false);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly || locked;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isEditable() {
		return !readOnly && !locked && hasFlag(FLAG_EDITABLE);
	}

	public boolean isSelectable() {
		return selectable && visible;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected, boolean notify) {
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;
		if (notify) {
			fireChange(ChangeType.GROUP_SELECTION_MODIFIED, true);
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/** Starts editing the element when it may be edited; false when it may not. */
	public boolean startEditing() {
		if (!isEditable()) {
			return false;
		}
		setEditing(true);
		return true;
	}

	public boolean isShown() {
		return shown && visible;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** Whether the element was saved with its document. */
	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn, boolean notify) {
		if (this.drawn == drawn) {
			return;
		}
		this.drawn = drawn;
		onChangeKind(PropertyKey.DRAWN, !drawn, notify);
		if (notify) {
			fireChange(ChangeType.DRAWN_ON_POV_MODIFIED, false);
		}
	}

	public boolean isDrawnIn3D() {
		return drawnIn3D;
	}

	public void setDrawnIn3D(boolean drawnIn3D, boolean notify) {
		if (this.drawnIn3D == drawnIn3D) {
			return;
		}
		this.drawnIn3D = drawnIn3D;
		onChangeKind(PropertyKey.DRAWN_IN_3D, !drawnIn3D, notify);
		if (notify) {
			fireChange(ChangeType.DRAWN_ON_3D_MODIFIED, false);
		}
	}

	public boolean isDrawnInMap() {
		return drawnInMap;
	}

	public void setDrawnInMap(boolean drawnInMap, boolean notify) {
		if (this.drawnInMap == drawnInMap) {
			return;
		}
		this.drawnInMap = drawnInMap;
		onChangeKind(PropertyKey.DRAWN_IN_MAP, !drawnInMap, notify);
		if (notify) {
			fireChange(ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED, false);
		}
	}

	/**
	 * Called when the display flag {@code kind} changed (to the opposite of {@code old}); subclasses
	 * pass the change on to what they show. {@code notify} tells whether the listeners are told.
	 */
	protected void onChangeKind(PropertyKey kind, boolean old, boolean notify) {
	}

	/** Whether the element is shown with the layer filter {@code layer}; every element is shown without one. */
	public boolean acceptsLayer(Attribute layer) {
		return layer == null || layer.accept(this);
	}

	/** Whether the element is drawn in 3D. */
	public boolean is3D() {
		return drawnIn3D;
	}

	/** Whether the element may be moved, turned or scaled. */
	public boolean isTransformable() {
		return !isLocked() && !isReadOnly();
	}

	public boolean hasPivots() {
		return false;
	}

	// ------------------------------------------------------------------ geometry and picking

	/** The transform of the element in its document. */
	public abstract Matrix4 getTransform();

	/** The placement the element's moves are taken against (see {@link Category3}); made on first use. */
	private PropertyStore referenceProperties;

	/** The reference properties of the element: its placement when they were first asked for. */
	public PropertyStore getReferenceProperties() {
		if (referenceProperties == null) {
			referenceProperties = new PropertyStore();
			referenceProperties.put(Matrix4.class, getTransform());
		}
		return referenceProperties;
	}

	/** The position of the element in its document. */
	public MutablePoint3f getPosition() {
		Matrix4 transform = getTransform();
		MutablePoint3f position = new MutablePoint3f();
		if (transform != null) {
			transform.transform(position);
		}
		return position;
	}

	/** The position of the 3D cursor on the element: its position. */
	public MutablePoint3f getCursorPosition() {
		return getPosition();
	}

	/** Point {@code index} of the element; an element without points has only its position. */
	public MutablePoint3d getPoint(int index) {
		return new MutablePoint3d(getPosition());
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		if (selectedIndex == index) {
			return;
		}
		selectedIndex = index;
		fireChange(ChangeType.SELECTED_VERTEX_INDEX_MODIFIED, true);
	}

	public boolean hasSelection() {
		return selectedIndex >= 0;
	}

	/** The index of the point the pointer is over in {@code canvas}; -1 when none. */
	public int getHoverIndex(Canvas3D canvas) {
		return canvas == null ? -1 : hoverIndex;
	}

	public void setHoverIndex(int hoverIndex) {
		this.hoverIndex = hoverIndex;
	}

	/** The distance within which the element is picked. */
	public double getPickRange() {
		return pickRange;
	}

	public void setPickRange(double pickRange) {
		this.pickRange = pickRange;
	}

	/** The bounds of the element in its document; null when it has no extent. */
	public abstract BoundingBox2 getBounds();

	// ------------------------------------------------------------------ views

	/** Whether the element is shown in views of mode {@code viewMode}: on the map in the top view, else in 3D. */
	public boolean acceptsViewMode(ViewMode viewMode) {
		if (!isDrawn()) {
			return false;
		}
		return viewMode == ViewMode.TOP_VIEW ? isDrawnInMap() : isDrawnIn3D();
	}

	/** Whether the element is shown in {@code viewport} (by its view mode; in 3D without a viewport). */
	public boolean acceptsViewport(Viewport2 viewport) {
		return acceptsViewMode(viewport != null ? viewport.getViewMode() : ViewMode.VIEW3D);
	}

	/** Whether the element is visible and shown in {@code viewport}. */
	public boolean isVisibleIn(Viewport2 viewport) {
		return isVisible() && acceptsViewport(viewport);
	}

	/** Whether the element is made: it is no longer being created or edited with the helper's tool. */
	public boolean isComplete(ConstraintHelper helper, GameHost host) {
		return !isEditing();
	}

	/**
	 * A pointer event on the element at ({@code x}, {@code y}) of {@code host}, {@code point} being the picked point of
	 * the document; true when the element changed. A plain element does not take pointer events.
	 */
	public boolean onPointerEvent(boolean external, GameHost host, ClickEvent event, int x, int y, MutablePoint3d point,
			boolean focused, boolean hidden) {
		return false;
	}

	/** Takes the vertex and the overlay point the tracker picked as the selected and hovered points of the element. */
	public void applyTracker(PickTracker tracker) {
		if (tracker == null) {
			return;
		}
		setSelectedIndex(tracker.getSceneVertex());
		setHoverIndex(tracker.getOverlayVertex());
	}

	/** Point {@code index} of the element on the screen of {@code host}; null when it can't be projected. */
	public MutablePoint2i getScreenPoint(int index, GameHost host) {
		MutablePoint3d point = getPoint(index);
		if (host == null || point == null) {
			return null;
		}
		MutablePoint2d p = host.project((Tuple3Distance) point);
		return p == null ? null : new MutablePoint2i((int) Math.round(p.x), (int) Math.round(p.y));
	}

	// ------------------------------------------------------------------ picks on the screen

	/** The vertex of the element drawn near ({@code x}, {@code y}), within {@code radius}; -1 for none. */
	public int findNearest(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		return -1;
	}

	/** The face of the element under ({@code x}, {@code y}); -1 for none. */
	public int findNearestInRange(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		return -1;
	}

	/** The edge of the element drawn near ({@code x}, {@code y}), within {@code radius}; -1 for none. */
	public int findNearestOnLine(int x, int y, GameHost host, MutablePoint3d point, double radius) {
		return -1;
	}

	/** The overlay point of the element hit by the ray from {@code point} along {@code direction}; -1 for none. */
	public int findHit(int x, int y, ViewSettings settings, GameHost host, MutablePoint3d point, Vector3Double direction,
			double length) {
		return -1;
	}

	// ------------------------------------------------------------------ transforms with the tools

	/** The frame of the element in its document (from its transform). */
	public Frame2 getFrame() {
		Matrix4 transform = getTransform();
		return transform != null ? new Frame2(transform) : new Frame2(Frame2.DEFAULT);
	}

	/** The frame the transform tools work in for the element. */
	public Frame2 getTargetFrame() {
		return getFrame();
	}

	/** Whether the element may be transformed with the tool of {@code mode}. */
	public boolean isModeEnabled(RenderMode mode, GameHost host) {
		return isTransformable() && isEditable() && !isLocked();
	}

	/** Whether axis {@code axis} (0 to 2) of the tool of {@code mode} acts on the element. */
	public boolean isAxisEnabled(RenderMode mode, int axis, GameHost host) {
		return axis >= 0 && axis < 3 && isModeEnabled(mode, host);
	}

	/** The state of the element a transform starts from, to record it. */
	public StateReader getStateReader() {
		StateReader state = new StateReader(this, null, null);
		Matrix4 transform = getTransform();
		state.apply(transform != null ? new MapScale(transform) : new MapScale());
		return state;
	}

	/** Applies {@code transform}, given in the frame of {@code context}, to the element; a plain element has no placement to move. */
	public void applyTransform(PathKey context, MapScale transform) {
	}

	// ------------------------------------------------------------------ descriptions and options

	/** The kind of the element (the name of its type). */
	public String getKind() {
		return getTypeName();
	}

	/** The number of changes told for the element since it was made (its version). */
	public int getVersion() {
		return version;
	}

	/** The value of the option {@code key} (an attribute of the element) when it is one of {@code accepted} (any when null). */
	public Object getOption(String key, String[] accepted) {
		String value = getAttribute(key);
		if (value == null || accepted == null) {
			return value;
		}
		for (String candidate : accepted) {
			if (value.equals(candidate)) {
				return value;
			}
		}
		return null;
	}

	/** 1 when the element comes from {@code source} (it or its group is one of the source's groups), else 0. */
	public int getStatus(ChangeSource source) {
		if (source == null) {
			return 0;
		}
		Item3 group = this instanceof Item3 ? (Item3) this : parent;
		return group != null && source.contains(group) ? 1 : 0;
	}

	/** Adds the entries of the element's menu to {@code group} (for {@code target}, the element the menu is shown for). */
	public void fillGroup(ItemGroup group, Document2 target) {
		if (group != null) {
			(target != null ? target : this).addMenuItems(group);
		}
	}

	/** The transform modes the element may be moved with: the tools' default modes when it is transformable. */
	public RenderMode[] getRenderModes() {
		return isTransformable() ? SceneElement.DEFAULT_MODES : new RenderMode[0];
	}

	/** Whether the element may be transformed with the tool of {@code mode}. */
	public boolean canTransform(RenderMode mode, GameHost host) {
		return isModeEnabled(mode, host);
	}

	/** Whether the element may be edited in {@code view}; {@code unlockedOnly} requires it unlocked, {@code shownOnly} shown. */
	public boolean isEditableIn(EditorView view, boolean unlockedOnly, boolean shownOnly) {
		if (!isEditable()) {
			return false;
		}
		if (unlockedOnly && isLocked()) {
			return false;
		}
		return !shownOnly || isShown();
	}

	/**
	 * The rotation of the element at its position (its transform), as a keyframe keeps it: a keyframe's move to
	 * the next one is the offset between their positions ({@link TransformKeyframe#planTransition}). {@code properties}
	 * are the element's own.
	 */
	public Matrix4 computeRotation(PropertyBag properties) {
		Matrix4 transform = getTransform();
		Matrix4 rotation = transform != null ? new Matrix4(transform) : new Matrix4();
		if (transform == null) {
			rotation.setIdentity();
		}
		return rotation;
	}

	/** The point the element is looked at from: its origin moved back along the z axis of its frame by its pick range (1 when none). */
	public MutablePoint3d getEye() {
		Frame2 frame = getTargetFrame();
		MutablePoint3d origin = new MutablePoint3d(frame.getOrigin());
		double distance = pickRange > 0.0 ? pickRange : 1.0;
		Vector3Float z = frame.getAxisZFloat();
		if (z != null) {
			origin.x -= z.x * distance;
			origin.y -= z.y * distance;
			origin.z -= z.z * distance;
		}
		return origin;
	}

	// ------------------------------------------------------------------ reports

	/** The indentation of a report line at {@code depth}: one tab a level. */
	protected static String indent(int depth) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			text.append('\t');
		}
		return text.toString();
	}

	/**
	 * Appends the element's lines of the detailed report to {@code lines}, at {@code depth}; {@code root} is the
	 * element the report is made for and {@code colors} collects the colours of the lines' elements.
	 */
	public void appendLines(List<String> lines, int depth, Document2 root, List<Color> colors, MapScale scale) {
		lines.add(indent(depth) + getDisplayName());
		if (colors != null) {
			colors.add(getColor());
		}
	}

	/**
	 * Appends the element's lines of the summary report to {@code lines}, at {@code depth}, in the unit of
	 * {@code scale}; {@code label} follows the titles and {@code explicitSave} says whether the user asked for it.
	 */
	public void appendReportLines(List<String> lines, int depth, Document2 root, MapScale scale, String label,
			boolean explicitSave) {
		lines.add(indent(depth) + getDisplayName());
	}

	// ------------------------------------------------------------------ applying edits

	/** Applies the element's edits: its appearance and shown state are brought up to date and the listeners told. */
	public void apply() {
		apply(true, null, 1.0);
	}

	/**
	 * Applies the element's edits with the settings of {@code settings} (the element takes its document when it
	 * has none); {@code notify} tells the listeners. {@code weight} is the share of a job's progress this takes.
	 */
	public void apply(boolean notify, DataSet settings, double weight) {
		if (context == null && settings != null) {
			setDocument(settings.getDocument());
		}
		updateAppearance();
		refresh();
		if (notify) {
			fireChange(ChangeType.ITEM_MODIFIED, false);
		}
	}

	/** Applies the element's edits in the job {@code task}; {@code notify} tells the listeners, {@code light} as a light change. */
	public void apply(boolean notify, boolean light, ProgressTask task) {
		if (task != null && task.isStopRequested()) {
			return;
		}
		updateAppearance();
		refresh();
		if (notify) {
			fireChange(ChangeType.ITEM_MODIFIED, light);
		}
	}

	// ------------------------------------------------------------------ changes

	/** Tells the listeners of the document that {@code type} changed on this element. */
	public void fireChange(ChangeType type, boolean light) {
		version++;
		if (type != ChangeType.SELECTED_VERTEX_INDEX_MODIFIED && type != ChangeType.GROUP_SELECTION_MODIFIED) {
			setModified(true);
		}
		if (context != null) {
			context.getChangeSupport().fire(type, this, light, null);
		}
	}

	/** Same as {@link #fireChange(ChangeType, boolean)}. */
	public void notifyChange(ChangeType type, boolean light) {
		fireChange(type, light);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
