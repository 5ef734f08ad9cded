/*
 * Holds a list of itineraries alongside a parallel list of ScheduleEntry wrappers, both rebuilt
 * together by setItineraries. buildTree turns the entries into a root SceneNode with one child per
 * entry, and findItinerariesFor filters the stored itineraries by the days they contain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Schedule {
    private PropertyBag context = new PropertyBag();

    /**
     * Stays null until the first setItineraries call; until then buildTree returns a root with no
     * children.
     */
    protected List<ScheduleEntry> entries = null;
    private static final String logPrefix;
    protected List<Itinerary> itineraries = new ArrayList<>();

    protected AppContext owner;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each char is XORed with a fixed key combined with a mask that repeats every seven
        // positions, and the result is interned.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 37;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 13;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (74 ^ mask));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

    public List<ScheduleEntry> getEntries() {
        return this.entries;
    }

    public AppContext getOwner() {
        return this.owner;
    }


    public PropertyBag getContext() {
        return this.context;
    }


    public List<Itinerary> getItineraries() {
        return this.itineraries;
    }


    public Schedule(AppContext owner) {
        this.owner = owner;
    }


    public SceneNode buildTree() {
        Itinerary.getLookup();
        AppLogger.LOG.debug(logPrefix);


        SceneNode sceneNode = new SceneNode();
        // The root carries a TransferableNode with a null entry, and only the children wrap real
        // entries.
        sceneNode.setEntry(new TransferableNode(null));
        if (this.entries != null) {
            for (ScheduleEntry entry : this.entries) {
                SceneNode child = new SceneNode();
                sceneNode.addChild(child);
                child.setEntry(new TransferableNode(entry));
            }
        }
        return sceneNode;
    }

    /**
     * The old entries list is cleared before it is replaced, so a caller still holding a list from
     * getEntries sees it emptied. Entry i always wraps itinerary i, and null data leaves both
     * lists empty but non-null.
     */
    public void setItineraries(List<Itinerary> data) {
        String[] lookup = Itinerary.getLookup();
        if (this.entries != null)
            this.entries.clear();
        this.itineraries.clear();
        this.entries = new ArrayList<>();
        if (data != null)
            for (Itinerary itinerary : data) {
                ScheduleEntry entry = new ScheduleEntry(this, itinerary);
                this.entries.add(entry);
                this.itineraries.add(itinerary);
            }
    }

    /**
     * Returns null for a null day and otherwise a new list, which may be empty. Matching uses
     * List.contains on each itinerary's days, so it depends on ScheduleTask equality.
     */
    public List<Itinerary> findItinerariesFor(ScheduleTask day) {
        String[] lookup = Itinerary.getLookup();
        if (day == null)
            return null;
        List<Itinerary> itineraries = new ArrayList<>();
        for (int index = 0; index < this.itineraries.size(); index++) {
            Itinerary itinerary = this.itineraries.get(index);
            if (itinerary.getDays().contains(day))
                itineraries.add(itinerary);
        }
        return itineraries;
    }
}
