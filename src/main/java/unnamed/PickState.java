package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Tuple3Base;

import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds a picked point or view bounds together with the pick policy, an optional payload and its source.
 */
public class PickState implements Behavior {

    @TypeUseMarker private final Point2   node;                                     // (immutable) point
    @TypeUseMarker private ViewBounds target;                                   // viewport region (optional)
    public Viewport2        source;
    public final long                creationTime;
    public PickPolicy      policy;
    public Object                      extra;
    private Object                     payload;                    // element attached by setPayload
    private PickMode2           mode;                       // mode of the pick
    private int primaryIndex = -1;
    private int secondaryIndex = -1;
    private static PickState[] registered;
    private static Settings4[]                  kindTable;
    private static final         String[]   labels;

    static {
        setKindTable(new Settings4[4]);
        // labels are stored masked in two runs; every entry after the first of a run is preceded by its length
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int length = data.length();
        char entryLength = '\u0005';
        int mask = 3;
        boolean secondRun = false;
        int pos = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            decoded[count++] = unmask(data.substring(pos, pos + entryLength).toCharArray(), mask);
            if ((pos += entryLength) < length) {
                entryLength = data.charAt(pos);
                continue;
            }
            if (secondRun) {
                break;
            }
            secondRun = true;
            data = "";
            length = data.length();
            entryLength = '\u0012';
            mask = 60;
            pos = -1;
        }
        labels = decoded;
    }

    private static String unmask(char[] chars, int mask) {
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 127;
                    break;
                case 5:
                    key = 112;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (mask ^ key));
        }
        return new String(chars).intern();
    }

    @Override
    public ViewBounds getTarget() {
        return target;
    }

    @Override
    @TypeUseMarker public Point2 getNode() {
        return node;
    }

    public void setPayload(Object payload, PickMode2 mode) {
        this.mode = mode;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public PickMode2 getMode() {
        return mode;
    }

    /** The picked point (same as {@link #getElement()}). */
    public MutablePoint3d getPosition() {
        return getElement();
    }

    /** The picked point, as the shape drawn for the pick (same as {@link #getElement()}). */
    public MutablePoint3d getShape() {
        return getElement();
    }

    /** The item picked: the payload, else the extra object, when it is an item; else null. */
    public Item2 getItem() {
        if (payload instanceof Item2 item) {
            return item;
        }
        return extra instanceof Item2 item ? item : null;
    }

    /** Sets the indices of the picked vertex (or edge) and of the second element picked (-1: none). */
    public void setIndices(int primary, int secondary) {
        this.primaryIndex = primary;
        this.secondaryIndex = secondary;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    public static void register(PickState[] states) {
        registered = states;
    }

    public static PickState[] getRegistered() {
        return registered;
    }

    @Override
    @TypeUseMarker public MutablePoint3d getElement() {
        return node == null ? null : node.toPoint3d();
    }

    public PickState(PickState state, PickPolicy newPolicy) {
        policy = newPolicy;
        node = state.getNode();
        payload = state.payload;
        source = state.source;
        mode = state.mode;
        extra = state.extra;
        target = state.target;
        creationTime = System.currentTimeMillis();
    }

    public PickState(PickState state, Point2 pos) {
        policy = state.policy;
        node = pos;
        payload = state.payload;
        source = state.source;
        mode = state.mode;
        extra = state.extra;
        target = state.target;
        creationTime = System.currentTimeMillis();
    }

    public PickState(PickState state) {
        this(state, state.node);
    }

    public PickState(Point2 pos) {
        this(pos, PickPolicy.DEFAULT);
    }

    public PickState(Tuple3Base pos, PickPolicy newPolicy) {
        this(new Vec3(pos), newPolicy);
    }

    public PickState(Point2 pos, PickPolicy newPolicy) {
        node = pos;
        creationTime = System.currentTimeMillis();
        policy = newPolicy;
    }

    public PickState(ViewBounds window, PickPolicy newPolicy) {
        this((Point2) null, newPolicy);
        target = window;
    }

    public String toString() {
        String string = labels[6];
        if (node != null && node.toPoint3d() != null) {
            string += Painter.formatPoint((Tuple3Base) node.toPoint3d(), null, null);
            string += labels[4] + node.getGroup();
        }
        if (extra instanceof Document2) {
            string += labels[7] + ((Document2) extra).getName() + labels[1] + extra.getClass().getSimpleName();
        }
        if (payload != null) {
            string += labels[2] + mode.toString() + labels[5] + payload.getClass().getSimpleName();
            if (payload instanceof Document2) {
                string += labels[3] + ((Document2) payload).getName() + labels[0] + ((Document2) payload).getId();
            }
        }
        if (source != null) {
            string += labels[8] + source.getTitle() + labels[5] + source.getClass().getSimpleName();
        }
        return string;
    }

    public static boolean sortByDistance(@TypeUseMarker List<PickState> list, MutablePoint3d pos) {
        if (CollectionUtil.isEmpty((Collection<?>) list)) {
            return false;
        }
        if (pos != null) {
            List<Double> distance = new ArrayList<Double>();
            List<PickState> sorted = new ArrayList<PickState>();
            for (PickState state : list) {
                double dist = Geometry2.distance((Tuple3Base) state.getElement(), (Tuple3Base) pos);
                int index = -1;
                // insert before the first entry that is farther away
                for (int i = 0; i < distance.size(); i++) {
                    if (dist < distance.get(i)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    sorted.add(index, state);
                    distance.add(index, dist);
                    continue;
                }
                sorted.add(state);
                distance.add(dist);
            }
            list.clear();
            list.addAll(sorted);
            return true;
        }
        return false;
    }

    public static void setKindTable(Settings4[] domains) {
        kindTable = domains;
    }

    public static Settings4[] getKindTable() {
        return kindTable;
    }
}
