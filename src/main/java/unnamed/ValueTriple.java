/*
 * Holds three untyped values. The first is set at construction, and the other two start as null
 * and are set afterwards. Building one also replaces Settings4's instances when
 * PathSelectionPanel's string table is non-null.
 */
package unnamed;

public class ValueTriple {
    private Object first = null;
    private Object second = null;
    private Object third = null;
    public ValueTriple(Object first) {
        String[] table = PathSelectionPanel.getStringTable();
        this.first = first;
        if (table != null) {
            Settings4.setInstances(new Settings4[1]);
        }
    }
    public Object getFirst() {
        return this.first;
    }
    public Object getSecond() {
        return this.second;
    }
    public Object getThird() {
        return this.third;
    }
    public void setSecond(Object second) {
        this.second = second;
    }

    public void setThird(Object third) {
        this.third = third;
    }
}
