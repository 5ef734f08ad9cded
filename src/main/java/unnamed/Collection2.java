/*
 * Holds a list of MenuItem entries and an enabled flag fixed at construction; setEntries swaps the
 * list and returns this for chaining.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Collection2
    {
    List<MenuItem> entries;
    boolean enabled;
    
    public Collection2(boolean enabled)
        {
        this.entries = new ArrayList<>();
        this.enabled = false;
        this.enabled = enabled;
        }

    public boolean isEnabled()
        {
        return this.enabled;
        }

    public Collection2 setEntries(List<MenuItem> entries)
        {
        // The given list is stored as is, not copied, and getEntries returns that same list.
        this.entries = entries;
        return this;
        }

    public List<MenuItem> getEntries()
        {
        return this.entries;
        }
    }
