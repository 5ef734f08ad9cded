/*
 * Receives column-level report events and relays them to registered EventDataListener objects,
 * keeping a tree of EventGroupNode children under one root built from a list of event groups. Most
 * active handlers read a Project5 from the incoming holder and build a fresh FontPropertyHolder
 * carrying this broadcaster, that project and sometimes one value copied from the input. They then
 * call one listener method on each listener. onB rebuilds the whole tree first, while onS and onU
 * add or remove a single group before relaying. getRoot exports the tree into a new SceneNode
 * wrapped around an entry with no value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ModelBroadcaster implements ColumnListener, ListenerBroadcaster {
    private   PropertyBag state = new PropertyBag();

    public PropertyBag getState() {
        return state;
    }

    /**
     * Holds listeners only under the EventDataListener class key, and every add, remove and lookup
     * here uses that key.
     */
    private final EventListenerList listeners = new EventListenerList();
    /**
     * Stays null only until the constructor calls buildTree. After that it always holds a root
     * whose group is null.
     */
    protected EventGroupNode rootNode = null;
    protected AppContext model;
    public AppContext getModel() { return model; }

    protected Project5 controller = null;

    public Project5 getController() {
        return controller;
    }

    /**
     * The tree is built before any event can arrive, so the handlers that call addGroup and
     * removeGroup find a root in place.
     */
    public ModelBroadcaster(Project5 c, AppContext d, List<EventGroup> subEventTypes) {
        controller = c;
        model = d;
        buildTree(subEventTypes);
    }

    /**
     * Compares listeners by identity, so adding the same object twice registers it once, while two
     * equal but distinct objects both register.
     */
    public void addListener(EventDataListener l) {
        int i = 0;
        var a = listeners.getListeners(EventDataListener.class);
        for(i = 0; i < a.length; i++) {
            if (a[i] == l)
                return;
        }
        listeners.add(EventDataListener.class, l);
    }

    public void removeListener(EventDataListener l) {
        listeners.remove(EventDataListener.class, l);
    }

    /**
     * EventListenerList returns a new array on each call, so a handler looping over one result
     * does not see listeners added or removed during that loop.
     */
    public EventDataListener[] getListeners() {
        return listeners.getListeners(EventDataListener.class);
    }

    /**
     * Tables that do not also implement EventDataListener are ignored without error.
     */
    @Override
    public void setTable(DraggableTreeTable table) {
        if (table instanceof EventDataListener) {
            addListener((EventDataListener) table);
        }
    }

    /**
     * Returns a new node on each call rather than a shared one. With no tree it holds only the
     * value-less entry.
     */
    @Override
    public SceneNode getRoot() {
        var rtn = new SceneNode();

        rtn.setEntry(new TransferableNode(null));
        if(rootNode != null) {
            rootNode.exportTo(rtn);
        }

        return rtn;
    }
    /**
     * Replaces the whole tree, so groups added earlier through onS are dropped. A null list leaves
     * a root with no children.
     */
    public void buildTree(List<EventGroup> list) {
        EventGroupNode eg;

        rootNode = new EventGroupNode(this);
        rootNode.setGroup(null);

        if(list == null)
            return;

        for (var g : list) {
            eg = new EventGroupNode(this);
            eg.setGroup(g);
            rootNode.addChild(eg);
        }
    }

    @Override
    public void onA(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);

        FontPropertyHolder s;
        // Builds the outgoing holder only when at least one listener is registered.
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            for (var l : getListeners()) {
                l.onD(s);
            }
        }
    }

    @Override
    public void onB(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);

        // The value under entry 2 must be an ArrayList of groups or null. Any other type fails the
        // cast before any listener is told.
        buildTree((ArrayList)t.get(strings[2]));


        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            for (var l : getListeners()) {
                l.onD(s);
            }
        }
    }

    @Override
    public void onD(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);

        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            // Copies the value stored under entry 4 of the input into entry 5 of the output.
            s.set(strings[5], t.get(strings[4]));

            for (var l : getListeners()) {
                l.onD(s);
            }
        }
    }

    @Override
    public void onC(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);

        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            // Copies the value stored under entry 8 of the input into entry 0 of the output.
            s.set(strings[0], t.get(strings[8]));

            for (var l : getListeners()) {
                l.onD(s);
            }
        }
    }

    /**
     * onE through onH take no action.
     */
    @Override
    public void onE(ReportPropertyHolder t) {
    }

    @Override
    public void onF(ReportPropertyHolder t) {
    }

    @Override
    public void onG(ReportPropertyHolder t) {
    }

    @Override
    public void onH(ReportPropertyHolder t) {
    }

    @Override
    public void onS(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);
        EventGroup g = (EventGroup)t.get(strings[1]);

        // A missing group ends the call before the tree changes and before any listener is told.
        if(g == null) {
            return;
        }

        rootNode.addGroup(g);

        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            s.set(strings[1], t.get(strings[1]));

            for (var l : getListeners()) {
                // Group additions reach listeners through onA, not onD.
                l.onA(s);
            }
        }
    }

    @Override
    public void onT(ReportPropertyHolder t) {
        // Reads the project under entry 3, while the other handlers use entry 10, and marks the
        // outgoing holder with entry 7 instead of 6.
        Project5 c = (Project5)t.get(strings[3]);
        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[7], this);
            s.set(strings[10], c);
            // The group value moves from entry 1 to entry 11 and is relayed through onB.
            s.set(strings[11], t.get(strings[1]));
            for (var l : getListeners()) {
                l.onB(s);
            }
        }

    }

    @Override
    public void onI(ReportPropertyHolder t) {

        Project5 c = (Project5)t.get(strings[10]);
        EventGroup g = (EventGroup)t.get(strings[1]);

        // Has no null check, so a missing group is still relayed to onF under entry 9, and the
        // tree is left unchanged.
        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            s.set(strings[9], g);
            for (var l : getListeners()) {
                l.onF(s);
            }
        }
    }

    @Override
    public void onU(ReportPropertyHolder t) {

        Project5 c = (Project5)t.get(strings[10]);
        EventGroup g = (EventGroup)t.get(strings[1]);

        if(g == null) {
            return;
        }
        // The group is removed from the tree first, so listeners that onC reaches see the tree
        // without it.
        rootNode.removeGroup(g);


        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            s.set(strings[1], t.get(strings[1]));

            for (var l : getListeners()) {
                l.onC(s);
            }
        }
    }

    /**
     * onJ through onR take no action.
     */
    @Override
    public void onJ(ReportPropertyHolder t) {
    }

    @Override
    public void onK(ReportPropertyHolder t) {
    }

    @Override
    public void onL(ReportPropertyHolder t) {
    }

    @Override
    public void onM(ReportPropertyHolder t) {
    }

    @Override
    public void onN(ReportPropertyHolder t) {
    }

    @Override
    public void onO(ReportPropertyHolder t) {
    }

    @Override
    public void onP(ReportPropertyHolder t) {
    }

    @Override
    public void onQ(ReportPropertyHolder t) {
    }

    @Override
    public void onR(ReportPropertyHolder t) {
    }

    @Override
    public void onV(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);
        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            for (var l : getListeners()) {
                l.onD(s);
            }
        }
    }

    @Override
    public void onW(ReportPropertyHolder t) {
        Project5 c = (Project5)t.get(strings[10]);
        FontPropertyHolder s;
        if (getListeners() != null && getListeners().length > 0) {
            s = new FontPropertyHolder();
            s.set(strings[6], this);
            s.set(strings[10], c);
            for (var l : getListeners()) {
                // Same holder as onV, but relayed through onE instead of onD.
                l.onE(s);
            }
        }
    }
    private static final String[] strings;

    // Decodes the two packed string tables
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        int mask = 31;
        boolean secondTable = false;
        int position = -1;
        // Fills the twelve slots in one array from two packed tables in turn. The first uses mask
        // 31 and a starting chunk length of 10, and the second uses mask 127 and a length of 8.
        // The loop ends after the second table's last chunk.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 125;
                        break;
                    case 4:
                        key = 30;
                        break;
                    case 5:
                        key = 62;
                        break;
                    default:
                        key = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            mask = 127;
            position = -1;
        }

        strings = decoded;
    }

}
