/*
 * Base class for features bound to a required host function, with an optional owner map and parent
 * found from that host. The constructor sets the host first, then derives the owner map (the host,
 * when it is an Item2) and takes that map's container item as the parent. A feature keeps a local
 * matrix paired with its inverse; a parent matrix captured by capturePendingMatrix is pushed back
 * to the parent by updateMatrix, and reset hands the parent the owner map's matrix again. refresh
 * stores or clears the subclass's property text in the owner map under the subclass's type name,
 * and the hit tests pass the host a matrix resolved from the style and a selector.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MapScale;
import geometry.Matrix4;
import geometry.MutablePoint3d;

import java.util.Objects;
import java.util.function.Predicate;

public abstract class AbstractFeature implements FilterNode {

    @TypeUseAnnotation
    protected final ImplicitFunction host;

    protected final Item2 parent;

    /**
     * Only read and written through getHandler and setHandler; nothing else here uses it.
     */
    private Document2 handler;

    @TypeUseMarker
    protected final PathKey style;
    @TypeUseMarker
    protected Matrix4 matrix;
    @TypeUseMarker
    protected MapScale inverseMatrix;
    @TypeUseMarker
    protected Matrix4 pendingMatrix;

    /**
     * Starts as true in the constructor and is the only state copyStateFrom carries over.
     */
    protected boolean visible;
    private boolean highlighted;

    public Item2 getParent() {
        return parent;
    }

    /**
     * Keeps its own Matrix4 copy and builds the inverse from that same input, so matrix and
     * inverseMatrix always change together; passing null clears both.
     */
    public void setMatrix(Matrix4 matrix) {
        if (matrix==null){
            this.matrix = null;
            this.inverseMatrix = null;
        } else {
            this.matrix = new Matrix4(matrix);
            this.inverseMatrix = new MapScale(matrix);
            this.inverseMatrix.invert();
        }
    }

    /**
     * Call capturePendingMatrix first: the parent receives the captured pending matrix, not the
     * new one. Nothing is pushed when there is no parent, when the parent is the owner map itself,
     * or when either matrix is null after setMatrix.
     */
    public void updateMatrix(Matrix4 matrix) {
        setMatrix(matrix);
        if(this.parent==null || this.parent == getOwnerMap()){
            return;
        }else if(pendingMatrix!=null&&this.matrix!=null){
            MapScale matrix4 = new MapScale(pendingMatrix);
            this.parent.applyTransform(CenterKey.MATRIX, matrix4, false);
        }
    }

    public Matrix4 getMatrix() {
        return matrix;
    }

    public MapScale getInverseMatrix() {
        return inverseMatrix;
    }

    /**
     * Copies the parent's matrix, so later changes to the parent do not alter the snapshot; with
     * no parent the old pending value stays.
     */
    public void capturePendingMatrix() {
        if (parent != null) {
            this.pendingMatrix = new Matrix4(parent.getMatrix());
        }
    }

    public void clearPendingMatrix() {
        this.pendingMatrix = null;
    }

    public Matrix4 getPendingMatrix() {
        return pendingMatrix;
    }

    /**
     * When a parent exists it came from the owner map at construction and the host is final, so
     * getOwnerMap is non-null by the time it is dereferenced here.
     */
    public void reset() {
        clearPendingMatrix();
        setMatrix(null);
        if(this.parent==null || this.parent == getOwnerMap()){
            return;
        }
        parent.setMatrix(getOwnerMap().getMatrix());
        parent.refreshLayout();
    }

    public ImplicitFunction getHost() {
        return host;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract boolean isSelectable();

    public abstract AbstractFeature copyFor(ImplicitFunction newHost);

    @TypeUseMarker
    public PathKey getStyle(){
        return style;
    }

    /**
     * With rebuild true the text from buildProperties(true) is stored under getTypeName; with
     * false that entry is removed. read is passed through unchanged, and a host that is not an
     * Item2 makes this a no-op.
     */
    public void refresh(boolean rebuild,boolean read) {
        Item2 ownerMap = getOwnerMap();
        if (ownerMap==null){
            return;
        }
        if (rebuild){
            ownerMap.setValue(getTypeName(),this.buildProperties(rebuild),read);
        } else {
            ownerMap.clearValue(getTypeName(), read);
        }
    }

    protected abstract String buildProperties(boolean rebuild);

    protected abstract String getTypeName();

    public int getLevel(){
        // Top-level features with no parent report level 0.
        return parent!=null?parent.getDepth():0;
    }

    @Deprecated
    public Item2 getOwnerMap() {
        return host instanceof Item2? (Item2) host :null;
    }

    public boolean hitTest(BoundingBox2 boundingBox2, PathKey styleSelector) {
        if (host == null) {
            return false;
        }
        ResolvedContext1 resolve = AppContext3.resolve(getStyle(), styleSelector);
        return host.intersects(boundingBox2, resolve.getMatrix());
    }

    public boolean hitTestPoint(double x, double y, double z, PathKey styleSelector) {
        if (host == null) {
            return false;
        }
        ResolvedContext1 resolve = AppContext3.resolve(getStyle(), styleSelector);
        return host.containsPoint(new MutablePoint3d(x, y, z), resolve.getMatrix());
    }

    /**
     * Returns the host itself, so the predicate reflects later changes in the host.
     */
    public Predicate<Point2> asPredicate(){return host;}

    public abstract Object getProperty(String name);
    public boolean isContainer() {
        return false;
    }
    /**
     * 从另一个实例复制状态。
     */
    protected boolean copyStateFrom(AbstractFeature other) {
        // Host and style are compared by identity, not equals; matrices, highlight and handler are
        // never copied.
        if (this.host != other.host || this.style != other.style) return false;
        this.visible = other.visible;
        return true;
    }

    public Document2 getHandler() {
        return handler;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHandler(Document2 handler) {
        this.handler = handler;
    }

    private static final String nullMessage = decode("".toCharArray());

    // 解码加密的字符串常量
    private static String decode(char[] chars) {
        if (chars.length == 0) return "";
        int[] key = {127, 91, 64, 114, 96, 32, 50};
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (77 ^ key[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
/**
 * 构造函数。
 *
 * @param host 宿主实现的函数对象
 * @param style 样式选择器
 */
protected AbstractFeature(@TypeUseAnnotation ImplicitFunction host, @TypeUseMarker PathKey style) {
    // host must be assigned before getOwnerMap runs, since that method reads this.host; a null
    // host throws NullPointerException here.
    this.host = java.util.Objects.requireNonNull(host, nullMessage);
    Item2 ownerMap = getOwnerMap();
    this.parent = ownerMap != null ? ownerMap.getContainerItem() : null;
    this.style = style;
    this.visible = true;
    this.highlighted = false;
}
}
