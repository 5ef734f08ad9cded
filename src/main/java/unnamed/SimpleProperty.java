/*
 * A Property whose string form is only its name.
 */
package unnamed;

class SimpleProperty extends Property {
    SimpleProperty(String value) {
        super(value);
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
