/*
 * Builds a dockable Swing panel with a toolbar whose controls reset the view, open files or
 * folders into the shared workspace, toggle demolition mode, pick the session's chosen document
 * and show info. The constructor runs initialize, which creates the toolbar and the dockable and
 * then fills the panel with dockable tabs for layers, workspace input and, in debug mode, a debug
 * view. Texts, icon names and paths come from a static string table filled at class load.
 * currentDirectory is static, so every instance shares it as the start folder for file and folder
 * choosers.
 */
package unnamed;

import bibliothek.util.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.benchmark.ToolMode;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ProjectPanel extends BasePanel2 {
    public ProjectPanel(@TypeUseAnnotation ComponentHost host, @TypeUseAnnotation Path path, @TypeUseAnnotation PropertyStore store) {
        super(host, path, store);
        this.initialize(store);
    }

    /**
     * Order matters here. rebuildToolBar reads this.dockable and replaces the panel child at index
     * 1, so it must follow createDockable and refreshPane.
     */
    protected final void initialize(PropertyStore store) {
        this.initDockable();
        this.initLayout();
        this.toolBar = this.createToolBar();
        this.dockable = this.createDockable(store);
        this.refreshPane();
        this.rebuildToolBar();
        this.setActionOffers(this.createActionSource());
    }

    @Override
    protected java.nio.file.Path getStoragePath() {
        // Resolved from one entry of the static string table.
        return Paths.get(strings[13]);
    }

    @Override
    public String getDisplayName() {
        return Messages.get(strings[1]);
    }

    @Override
    public final String getTitleText() {
        // The base title is a localized message. When the active item is a Document3 with a
        // non-empty path, a separator entry and the path text are appended.
        PathKey activeItem = AppContext3.getInstance().getActiveItem();
        String title = Messages.get(strings[8]);
        if (activeItem instanceof Document3) {
            java.nio.file.Path filePath = ((Document3) activeItem).getFilePath();
            if (!CollectionUtil.isEmpty(filePath)) {
                String pathText = filePath.toString();
                title = title + strings[18] + pathText + new String();
                // This runs on every title request, so the information dialog appears each time
                // the title is built for a file that is missing on disk. Without an AppContext
                // dialog, the message box has no parent.
                if (!filePath.toFile().exists()) {
                    JOptionPane.showMessageDialog(AppContext.findInstance().map(AppContext::getDialog).orElse(null),
                            Messages.get(strings[27], strings[28], strings[11], filePath.toString()), strings[26], JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

        return title;
    }

    @Override
    protected final JToolBar createToolBar() {
        // Extends the inherited toolbar. Each add method appends in call order, so reordering
        // these calls reorders the controls.
        JToolBar bar = super.createToolBar();
        bar.add(new JToolBar.Separator());
        this.addOpenButton(bar);
        this.addViewButtons(bar);
        this.addExportButtons(bar);
        this.addDemolitionToggle(bar);
        this.addExtraButtons(bar);
        this.addHelpButton(bar);
        return bar;
    }

    public void addOpenButton(JToolBar bar) {
        // The button fires ResetViewAction, with a tooltip built from two nested messages and two
        // icon entries. Every button here uses size 32.
        ResetViewAction action = new ResetViewAction(this, null);
        Messages tooltip = new Messages(strings[15], new Messages(strings[19]));
        List icons = ButtonFactory.asList(strings[5], strings[0]);
        bar.add(ButtonFactory.createButton(Messages.DEFAULT, icons, strings[17], null, action, tooltip, 32));
    }

    public void addViewButtons(JToolBar bar) {
        // The button fires OpenFilesAction.
        OpenFilesAction action = new OpenFilesAction(this, null);
        List icons = ButtonFactory.asList(strings[29], strings[22]);
        Messages tooltip = new Messages(strings[14]);
        bar.add(ButtonFactory.createButton(Messages.DEFAULT, icons, strings[17], null, action, tooltip, 32));
    }

    public void addExportButtons(JToolBar bar) {
        // The button fires OpenFolderAction, and a separator then closes this group.
        OpenFolderAction action = new OpenFolderAction(this, null);
        List icons = ButtonFactory.asList(strings[21], strings[12]);
        Messages tooltip = new Messages(strings[6]);
        bar.add(ButtonFactory.createButton(Messages.DEFAULT, icons, strings[17], null, action, tooltip, 32));
        bar.add(new JToolBar.Separator());
    }

    public void addDemolitionToggle(JToolBar bar) {
        DEMOLITIONAction action = new DEMOLITIONAction(this, null);
        List icons = ButtonFactory.asList(strings[10], strings[25]);
        Messages tooltip = new Messages(strings[16]);
        JToggleButton button = ButtonFactory.createToggleButton(Messages.DEFAULT, icons, strings[9], null, action, tooltip, 32);
        bar.add(button);
        // The initial selection mirrors whether demolition mode is enabled at the moment the
        // toolbar is built.
        button.setSelected(ToolMode.DEMOLITION.isEnabled());
    }

    /** The document the window works on, chosen among the session's documents (the empty entry for none). */
    public void addExtraButtons(JToolBar bar) {
        JComboBox<Document3> documents = new JComboBox<>();
        Runnable fill = () -> {
            Vector<Document3> entries = new Vector<>(AppContext3.getInstance().getDocuments(true));
            // A null entry at index 0 gives a choice for no chosen document. The host's current
            // choice is reselected after every refill.
            entries.add(0, null);
            documents.setModel(new DefaultComboBoxModel<>(entries));
            documents.setSelectedItem(getHost().getChosenDocument());
        };
        // The first fill runs before the action listener exists, so it cannot call
        // setChosenDocument.
        fill.run();
        documents.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Refilling on each popup keeps the list current with documents added or removed
                // since the last fill.
                fill.run();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        // Keeps the displayed selection in step when the host's chosen document changes elsewhere.
        getHost().getStateNotifier().addListener(() -> documents.setSelectedItem(getHost().getChosenDocument()));
        // Selecting the empty entry passes null to setChosenDocument.
        documents.addActionListener(e -> getHost().setChosenDocument((Document3) documents.getSelectedItem()));
        bar.add(documents);
    }

    public void addHelpButton(JToolBar bar) {
        List icons = ButtonFactory.asList(strings[4]);
        Messages tooltip = new Messages(strings[31]);
        // Added through bar.add(Component, Object), with a constraint entry taken from the string
        // table.
        bar.add(ButtonFactory.createButton(Messages.DEFAULT, icons, strings[24], null, new ShowInfoAction(this, null), tooltip, 32), strings[20]);
    }

    private Messages getToggleLabel() {
        boolean active = Dispatcher.instance.getWorkspace().isActive();
        // Picks one of two string-table labels depending on whether the workspace is active.
        return new Messages(active ? strings[7] : strings[23]);
    }

    final void openFiles() {
        ArrayList filters = new ArrayList();
        filters.add(Dispatcher.instance.fileFilters.create(new Messages(strings[2])));
        Messages title = new Messages(strings[3]);
        // Opens a multi-select dialog starting at the shared currentDirectory, which stays null
        // until a first successful choice.
        DialogResult result = FileDialogs.show(DialogMode2.OPEN_MULTIPLE, currentDirectory, null, filters, null, title);
        if (result.isApproved()) {
            List files = result.getFiles();
            // The parent folder of result.getFile() becomes the next start folder for every panel,
            // through the static field.
            currentDirectory = result.getFile().getParentFile();
            Dispatcher.instance.getWorkspace().addFiles((Collection) files);
        }
    }

    final void openFolder() {
        File folder = Dispatcher.instance.chooseFolder(null, currentDirectory);
        if (folder != null) {
            // Stores the chosen folder's parent, so the next chooser opens one level above it. A
            // cancelled chooser returns null and changes nothing.
            currentDirectory = folder.getParentFile();
            Dispatcher.instance.getWorkspace().addFolder(folder);
        }
    }

    public void rebuildToolBar() {
        // Logs an error entry when the dockable already has a current panel, but the rebuild
        // continues.
        if (this.dockable.getCurrentPanel() != null) {
            Log.LOG.error(strings[30]);
        }

        // Index 1 holds the dockable view from an earlier call. Removing it first keeps repeated
        // rebuilds from stacking views.
        if (this.getPanel().getComponentCount() > 1) {
            this.getPanel().remove(1);
        }

        LayerListener layerListener = new LayerListener();
        MenuHandler menuHandler = new MenuHandler(layerListener, this.config);
        // Each buildPanel call registers one content component with its handler. Layers and
        // workspace input are always added.
        this.dockable.buildPanel(layerListener, this.config, menuHandler);
        Input input = Dispatcher.instance.getWorkspace().getInput();
        ProjectHandler projectHandler = new ProjectHandler(input, this.config);
        this.dockable.buildPanel(input, this.config, projectHandler);
        // The debug tab is added only when DebugMode is enabled.
        if (Feature.isEnabled(new Feature[]{Feature.DebugMode})) {
            DebugPanel debugPanel = new DebugPanel(Dispatcher.instance.getWorkspace());
            DebugHandler debugHandler = new DebugHandler(debugPanel, this.config);
            this.dockable.buildPanel(debugPanel, this.config, debugHandler);
        }

        this.dockable.collapseTabs();
        // Inserts the view at index 1, the slot cleared at the start of this method.
        this.getPanel().add(this.dockable.getVisibleComponent(), 1);
    }

    /**
     * Thirty-two entries, indexed throughout the class and filled once by the static block below.
     */
    private static final String[] strings;
    @TypeUseMarker
    public static File currentDirectory;

    // Decodes the string table from two encoded blocks of length-prefixed chunks.
    static {
        String[] decoded = new String[32];
        // count advances once per decoded chunk, giving each chunk the next slot in order.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // This is the length of the first chunk of the first block. Each later chunk's length is
        // the character stored just before it.
        char chunkLength = '\u0017';
        // Starts at -1 because each pass first increments position past a length character, so the
        // first chunk begins at 0.
        int position = -1;
        int key = 25;
        boolean lastBlock = false;

        // With no data, every slot is filled with the empty string and decoding is skipped.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // XORs each character with the block key combined with a mask that rotates every
                // seven indexes.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            // For example, a first chunk of 23 characters spans indexes 0 to 22. position then
            // becomes 23, and the character there gives the next chunk's length.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop ends once the second block is used up.
            if (lastBlock) {
                break;
            }
            // Switches to the second block, with key 67 and a first chunk length of 32 taken from
            // the space character.
            data = "";
            dataLength = "".length();
            chunkLength = ' ';
            position = -1;
            key = 67;
            lastBlock = true;
        }

        strings = decoded;
        currentDirectory = null;
    }
}
