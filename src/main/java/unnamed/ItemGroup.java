/*
 * Holds an ordered list of menu entries plus enabled and selected flags, and answers questions
 * about the submenu Accessors those entries point to. addEntry and addEntryWithIcon wrap a
 * Messages and an optional Icon in a LabeledItem whose submenu is the accessor, then pass it
 * through addItem. owners collects the distinct non-null submenus in first-seen order, sameTargets
 * compares a list against that result, and hasSingleOwner checks whether the entries share one
 * submenu.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class ItemGroup
{
    /**
     * Joins the static prefix with the list's own string form.
     */
    @Override
    public String toString()
    {
        return pr + items;
    }
    
    /**
     * Returns this so calls can be chained.
     */
    public ItemGroup setEnabled(final boolean state)
    {
        this.enabled = state;
        return this;
    }
    
    public boolean getEnabled()
    {
        return this.enabled;
    }
    
    public boolean getSelected()
    {
        return this.selected;
    }
    
    public void setSelected(final boolean state)
    {
        this.selected = state;
    }
    
    public void addEntry(@Nullable final Accessor accessor, @Nullable final Messages messages)
    {
        this.addEntryWithIcon(accessor, messages, null);
    }
    
    public LabeledItem addEntryWithIcon(@Nullable final Accessor accessor, @Nullable final Messages messages, @Nullable final Icon icon)
    {
        final LabeledItem labeledItem = new LabeledItem(messages, false, icon, null);
        labeledItem.setSubmenu(accessor);
        this.addItem(labeledItem);
        return labeledItem;
    }
    
    /**
     * Shallow copy: adding to or removing from the result leaves the group unchanged, but the
     * entries themselves are shared.
     */
    public List<MenuEntry> copyItems()
    {
        return new ArrayList<>(this.items);
    }
    
    /**
     * A null entry is refused and reported with false; duplicates are kept.
     */
    public boolean addItem(@Nullable final MenuEntry entry)
    {
        if (entry == null)
        {
            return false;
        }
        
        this.items.add(entry);
        
        return true;
    }
    
    /**
     * A null collection is ignored; its elements, nulls included, are added without the check
     * addItem applies.
     */
    public void addItems(@NotNull final Collection<MenuEntry> entries)
    {
        if (entries != null)
        {
            this.items.addAll(entries);
        }
    }
    
    public boolean hasItems()
    {
        return !this.items.isEmpty();
    }
    
    /**
     * Compares by reference against the first non-null submenu seen. Example: entries with
     * submenus [null, A, A] give true, since the null leaves subm unset and A becomes the
     * reference; [A, null] gives false; an empty list gives true.
     */
    public boolean hasSingleOwner()
    {
        final String flag = ComponentBinder.getFlag();
        
        Accessor subm = null;
        final Iterator<MenuEntry> it = this.items.iterator();
        while (it.hasNext())
        {
            final MenuEntry menuEntry = it.next();
            if (subm == null)
            {
                subm = menuEntry.getSubmenu();
                if (flag == null)
                {
                    continue;
                }
            }
            if (subm != menuEntry.getSubmenu())
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Size and containment only, so duplicates can match: owners [A, B] against list [A, A] gives
     * true.
     */
    public boolean sameTargets(@Nullable final List<Item2> list)
    {
        if (list == null)
        {
            return false;
        }
        
        final List<Accessor> owners = owners();
        return list.size() == owners.size() && owners.containsAll(list);
    }
    
    /**
     * Returns the first non-null submenu in entry order, or null when none has one.
     */
    @Nullable
    private Object firstOwner()
    {
        final String flag = ComponentBinder.getFlag();
        
        final Iterator<MenuEntry> it = this.items.iterator();
        // with a flag set, the first entry is taken without checking hasNext
        boolean first = flag != null;
        while (first || it.hasNext())
        {
            first = false;
            final MenuEntry menuEntry = it.next();
            if (menuEntry.getSubmenu() != null)
            {
                return menuEntry.getSubmenu();
            }
        }
        return null;
    }
    
    /**
     * Distinctness uses contains, so equals decides; entries [A, null, B, A] yield [A, B].
     */
    @NotNull
    public List<Accessor> owners()
    {
        final String flag = ComponentBinder.getFlag();
        
        final List<Accessor> r = new ArrayList<>();
        final Iterator<MenuEntry> it = this.items.iterator();
        // with a flag set, the first entry is taken without checking hasNext
        boolean first = flag != null;
        while (first || it.hasNext())
        {
            first = false;
            final MenuEntry menuEntry = it.next();
            if (menuEntry.getSubmenu() != null && !r.contains(menuEntry.getSubmenu()))
            {
                r.add(menuEntry.getSubmenu());
            }
        }
        return r;
    }
    
    /**
     * Final and never null; only the add methods change it.
     */
    @NotNull
    private final List<MenuEntry> items = new ArrayList<>();
    /**
     * A new group starts disabled and unselected.
     */
    private boolean enabled = false;
    private boolean selected;
    
    /**
     * Each char is xored with 76 combined with a mask that cycles over seven positions; the length
     * guard skips the do-while for an empty array.
     */
    static
    {
        final char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (76 ^ mask));
            ++index;
        }
        while (index < chars.length);
        pr = new String(chars).intern();
    }
    
    private static final String pr;
}
