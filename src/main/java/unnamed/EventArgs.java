/*
 * Carries one event's data: the owning AbstractTreeNode and the source object fixed at
 * construction, plus three extra slots filled later through setters.
 */
package unnamed;

public class EventArgs
    {
    private AbstractTreeNode owner = null;
    private Object source = null;
    /**
     * The three extra slots start null and change only through their setters.
     */
    private Object first = null;
    private Object second = null;
    private Object third = null;

    /**
     * Neither owner nor source is checked, so either may be null; no setter exists to change them
     * later.
     */
    public EventArgs(AbstractTreeNode owner, Object source)
        {
        this.owner = owner;
        this.source = source;
        }

    public AbstractTreeNode getOwner()
        {
        return this.owner;
        }

    public Object getSource()
        {
        return this.source;
        }

    /** The item the event is about: its source. */
    public Object getItem()
        {
        return this.source;
        }

    public Object getFirst()
        {
        return this.first;
        }

    public void setFirst(Object first)
        {
        this.first = first;
        }

    public Object getSecond()
        {
        return this.second;
        }

    public void setSecond(Object second)
        {
        this.second = second;
        }
    
    public Object getThird()
        {
        return this.third;
        }

    public void setThird(Object third)
        {
        this.third = third;
        }
    }
