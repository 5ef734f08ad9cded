/*
 * Mutable holder of one value of any type, null by default, and a flag that starts false; getFlag
 * and isSelected return the same flag.
 */
package unnamed;

public class ValueHolder {
    private boolean flag = false;
    private Object value;

    public ValueHolder() {
        this.value = null;
    }

    public ValueHolder(Object value) {
        this.value = value;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isSelected() {
        return this.flag;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
