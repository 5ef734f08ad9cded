/*
 * Observable progress state made of flag bits, counters, a byte total, a rate, a limit and two
 * accumulated sums. Setters change values silently; observers hear nothing until notifyChanged is
 * called, so callers can make several updates and then notify once.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * Holds progress counter data and provides notification (via observer pattern) on change
 */
public class ProgressModel extends Observable
{
    /**
     * Initial limit of five million, used until setLimit is called.
     */
    private static final long DEFAULT_LIMIT = 5000000L;
    private int itemCount=0;
    public ProgressModel(final Observer observer)
    {
        super();
        if(observer!=null)
        {
            this.addObserver(observer);
        }
    }
    /**
     * Bit set of flags that starts with ACTIVE_FLAG set, so a new model reports itself active.
     */
    private int flags=Bounds2.ACTIVE_FLAG;
    public void setFlags(final int flags)
    {
        this.flags=flags;
    }
    public int getFlags()
    {
        return flags;
    }
    public int getItemCount()
    {
        return itemCount;
    }

    /**
     * setBytesDone overwrites this value rather than adding to it.
     */
    private long bytesDone=0;
    public long getBytesDone()
    {
        return bytesDone;
    }
    public void setBytesDone(final long bytesDone)
    {
        this.bytesDone=bytesDone;
    }
    private int stage=0;
    public int getStage()
    {
        return stage;
    }
    /**
     * Sets the stage (the display scale step) without notifying.
     */
    public void setProgress(final int stage)
    {
        this.stage=stage;
    }
    private long sumA=0;
    public long getSumA()
    {
        return sumA;
    }
    private long sumB=0;
    public long getSumB()
    {
        return sumB;
    }
    private long limit=DEFAULT_LIMIT;
    private double rate;
    public long getLimit()
    {
        return limit;
    }
    public void setLimit(final long value)
    {
        limit=value;
    }
    public void notifyChanged()
    {
        this.setChanged();
        // setChanged must come first, otherwise notifyObservers does nothing.
        this.notifyObservers();
    }
    /**
     * Adds to the running sums without notifying observers.
     */
    public void addSums(final long a, final long b)
    {
        this.sumA+=a;
        this.sumB+=b;
    }

    /**
     * Stores the rate as given, without notifying.
     */
    public void setRate(final double rate)
    {
        this.rate=rate;
    }
    public double getRate()
    {
        return rate;
    }
    public boolean isPaused()
    {
       // True when the PAUSED_FLAG bit is set, whatever the other bits hold.
       if((this.getFlags() & Bounds2.PAUSED_FLAG)!=0)
       {
           return true;
       }
       return false;
    }
    public boolean isActive()
    {
        // True when the ACTIVE_FLAG bit is set.
        if((this.getFlags() & Bounds2.ACTIVE_FLAG)!=0)
        {
            return true;
        }
        return false;
    }
    public void setPaused(final boolean value)
    {
        final String marker=Node3.currentName();
        if(value)
        {
            this.flags|= Bounds2.PAUSED_FLAG;
            if(marker==null)
            {
                return;
            }
        }
        this.flags&=~Bounds2.PAUSED_FLAG;
    }
    public void setActive(final boolean value)
    {
        final String marker=Node3.currentName();
        if(value)
        {
            this.flags|= Bounds2.ACTIVE_FLAG;
            if(marker==null)
            {
                return;
            }
        }
        this.flags&=~Bounds2.ACTIVE_FLAG;
    }
}
