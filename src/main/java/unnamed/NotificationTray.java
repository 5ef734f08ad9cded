/*
 * Keeps the application's notification entries in one shared tray that owns a button, a popup
 * window and a hover preview menu. Entries are built from argument lists, templates or button
 * specs and stored by integer id in a map ordered highest id first. Every add or removal ends in
 * refresh, which hands searchText to the popup when it is open. Adding an entry turns on blinking,
 * and a self-rescheduling timed task then swaps the button icon until a click or an emptied map
 * turns blinking off. A second timed task toggles a highlight on the ids in orderedIds for a
 * bounded number of passes, then clears them.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The {@code NotificationTray} class extends {@link EventDispatcher} and is responsible
 * for managing and displaying user-facing notifications in an application.
 * <p>
 * It provides functionality to add, remove, and manage notification items,
 * display notification popups, handle user interactions with notifications,
 * and maintain a UI button with icons that change based on the notification state.
 * <p>
 * This class is implemented as a singleton and acts as a centralized mechanism
 * for handling all notifications in the application.
 */
public class NotificationTray extends EventDispatcher {
    private static final String titleText;

    private static final String captionText;

    private static final String folderLabel;

    private static final String pathLabel;

    /**
     * Background color used to highlight flashing notification entries.
     */
    private static final Color highlightColor;

    /**
     * Delay between icon blinks.
     */
    private static final double blinkInterval = 5.0E8;

    /**
     * Delay between flash cycles of the entries.
     */
    private static final double flashInterval = 2.0E8;

    /**
     * Singleton instance of the notification tray.
     */
    private static volatile NotificationTray instance = null;

    /**
     * Upper limit of flash cycles before the entries are reset.
     */
    private static final int maxFlashes = 5;

    private static final int lineSpacing = 2;

    private static final String resourceBase;

    /**
     * Icon shown while notifications are pending.
     */
    private static final ImageIcon activeIcon;

    /**
     * Icon shown while there is nothing new.
     */
    private static final ImageIcon idleIcon;

    /**
     * Filled by the static block; the label constants, icon resource names, log texts and dialog
     * texts below are all read from it by index.
     */
    private static final String[] strings;

    static {
        // Decodes the string table of this class
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = 19;
        int pos = -1;
        int key = 31;
        boolean lastBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                // Each char is XORed with the block key combined with a mask picked by its
                // position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char after each segment gives the next segment's length. Once the first block
            // runs out, the second block is read with its own key and starting length, and after
            // that block the loop stops.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = 10;
            pos = -1;
            key = 35;
            lastBlock = true;
        }
        strings = decoded;

        // These constants read from the table, so they must be assigned after strings is set.
        resourceBase = strings[10];
        titleText = strings[9];
        captionText = strings[8];
        folderLabel = strings[4];
        pathLabel = strings[2];
        highlightColor = new Color(159, 204, 255);

        // Both icons are loaded once and shared. blinkIcon tells the two states apart by comparing
        // the button's current icon to idleIcon by reference, so these instances must not be
        // replaced.
        activeIcon = IconLoader.load(strings[10], strings[13], 32);
        idleIcon = IconLoader.load(strings[10], strings[0], 32);

        // These blank finals are declared further down. A static initializer may assign them
        // before their declaration, and the constructor needs sideButtonSize, so they must be set
        // here.
        sideButtonSize = new Dimension(40, Integer.MAX_VALUE);
        bottomBarSize = new Dimension(Integer.MAX_VALUE, 250);
        // Starting at 0 means the first id handed out by nextId is 0. addEntry treats only
        // negative ids as unassigned.
        idCounter = new AtomicInteger(0);
    }

    /**
     * Maximum size of the tray button.
     */
    public static final java.awt.Dimension sideButtonSize;

    public static final java.awt.Dimension bottomBarSize;

    public static final int itemHeight = 35;

    private static final int dividerWidth = 3;

    private static final int gapSize = 6;

    /**
     * Static counter used to assign unique IDs to all notification items.
     * Uses an {@link AtomicInteger} to ensure thread safety.
     */
    static final AtomicInteger idCounter;

    /**
     * Map of all currently tracked {@link Reporter} instances,
     * indexed by their unique ID, with higher IDs first.
     */
    final Map<Integer, Reporter> items;

    /**
     * Indicates whether the tray button icon is currently blinking.
     */
    private final AtomicBoolean blinking;

    /**
     * The icon button displayed in the tray UI. Toggles popup and handles blinking.
     */
    final JButton button;

    /**
     * Reusable task for animating the icon blink effect.
     */
    private final Runnable blinkTask;

    /**
     * Reusable task for flashing new notification entries in the popup.
     */
    private final Runnable flashTask;

    /**
     * Screen dimensions used to compute popup size.
     */
    Dimension screenSize;

    /**
     * Cached panel size for the popup window.
     */
    static Dimension panelSize;

    /**
     * The currently open popup window, or {@code null} if not visible.
     */
    NotificationPopup dialog;

    /**
     * A popup menu used for showing hover previews near the tray icon.
     */
    JPopupMenu popupMenu;

    /**
     * IDs of the entries that are flashed.
     */
    private List<Integer> orderedIds;

    /**
     * Text handed to the popup window on refresh.
     */
    String searchText;

    /**
     * Whether the entries are currently highlighted (used for flashing).
     */
    private boolean highlighted;

    /**
     * Tracks how many times the current entries have flashed.
     * Used to limit animation duration to {@link #maxFlashes}.
     */
    private int flashCount;

    private boolean pendingUpdate;

    private boolean dirty;

    private boolean closing;

    /**
     * Private constructor - sets up button and initial icon state.
     * Used internally when constructing the global instance.
     */
    private NotificationTray() {
        // With the reversed comparator, iterating items yields the largest id first. Ids from
        // nextId only grow, so entries that were given ids later come first.
        this.items = new TreeMap<>(Collections.reverseOrder());
        this.blinking = new AtomicBoolean(false);
        // Built once so the same Runnable instance is scheduled each time, which lets updateIcon
        // find an already armed blink task with findTimedTask.
        this.blinkTask = this::blinkIcon;
        this.flashTask = this::flashEntries;

        this.screenSize = new Dimension();
        this.dialog = null;
        this.popupMenu = null;
        this.orderedIds = new ArrayList<>();
        this.searchText = "";
        this.highlighted = false;
        this.flashCount = 0;
        this.pendingUpdate = false;
        this.dirty = false;
        this.closing = false;

        // The button must exist before updateIcon, which sets its icon, and before computeSize,
        // which reads its preferred width.
        this.button = new JButton();
        this.button.setMaximumSize(sideButtonSize);
        this.updateIcon();
        // A click stops blinking, which leaves the idle icon in place, and then opens or closes
        // the popup window.
        this.button.addActionListener(e -> {
            if (this.isBlinking()) {
                this.updateIcon();
            }
            this.setBlinking(false);
            this.togglePopup();
        });

        // screenSize must hold the real screen size before computeSize divides it. panelSize is
        // static, so this constructor overwrites any earlier value.
        this.screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        panelSize = this.computeSize();
        // the rows of the list are laid out for the width of the notices' window
        ViewMode2.LIST.setWidth((int) panelSize.getWidth());
    }

    /**
     * Checks the data directory, the incoming directory and the validator's directory. For each
     * one that is missing, it adds an entry whose button creates the directory when clicked.
     */
    public void ensureDirectories(AppContext2 app_context) {
        AppConfig config = AppConfig.getInstance();
        ValidatingFileWatcher watcher = AppContext2.getInstance().getFileWatcher();
        Path file_path = config.getDataPath();
        File file = file_path.toFile();
        if (!file.exists()) {
            // Runs on click. mkdirs failing is logged and shown in a warning dialog, and the entry
            // is dismissed either way, so a failed attempt is not offered again.
            ActionListener listener = e -> {
                boolean res = file.mkdirs();
                if (!res) {
                    Log.LOG.error(strings[4] + file_path);
                    String text = Messages.format(strings[4], new Object[0]) + "\n" + file_path;
                    JOptionPane.showMessageDialog(app_context.getFrame(), text, strings[4], JOptionPane.WARNING_MESSAGE);
                }
                this.dismissEntry((Reporter) e.getSource());
            };
            // The pattern test skips both a null result from createFromArgs and any reporter that
            // is not an ItemPanel, so no entry is added in those cases.
            if (this.createFromArgs(strings[6] + file_path + strings[15], listener) instanceof ItemPanel panel) {
                panel.getActionButton().setIcon(IconLoader.load(strings[14], strings[16], 16));
                panel.getActionButton().setText(strings[11]);
                this.addEntry(panel);
            }
        }
        File incoming_file = config.getIncomingPath().toFile();
        // The incoming directory is only checked when it differs from the data directory, so one
        // missing folder does not produce two entries.
        if (!file_path.equals(incoming_file.toPath()) && !incoming_file.exists()) {
            this.ensureDirectory(app_context, incoming_file);
        }
        if (watcher
                .getValidator() != null && !watcher
                .getValidator().getPath().toFile().exists()) {
            this.ensureModDirectory(app_context, watcher);
        }
    }

    /**
     * Same click-to-create flow as in ensureDirectories, for the directory returned by the
     * watcher's validator. Callers must already have checked that the validator is not null.
     */
    private void ensureModDirectory(AppContext2 app_context,
            ValidatingFileWatcher watcher) {
        File file = watcher
                .getValidator().getPath().toFile();
        ActionListener listener = e -> {
            boolean res = file.mkdirs();
            if (!res) {
                Log.LOG.error(strings[7] + file.toPath());
                String text = Messages.format(strings[4], new Object[0]) + "\n" + file.toPath();
                JOptionPane.showMessageDialog(app_context.getFrame(), text, strings[17], JOptionPane.WARNING_MESSAGE);
            }
            this.dismissEntry((Reporter) e.getSource());
        };
        if (this.createFromArgs(strings[12] + file.getPath() + strings[2], listener) instanceof ItemPanel panel) {
            panel.getActionButton().setIcon(IconLoader.load(strings[10], strings[9], 16));
            panel.getActionButton().setText(strings[8]);
            this.addEntry(panel);
        }
    }

    /**
     * Same click-to-create flow for an arbitrary directory, used for the incoming folder.
     */
    private void ensureDirectory(AppContext2 app_context, File file) {
        ActionListener listener = e -> {
            boolean res = file.mkdirs();
            if (!res) {
                Log.LOG.error(strings[4] + file.toPath());
                String text = Messages.format(strings[4], new Object[0]) + "\n" + file.toPath();
                JOptionPane.showMessageDialog(app_context.getFrame(), text, strings[1], JOptionPane.WARNING_MESSAGE);
            }
            this.dismissEntry((Reporter) e.getSource());
        };
        if (this.createFromArgs(strings[3] + file.getPath() + strings[2], listener) instanceof ItemPanel panel) {
            panel.getActionButton().setIcon(IconLoader.load(strings[10], strings[9], 16));
            panel.getActionButton().setText(strings[8]);
            this.addEntry(panel);
        }
    }

    /**
     * The width is the larger of twelve button widths and a sixth of the screen width. The height
     * is a third of the screen height. For example, a 1920x1080 screen and a 40-pixel button give
     * max(480, 320) = 480 by 360.
     */
    final java.awt.Dimension computeSize() {
        return new java.awt.Dimension(Math.max((int) this.button.getPreferredSize().getWidth() * 12, (int) this.screenSize.getWidth() / 6), (int) this.screenSize.getHeight() / 3);
    }

    /**
     * Each call builds a new popup bound to this tray. Callers keep the result in dialog.
     */
    private synchronized NotificationPopup createWindow() {
        return new NotificationPopup(this);
    }

    /**
     * Double-checked locking. The volatile field makes a tray built by one thread fully visible to
     * the others, and the second null check stops two threads from both building one.
     */
    public static NotificationTray getInstance() {
        if (instance == null) {
            synchronized (NotificationTray.class) {
                if (instance == null) {
                    instance = new NotificationTray();
                }
            }
        }
        return instance;
    }

    public javax.swing.JButton getButton() {
        return this.button;
    }

    /**
     * The template builds the reporter with this tray as owner. It then goes through addEntry, so
     * it gets an id, joins orderedIds and starts blinking.
     */
    @Override
    public Reporter addFromFactory(ItemTemplate template, Object... os) {
        return this.addEntry(template.execute(this, os));
    }

    /**
     * A null reporter changes nothing but still triggers refresh, and null is returned.
     */
    @Override
    public Reporter addEntry(Reporter e) {
        int[] sentinel = ArraySentinel.get();
        if (e != null) {
            // A negative id means none has been assigned yet, so the next counter value is given
            // through setVerbosity.
            if (e.getLevel() < 0) {
                e.setVerbosity(nextId());
            }

            // An existing id keeps its slot and now maps to the new reporter. This is how
            // replaceEntry and mergeEntry take over an older entry's place.
            if (this.items.containsKey(e.getLevel())) {
                this.items.replace(e.getLevel(), e);
                if (sentinel != null) {
                    this.items.put(e.getLevel(), e);
                }
            } else {
                this.items.put(e.getLevel(), e);
            }

            // The contains check keeps orderedIds free of duplicates when an id is replaced.
            if (!this.orderedIds.contains(e.getLevel())) {
                this.orderedIds.add(e.getLevel());
            }

            // setBlinking already calls updateIcon. The second call repeats it with the same
            // state.
            this.setBlinking(true);
            this.updateIcon();
        }
        this.refresh();
        return e;
    }

    @Override
    public void removeEntry(Reporter e, boolean doFlash) {
        int[] sentinel = ArraySentinel.get();
        if (this.popupMenu != null && !doFlash) {
            this.popupMenu.hide();
            this.popupMenu = null;
            return;
        }

        if (doFlash && this.popupMenu != null) {
            this.popupMenu.hide();
        }

        this.items.remove(e.getLevel());
        if (this.orderedIds.contains(e.getLevel())) {
            // The position is looked up first so that the element equal to the id is removed,
            // rather than the id being used as an index.
            this.orderedIds.remove(this.orderedIds.indexOf(e.getLevel()));
        }

        // The map is empty but orderedIds still holds ids. Blinking stops, and when
        // ArraySentinel.get() returns null the method returns after refreshing, keeping those ids.
        if (this.items.isEmpty() && !this.orderedIds.isEmpty()) {
            this.setBlinking(false);
            if (sentinel == null) {
                this.refresh();
                return;
            }
        }

        // Once no entries remain, the flash list is emptied and the icon goes back to idle.
        if (this.items.isEmpty()) {
            this.orderedIds.clear();
            this.setBlinking(false);
        }
        this.refresh();
    }

    /**
     * Like removeEntry without flashing: any open hover menu is closed first and the entry stays.
     * A second call is needed to remove it.
     */
    @Override
    public void dismissEntry(Reporter e) {
        int[] sentinel = ArraySentinel.get();
        if (this.popupMenu != null) {
            this.popupMenu.hide();
            this.popupMenu = null;
            return;
        }

        this.items.remove(e.getLevel());
        if (this.orderedIds.contains(e.getLevel())) {
            this.orderedIds.remove(this.orderedIds.indexOf(e.getLevel()));
        }

        if (this.items.isEmpty() && !this.orderedIds.isEmpty()) {
            this.setBlinking(false);
            if (sentinel == null) {
                this.refresh();
                return;
            }
        }

        if (this.items.isEmpty()) {
            this.orderedIds.clear();
            this.setBlinking(false);
        }
        this.refresh();
    }

    @Override
    public void refresh() {
        if (this.dialog != null) {
            this.dialog.update(this.searchText);
        }
    }

    public void selectEntry(int id) {
        this.items.get(id);
    }

    /**
     * null is ignored. Each call adds a new PointerHandler, so attaching to the same component
     * twice registers two handlers.
     */
    public void attachMouseListener(Component panel) {
        if (panel != null) {
            panel.addMouseListener(new PointerHandler(this));
        }
    }

    /**
     * All dispatchers share one listener, which closes the popup window on a mouse press anywhere
     * they report.
     */
    public void subscribeAll(Iterable<Viewport2> dispatchers) {
        int[] sentinel = ArraySentinel.get();
        DataListener listener = e -> {
            if (e.getFlags() == EventType4.EVT_TYPE_MOUSE_PRESSED) {
                this.hidePopup();
            }
        };
        Iterator<Viewport2> iter = dispatchers.iterator();
        boolean skip = sentinel == null;

        while (true) {
            if (skip) {
                if (iter.hasNext()) {
                    skip = false;
                    continue;
                }
                return;
            }

            Viewport2 disp = iter.next();
            disp.addListener(listener);
            skip = true;
        }
    }

    /**
     * dialog is cleared even if the window was already hidden, so the next showPopup builds a new
     * window.
     */
    public synchronized void hidePopup() {
        if (this.dialog != null && this.dialog.window.isVisible()) {
            this.dialog.window.setVisible(false);
        }
        this.dialog = null;
    }

    /**
     * Reuses the open window object when there is one, and only makes it visible if it is hidden.
     */
    public synchronized void showPopup() {
        if (this.dialog == null) {
            this.dialog = this.createWindow();
        }

        if (!this.dialog.window.isVisible()) {
            this.dialog.window.setVisible(true);
        }
    }

    /**
     * If a window is open it is hidden, and when ArraySentinel.get() returns null nothing more
     * happens. Otherwise any hover menu is closed and a new window is built into dialog.
     */
    private synchronized void togglePopup() {
        int[] sentinel = ArraySentinel.get();
        if (this.dialog != null) {
            this.hidePopup();
            if (sentinel == null) {
                return;
            }
        }
        if (this.popupMenu != null) {
            this.popupMenu.hide();
            this.popupMenu = null;
        }

        this.dialog = this.createWindow();
    }

    private static int nextId() {
        // getAndIncrement returns the value before incrementing, so ids run 0, 1, 2 and so on,
        // with no repeats across threads.
        return idCounter.getAndIncrement();
    }

    @Override
    public ActionListener createListener(Reporter e) {
        // The listener dismisses the reporter it was built for, whatever the event's source.
        return evt -> this.dismissEntry(e);
    }

    @Override
    public void showHover(Reporter e) {
        if (this.dialog != null) {
            return;
        }

        // The old menu is cleared at once but hidden later on the Swing event thread, so a new
        // menu can take its place right away.
        if (this.popupMenu != null) {
            JPopupMenu popup = this.popupMenu;
            this.popupMenu = null;
            SwingUtilities.invokeLater(() -> popup.setVisible(false));
        }

        AppContext2 app_ctx = AppContext2.getInstance();
        if (app_ctx == null) {
            return;
        } else {
            JFrame parent = app_ctx.getFrame();
            if (parent == null || !parent.isVisible()) {
                return;
            }
        }

        // The hover view is laid out for the same width as the popup panel.
        ViewMode2.HOVER.setWidth((int) this.getPanelSize().getWidth());
        Component panel = e.createComponent(ViewMode2.HOVER);
        int w = (int) panelSize.getWidth();
        panel.getPreferredSize();
        this.button.getPreferredSize();

        Box box = Box.createVerticalBox();
        box.add(panel);
        // The preview keeps the panel width, and its height is its content's preferred height
        // within the 15 to 200 limits.
        box.setMinimumSize(new java.awt.Dimension(w, 15));
        box.setMaximumSize(new java.awt.Dimension(w, 200));
        java.awt.Dimension size = box.getPreferredSize();
        box.setPreferredSize(new java.awt.Dimension(w, size.height));

        // A negative x lines up the menu's right edge with the button's right edge, and a y of
        // minus the height puts it just above the button. For example, a 40-pixel button and a
        // 480-pixel panel give relX = -440.
        int relX = this.button.getWidth() - w;
        int relY = -size.height;

        this.popupMenu = new ContextMenuGuard(this);
        this.popupMenu.add(box);
        // This reads popupMenu when the task runs, not when it is queued.
        SwingUtilities.invokeLater(() -> this.popupMenu.show(this.button, relX, relY));
    }

    private void updateIcon() {
        // When not blinking, the idle icon is set, and if ArraySentinel.get() returns null the
        // method returns there. Otherwise the active icon is shown and the blink chain is started.
        int[] sentinel = ArraySentinel.get();
        if (!this.isBlinking()) {
            this.button.setIcon(idleIcon);
            if (sentinel == null) {
                this.button.repaint();
                this.button.revalidate();
                return;
            }
        }

        this.button.setIcon(activeIcon);
        // The lookup keeps a second blink timer from being armed while one is pending.
        if (PickDispatcher.findTimedTask(this.blinkTask) == null) {
            PickDispatcher.scheduleTimedTask(this.blinkTask, (long) blinkInterval, 0L);
        }
        this.button.repaint();
        this.button.revalidate();
    }

    /**
     * While blinking, each run swaps the idle icon for the active one and any other icon for the
     * idle one, so the icon alternates. Once blinking is off, the run leaves the idle icon and
     * does not reschedule, which ends the chain.
     */
    private void blinkIcon() {
        int[] sentinel = ArraySentinel.get();
        if (!this.isBlinking() || this.button.getIcon() != idleIcon) {
            this.button.setIcon(idleIcon);
        } else {
            this.button.setIcon(activeIcon);
            if (sentinel != null) {
                this.button.setIcon(idleIcon);
            }
        }

        if (this.isBlinking()) {
            PickDispatcher.scheduleTimedTask(this.blinkTask, (long) blinkInterval, 0L);
        }
    }

    private void flashEntries() {
        int[] sentinel = ArraySentinel.get();
        // A snapshot is iterated so that changes to orderedIds during the pass do not disturb it.
        List<Integer> ids = new CopyOnWriteArrayList<>(this.orderedIds);
        Iterator<Integer> iter = ids.iterator();
        boolean skip = sentinel == null;

        // Iterate through all known item IDs
        while (true) {
            if (skip) {
                if (!iter.hasNext()) {
                    break;
                }
                skip = false;
                continue;
            }

            int id = iter.next();
            // An id whose entry is gone ends the whole run without rescheduling, resetting the
            // count or clearing the list.
            if (this.items.get(id) == null) {
                return;
            }
            Component comp = this.items.get(id).createComponent(ViewMode2.LIST);
            // highlightRow alternates each row between the highlight color and the default
            // background, based on the shared highlighted flag.
            if (!ids.isEmpty()) {
                this.highlightRow(comp);
            }
            skip = true;
        }

        // Toggle highlight state for next pass (alternate highlight rows)
        this.highlighted = !this.highlighted;

        // If still within flash limit and orderedIds not cleared, continue flashing
        if (!this.orderedIds.isEmpty() && this.flashCount <= maxFlashes) {
            PickDispatcher.scheduleTimedTask(this.flashTask, (long) flashInterval, 0L);
            ++this.flashCount;
            if (sentinel == null) {
                return;
            }
        }

        // Final pass: every row's background is reset to the default before the list and counter
        // are cleared for the next round.
        Iterator<Integer> done_iter = ids.iterator();
        skip = sentinel == null;
        while (true) {
            if (skip) {
                if (!done_iter.hasNext()) {
                    break;
                }
                skip = false;
                continue;
            }

            int id = done_iter.next();
            Component comp = this.items.get(id).createComponent(ViewMode2.LIST);
            if (comp instanceof JPanel) {
                ((JPanel) comp).setBackground(null);
            }
            skip = true;
        }

        // Flashing finished, clear ordered IDs and reset count
        this.orderedIds.clear();
        this.flashCount = 0;
    }

    /**
     * If highlighted is false the row gets highlightColor, otherwise its background is reset. Only
     * JPanel rows change.
     */
    private void highlightRow(Component comp) {
        int[] sentinel = ArraySentinel.get();
        if (!this.highlighted) {
            if (!(comp instanceof JPanel)) {
                return;
            }
            ((JPanel) comp).setBackground(highlightColor);
            comp.revalidate();
            comp.repaint();
            if (sentinel == null) {
                return;
            }
        }

        if (comp instanceof JPanel) {
            ((JPanel) comp).setBackground(null); // revert to default by passing null
            comp.revalidate();
            comp.repaint();
        }
    }

    private boolean isBlinking() {
        return this.blinking.get();
    }

    /**
     * Every change of state updates the icon at once, so callers do not need to call updateIcon
     * themselves.
     */
    private void setBlinking(boolean b) {
        this.blinking.set(b);
        this.updateIcon();
    }

    @Override
    @TypeUseMarker
    public Reporter createFromArgs(Object... os) {
        int[] sentinel = ArraySentinel.get();
        if (os.length != 0) {
            ItemKind2[] types = ItemKind2.values();
            int i = 0;
            boolean skip = sentinel == null;

            while (true) {
                if (skip) {
                    if (i >= types.length) {
                        break;
                    }
                    skip = false;
                } else {
                    ItemKind2 type = types[i];
                    if (type.tryExecute(os)) {
                        return type.execute(this, os);
                    }
                    i++;
                    skip = true;
                }
            }
        }
        Log.LOG.error(strings[5]);
        return null;
    }

    @Override
    public Reporter createFromTemplate(EventType2 et, FileEntry2 be) {
        return ItemActionFactory.create(AppContext2.getInstance(), et, be);
    }

    @Override
    @TypeUseAnnotation
    public Reporter createButton(String title, String text,
            String button_text, ActionListener listener) {
        ItemPanel panel = new ItemPanel(this);
        panel.setTitle(text);
        panel.logLine(title);
        panel.setButtonText(button_text);
        panel.addActionListener(listener);
        return panel;
    }

    @Override
    public Reporter addFromArgs(Object... os) {
        return this.addEntry(this.createFromArgs(os));
    }

    @Override
    public Reporter replaceEntry(Reporter target, Object... args) {
        Reporter r = this.createFromArgs(args);
        r.setVerbosity(target.getLevel());
        return this.addEntry(r);
    }

    @Override
    public Reporter mergeEntry(Reporter e1, Reporter e2) {
        e2.setVerbosity(e1.getLevel());
        return this.addEntry(e2);
    }

    @Override
    public Dimension getPanelSize() {
        return panelSize;
    }

    /**
     * Adds an entry built from the message's string form. With forward set, it also shows that
     * entry as a hover preview above the button.
     */
    public static void showNotice(@TypeUseAnnotation Messages type, boolean forward) {
        NotificationTray panel = NotificationTray.getInstance();
        Reporter pair = panel.addFromArgs(new Object[]{type.toString()});
        if (forward) {
            panel.showHover(pair);
        }
    }
}
