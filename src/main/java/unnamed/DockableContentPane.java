package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class DockableContentPane
extends ClSession
implements ContextListener,
ViewProvider {
    @TypeUseMarker
    private DocumentViewer content = null;
    @Deprecated
    private boolean historyVisible = false;
    @TypeUseAnnotation
    private JScrollPane scrollPane = new JScrollPane();
    private static final String[] TEXT;

    @TypeUseMarker
    public DocumentViewer getContent() {
        return this.content;
    }

    @TypeUseMarker
    public JComponent getContentComponent() {
        return this.content == null ? null : this.content.getComponent();
    }

    @TypeUseAnnotation
    public AppContext getPanel() {
        return this.getViewer();
    }

    /** The design view of the document shown (the name getController is DefaultDockable's). */
    public SceneView getSceneView() {
        return this.content == null ? null : this.content.getDesignPanel();
    }

    @Override
    @TypeUseAnnotation
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL), new DockAction[0]);
    }

    public DockableContentPane(ComponentHost ccDockControl, Path keyCCloseable) {
        super(ccDockControl, keyCCloseable);
        AppContext.getInstance().addListener(this);
        this.setLayout(new BorderLayout());
        this.initComponents();
        DefaultDockActionSource defaultDockActionSource = this.createActionSource();
        this.addActions(defaultDockActionSource);
        this.setActionOffers(defaultDockActionSource);
        this.setContent(this.getViewer() == null ? null : this.getViewer().getDocumentViewer());
    }

    private void addActions(DefaultDockActionSource defaultDockActionSource) {
        if (Feature.TOUCH_SCREEN.isEnabled()) return;
        this.addButton(defaultDockActionSource);
    }

    public void setContent(DocumentViewer documentViewer) {
        Settings4[] settings = ClBuffer.getSettings();
        this.content = documentViewer;
        Settings4[] currentSettings = settings;
        if (this.getContentComponent() == null) {
            return;
        }
        if (this.getContentComponent() instanceof HyperlinkPane) {
            this.scrollPane = new JScrollPane(this.getContentComponent());
            this.add(this.scrollPane);
            if (currentSettings == null) {
                this.add(this.getContentComponent());
            }
        } else {
            this.add(this.getContentComponent());
        }
        this.updateTitle();
    }

    public void updateView() {
        Settings4[] settings = ClBuffer.getSettings();
        Settings4[] currentSettings = settings;
        JComponent jComponent = this.content.getComponent();
        JComponent shown;
        JComponent hidden;
        if (this.content.isHtmlView()) {
            shown = this.scrollPane;
            hidden = this.content.getDesignPanel();
            this.scrollPane.setViewportView(jComponent);
        } else {
            shown = jComponent;
            hidden = this.scrollPane;
        }
        if (shown == hidden) {
            hidden = null;
        }
        Log.LOG.debug(TEXT[0]);
        boolean shownFound = false;
        boolean hiddenFound = false;
        int index = this.getComponentCount() - 1;
        // Without settings the last child is visited before the bounds check
        boolean checkBounds = currentSettings != null;
        while (!checkBounds || index >= 0) {
            Component component = this.getComponent(index);
            check: {
                if (component == hidden) {
                    hiddenFound = true;
                    if (currentSettings != null) {
                        break check;
                    }
                }
                if (component == shown) {
                    shownFound = true;
                }
            }
            --index;
            checkBounds = true;
        }
        if (shown != null && !shownFound) {
            this.add(shown);
        }
        if (hidden == null) return;
        if (!hiddenFound) return;
        this.remove(hidden);
    }

    public void updateTitle() {
        Settings4[] settings = ClBuffer.getSettings();
        if (this.content != null) {
            this.setTitleText(this.content.getDisplayTitle());
            if (settings != null) return;
        }
        this.setTitleText("");
    }

    /** The panel's button: shows the document again (a guess: the sources name no action). */
    private void onAction(java.awt.event.ActionEvent event) {
        if (this.content != null) {
            this.content.reload();
        }
    }

    private void addButton(DefaultDockActionSource defaultDockActionSource) {
        SimpleButtonAction simpleButtonAction = new SimpleButtonAction();
        simpleButtonAction.setText(Messages2.getTextOrKey(TEXT[1]));
        simpleButtonAction.setIcon(IconLoader.getIcon(TEXT[2], TEXT[4], 18));
        simpleButtonAction.addActionListener(this::onAction);
        defaultDockActionSource.add(new DockAction[]{simpleButtonAction});
    }

    @Override
    public void deactivate() {
        super.deactivate();
        this.content.setDirty(false);
        if (this.getSceneView() == null) return;
        this.getSceneView().setActive(false);
    }

    @Override
    public void activate() {
        super.activate();
        this.content.setDirty(true);
        if (this.getSceneView() == null) return;
        this.getSceneView().setActive(true);
    }

    @Override
    public void onEventA(EventArgs eventArgs) {
    }

    @Override
    public void onEventB(EventArgs eventArgs) {
    }

    @Override
    public void onEventC(EventArgs eventArgs) {
    }

    @Override
    public void onEventD(EventArgs eventArgs) {
    }

    @Override
    public void onEventE(EventArgs eventArgs) {
    }

    @Override
    public void onEventF(EventArgs eventArgs) {
        Settings4[] settings = ClBuffer.getSettings();
        if (!(eventArgs.getItem() instanceof CampaignItem)) {
            return;
        }
        if (!this.isDockableShowing()) {
            this.activate();
            if (settings != null) return;
        }
        this.getDockParent().setFrontDockable(this);
    }

    @Override
    public void onEventG(EventArgs eventArgs) {
        if (this.getSceneView() == null) return;
        this.getSceneView().setSelection((CampaignItem)eventArgs.getItem());
    }

    @Override
    public void onEventH(EventArgs eventArgs) {
    }

    @Override
    public void onEventI(EventArgs eventArgs) {
    }

    @Override
    public void onEventJ(EventArgs eventArgs) {
    }

    @Override
    public void onEventK(EventArgs eventArgs) {
    }

    @Override
    public void onEventL(EventArgs eventArgs) {
    }

    @Override
    public void onEventM(EventArgs eventArgs) {
    }

    @Override
    public void onEventN(EventArgs eventArgs) {
    }

    @Override
    public void onEventO(EventArgs eventArgs) {
    }

    @Override
    public void onEventP(EventArgs eventArgs) {
    }

    @Override
    public void onEventQ(EventArgs eventArgs) {
    }

    @Override
    public void onEventR(EventArgs eventArgs) {
    }

    @Override
    public void onEventS(EventArgs eventArgs) {
    }

    @Override
    public void onEventT(EventArgs eventArgs) {
    }

    @Override
    protected java.nio.file.Path resolvePath() {
        return Paths.get(TEXT[3], TEXT[5]);
    }

    @Override
    public Viewport2 getStatus() {
        return this.getSceneView();
    }

    @Override
    @TypeUseMarker
    public Component getDisplayComponent() {
        return this.getContentComponent();
    }

    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int offset = -1;
        int key = 59;
        boolean secondPart = false;
        // Each chunk is prefixed by its length; the first part uses one key, the second part another
        if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // At most one char is decoded before the length check
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 59;
                        break;
                    }
                    case 1: {
                        mask = 52;
                        break;
                    }
                    case 2: {
                        mask = 25;
                        break;
                    }
                    case 3: {
                        mask = 69;
                        break;
                    }
                    case 4: {
                        mask = 79;
                        break;
                    }
                    case 5: {
                        mask = 110;
                        break;
                    }
                    default: {
                        mask = 96;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            offset = -1;
            key = 110;
            secondPart = true;
        }
        TEXT = strings;
    }
}
