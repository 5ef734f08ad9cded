package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.List;

public class MenuModel implements Listener
{
    private PropertyBag           state = new PropertyBag();
    public PropertyBag getState()
    {
        return state;
    }


    protected final List<MenuItem> items = new ArrayList<>();
    public List<MenuItem> getItems()
    {
        return items;
    }

    /**
     * Matches with == on getTarget, not equals, and returns the first match or null.
     */
    public MenuItem findItem(@TypeUseAnnotation Document2 target)
    {
        if (items != null)
        {
            for (MenuItem item : items)
            {
                if (item.getTarget() == target)
                {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * addListener keeps this list free of duplicates, so each listener gets one onUpdate per
     * notification.
     */
    List<GroupListener> listeners = new ArrayList<>();
    
    public MenuModel()
    {
    }

    /**
     * The no-argument constructor runs first, so the field initializers are in place before
     * setItems fills items.
     */
    public MenuModel(List<ObfuscationConfig> list)
    {
        this();
        setItems(list);
    }
    
    /**
     * The root gets a TransferableNode with a null item, and each item becomes one child in list
     * order. An empty list yields a root with no children.
     */
    public SceneNode buildTree()
    {
        SceneNode root = new SceneNode();
        TransferableNode entry = new TransferableNode(null);
        root.setEntry(entry);
        if (!CollectionUtil.isEmpty(items))
        {
            for (MenuItem item : items)
            {
                SceneNode node = new SceneNode();
                root.addChild(node);
                node.setEntry(new TransferableNode(item));
            }
        }
        return root;
    }

    /**
     * Clears first, so a null or empty list leaves the model empty. It does not notify listeners.
     */
    public void setItems(List<ObfuscationConfig> list)
    {
        items.clear();
        if (CollectionUtil.isEmpty(list))
        {
            return;
        }

        for (ObfuscationConfig node : list)
        {
            items.add(new MenuItem(this, node));
        }
    }
    
    public void addListener(@TypeUseAnnotation GroupListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(@TypeUseAnnotation GroupListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onFailed(Group2 group)
    {
        Log.LOGGER.error(messages[1]);
    }

    @Override
    public void onItemsAdded(Group2 group)
    {
        // An entry is skipped when any item already targets its element, including one added
        // earlier in this same loop, so repeated entries add only one item.
        group.getEntries().forEach(node -> {
            boolean found = false;
            for (MenuItem item : this.getItems())
            {
                if (item.getTarget() == node.getElement())
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                items.add(new MenuItem(this, node));
            }
        });
        notifyListeners();
    }

    @Override
    public void onItemsRemoved(Group2 group)
    {
        // When no item targets the entry's element, found stays null and remove is called with
        // null.
        group.getEntries().forEach(node -> {
            MenuItem found = null;
            for (MenuItem item : this.getItems())
            {
                if (item.getTarget() == node.getElement())
                {
                    found = item;
                    break;
                }
            }
            items.remove(found);
        });
        notifyListeners();
    }
    
    @Override
    public void onItemsChanged(Group2 group)
    {
        // Listeners are not notified here, because the set of items does not change.
        group.getEntries().forEach(node -> {
            if (node.isClash())
            {
                ClashMarkers.getInstance().mark(node.getElement());
            }
            else
            {
                ClashMarkers.getInstance().unmark(node.getElement());
            }
        });
    }
    
    @Override
    public void onSaveFailed(Group2 group)
    {
        Log.LOGGER.error(messages[0]);
        // Listeners are still notified after the error, so they refresh with the items as they
        // stand.
        notifyListeners();
    }
    
    void notifyListeners()
    {
        // One Collection2 is built per call and handed to every listener.
        Collection2 collection = new Collection2(false).setEntries(items);
        listeners.forEach(listener -> {
            listener.onUpdate(collection);
        });
    }
    
    /**
     * Holds the log texts used by onSaveFailed and onFailed, filled once by the static block
     * below.
     */
    private static final String[] messages;

    // decodes the string table
    static {
        int index = 0;
        String[] out = new String[2];
        String chars = "";
        int total = chars.length();
        char src = '\u0019';
        int idx = -1;
        if (chars.isEmpty()) java.util.Arrays.fill(out, ""); else while (true) {
            idx += 1;
            char[] data = chars.substring(idx, idx + src).toCharArray();
            int escIdx = 0;
            do {
                int prefix;
                switch (escIdx % 7) {
                    case 0:
                        prefix = 2;
                        break;
                    case 1:
                        prefix = 115;
                        break;
                    case 2:
                        prefix = 123;
                        break;
                    case 3:
                        prefix = 40;
                        break;
                    case 4:
                        prefix = 104;
                        break;
                    case 5:
                        prefix = 40;
                        break;
                    default:
                        prefix = 20;
                }
                data[escIdx] = (char) (data[escIdx] ^ (38 ^ prefix));
                escIdx += 1;
            } while (escIdx < data.length);
            String text = new String(data).intern();
            out[index++] = text;
            idx += src;
            if (idx >= total) {
                break;
            }
            src = chars.charAt(idx);
        }
        messages = out;
    }
    
}
