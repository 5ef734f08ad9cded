/*
 * Observable on/off switch with an id, a name and an optional colour; observers are told only when
 * the enabled state or the colour actually changes.
 */
package unnamed;

import java.awt.Color;
import java.util.Observable;

public class ToggleModel extends Observable{
    final int id;
    final String name;
    private Color color;
    boolean enabled=true;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(final boolean value)
    {
        // Equal values are ignored, so setting the current state sends no notification.
        if(enabled!=value)
        {
            enabled=value;
            notifyChange();
        }
    }

    /**
     * Synchronized, so the read and the write of the flip happen under one lock on this model.
     */
    public synchronized void toggle()
    {
        this.setEnabled(!(this.enabled));
    }

    ToggleModel(final int id, final String name)
    {
        this(id,name,null);
    }

    public ToggleModel(final int id, final String name, final Color color)
    {
        this.id     =id;
        this.name   =name;
        this.color  =color;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(final Color value)
    {
        // For example, null to RED notifies, RED to RED and null to null do not, and RED to null
        // notifies.
        final String n=PersistentMap.getBasePath();
        boolean skip=false;
        check:
        {
            if(color==null)
            {
                color=value;
                skip=value!=null;
                if(n!=null)
                {
                    break check;
                }
            }
            // Reached with color still null when both the old colour and the base path are null,
            // in which case nothing changes.
            if(color!=null && !color.equals(value))
            {
                color=value;
                skip=true;
            }
        }
        if(skip)
        {
            notifyChange();
        }
    }

    private void notifyChange()
    {
        setChanged();
        this.notifyObservers();
    }
}
