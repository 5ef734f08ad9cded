/*
 * Collects named Swing components in a shared synchronized map and shows them as tabs of one
 * JFrame. addTab and addTabs put components into the map. show creates the shared listener the
 * first time it is called, copying the map's entries into its tab list at that moment, and then
 * builds or reuses the frame. On focus, open and activation it adds an accept-all key filter to
 * AppContext, and on focus loss, deactivation and closing it removes that filter. Closing disposes
 * the frame and sets it to null, but the listener and its tab list stay.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TabbedWindowListener extends WindowAdapter {

    /**
     * Filled only by the constructor, so components added after the first show are not shown as
     * tabs by this instance.
     */
    private final List<TabEntry> tabs;

    private JFrame frame;

    private KeyFilter filter = (key) -> true;

    private static TabbedWindowListener instance;

    /**
     * Wraps each map entry in a TabEntry. The tab order follows the map's iteration order, which a
     * HashMap does not specify.
     */
    public TabbedWindowListener(Map<String, JComponent> composite) {
        tabs = new ArrayList<>();
        composite.entrySet().stream().map(entry -> new TabEntry(entry.getKey(), entry.getValue())).forEach(tabs::add);
    }

    /**
     * Combines the dialogs into one panel through ConfigUtil and registers that panel under the
     * given title.
     */
    public static void addTabs(String tp, ComponentHost2[] dialogs) {
        addTab(tp, ConfigUtil.createPanel(dialogs));
    }

    private static boolean checkName(String realTitle) {
        return false;
    }

    /**
     * A later call with the same title replaces the component stored earlier under that title.
     */
    public static void addTab(String title, JComponent dlg) {
        components.put(title, dlg);
        if (instance != null) {
            instance.onTabAdded(title, dlg);
        }
    }

    public static Map<String, JComponent> getComponents() {
        return components;
    }

    private void onTabAdded(String title, JComponent dlg) {

    }

    /**
     * The first call fixes which tabs the instance holds. Later calls reuse the same instance and
     * its tabs.
     */
    public static JFrame show() {
        if (instance == null) {
            instance = new TabbedWindowListener(components);
        }
        return instance.buildFrame();
    }

    private JFrame buildFrame() {
        int j = Stopwatch.getLevel();
        if (frame == null) {
            frame = new JFrame(new Messages(title).toString());
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);
        }

        // A new tab pane is built on every call and replaces the frame's content, so each show
        // adds all tabs again instead of stacking panes.
        final JTabbedPane pane = new JTabbedPane();

        final Iterator<TabEntry> iterator = tabs.iterator();
        // A non-zero level takes the first entry without checking hasNext().
        boolean skipCheck = j != 0;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            final TabEntry entry = iterator.next();
            pane.addTab(new Messages(entry.title).toString(), entry.component);
        }
        frame.setContentPane(pane);
        frame.setVisible(true);
        // pack runs after setVisible and sizes the frame to the tab pane's preferred size.
        frame.pack();
        return frame;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        AppContext.getInstance().addKeyFilter(filter);
    }

    @Override
    public void windowOpened(WindowEvent e) {
        AppContext.getInstance().addKeyFilter(filter);
    }

    @Override
    public void windowActivated(WindowEvent e) {
        AppContext.getInstance().addKeyFilter(filter);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        AppContext.getInstance().removeKeyFilter(filter);
    }

    /**
     * Removes the filter before disposing the frame. Setting frame to null makes the next show
     * create a new frame, while the listener and its tabs are kept.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        AppContext.getInstance().removeKeyFilter(filter);
        frame.dispose();
        frame = null;
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        AppContext.getInstance().removeKeyFilter(filter);
    }

    /**
     * Message key for the frame title, set once by the static block below and passed to Messages
     * in buildFrame.
     */
    private static final String title;

    // Decodes the obfuscated window title.
    static {
        // Each character is XORed with 66 XOR a key chosen by its index modulo 7. The loop runs
        // only when there are characters to process.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int keyChar;
            switch (index % 7) {
                case 0:
                    keyChar = 37;
                    break;
                case 1:
                    keyChar = 82;
                    break;
                case 2:
                    keyChar = 119;
                    break;
                case 3:
                    keyChar = 117;
                    break;
                case 4:
                    keyChar = 91;
                    break;
                case 5:
                    keyChar = 126;
                    break;
                default:
                    keyChar = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (66 ^ keyChar));
            index++;
        } while (index < chars.length);
        title = new String(chars).intern();
    }

    /**
     * Shared by all callers and read by the constructor when show first creates the instance.
     * Although it is declared after the title block, it is initialized before any static method
     * can run.
     */
    private static Map<String, JComponent> components = Collections.synchronizedMap(new HashMap<String, JComponent>());
}
