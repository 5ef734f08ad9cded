package unnamed;

import annotations2.Nullable;

import geometry.MutablePoint2d;

import app.image.ImageHandle;
import app.image.ImageTexture;
import app.image.ResourceCache;
import app.image.Validator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jogamp.java3d.Texture;

public class SceneNode3 implements Clickable, Expandable, MenuProvider {
    private static final String KEY;
    private static final Validator<Texture> TEXTURE_CACHE;
    private PropertyBag store = new PropertyBag();
    private final LayerRegistry owner;
    public PropertyBag getStore() {
        return store;
    }

    /**
     * Gets attribute.
     *
     * @param key the key
     * @return the attribute
     */
    public Object getValue(String key) {
        return store.getObject(key);
    }

    public String getString(String key){return store.get(key);}

    public void setValue(String key, Object value){store.put(key, value);}

    private String name, title = STRINGS[12];
    private MutablePoint2d position = new MutablePoint2d(0.5, 0.5);
    private String label;
    private SceneNode3 parent;
    private List<SceneNode3> children = null;
    private ImageTexture sprite;
    private BufferedImage image;
    private boolean visible;
    private AttributeKey listener = null;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[14];
        int count = decodeStrings(strings, 0, "", '\u000e', 51);
        decodeStrings(strings, count, "", '\u0007', 23);
        STRINGS = strings;
        KEY = STRINGS[0];
        TEXTURE_CACHE = Validator.alwaysValid();
    }

    // Strings are stored as length-prefixed chunks, each masked with the key and a 7-step pattern.
    private static int decodeStrings(String[] target, int index, String data, char firstLength, int key) {
        int[] pattern = {94, 101, 10, 40, 50, 117, 43};
        char length = firstLength;
        int position = 0;
        if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return target.length; }
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ pattern[k % 7]));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
    }

    public SceneNode3(LayerRegistry which) {
        owner = which;
        if (FlagToken.getFlags() == null) LayerRegistry.setFlags(new FlagToken[4]);
    }

    public Object resolve2(String s)
    {
        return DescriptorLookup.resolve(s, this);
    }

    public String getType()
    {
        return STRINGS[10];
    }

    public String getName(){return name;}

    @Override
    public Object invoke(String s, String... strings) {
        switch (s.hashCode()) {
            case 3355:
                if (!s.equals(STRINGS[4])) break;
                return getName();
            case 3373707:
                if (!s.equals(STRINGS[3])) break;
                return getTitle();
        }
        return null;
    }

    public String getTitle(){return title;}

    public Path getPath() {
        return getParent() == null ? Paths.get("") : getParent().getPath().resolve(getParent().getTitle());
    }

    public ImageTexture getSprite()
    {
        if (sprite.isLoaded())
        {
            return sprite;
        } else
        {
            sprite.addObserver(TEXTURE_CACHE).ensureLoaded();
            return sprite;
        }
    }

    public String getLabel(){return label;}

    public SceneNode3 getParent(){return parent;}

    public List<SceneNode3> getChildren(){return children != null ? children : Collections.emptyList();}

    public Icon getIcon()
    {
        return image == null ? null : new ImageIcon(image);
    }

    public Icon getScaledIcon (int maxSize)
    {
        if (image == null) return null;

        int height = image.getHeight();
        if (height > maxSize)
        {
            Image new_image = image.getScaledInstance (maxSize, maxSize, Image.SCALE_SMOOTH);
            return new ImageIcon (new_image);
        }
        return getIcon();
    }

    public MutablePoint2d getPosition(){return position;}

    public void setName(String name){this.name = name;}

    public void setLabel(String label){
        this.label = label;
    }

    public void setParent(SceneNode3 parent){
        this.parent = parent;
        this.label = this.parent != null ? this.parent.name : "";
    }

    public void setPosition(double x, double y)
    {
        this.position.x = CollectionUtil.clamp(x, 0.0, 1.0);
        this.position.y = CollectionUtil.clamp(y, 0.0, 1.0);
    }

    public boolean isVisible(){return visible;}

    public void setVisible(boolean visible){
        this.visible = visible;
        char star = (char) 9733;
        if (this.visible)
        {
            this.setTitle(star + " " + title, true);

        } else
        {
            title = TextUtil.remove(title, star).trim();
			this.setTitle(this.title, true);
        }
    }

    public void setListener(AttributeKey log)
    {
        this.listener = log;
    }

    public AttributeKey getListener()
    {
        return listener;
    }

    public boolean hasChildren()
    {
        return CollectionUtil.isNotEmpty(this.children);
    }

    /**
     * @param setTitleOnly whether the registered listeners are notified of the change
     */
    public void setTitle(String title, boolean setTitleOnly)
    {
        this.title = title;
        if (!setTitleOnly)
        {
            return;
        }
        LayerChangeEvent event = null;
        for (RecordListener layer_panel_listener : owner.getListeners())
        {
            if (event == null)
            {
                event = new LayerChangeEvent(this, null);
            }
            layer_panel_listener.titleChanged(event);
        }
    }

    public void setImage(ImageHandle image, boolean notify_listeners)
    {
        this.image = image.getImage();
        if (sprite != null) sprite.removeObserver(TEXTURE_CACHE);
        sprite = ResourceCache.defaultManager.getTextureFor(image).addObserver(TEXTURE_CACHE);
        sprite.reload(false);
        if (notify_listeners)
        {
            LayerChangeEvent event = null;
            for (RecordListener layer_panel_listener : owner.getListeners())
            {
                if (event == null)
                {
                    event = new LayerChangeEvent(this, null);
                }
                layer_panel_listener.imageChanged(event);
            }
        }
    }

    public void addChild(SceneNode3 tree)
    {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(tree);
        tree.setParent(this);
    }

    public boolean matchesName(String other)
    {
        if (CollectionUtil.isEmpty(name))
        {
            return CollectionUtil.isEmpty(other);
        }
        return normalizedName(name).compareToIgnoreCase(normalizedName(other)) == 0;
    }

    private String normalizedName(String name)
    {
        File file = new File(name);
        if (!CollectionUtil.isEmpty (FileUtil.getExtension (file)))
        {
            file = FileUtil.removeExtension (file);
        }
        return FileUtil.normalizeName (file.getName()).toString();
    }

    @Nullable
    public SceneNode3 findChild(String name)
    {
		if (children == null) return null;
        if (children.isEmpty()) return null;

        for (SceneNode3 child : children)
        {
            if (child.matchesName(name))
            {
                return child;
            }
            SceneNode3 nested = child.findChild(name);
            if (null != nested)
                return nested;
        }
        return null;
    }

    /**
     * Builds the edit panel, unless the descriptor lookup supplies one.
     *
     * @param trackKey receives the created text field
     * @param validator the panel handed to the descriptor lookup
     * @return the dialog panel
     */
    public static JPanel createPanel(PropertyStore trackKey, AbstractPanel validator)
    {
        JTextField row_x;

        DescriptorLookup processor = new DescriptorLookup(STRINGS[6], validator);
        JPanel result = processor.build(trackKey);
        if (result != null) return result;

        JPanel obj = new JPanel();
        BoxLayout e = new BoxLayout(obj, BoxLayout.PAGE_AXIS);
        obj.setLayout(e);
        obj.setOpaque(true);
        obj.setPreferredSize(new Dimension(300, 100));

        JPanel oldBox = new JPanel(new GridBagLayout());
        oldBox.setOpaque(true);
        obj.add(oldBox);
        oldBox.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(STRINGS[5]),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)
                )
        );
        GridBagConstraints sizeConstraints = SwingUiHelper.createConstraints(0, 0);
        // build the constraints for the first column
        JLabel a_lbl = new JLabel(STRINGS[7], SwingConstants.LEFT);
        oldBox.add(a_lbl, sizeConstraints);

        sizeConstraints = SwingUiHelper.createConstraints(1, 0);
        row_x = new JTextField(15);
        oldBox.add(row_x, sizeConstraints);
        trackKey.put(STRINGS[3], row_x);
        return obj;
    }

    /**
     * Show edit dialog.
     *
     * @param state the state
     */
    public void showEditDialog(PropertyStore state)
    {
        FlagToken[] flags = LayerRegistry.getFlags();
        PropertyStore store = new PropertyStore();
        JTextField validation_status;
        store.put(STRINGS[11], state);
        store.put(STRINGS[8], this);

        AbstractPanel handler = (AbstractPanel) state.getValue(STRINGS[9]);
        DescriptorLookup processor = new DescriptorLookup(STRINGS[2], handler);
        if (processor.validate(handler, store) != null)
        {
            processor.build(store);
            return;
        }

        validation_status = (JTextField) state.getValue(SceneNode3.STRINGS[1]);
        validation_status.setText(getTitle());
        if (flags != null)
        {
            FlagToken.setFlags(new FlagToken[2]);
        }
    }

    /**
     * Builds a menu tree holding this node and, recursively, its children.
     *
     * @param configFile whether countNodes is run on the result
     * @return the menu
     */
    @Override
    public SceneNode createMenu(boolean configFile)
    {
        SceneNode result = new SceneNode();
        TransferableNode newItem = new TransferableNode(this);
        result.setEntry(newItem);

        if (children != null)
        {
            for (SceneNode3 child : children)
            {
                try
                {
                    SceneNode m = child.createMenu(false);
                    result.addChild(m);
                } catch (Exception e)
                {
                    Log.LOG.error (STRINGS[13]);
                    Log.LOG.error (Log.stackTraceOf (e));
                }
            }
        }

        if (configFile)
            result.countNodes();

        return result;
    }

    @Override
    public boolean accepts(MenuProvider entry)
    {
        return entry instanceof SceneNode3;
    }
}
