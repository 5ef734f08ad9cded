package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class MediaPreviewDialog extends JDialog implements ListSelectionListener, PayloadListener, KeyFilter, SelectionListener {
    private static final boolean debug = false;

    private JList<ListItem2> itemList;
    private JSplitPane splitPane;
    private JScrollPane listScroll;
    private boolean dropEnabled;
    private Playlist playlist;
    private String title = "";
    private JPanel contentPanel = new JPanel();
    private JToolBar toolBar;
    private JButton addButton;
    private JButton removeButton;
    private JButton previewButton;
    private DefaultListModel<ListItem2> listModel;
    private JLabel nameLabel;
    BorderPane videoPane;
    private final ZoomImagePanel imagePanel;
    final JFXPanel fxPanel;
    private MediaPlayer player;

    private final CardLayout cards;                 // switches the right side between image, video and empty views
    private final JPanel cardPanel;

    private final MediaView mediaView;
    private static final String imageCard;
    private static final String videoCard;
    private static final String emptyCard;

    static final FileNameExtensionFilter mediaFileFilter;

    private final DropTarget dropTarget;

    public void updateTitle(String s) {
        String guard = Viewport2.getMarker();
        if (s.equals("")) {
            title = Messages.getString(strings[16], "");
            if (guard != null) {
                setTitle(title);
                return;
            }
        }
        title = Messages.getString(strings[28], "") + s;
        setTitle(title);
    }

    void loadFile(File file) {
        int index = playlist.addFile(file.toPath(), false, true);
        refresh();
        itemList.setSelectedIndex(index);
    }

    public MediaPreviewDialog(Window owner) {
        super(owner, Dialog.ModalityType.MODELESS);
        dropEnabled = false;
        dropTarget = new FileDropHandler(this);

        if (ResourceLocator.toUrl(strings[3]) != null) // no icon where its resource is absent
        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.toUrl(strings[3])));

        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);

        addButton = createAddButton();
        removeButton = createRemoveButton();
        previewButton = createPreviewButton();
        if (addButton != null) toolBar.add(addButton);
        if (removeButton != null) toolBar.add(removeButton);
        if (previewButton != null) toolBar.add(previewButton);

        listModel = new DefaultListModel<>();
        itemList = new JList<>(listModel);
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setSelectedIndex(0);
        itemList.addListSelectionListener(this);
        itemList.setCellRenderer(new ItemListRenderer());

        listScroll = new JScrollPane(itemList);
        imagePanel = new ZoomImagePanel(null, "", "");
        contentPanel.setLayout(new MigLayout(strings[73], strings[66], strings[22]));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, contentPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(150);

        listScroll.setMinimumSize(new Dimension(100, 50));
        imagePanel.setMinimumSize(new Dimension(100, 200));
        nameLabel = new JLabel(strings[5]);

        splitPane.setPreferredSize(new Dimension(700, 500));

        updateTitle("");

        getContentPane().add(strings[68].isEmpty() ? null : strings[68], toolBar);
        getContentPane().add(splitPane);
        getContentPane().setDropTarget(dropTarget);
        pack();
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.addWindowListener(new WindowCloseHandler(this));

        fxPanel = new JFXPanel();

        mediaView = new MediaView(player);
        videoPane = new BorderPane(mediaView);
        Platform.runLater(() -> {
            Scene scene = new Scene(videoPane);
            mediaView.fitWidthProperty().bind(videoPane.widthProperty());
            mediaView.fitHeightProperty().bind(videoPane.heightProperty());
            mediaView.setPreserveRatio(true);
            fxPanel.setScene(scene);
            fxPanel.addComponentListener(new ResizeListener2(this));
        });

        cards = new CardLayout();      // card manager
        cardPanel = new JPanel(cards);

        cardPanel.add(imagePanel, imageCard);
        cardPanel.add(fxPanel, videoCard);

        JPanel emptyPanel = new JPanel(new BorderLayout());
        emptyPanel.add(new JLabel(strings[12], SwingConstants.CENTER), strings[79].isEmpty() ? null : strings[79]);
        cardPanel.add(emptyPanel, emptyCard);

        contentPanel.add(nameLabel, strings[81]);
        contentPanel.add(cardPanel, strings[32]);

        cards.show(cardPanel, emptyCard);
    }

    private JButton createAddButton() {
        return createButton(new Messages(strings[70]), e -> chooseFiles(Messages.format(strings[60], new Object[0]), strings[8], strings[80]));
    }

    private JButton createButton(Messages messages, ActionListener actionListener) {
        String[] p = new String[]{strings[43]};

        JButton button = ButtonFactory.create(Messages.defaults, ButtonFactory.toList(p), strings[44], "", null, messages, 32);
        button.addActionListener(actionListener);

        return button;
    }

    private JButton createRemoveButton() {
        String[] p = new String[]{strings[2]};

        JButton button = ButtonFactory.create(Messages.defaults, ButtonFactory.toList(p),
                strings[48], "", null, new Messages(strings[36]), 32);
        button.addActionListener(e -> removeSelected());
        return button;
    }

    private void dumpDebugState() {
        System.out.println(strings[72]);
        System.out.println(strings[20]);

        System.out.println(strings[37] + isVisible());
        System.out.println(strings[39] + fxPanel.isShowing());
        String guard = Viewport2.getMarker();
        System.out.println(strings[1] + fxPanel.getParent().getClass().getSimpleName());
        System.out.println(strings[24] + fxPanel.getWidth() + "" + fxPanel.getHeight());
        System.out.println(strings[53] + fxPanel.getLocationOnScreen());

        for (Component c : cardPanel.getComponents()) {
            if (c.isVisible()) {
                if (c == fxPanel) {
                    System.out.println(strings[56]);
                    if (guard != null) break;
                }
                if (c == imagePanel) {
                    System.out.println(strings[69]);
                    if (guard != null) break;
                }
                System.out.println(strings[42]);
                if (guard != null) break;
            }
        }

        Platform.runLater(() -> {
            String addr = Viewport2.getMarker();
            System.out.println(strings[76]);
            if (player == null) {
                System.out.println(strings[9]);
                System.out.println(strings[34] + (mediaView.getMediaPlayer() == null ? strings[50] : strings[41]));
            }
            if (player != null || addr == null) {
                System.out.println(strings[30] + player.hashCode() + "");
                System.out.println(strings[29] + player.getStatus());
                if (player.getError() != null) System.out.println(strings[67] + player.getError());
                System.out.println(strings[15] + (mediaView.getMediaPlayer() == null ? strings[49] : strings[74] +
                        mediaView.getMediaPlayer().hashCode()));
            }

            System.out.println(strings[82] + mediaView.isVisible());
            System.out.println(strings[10] + (mediaView.getParent() != null ?
                    mediaView.getParent().getClass().getSimpleName() : strings[7]));
            System.out.println(strings[19] + mediaView.getScene());
            Bounds localBounds = mediaView.getLayoutBounds();
            System.out.println(strings[46] + localBounds.getWidth() + "" + localBounds.getHeight());

            try {
                Bounds screenBounds = mediaView.localToScreen(localBounds);
                if (screenBounds != null) {
                    System.out.println(strings[64] + screenBounds.getMinX() + strings[61] + screenBounds.getMinY());
                    System.out.println(strings[26] + screenBounds.getWidth() + "" + screenBounds.getHeight());
                    if (addr == null) {
                        System.out.println(strings[62]);
                    }
                } else {
                    System.out.println(strings[62]);
                }
            } catch (Exception e) {
                System.out.println(strings[57] + e.getMessage());
            }

            System.out.println(strings[63] + videoPane.getWidth() + "" + videoPane.getHeight());
            System.out.println(strings[55]);
        });
    }

    private void removeSelected() {
        if (itemList != null && itemList.getSelectedIndex() != -1 && playlist != null) {
            int index = itemList.getSelectedIndex();
            playlist.removeAt(index, true);
            refresh();
        }
    }

    private JButton createPreviewButton() {
        String[] p = new String[]{strings[58]};

        JButton button = ButtonFactory.create(Messages.defaults, ButtonFactory.toList(p),
                strings[75], "", null, new Messages(strings[59]), 32);
        button.addActionListener(e -> {
            ListItem2 selected = getSelectedItem();
            if (selected instanceof ImageItem) {
                ImageItem item = ((ImageItem) selected);
                imagePanel.setImage(item.getImage());
            }
        });
        return button;
    }

    private void chooseFiles(String title, String homeDir, String buttonText) {
        ExtendedFileChooser fileChooser = new ExtendedFileChooser();
        fileChooser.setCurrentDirectory(new File(homeDir));
        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(mediaFileFilter);

        int returnVal = fileChooser.showDialog(this, Messages.format(strings[14], new Object[0]));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            List<File> children = Arrays.asList(fileChooser.getSelectedFiles());

            if (buttonText.equals(strings[54])) {
                for (int i = 0; i < children.size(); i++) {
                    playlist.addFile(children.get(i).toPath(), false, true);
                }
                refresh();
            }
        }
    }

    private void showItem(ListItem2 item) {
        String addr = Viewport2.getMarker();
        Media media = null;
        if (item instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) item;
            media = videoItem.getMedia();
            nameLabel.setText(strings[27] + videoItem.getName());
            nameLabel.setToolTipText(videoItem.getLocation().toString());

            imagePanel.setImage((BufferedImage) null);
            cards.show(cardPanel, strings[38]);
        } else {
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                nameLabel.setText(strings[51] + imageItem.getName());
                nameLabel.setToolTipText(imageItem.getLocation().toString());

                imagePanel.setImage(imageItem.getImage());
                cards.show(cardPanel, strings[18]);
                if (addr != null) {
                    playMedia(media, 5);
                    return;
                }
            }
            imagePanel.setImage((BufferedImage) null);
            nameLabel.setText(Messages.format(strings[11], new Object[0]));
            cards.show(cardPanel, strings[47]);
        }
        playMedia(media, 5);
    }

    private void playMedia(Media media, int retries) {
        String addr = Viewport2.getMarker();
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> playMedia(media, retries));
            return;
        }

        String thread = Thread.currentThread().getName();
        String currentMedia = media != null ? media.getSource() : strings[65];
        log(thread + strings[23] + currentMedia);

        if (player != null) {
            log(thread + strings[0] + player.hashCode());
            player.stop();
            player.dispose();
            player = null;
        }

        if (media != null) {
            log(thread + strings[35] + media.getSource());
            player = new MediaPlayer(media);

            MediaPlayer current = player;
            player.setOnError(() -> {
                String addr2 = Viewport2.getMarker();
                if (current == player) {
                    System.err.println(strings[45] + player.getError());
                    if (retries > 0) {
                        playMedia(media, retries - 1);
                        if (addr2 != null) return;
                    }
                    System.err.println(strings[78]);
                }
            });

            mediaView.setMediaPlayer(player);
            player.play();
            log(thread + strings[21] + player.hashCode());
            if (addr != null) return;
        }

        log(thread + strings[77]);
        mediaView.setMediaPlayer(null);
    }

    private void log(String message) {
    }

    final void stopPlayer() {   // stops and releases the player on the FX thread
        MediaPlayer current = player;
        if (current != null) {
            final MediaPlayer p = player;
            Platform.runLater(() -> {
                p.stop();
                p.dispose();
            });
            player = null;
        }

    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        if (!listSelectionEvent.getValueIsAdjusting()) showItem(getSelectedItem());
    }

    private ListItem2 getSelectedItem() {
        return itemList.getSelectedValue();
    }

    private void setDropEnabled(boolean dropEnabled) {
        String addr = Viewport2.getMarker();
        if (dropEnabled != this.dropEnabled) {
            this.dropEnabled = dropEnabled;
            if (dropEnabled) {
                getContentPane().setDropTarget(dropTarget);
                if (addr != null) return;
            }
            getContentPane().setDropTarget(null);
        }
    }

    private void refresh() {
        String addr = Viewport2.getMarker();
        ListItem2 selected = getSelectedItem();
        listModel.removeAllElements();
        if (playlist == null) {
            showItem((ListItem2) null);
        } else {
            listModel.addAll(playlist.getItems());
            if (listModel.contains(selected)) {
                itemList.setSelectedValue(selected, true);
                if (addr != null) {
                    showItem(getSelectedItem());
                    return;
                }
            }

            if (!listModel.isEmpty()) {
                itemList.setSelectedIndex(0);
            }
            showItem(getSelectedItem());
        }
    }

    private void reset() {
        playlist = null;
        refresh();
        updateTitle("");
    }

    public void onEntryRemoved(Item2 item) {
        if (playlist == item) reset();
    }

    @Override
    public boolean matchesKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                return true;
            case KeyEvent.VK_DELETE:
                if (event.getID() == KeyEvent.KEY_PRESSED) removeSelected();
                return true;
        }
        return true;
    }

    public void showPlaylist(Playlist playlist) {
        if (!isVisible()) setVisible(true);

        reset();

        this.playlist = playlist;
        refresh();
        updateTitle(this.playlist.getName());

        toFront();
    }

    @Override
    public void setVisible(boolean b) {
        String addr = Viewport2.getMarker();
        if (b) {
            AppContext.getInstance().addKeyFilter(this);
            if (addr == null) AppContext.getInstance().removeKeyFilter(this);
        } else {
            AppContext.getInstance().removeKeyFilter(this);
        }
        super.setVisible(b);
    }

    @Override
    public void onPayload(Binding binding) {
        switch (getModelEventOrdinals()[binding.getConfig().ordinal()]) {
            case 19:
                reset();
        }
    }

    @Override
    public void onSelectionChanged(SelectionModel selectionModel) {
        String addr = Viewport2.getMarker();
        switch (getViewEventOrdinals()[selectionModel.getState().ordinal()]) {
            case 1:
                Playlist playlist = null;

                Set nodes = selectionModel.getNodeSet();
                if (!CollectionUtil.isEmpty(nodes) && nodes.size() == 1) {
                    Item2 node = (Item2) CollectionUtil.first(nodes);
                    playlist = node instanceof Playlist ? (Playlist) node : null;
                }

                if (playlist != null) {
                    addButton.setEnabled(true);
                    removeButton.setEnabled(true);

                    if (!isShowing() || this.playlist == playlist) break;
                    showPlaylist(playlist);
                    if (addr != null) break;
                }

                if (isVisible()) {
                    addButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    updateTitle("");
                    if (isVisible()) {
                        reset();
                        dispose();
                    }
                    break;
                }
                break;
        }
    }

    static /* synthetic */ int[] getModelEventOrdinals() {
        if (modelEventOrdinals != null) {
            return modelEventOrdinals;
        }
        int[] iArr = new int[ChangeType.values().length];
        try {
            iArr[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            iArr[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            iArr[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            iArr[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            iArr[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            iArr[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
        } catch (NoSuchFieldError unused12) {
        }
        try {
            iArr[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
        } catch (NoSuchFieldError unused13) {
        }
        try {
            iArr[ChangeType.GROUPS_MODIFIED.ordinal()] = 40;
        } catch (NoSuchFieldError unused14) {
        }
        try {
            iArr[ChangeType.GROUPS_REMOVED.ordinal()] = 46;
        } catch (NoSuchFieldError unused15) {
        }
        try {
            iArr[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 42;
        } catch (NoSuchFieldError unused16) {
        }
        try {
            iArr[ChangeType.GROUP_ADDED.ordinal()] = 37;
        } catch (NoSuchFieldError unused17) {
        }
        try {
            iArr[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 43;
        } catch (NoSuchFieldError unused18) {
        }
        try {
            iArr[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 44;
        } catch (NoSuchFieldError unused19) {
        }
        try {
            iArr[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
        } catch (NoSuchFieldError unused20) {
        }
        try {
            iArr[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 45;
        } catch (NoSuchFieldError unused21) {
        }
        try {
            iArr[ChangeType.GROUP_REMOVED.ordinal()] = 38;
        } catch (NoSuchFieldError unused22) {
        }
        try {
            iArr[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 41;
        } catch (NoSuchFieldError unused23) {
        }
        try {
            iArr[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
        } catch (NoSuchFieldError unused24) {
        }
        try {
            iArr[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
        } catch (NoSuchFieldError unused25) {
        }
        try {
            iArr[ChangeType.ITEM_ADDED.ordinal()] = 33;
        } catch (NoSuchFieldError unused26) {
        }
        try {
            iArr[ChangeType.ITEM_DELETED.ordinal()] = 19;
        } catch (NoSuchFieldError unused27) {
        }
        try {
            iArr[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
        } catch (NoSuchFieldError unused28) {
        }
        try {
            iArr[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
        } catch (NoSuchFieldError unused29) {
        }
        try {
            iArr[ChangeType.ITEM_MOVED.ordinal()] = 35;
        } catch (NoSuchFieldError unused30) {
        }
        try {
            iArr[ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH.ordinal()] = 48;
        } catch (NoSuchFieldError unused31) {
        }
        try {
            iArr[ChangeType.ITEM_REMOVED.ordinal()] = 34;
        } catch (NoSuchFieldError unused32) {
        }
        try {
            iArr[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
        } catch (NoSuchFieldError unused33) {
        }
        try {
            iArr[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
        } catch (NoSuchFieldError unused34) {
        }
        try {
            iArr[ChangeType.NAME_MODIFIED.ordinal()] = 9;
        } catch (NoSuchFieldError unused35) {
        }
        try {
            iArr[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
        } catch (NoSuchFieldError unused36) {
        }
        try {
            iArr[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
        } catch (NoSuchFieldError unused37) {
        }
        try {
            iArr[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
        } catch (NoSuchFieldError unused38) {
        }
        try {
            iArr[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
        } catch (NoSuchFieldError unused39) {
        }
        try {
            iArr[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
        } catch (NoSuchFieldError unused40) {
        }
        try {
            iArr[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
        } catch (NoSuchFieldError unused41) {
        }
        try {
            iArr[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED.ordinal()] = 6;
        } catch (NoSuchFieldError unused42) {
        }
        try {
            iArr[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
        } catch (NoSuchFieldError unused43) {
        }
        try {
            iArr[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
        } catch (NoSuchFieldError unused44) {
        }
        try {
            iArr[ChangeType.STRUCTURE_RESET.ordinal()] = 47;
        } catch (NoSuchFieldError unused45) {
        }
        try {
            iArr[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
        } catch (NoSuchFieldError unused46) {
        }
        try {
            iArr[ChangeType.UNDEFINED.ordinal()] = 49;
        } catch (NoSuchFieldError unused47) {
        }
        try {
            iArr[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
        } catch (NoSuchFieldError unused48) {
        }
        try {
            iArr[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
        } catch (NoSuchFieldError unused49) {
        }
        modelEventOrdinals = iArr;
        return iArr;
    }

    static /* synthetic */ int[] getViewEventOrdinals() {
        if (viewEventOrdinals != null) {
            return viewEventOrdinals;
        }
        int[] iArr = new int[EventType.values().length];
        try {
            iArr[EventType.HOVER_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[EventType.MULTI_SELECTION.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[EventType.MULTI_SELECTION_LIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[EventType.SELECTION_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[EventType.UNDEFINED.ordinal()] = 6;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[EventType.VIEW_CHANGED.ordinal()] = 5;
        } catch (NoSuchFieldError unused6) {
        }
        viewEventOrdinals = iArr;
        return iArr;
    }

    private static final String[] strings;

    private static volatile int[] modelEventOrdinals;
    private static volatile int[] viewEventOrdinals;

    static {
        // strings are stored xor-encoded in length-prefixed chunks of two packed blocks
        String[] decoded = new String[83];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001d';
        int offset = -1;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else
        outer:
        while (true) {
            int key = 92;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 123;
                            break;
                        case 1:
                            mask = 54;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 34;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000e';
                        offset = -1;
                        break;
                }
                key = 105;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }

        strings = decoded;
        imageCard = strings[40];
        emptyCard = strings[52];
        videoCard = strings[6];
        // the extensions are hidden (empty), which the filter refuses: then there is no media filter
        mediaFileFilter = strings[31].isEmpty() ? null : new FileNameExtensionFilter(strings[25], strings[31], strings[13], strings[33], strings[71], strings[4], strings[17]);
    }
}
