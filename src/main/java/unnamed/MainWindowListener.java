/*
 * Builds one main JFrame when first needed, shows it, and keeps a key filter registered with
 * AppContext while that frame is focused or active. show creates the shared listener the first
 * time it is called and asks it for the frame. The listener is attached to the frame as both a
 * window listener and a focus listener. Gaining focus, opening or activating adds the filter;
 * losing focus, deactivating or closing removes it. Closing also disposes the frame and clears the
 * field, so the next show builds a new frame.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class MainWindowListener
        extends WindowAdapter
{
    private JFrame frame = null;
    /**
     * Accepts every key. The same lambda object is passed to every add and remove call.
     */
    private KeyFilter filter = (key) -> true;
    /**
     * The shared instance. It is null until the first show call, so getInstance returns null
     * before then.
     */
    private static MainWindowListener instance;
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table.
    static {
        // Two entries: buildFrame uses index 0 as the icon path and index 1 as the message key for
        // the title.
        String[] strings = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '4';
        int position = -1;
        if (encoded.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            char[] chars = encoded.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do {
                int keyChar;
                switch (index % 7) {
                    case 0:
                        keyChar = 84;
                        break;
                    case 1:
                        keyChar = 30;
                        break;
                    case 2:
                        keyChar = 78;
                        break;
                    case 3:
                        keyChar = 17;
                        break;
                    case 4:
                        keyChar = 59;
                        break;
                    case 5:
                        keyChar = 116;
                        break;
                    default:
                        keyChar = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (101 ^ keyChar));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        decodedStrings = strings;
        instance = null;
    }

    public static JFrame show() {
        if (instance == null) {
            instance = new MainWindowListener();
        }
        return instance.buildFrame();
    }

    public static MainWindowListener getInstance() {
        return instance;
    }

    /**
     * Reuses the frame if one exists; otherwise creates it at 700 by 800 pixels. In both cases the
     * frame is made visible, so calling show again brings back the same frame instead of opening a
     * second one.
     */
    private JFrame buildFrame() {
        if (frame == null) {
            String[] strings = decodedStrings;
            frame = new JFrame(Messages2.get(strings[1]));
            frame.setSize(700, 800);
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);
            ImageIcon icon = new ImageIcon(strings[0]);
            frame.setIconImage(icon.getImage());
        }
        frame.setVisible(true);
        return frame;
    }

    /**
     * Gaining focus, opening and activating each call add, so the same filter can be passed to
     * AppContext several times in a row.
     */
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
     * build a new frame, while instance is kept.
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

}
