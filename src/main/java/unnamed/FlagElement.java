/*
 * Scene element holding five flags; the constructor sets their defaults first, then overwrites
 * four of them from its arguments.
 */
package unnamed;

public class FlagElement extends SceneElement2
{
    public boolean capStart;
    public boolean capEnd;
    public boolean closedLoop;
    public boolean inverted;
    public boolean clipped;
    
    public FlagElement(final DataItem dataItem, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        super(dataItem);
        this.capStart = true;
        this.capEnd = true;
        this.closedLoop = false;
        this.inverted = false;
        this.clipped = false;
        // capStart keeps its default of true; the arguments fill capEnd, closedLoop, inverted and
        // clipped, in that order.
        this.capEnd = b;
        this.closedLoop = b2;
        this.inverted = b3;
        this.clipped = b4;
    }
}
