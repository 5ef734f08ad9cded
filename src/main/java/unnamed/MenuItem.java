package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RuntimeRetainedMarker
public class MenuItem implements Displayable, Clickable, Expandable, MenuProvider
{
    private MenuModel          owner;
    private ObfuscationConfig node;

    /**
     * @return the node
     */
    public ObfuscationConfig getNode()
    {
        return node;
    }
    
    public MenuItem(MenuModel owner, ObfuscationConfig node)
    {
        this.owner = owner;
        this.node = node;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public Document2 getTarget()
    {
        return (node != null ? node.getElement() : null);
    }

    @RuntimeRetainedMarker
    public Object getProperty(String name)
    {
        return (node != null ? DescriptorLookup.lookup(name, node) : null);
    }

    public Object getPropertyText(String name)
    {
        Object value = getProperty(name);
        return (value != null ? value.toString() : "");
    }

    public Object getAttribute(String name)
    {
        if (node == null || node.getElement() == null)
        {
            return null;
        }
        return node.getElement().getAttribute(name);
    }

    public String getStringProperty(String name)
    {
        if (node == null || node.getElement() == null)
        {
            return "";
        }
        return node.getElement().getStringProperty(name);
    }

    @Override
    public List<MenuEntry> entriesFor(ClickContext context)
    {
        java.util.List<MenuEntry> menu = new ArrayList<>();
        if (node == null)
        {
            return menu;
        }
        
        addActionEntry(menu);

        addDetailEntry(menu, context);

        List<MenuEntry> others = createChildren(context);
        List<String> keywords = new ArrayList<>();
        keywords.add(Messages.format(messages[10]));
        keywords.add(Messages.format(messages[8]));
        keywords.add(Messages.format(messages[1]));
        keywords.add(Messages.format(messages[12]));
        keywords.add(Messages.format(messages[3]));
        List<MenuEntry> children = new ArrayList<>();
        for (int i = 0; i < others.size(); i++)
        {
            MenuEntry entry = others.get(i);
            if (entry != null)
            {
                if (keywords.contains(entry.getText().trim())) // an entry's empty text is shown as a blank
                {
                    children.add(entry.setEnabled(false));
                }
            }
            else
            {
                Log.LOGGER.warn(messages[4], i);
            }
        }
        menu.addAll(children);
        
        return menu;
    }

    protected List<MenuEntry> createChildren(ClickContext context)
    {
        List<MenuEntry> children;
        Document2 target = node.getElement();
        if (target instanceof Item3)
        {
            Item3 uiTarget = (Item3) target;
            children = new ArrayList<>(uiTarget.entriesFor(context.withProvider(uiTarget)));
        }
        else if (target instanceof Item2)
        {
            Item2 uiTarget = (Item2) target;
            children = new ArrayList<>(uiTarget.entriesFor(context.withProvider(uiTarget)));
        }
        else
        {
            Log.LOGGER.error(messages[7], target.getClass());
            children = Collections.emptyList();
        }
        return children;
    }

    protected void addActionEntry(List<MenuEntry> menu)
    {
        String title;
        String desc;
        boolean clash = (node.getMode() == ClashMode.CLASH);
        title = (clash ? messages[9] : messages[5]);
        desc = (clash ? messages[6] : messages[0]);
        Runnable action = () -> {
            node.toggleMode();
        };
        menu.add(new LabeledItem(new Messages(title), desc, action));
    }
    
    protected void addDetailEntry(List<MenuEntry> menu, ClickContext context)
    {
        String desc = messages[2];
        Runnable action = () -> {
            AppContext.getInstance().showElement(getTarget());
        };
        menu.add(new LabeledItem(new Messages(messages[11]), desc, action));
    }

    @Override
    public Object invoke(String name, String... values)
    {
        return (node != null ? node.getOption(name, values) : "");
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ObfuscationConfig)
        {
            ObfuscationConfig val = (ObfuscationConfig)o;
            return (node == val);
        }
        return super.equals(o);
    }
    
    private static final String[] messages;

    // decodes the string table, which is stored in two parts with different seeds
    static {
        int index = 0;
        String[] out = new String[13];
        String chars = "";
        int total = chars.length();
        char src = '\u000F';
        int idx = -1;
        int seed = 55;
        boolean lastPart = false;
        if (chars.isEmpty()) java.util.Arrays.fill(out, ""); else while (true) {
            idx += 1;
            char[] data = chars.substring(idx, idx + src).toCharArray();
            int escIdx = 0;
            do {
                int prefix;
                switch (escIdx % 7) {
                    case 0:
                        prefix = 48;
                        break;
                    case 1:
                        prefix = 111;
                        break;
                    case 2:
                        prefix = 112;
                        break;
                    case 3:
                        prefix = 106;
                        break;
                    case 4:
                        prefix = 95;
                        break;
                    case 5:
                        prefix = 83;
                        break;
                    default:
                        prefix = 64;
                }
                data[escIdx] = (char) (data[escIdx] ^ (seed ^ prefix));
                escIdx += 1;
            } while (escIdx < data.length);
            String text = new String(data).intern();
            out[index++] = text;
            idx += src;
            if (idx < total) {
                src = chars.charAt(idx);
                continue;
            }
            if (lastPart) {
                break;
            }
            chars = "";
            total = chars.length();
            src = '4';
            idx = -1;
            seed = 84;
            lastPart = true;
        }
        messages = out;
    }
    
}
