package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentViewer implements ContextListener{
private boolean dirty = false;

private @TypeUseAnnotation AppContext controller;

private @TypeUseMarker CampaignItem node;
private @TypeUseAnnotation HyperlinkPane htmlPanel = null;
private @TypeUseAnnotation SceneView designPanel = null;
private @TypeUseMarker JComponent component;
private @TypeUseMarker URL url;

private Observer observer;

public void setDirty(final boolean _dirty)
{
    dirty = _dirty;
}

public boolean isDirty()
{
    return dirty;
}

public @TypeUseAnnotation AppContext getController()
{
    return controller;
}

public @TypeUseMarker CampaignItem getNode()
{
    return node;
}

private void onNodeChanged(final Observable obs, final Object obj)
{
    designPanel.showNode(node, null, null);
}

public @TypeUseMarker JComponent getComponent()
{
    return component;
}

public @TypeUseAnnotation String getUrlText()
{
    return (url == null) ? "" : url.toString();
}

protected void setUrl(final @TypeUseMarker URL url)
{
    this.url = url;
}

public boolean isDesignView()
{
    return component instanceof SceneView;
}

public boolean isHtmlView()
{
    return component instanceof HyperlinkPane;
}
public @TypeUseAnnotation SceneView getDesignPanel()
{
    return designPanel;
}

public @TypeUseAnnotation HyperlinkPane getHtmlPane()
{
    return htmlPanel;
}

public void reload()
{
    loadFile(true);
}

public DocumentViewer(final @TypeUseMarker URL url, final @TypeUseAnnotation AppContext appContext)
{
    component = null;
    this.url = null;
    observer = (final Observable obs, final Object obj) -> this.onNodeChanged(obs,obj);
    controller = Objects.requireNonNull(appContext, STRINGS[12]);
    this.url = url;
    htmlPanel = new HyperlinkPane(this);
    htmlPanel.setDoubleBuffered(true);
    designPanel = new SceneView(controller, PickMode.AUTOMATIC, "");
    designPanel.setViewId(STRINGS[6]);
    designPanel.setViewLabel(STRINGS[19]);
    controller.addPayloadListener(designPanel);
    controller.addView(designPanel);
    designPanel.getCamera().reset();
    designPanel.setAutoRepaint(true);
    designPanel.setMinimumSize(new Dimension(20,20));

}
public void openNode(final @TypeUseMarker PathKey key, final @TypeUseMarker CampaignItem node, final @TypeUseMarker MutablePoint3d location)
{
    if(key == null)
    {
        Log.LOG.warn(STRINGS[27]);
        return;
    }
    if(this.node == node)
    {
        if(location != null)
        {
            getDesignPanel().lookAt(location, null, -1.0);
        }
        return;
    }

    if(this.node != null)
    {
        this.node.removeFieldObserver(CalibrationField.IMAGE_PATH, observer);
    }
    this.node = AppContext3.isNodeOf(key, node) ? node : null;

    // Fall back to the key's root node, or to its only child if it has exactly one
    if(this.node == null)
    {
        CampaignItem newnode = key.getInfoList().getRootNode();
        if(newnode.getChildren().size() == 1)
        {
            newnode = newnode.getChildren().get(0);
        }
        this.node = newnode;
    }
    if(this.node == null)
    {
        Log.LOG.error(STRINGS[21]);
    }
    else
    {
        if(this.node.hasScene())
        {
            designPanel.showNode(this.node, location, null);
            component = designPanel;
            getDesignPanel().setSelection(-1);
        }
        else
        {
            loadFile(false);
        }

    }

    if(this.node != null)
    {
        this.node.addFieldObserver(CalibrationField.IMAGE_PATH, observer);
    }
}

private boolean loadFile(final boolean forceReload)
{
    if(CollectionUtil.isEmpty(node.getFilePath()))
    {
        return false;
    }
    final boolean result = readFile(node.getBaseDirectory().resolve(node.getFilePath()), forceReload);
    if(!result)
    {
        node = null;
    }
    return result;
}

private boolean readFile(final Path path, final boolean isReload)
{
    component = getHtmlPane();
    final File file = path.toFile();
    if(!file.exists() || file.isDirectory())
    {
        return false;
    }
    try
    {
        final URI uri = file.toURI();
        if(isReload && getHtmlPane().getPage() != null && uri.equals(getHtmlPane().getPage().toURI()))
        {
            ((HTMLDocument) getHtmlPane().getDocument()).putProperty(STRINGS[15], null);
        }
        try (final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), STRINGS[20])))
        {
            getHtmlPane().read(br, uri.toURL());
            getHtmlPane().setScrollPosition(-1);
            getHtmlPane().revalidate();
            return true;
        }
        catch (IOException e)
        {
            Log.LOG.error(Log.describe(e));
        }
    }
    catch (Exception e)
    {
        Log.LOG.error(Log.describe(e));
    }
    return false;
}

public boolean load(final Path path)
{
    node = null;
    return readFile(path, true);
}

public boolean applyNode(final @TypeUseMarker CampaignItem newNode, final MutablePoint3d location, final PathKey key, final boolean allow3D)
{
    final CampaignItem doc = resolveNode(newNode);
    if(doc == null)
    {
        Log.LOG.error(STRINGS[13]);
        return false;
    }
    final LoadRequest request = new LoadRequest(this, doc, doc.getViewData(), allow3D, location, key);

    getController().dispatch(ChangeType2.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, request);
    return true;
}
public static CampaignItem resolveNode(final @TypeUseMarker CampaignItem node)
{
    if(node != null)
    {
        return node;
    }
    final PathKey key = AppContext3.getInstance().getCurrentKey();
    if(key == null)
    {
        Log.LOG.info(STRINGS[25]);
        return null;
    }
    final InfoList arena = key.getInfoList();
    if(arena != null && arena.getRootNode() != null)
    {
        final CampaignItem root = arena.getRootNode();
        if(Feature.TOUCH_SCREEN.isEnabled())
        {
            return root.getTouchScreenNode();
        }
        return root;
    }
    Log.LOG.error(STRINGS[24]);
    return null;

}

public void refresh()
{
    if(getComponent() == null)
    {
        return;
    }

    getComponent().revalidate();
    getComponent().repaint();
}

private void clearIfCurrent(final CampaignItem item)
{
    if (designPanel == null)
    {
        return;
    }
    if (designPanel.getCurrentNode() == item)
    {
        designPanel.clearNode();
    }
}

@Override
/* was onContextSaved */ public void onEventA(EventArgs args) { }
@Override
/* was onItemRenamed */ public void onEventB(EventArgs args) { }
@Override
/* was onItemRemoved */ public void onEventC(EventArgs args)
{
    clearIfCurrent((CampaignItem) args.getItem());
}
@Override
/* was onItemDeleted */ public void onEventD(EventArgs args)
{
    clearIfCurrent((CampaignItem) args.getItem());
}
@Override
/* was onItemDetached */ public void onEventE(EventArgs args)
{
    clearIfCurrent((CampaignItem) args.getItem());
}
@Override
/* was onItemAdded */ public void onEventF(EventArgs args) { }
@Override
/* was onItemCreated */ public void onEventG(EventArgs args) { }
@Override
/* was onItemLoaded */ public void onEventH(EventArgs args) { }
@Override
/* was onItemSaved */ public void onEventI(EventArgs args) { }
@Override
/* was onItemInvalidated */ public void onEventJ(EventArgs args)
{
    clearIfCurrent((CampaignItem) args.getItem());
}
@Override
/* was onItemUnloaded */ public void onEventK(EventArgs args)
{
    clearIfCurrent((CampaignItem) args.getItem());
}
@Override
/* was onItemSelected */ public void onEventL(EventArgs args) { }
@Override
/* was onItemDeselected */ public void onEventM(EventArgs args) { }
@Override
/* was onItemMoved */ public void onEventN(EventArgs args) { }
@Override
/* was onItemCopied */ public void onEventO(EventArgs args) { }
@Override
/* was onContextReset */ public void onEventP(EventArgs args) { }

@Override
/* was onItemUpdated */ public void onEventQ(EventArgs args) { }

@Override
/* was onContextOpened */ public void onEventR(EventArgs args) { }

@Override
/* was onContextClosed */ public void onEventS(EventArgs args) { }
@Override
/* was onContextCleared */ public void onEventT(EventArgs args) { }

public void restoreFromXml(final Element parent)
{
    if(parent == null)
    {
        return;
    }
    final String viewMode = XmlUtil.getText(parent, STRINGS[22]);
    final String dirty = XmlUtil.getText(parent, STRINGS[3]);
    final PropertyStore props = new PropertyStore();
    props.put(STRINGS[4], this);
    final CampaignItem node = AppContext3.getInstance().readNode(parent);
    if(node != null)
    {
        applyNode(node,null, null,true);

        if(STRINGS[17].equals(viewMode) && getDesignPanel() instanceof SceneView)
        {
            final float scaleFactor = Float.parseFloat(XmlUtil.getText(parent, STRINGS[8]));
            final String locationStr = XmlUtil.getText(parent, STRINGS[1]);
            final String[] sub = locationStr.split(" ");
            final double x = Double.parseDouble(sub[0].trim());
            final double y = Double.parseDouble(sub[1].trim());
            final double z = Double.parseDouble(sub[2].trim());
            getDesignPanel().restoreView(new MutablePoint3d(x,y,z), null, scaleFactor);
        }
    }
    final String coordSpaceName = XmlUtil.getText(parent, STRINGS[10]);
    if(coordSpaceName != null)
    {
        controller.setCoordinateSpace(coordSpaceName, true);
    }
    setDirty(dirty.equals(STRINGS[14]));
}
public void saveToXml(final Document doc, final Element parent)
{
    final Element root = doc.createElement(STRINGS[9]);
    parent.appendChild(root);
    final CampaignItem node = this.node;
    AppContext3.getInstance().writeNode(root, node);
    final String dirtyText = isDirty() ? STRINGS[16] : STRINGS[18];
    Element leaf = doc.createElement(STRINGS[26]);
    leaf.appendChild(doc.createTextNode(dirtyText));
    root.appendChild(leaf);
    final String findMode = (getComponent() instanceof SceneView) ? STRINGS[11] : STRINGS[28];
    leaf = doc.createElement(STRINGS[0]);
    leaf.appendChild(doc.createTextNode(findMode));
    root.appendChild(leaf);

    if(getComponent() instanceof SceneView)
    {
        final SceneView designPanel = (SceneView) getComponent();
        final float scaleFactor = Math.round(designPanel.getScale() * 1000.0) / 1000.0f;
        final MutablePoint3d loc = designPanel.getCamera().getPosition(null);
        final float x = Math.round(loc.x * 1000.0) / 1000.0f;
        final float y = Math.round(loc.y * 1000.0) / 1000.0f;
        final float z = Math.round(loc.z * 1000.0) / 1000.0f;
        leaf = doc.createElement(STRINGS[23]);
        leaf.appendChild(doc.createTextNode(String.valueOf(scaleFactor)));
        root.appendChild(leaf);
        leaf = doc.createElement(STRINGS[7]);
        leaf.appendChild(doc.createTextNode(String.valueOf(x) + " " + String.valueOf(y) + " " + String.valueOf(z)));
        root.appendChild(leaf);
    }
    final String coordSpaceName = controller.getCoordinateSpaceName();
    if(coordSpaceName != null && !(coordSpaceName.equals("")))
    {
        leaf = doc.createElement(STRINGS[5]);
        leaf.appendChild((doc.createTextNode(String.valueOf(coordSpaceName))));
        root.appendChild(leaf);
    }
    if(Settings4.getCurrent() == null)
    {
        sharedState = new int[2];
    }
}

public @TypeUseAnnotation String getDisplayTitle()
{
    final CampaignItem node = getNode();
    if(node == null)
    {
        return "";
    }
    final String baseTitle = node.getTitle();
    if(AppContext3.hasMultipleKeys())
    {
        final PathKey key = AppContext3.findKey(node);
        return String.format(STRINGS[2], key.getName(), baseTitle);
    }
    return baseTitle;
}

private static final String[] STRINGS;
private static int[] sharedState;

// Decodes the packed string table
static
{
    final String[] decoded = new String[29];
    int count = 0;
    setSharedState((int[]) null);
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    int key = 57;
    boolean secondPart = false;
    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    {
        ++position;
        final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 60;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        }
        while (index < chars.length);

        decoded[count++] = new String(chars).intern();

        if ((position += chunkLength) < packedLength)
        {
            chunkLength = packed.charAt(position);
        }
        else if (secondPart)
        {
            break;
        }
        else
        {
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0043';
            position = -1;
            key = 3;
            secondPart = true;
        }
    }
    STRINGS = decoded;
}

public static int[] getSharedState()
{
    return sharedState;
}

public static void setSharedState(int[] state)
{
    DocumentViewer.sharedState = state;
}
}
