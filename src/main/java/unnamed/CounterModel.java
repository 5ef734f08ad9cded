/*
 * Observable holding two int counters and two long totals; counter setters notify observers, while
 * totals change silently until notifyChanged is called.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * Holds progress counter data and provides notification (via Observer pattern) on change
 */
public class CounterModel extends Observable
{
    public CounterModel(final Observer observer)
    {
        super();
        if(observer!=null)
        {
            this.addObserver(observer);
        }
    }
    private int primary=0;
    public int getPrimary()
    {
        return primary;
    }
    public void setPrimary(final int value)
    {
        this.primary=value;
        notifyChanged();
    }
    private int secondary=0;
    public int getSecondary()
    {
        return secondary;
    }
    public void setSecondary(final int value)
    {
        this.secondary=value;
        notifyChanged();
    }
    /**
     * Arguments come secondary first; both fields change before the single notification, so
     * observers never see one updated alone.
     */
    public void setBoth(final int newSecondary, final int newPrimary)
    {
        this.primary=newPrimary;
        this.secondary=newSecondary;
        notifyChanged();
    }
    private long totalA=0;
    public long getTotalA()
    {
        return totalA;
    }
    private long totalB=0;
    public long getTotalB()
    {
        return totalB;
    }
    public void notifyChanged()
    {
        // setChanged is required first, or notifyObservers sends nothing.
        setChanged();
        notifyObservers();
    }
    /**
     * Accumulates without notifying; call notifyChanged afterwards if observers must see the new
     * totals.
     */
    public void addTotals(final long a, final long b)
    {
        totalA+=a;
        totalB+=b;
    }
}
