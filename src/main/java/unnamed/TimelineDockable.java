package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TimelineDockable extends ClBuffer {
    private static final String[] STRINGS;

    // Decodes the string table of this class
    static {
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0014';
        int offset = -1;
        int key = 80;
        boolean lastBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            offset++;
            strings[count++] = decode(data.substring(offset, offset + chunkLength), key);
            if ((offset += chunkLength) < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0004';
            offset = -1;
            key = 52;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /** Prepares the content of the panel: it starts empty. */
    protected void initComponents() {
        getContentPane().removeAll();
    }

    /** The tree the panel shows (the site's timeline); none until one is given. */
    private SiteStructureTree siteTree;

    public TimelineDockable(@TypeUseAnnotation ComponentHost componentHost, Path path) {
        this(componentHost, path, null);
    }

    public TimelineDockable(@TypeUseAnnotation ComponentHost componentHost, Path path, SiteStructureTree siteTree) {
        super(componentHost, path);
        this.siteTree = siteTree;

        setLayout(new BorderLayout());
        initComponents();

        buildLayout();

        DefaultDockActionSource actionSource = createActionSource();
        if (!Feature.TOUCH_SCREEN.isEnabled()) {
            addLaunchButton(actionSource);
        }

        setActionOffers(actionSource);
    }

    private void buildLayout() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        SiteStructureTree tree = getPanel();
        if (tree != null && !Feature.TOUCH_SCREEN.isEnabled()) {
            FilterPanel filterPanel = new FilterPanel(getSession(), columnNames(tree));
            filterPanel.setTable(tree);
            mainPanel.add(filterPanel, STRINGS[4].isEmpty() ? null : STRINGS[4]);
        }
        if (tree != null) {
            JScrollPane sPanelForTimeLine = new JScrollPane(tree);
            tree.setHorizontalScrollEnabled(true);
            mainPanel.add(sPanelForTimeLine, STRINGS[3].isEmpty() ? null : STRINGS[3]);
        }

        add(mainPanel);
        setTitleText(Messages.getMessage(STRINGS[1]));
    }

    @TypeUseAnnotation
    public SiteStructureTree getTimelinePanel() {
        return siteTree;
    }

    /** The session the panel belongs to: its host's, else the current one. */
    private AppContext getSession() {
        ComponentHost host = getHost();
        return host != null && host.getContext() != null ? host.getContext() : AppContext.get();
    }

    /** The names of the columns of a tree, which its filter panel filters on. */
    private static String[] columnNames(SiteStructureTree tree) {
        String[] names = new String[tree.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tree.getColumnName(i);
        }
        return names;
    }

    @TypeUseAnnotation
    public SiteStructureTree getPanel() {
        return getTimelinePanel();
    }

    private void addLaunchButton(DefaultDockActionSource actionSource) {
        SimpleButtonAction openAction = new SimpleButtonAction();
        openAction.setText(Messages.getMessage(STRINGS[7]));
        openAction.setIcon(IconLoader.getIcon(STRINGS[5], STRINGS[6], 14));
        openAction.addActionListener((ActionEvent event) -> {
            DocumentViewer documentViewer = getTimelinePanel() == null ? null : getTimelinePanel().getRootItem();
            if (documentViewer != null) {
                Finder finder = SelectionManager.getCurrentSettings();
                documentViewer.load(finder.getPath());
            }
        });
        actionSource.add(openAction);
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(
                new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT_OF_ALL));
    }

    @Override
    @TypeUseAnnotation
    public Component getView() {
        return getTimelinePanel();
    }

    @Override
    protected java.nio.file.Path getStoragePath() {
        return Paths.get(STRINGS[0], STRINGS[2]);
    }
}
