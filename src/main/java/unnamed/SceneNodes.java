/*
 * Builds and configures Java 3D scene-graph groups, switches them between shown and hidden, and
 * lists a node tree as text. The transform groups handled by applyItem, showObject, hideGroup and
 * getGroupUserData must hold a Switch as child 0. That Switch's selected child (0 shown, 1 hidden)
 * and its user data record what the group currently displays. updateGroup hides a group's box,
 * redraws it from the group's bounds when that group is visible, then places the item itself.
 * describeTree walks nodes recursively into an indented listing, filtered by labels from a string
 * table built once at class load.
 */
package unnamed;

import java.util.Arrays;

import annotations2.NotNull;
import annotations2.Nullable;

import geometry.Matrix4;
import geometry.Matrix4Double;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

public class SceneNodes{
    /**
     * Messages and labels looked up by index in loadObject and describeTree; holds 15 entries,
     * filled once in the static initializer.
     */
    private static final String[] STRINGS;

    // unpacks the encoded string table: two packed parts, each a sequence of length-prefixed entries
    static{
        String[] strings = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 19;
        int key = 57;
        boolean lastPart = false;
        int pos = -1;
        // When the packed text is empty, decoding is skipped and Arrays.fill sets every slot
        // directly.
        if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true){
            // pos starts at -1 and is advanced here, so each later pass steps over the length char
            // read below: the first entry is substring(0, 19), pos becomes 19, charAt(19) gives
            // the next length, and the next entry starts at 20.
            pos++;
            // Both parts together must yield at most 15 entries, or this store throws
            // ArrayIndexOutOfBoundsException.
            strings[count++] = decode(packed.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < packedLength){
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart){
                break;
            }
            // When the first part runs out, decoding restarts on the second part with its own key
            // and a first entry length of 4; lastPart makes the loop stop after that part.
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = 4;
            key = 41;
            pos = -1;
        }
        STRINGS = strings;
    }

    /**
     * XORs each char with key ^ mask, where the mask is chosen by position modulo 7, so applying
     * it twice returns the input. The do-while runs at least once, so an empty part throws on
     * chars[0]. The result is interned.
     */
    private static String decode(String part, int key){
        char[] chars = part.toCharArray();
        int index = 0;
        do{
            int mask;
            switch (index % 7){
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 4;
                    break;
                default:
                    mask = 2;
                    break;
            }
            // For example, with key 57 at index 8, 8 % 7 = 1 gives mask 105, and the char is XORed
            // with 57 ^ 105 = 80.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Java 3D capabilities must be set before the node is live or compiled. These allow the group
     * to be detached and its children and bounds to be read or changed later. The user data tags
     * the group.
     */
    public static BranchGroup createBranchGroup(String userData, boolean withPicking){
        BranchGroup p_bgGroup = new BranchGroup();
        p_bgGroup.setPickable(withPicking);
        p_bgGroup.setCapability(BranchGroup.ALLOW_DETACH);
        p_bgGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        p_bgGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        p_bgGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        p_bgGroup.setCapability(Node.ALLOW_BOUNDS_READ);
        p_bgGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
        p_bgGroup.setUserData(userData);
        return p_bgGroup;
    }
    /**
     * The transform is readable but not writable once live, unlike in createTransformGroupFrom.
     */
    public static TransformGroup createTransformGroup(String userData, boolean withPicking){
        TransformGroup p_tgGroup = new TransformGroup();
        p_tgGroup.setPickable(withPicking);
        p_tgGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        p_tgGroup.setCapability(Node.ALLOW_BOUNDS_READ);
        p_tgGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
        p_tgGroup.setUserData(userData);
        return p_tgGroup;
    }
    /**
     * TransformUtil supplies the initial transform. Write access is granted so setTransform, as in
     * applyItem, can run on a live group. No user data is set.
     */
    public static TransformGroup createTransformGroupFrom(Matrix4 matrix, boolean withPicking){
        TransformGroup p_tgGroup = TransformUtil.createTransformGroup(matrix);
        p_tgGroup.setPickable(withPicking);
        p_tgGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        p_tgGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        p_tgGroup.setCapability(Node.ALLOW_BOUNDS_READ);
        p_tgGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
        p_tgGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        p_tgGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        return p_tgGroup;
    }
    /**
     * Sets fewer capabilities than createBranchGroup: children cannot be read and bounds are not
     * exposed.
     */
    public static BranchGroup createPickableBranchGroup(String userData, boolean pickable){
        BranchGroup p_bgGroup = new BranchGroup();
        p_bgGroup.setPickable(pickable);
        p_bgGroup.setCapability(BranchGroup.ALLOW_DETACH);
        p_bgGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        p_bgGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        p_bgGroup.setUserData(userData);
        return p_bgGroup;
    }
    /**
     * Returns null quietly for a null host, and returns null with a log entry for a null item. Any
     * exception from createNode is caught and logged with the item's name, id and host name, and
     * null is returned.
     */
    public static PickResult2 loadObject(Item2 item, GameHost gameHost){
    if (gameHost == null){
        return null;
    }
    if (item == null){
        Log.LOG.error(STRINGS[2]);
        return null;
    }
    PickResult2 pickResult = null;
    try{
        pickResult = item.createNode(gameHost, item);
    }
    catch (Exception e){
        Log.LOG.error(STRINGS[6]+item.getName()+STRINGS[4]+item.getId()+STRINGS[10]+gameHost.getName());
        Log.LOG.error(Log.describe(e));
    }
    return pickResult;
}
    /**
     * Shows the group only when the item is non-null, has a transform, passes the viewport check
     * (skipped when suppression is false) and is shown. In every other case the group is hidden
     * and false is returned.
     */
    private static boolean applyItem(Document2 item, TransformGroup p_tgGroup, boolean suppression, Viewport2 viewport){
        Transform3D tf = item != null && item.getTransform() != null ? new Transform3D(item.getTransform()) : null;
        if (tf != null){
            if (!suppression || item.isVisibleIn(viewport)){

                if (item.isShown()){
                    PathKey path = item.getPathKey();
                    if (path != null){
                        if (path.hasTransform()){
                            Matrix4Double pmat = path.getMatrix(false);
                            Matrix4Double m = new Matrix4Double();
                            tf.get(m);
                            Matrix4Double product = new Matrix4Double(pmat);
                            // The path matrix is multiplied on the left (path × item), so the
                            // item's own transform is applied first and the path's after it.
                            product.mul(m);
                            tf.set(product);
                        }
                    }
                    // Precondition: child 0 is a Switch, or this cast throws ClassCastException.
                    Switch swt = (Switch)p_tgGroup.getChild(0);
                    swt.setUserData(item);
                    p_tgGroup.setTransform(tf);
                    swt.setWhichChild(0);
                    return true;
                }
            }
        }
        hideGroup(p_tgGroup);
        return false;
    }
    /**
     * Invalid bounds hide the group. Otherwise a box document is centred on the bounds with half
     * extents; for example, a 4×2×6 box gives 2, 1 and 3.
     */
    public static boolean showObject(BoundingBox2 bb2, Document3 doc3, TransformGroup tgGroup, Viewport2 viewport, Object userData){
        if (!BoundingBox2.isValid(bb2)){
            hideGroup(tgGroup);
            return false;
        }
        Frame2 bf = new Frame2();
        bf.setOrigin((Tuple3d) bb2.getCenter());
        Document2 bf2 = ChangeResult.createBox(bf, doc3, bb2.getSizeX() * 0.5, bb2.getSizeY() * 0.5, bb2.getSizeZ() * 0.5);
        // Passing false skips the viewport check, so the box shows whenever it has a transform and
        // is shown.
        if (applyItem(bf2, tgGroup, false, viewport)){
            Switch swt = (Switch)tgGroup.getChild(0);
            // Replaces the box document that applyItem stored, so getGroupUserData returns the
            // caller's object.
            swt.setUserData(userData);
            return true;
        }
        return false;

    }
    public static Object getGroupUserData(TransformGroup tgGroup){
        Switch swt = (Switch)tgGroup.getChild(0);
        return swt.getUserData();
    }
    /**
     * The group comes from item, or from grabbedItem when item is null. tgGroup is always hidden
     * first and stays hidden unless that group is visible and showObject succeeds. A null item
     * makes applyItem hide tgItemGroup.
     */
    static void updateGroup(final @Nullable Document2 item, final @Nullable Item3 grabbedItem,
                            final @NotNull TransformGroup tgItemGroup, final @NotNull TransformGroup tgGroup,
                            final @Nullable Viewport2 viewport){
        Document2 grpdDoc3 = null;
        if (item != null){
            grpdDoc3 = (Document2)item.getGroup();
        }
        else if (grabbedItem != null){
            grpdDoc3 = grabbedItem.getGroup();
        }
        hideGroup(tgGroup);
        if (grpdDoc3 != null){
            if (grpdDoc3.isVisibleIn(viewport)){
                showObject(grpdDoc3.getBounds(), grpdDoc3.getDocument(), tgGroup, viewport, grpdDoc3);
            }
        }
        applyItem(item, tgItemGroup, true, viewport);
    }
    /**
     * Clearing the user data makes getGroupUserData return null for any hidden group.
     */
    public static void hideGroup(TransformGroup tgGroup){
        Switch swt = (Switch)tgGroup.getChild(0);
        swt.setUserData(null);
        swt.setWhichChild(1);
    }
    /**
     * Returns null when the node's label is filtered out, and the parent then drops it.
     * Indentation is depth copies of STRINGS[11]. Only children of BranchGroup and TransformGroup
     * are listed.
     */
    public static String describeTree(Node node, boolean showPrimaryLabel, boolean showSecondaryLabel,
                                      boolean showOtherLabels, boolean expandItems, int depth){
        String indentUnit = STRINGS[11];
        String indent = "";
        for (int level = 0; level < depth; level++){
            indent = indent + indentUnit;
        }
        String description = node.toString();
        if (description.contains("")){
            description = description.substring(description.indexOf(""));
        }
        String text = indent + node.getClass().getSimpleName() + "" + description + STRINGS[13];
        Object userData = node.getUserData();
        boolean expand = true;
        String label = "";
        if (userData != null){
            if (userData instanceof Labeled){
                label = ((Labeled) userData).getLabel();
                if (!expandItems){
                    expand = false;
                }
            }
            else if (userData instanceof SpecialItem){
                // SpecialItem user data is read through Item2, so those objects must also be
                // Item2.
                label = ((Item2) userData).getName();
                if (!expandItems){
                    expand = false;
                }
            }
            else if (userData instanceof Item2){
                label = ((Item2) userData).getName();
                if (!expandItems){
                    expand = false;
                }
            }
            else if (userData instanceof String){
                label = userData.toString();
            }
            else{
                label = userData.getClass().getSimpleName();
            }
            text = text + label;
        }
        else{
            text = text + "";
        }
        // some labels are only listed when the matching flag is set
        boolean visible = true;
        if (label.equals(STRINGS[1])){
            if (!showPrimaryLabel){
                visible = false;
            }
        }
        else if (label.equals(STRINGS[7])){
            if (!showSecondaryLabel){
                visible = false;
            }
        }
        else if (label.equals(STRINGS[9]) || label.equals(STRINGS[0]) || label.equals(STRINGS[3])
                || label.equals(STRINGS[5]) || label.equals(STRINGS[12]) || label.equals(STRINGS[14])
                || label.equals(STRINGS[8])){
            if (!showOtherLabels){
                visible = false;
            }
        }
        // Filtering comes before expansion, so a hidden node also hides its whole subtree.
        if (!visible){
            return null;
        }
        // Nodes carrying a labelled object or an item are listed without their children unless
        // expandItems is set.
        if (!expand){
            return text;
        }
        if (node instanceof BranchGroup bgGroup){
            for (int index = 0; index < bgGroup.numChildren(); index++){
                String child = describeTree(bgGroup.getChild(index), showPrimaryLabel, showSecondaryLabel, showOtherLabels, expandItems, depth + 1);
                if (child != null){
                    text = text + "\n" + child;
                }
            }
            return text;
        }
        if (node instanceof TransformGroup tgGroup){
            for (int index = 0; index < tgGroup.numChildren(); index++){
                String child = describeTree(tgGroup.getChild(index), showPrimaryLabel, showSecondaryLabel, showOtherLabels, expandItems, depth + 1);
                if (child != null){
                    text = text + "\n" + child;
                }
            }
            return text;
        }
        return text;
    }
}
