/*
 * Holds two object references; the constructor takes the second value before the first. A static
 * tag, checked in the static block and the constructor, decides whether construction calls
 * Settings4.store with a new five-element array.
 */
package unnamed;

public class Pair2 {
    private Object first = null;
    private Object second = null;
    private static String tag;

    static {
        if (getTag() != null) {
            setTag("");
        }
    }

    public Pair2(Object second, Object first) {
        String currentTag = getTag();
        this.second = second;
        this.first = first;
        if (currentTag != null) {
            Settings4.store(new Settings4[5]);
        }
    }

    public Object getFirst() {
        return this.first;
    }

    public Object getSecond() {
        return this.second;
    }

    public void setSecond(Object second) {
        this.second = second;
    }

    public static void setTag(String tag) {
        Pair2.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
