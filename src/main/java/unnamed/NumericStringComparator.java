/*
 * Orders values by parsing them as decimal numbers, with null treated as 0, so "10" sorts after
 * "9", unlike plain string order.
 */
package unnamed;

import java.util.Comparator;

class NumericStringComparator implements Comparator<Object> {
    final Diagnostics owner;

    NumericStringComparator(Diagnostics owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object first, Object second) {
        // A non-String argument throws ClassCastException, and a string that does not parse throws
        // NumberFormatException from Double.valueOf.
        Double firstValue = Double.valueOf(first == null ? "0" : (String)first);
        Double secondValue = Double.valueOf(second == null ? "0" : (String)second);
        return firstValue.compareTo(secondValue);
    }
}
