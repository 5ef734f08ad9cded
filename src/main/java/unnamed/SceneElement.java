/*
 * Base for interactive scene elements: each holds a render mode, a list of ElementBase parts, an
 * edition state store and an optional EditionListener that is told whenever parts are added or
 * removed. Swapping the listener replays every part to the new listener, ends the edition on the
 * old one and starts it on the new one with this element in the payload. The parts' branch groups
 * are attached to or detached from a viewport's scene root through addToScene and removeFromScene,
 * and the AWT component is built lazily on first request. A static map, filled at class load,
 * holds a shared TRANSLATE instance.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

public abstract class SceneElement
{
    public final static RenderMode[] DEFAULT_MODES = { RenderMode.TRANSLATE, RenderMode.ROTATE };
    public final static RenderMode[] ROTATE_MODES = { RenderMode.ROTATE };
    public final static RenderMode[] TRANSLATE_MODES = { RenderMode.TRANSLATE };
    public final static RenderMode[] NO_MODES = {};

    /**
     * Only TRANSLATE and ROTATE are accepted; every other mode, null included, gives false.
     */
    public static boolean isSupportedMode(RenderMode type)
    {
        return type == RenderMode.TRANSLATE || type == RenderMode.ROTATE;
    }

    private RenderMode type;

    public RenderMode getType()
    {
        return type;
    }

    private EditionListener listener;
    /**
     * Parts in insertion order; addElement keeps the list free of duplicates as judged by equals.
     */
    private final ArrayList<ElementBase> elements = new ArrayList<>();
    private PropertyStore editionState;

    protected void addElement(ElementBase element)
    {
        // A part already present is neither added again nor announced to the listener a second
        // time.
        if (!elements.contains(element))
        {
            elements.add(element);
            if (listener != null)
            {
                listener.elementAdded(element);
            }
        }
    }

    protected void removeElement(ElementBase element)
    {
        // The result of remove is not checked, so the listener hears elementRemoved whether or not
        // the part was in the list.
        elements.remove(element);
        if (listener != null)
        {
            listener.elementRemoved(element);
        }
    }

    public EditionListener getListener()
    {
        return listener;
    }

    /**
     * Order matters: the new listener is stored first, the edition state is optionally cleared,
     * then each part is moved from the old listener to the new one, the old listener gets
     * EDITION_END and only then does the new one get EDITION_START with this element under the
     * payload key. Passing the same listener again replays a remove and an add for every part and
     * restarts the edition.
     */
    public void setListener(EditionListener listener, boolean restart)
    {
        EditionListener oldListener = this.listener;
        this.listener = listener;
        if (restart)
        {
            resetEditionState();
        }
        for (ElementBase element : elements)
        {
            if (oldListener != null)
            {
                oldListener.elementRemoved(element);
            }
            if (this.listener != null)
            {
                this.listener.elementAdded(element);
            }
        }
        if (oldListener != null)
        {
            oldListener.handleEvent(EditionEvent.EDITION_END);
        }
        PropertyStore payload = new PropertyStore();
        payload.put(PAYLOAD_KEY, this);
        if (this.listener != null)
        {
            this.listener.handleEventWithData(EditionEvent.EDITION_START, payload);
        }
    }

    /**
     * Always clears the edition state before switching listeners.
     */
    public void setListener(EditionListener listener)
    {
        setListener(listener, true);
    }

    /**
     * Null until getComponent first builds it.
     */
    protected Component component;

    public PropertyStore getEditionState()
    {
        return editionState;
    }

    /**
     * Replaces the store rather than clearing it, so anyone still holding the old store from
     * getEditionState keeps its old contents.
     */
    public void resetEditionState()
    {
        editionState = new PropertyStore();
    }

    /**
     * Setting the listener here sends no EDITION_START and no element events, unlike setListener.
     */
    public SceneElement(RenderMode type, EditionListener listener)
    {
        this.type = type;
        this.listener = listener;
        editionState = new PropertyStore();
    }

    protected abstract Component createComponent();

    /**
     * Builds the component on the first call and returns the cached one afterwards;
     * createComponent runs again only if it returned null before.
     */
    public Component getComponent()
    {
        if (component == null)
        {
            component = createComponent();
        }
        return component;
    }

    /**
     * With no listener the mode change is dropped.
     */
    public void notifyMode(RenderMode type, PropertyStore payload)
    {
        if (listener != null)
        {
            listener.modeChanged(type, payload);
        }
    }

    private final static String PAYLOAD_KEY;

    /**
     * Builds the payload key at class load by XOR-ing each character with 82 combined with a mask
     * that cycles through seven values by position, then interning it; the do-while body runs only
     * when the source has characters.
     */
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 83;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (82 ^ mask));
            index++;
        }
        while (index < chars.length);
        PAYLOAD_KEY = new String(chars).intern();
    }

    /**
     * One shared element per mode; getInstance returns null for any mode not put here.
     */
    private final static Map<RenderMode, SceneElement> instances = new HashMap<>();
    static {
        // Built with no listener, so it emits nothing until setListener is called.
        instances.put(RenderMode.TRANSLATE, new TranslateHandle(null));
    }

    public static SceneElement getInstance(RenderMode mode)
    {
        return instances.get(mode);
    }

    public void addToScene(Viewport2 viewport)
    {
        for (ElementBase element : elements)
        {
            BranchGroup branch = element.getBranchGroup(viewport);
            // A part may give no branch for a viewport, and that case is skipped; a branch already
            // under the root is not added twice.
            if (branch != null && viewport.getSceneGraph().getRootGroup().indexOfChild(branch) == -1)
            {
                viewport.getSceneGraph().getRootGroup().addChild(branch);
            }
        }
    }

    public void removeFromScene(Viewport2 viewport)
    {
        for (ElementBase element : elements)
        {
            BranchGroup branch = element.getBranchGroup(viewport);
            // Only branches that are currently children of the root are removed, so a second call
            // does nothing.
            if (viewport.getSceneGraph().getRootGroup().indexOfChild(branch) != -1)
            {
                viewport.getSceneGraph().getRootGroup().removeChild(branch);
            }
        }
    }
}
