package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Group2
    {
    List<ObfuscationConfig> entries;
    boolean enabled;
    
    public Group2(boolean enabled)
        {
        this.entries = new ArrayList<>();
        this.enabled = false;
        this.enabled = enabled;
        }

    public boolean isEnabled()
        {
        return this.enabled;
        }

    public Group2 setEntries(List<ObfuscationConfig> entries)
        {
        // The given list is stored as is, not copied, and getEntries returns that same list.
        this.entries = entries;
        return this;
        }

    public List<ObfuscationConfig> getEntries()
        {
        return this.entries;
        }
    }
