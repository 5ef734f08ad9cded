/*
 * BaseTarget with no additions, so its getTarget returns null.
 */
package unnamed;

public class PlainItemSet extends BaseTarget {
    public PlainItemSet(Owner2 owner) {
        super(owner);
    }
}
