/*
 * Pairs one itinerary with the schedule that created it and resolves text tokens against that
 * itinerary. Values come from the itinerary's own invoke method when it is Clickable, or from
 * DescriptorLookup otherwise, and lookupText turns any result into a string.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

public class ScheduleEntry implements MenuProvider {

    private Schedule schedule;
    private Itinerary itinerary;
    private static final String tag;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each char is XORed with a fixed key combined with a mask that repeats every seven
        // positions, and the result is interned as the tag passed to invoke.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (30 ^ mask));
            index++;
        } while (index < chars.length);
        tag = new String(chars).intern();
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    public Itinerary getItinerary() {
        return this.itinerary;
    }

    /**
     * Always reports true, whatever the schedule or itinerary.
     */
    public boolean isValid() {
        return true;
    }

    @RuntimeRetainedMarker
    public Object lookupValue(String tokenKey) {
        if (this.itinerary == null)
            return null;
        if (this.itinerary instanceof Clickable)
            return ((Clickable) this.itinerary).invoke(tag, tokenKey.split(""));
        return DescriptorLookup.resolve(tokenKey, this.itinerary);
    }

    @RuntimeRetainedMarker
    public Object lookupText(String tokenKey) {
        // A null value becomes a fresh empty string, and anything else becomes its toString
        // result.
        Object value = lookupValue(tokenKey);
        return (value == null) ? new String("") : value.toString();
    }

    /**
     * Returns null whatever name is given, and resolveText below does the same.
     */
    public Object resolveNull(String variableName) {
        return null;
    }

    public String resolveText(String variableName) {
        return null;
    }

    public ScheduleEntry(Schedule schedule, Itinerary itinerary) {
        this.schedule = schedule;
        this.itinerary = itinerary;
    }
}
