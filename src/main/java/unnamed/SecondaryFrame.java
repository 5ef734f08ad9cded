/*
 * Provides a secondary window tied to a ComponentHost: it tracks its own moves and focus through
 * listeners built with the host, uses a default icon when one exists, and leaves closing to its
 * own close listener. A static helper briefly toggles always-on-top on any frame and logs a
 * warning in the cases where it returns without success, using a message decoded once at class
 * load.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class SecondaryFrame extends JFrame implements KeyListener {
    private static final long serialVersionUID = 1L;
    ComponentHost host;

    static ResourceLocator iconLoader;

    public SecondaryFrame(ComponentHost host, String title) {
        super();
        // Registered before the host field is assigned, so the listener holds the host it was
        // given rather than reading the field.
        addComponentListener(new ComponentMoveListener(
                this, host));
        addWindowFocusListener(new SecondaryFocusListener(this));
        setTitle(title);
        this.host = host;
        initListeners();
        URL url = ResourceLocator.getDefaultUrl();
        if (url != null) { // no icon where its resource is absent
            Image icon = Toolkit.getDefaultToolkit().getImage(url);
            setIconImage(icon);
        }
        // The close button does nothing by default; closing is handled by the listener added in
        // initListeners.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Setting always-on-top on and then off raises the window without pinning it; the warning is
     * logged when the feature is unsupported, or when the host tokens are null.
     */
    public static void refreshAlwaysOnTop(JFrame instance) {
        int[] tokens = ComponentHost.getTokens();
        if (instance.isAlwaysOnTopSupported()) {
            instance.setAlwaysOnTop(true);
            instance.setAlwaysOnTop(false);
            if (tokens != null) {
                return;
            }
        }
        Log.LOG.warn(alwaysOnTopWarning);
    }

    private static final String alwaysOnTopWarning;
    static {
        // Decodes the warning text in place by xoring each character with the key and a mask
        // picked by position modulo 7; an empty input skips the loop.
        char[] chunk = "".toCharArray();
        int size = chunk.length;
        int current = 0;
        int key = 105;
        // each character is xored with the key and a seven-step mask
        if (size > 0) do {
            int mask;
            switch (current % 7) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 21;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chunk[current] = (char) (chunk[current] ^ (key ^ mask));
            current++;
        } while (current < size);
        String text = new String(chunk).intern();
        alwaysOnTopWarning = text;
        // Created here so one shared resource locator exists as soon as the class loads.
        iconLoader = new ResourceLocator();
    }

    private void initListeners() {
        addWindowListener(new SecondaryCloseListener(this));
    }

    /**
     * The key events are accepted but ignored, so the frame has no keyboard behaviour of its own.
     */
    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
