/*
 * Scene element that holds one RangeLimit built from its constructor arguments.
 */
package unnamed;

public class LimitElement extends SceneElement2
{
    public RangeLimit limits;
    
    public LimitElement(final DataItem dataItem, final boolean b, final double n, final double n2) {
        super(dataItem);
        this.limits = new RangeLimit(b, n, n2);
    }
}
