/*
 * Drives a product-licensing environment from a Swing front end. main runs on the event dispatch
 * thread: it sets up the log file, loads messages and the theme, logs configuration details, then
 * builds an Environment for the product, registers it with the PathResolver, verifies it and
 * offers to deactivate an active, unexpired license before exiting. runInWindow shows a parent
 * window and a license activation dialog, while checkAccess and checkHosted return a boolean that
 * combines verification or a hosted connection with feature availability. Every log, message and
 * dialog text is read from STRINGS, which the static initializer fills when the class loads,
 * before any of these methods can run.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.util.Supplier;

public class SurveyLauncher {
    private final static String[] STRINGS;

    /**
     * Show an error dialog with a clickable label
     * @param owner Component of dialog
     */
    public static void showNoticeDialog(Component owner) {
        // The label text comes from a Messages lookup; the hand cursor and the LinkHandler
        // listener make the label act as a clickable link inside the dialog.
        JLabel label = new JLabel(Messages.get(STRINGS[4]));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new LinkHandler());

        // showMessageDialog blocks until the user closes the dialog.
        JOptionPane.showMessageDialog(owner, label, Messages.get(STRINGS[19]), JOptionPane.ERROR_MESSAGE);
    }
    /**
     * Run within application window
     *
     * @param parent Parent window
     * @param config Config
     */
    public static void runInWindow(Window parent, PathResolver config) {
        // A null config is logged and the method returns without showing any window.
        if (config == null) {
            Log.LOG.error(STRINGS[11]);

            return;
        }
        
        // A missing parent is replaced by a new JFrame, so the icon, positioning and visibility
        // steps below always have a window to act on.
        if (parent == null) {
            parent = new JFrame();
        }
        // Ajouter une seule icône de l'application
        BufferedImage icon_logo = IconLoader.loadImage(STRINGS[18]);
        // The icon is applied only when the loader returned an image; a null result leaves the
        // window's default icon.
        if (icon_logo != null)
            parent.setIconImage(icon_logo);

        // Passing null centers the window on the screen.
        parent.setLocationRelativeTo(null);
        parent.setVisible(true);
        parent.toFront();
        Log.LOG.info(STRINGS[0]);

        // The parent is hidden again once setVisible on the dialog returns; it is not disposed.
        LicenseActivationDialog dialog = new LicenseActivationDialog(parent, config);
        dialog.setVisible(true);
        
        parent.setVisible(false);
    }

    public static boolean checkAccess(@TypeUseAnnotation PathResolver config,@TypeUseAnnotation Feature feature) {
        Log.LOG.info(STRINGS[6], feature);
        // The feature is logged before this check, so a null feature still appears in the log
        // before the error.
        if (config == null || feature == null ) {
            Log.LOG.error(STRINGS[12]);
            return false;
        }
        
        Environment environment;
         boolean isFeatureAccess;
       
            // Each call creates a new Environment and registers it with the config.
            environment = new Environment(config, ProductType.MYSURVEYAPPLICATION);
            config.register(environment);
            
            // Online use is allowed before verify(false) is called, so the verification may go
            // online.
            environment.setAllowOnline(true);
            isFeatureAccess = environment.verify(false);
        // Each check runs only if the previous one passed; for example, verify returning true and
        // isValid returning false yields false without asking the feature.
        if (isFeatureAccess) {
            isFeatureAccess = environment.isValid();
        }
        if (isFeatureAccess) {
            isFeatureAccess = feature.isAvailable();
        }
        return isFeatureAccess;
        }
    
    /**
     * Check feature can execute in hosted mode
     *
     * @param feature Feature
     * @return Check result
     */
    public static boolean checkHosted(@TypeUseAnnotation Feature feature,Agent agent) {
        Log.LOG.info(STRINGS[1], feature);

        if (feature == null) {
            Log.LOG.error(STRINGS[2]);

            return false;
        }
        
        ConnectionMode mode = ConnectionMode.HOSTED;
        
       
            // Connects with no owner window and disconnects straight away; the result below is
            // read after disconnect.
            mode.connect( (Window)null , agent , false);
            mode.disconnect();
        
        
        // The feature is asked only when the mode reports it is connected.
        return mode.isConnected() && feature.isAvailable();
    }

    public static void main(String[] args) {

        // All work runs on the event dispatch thread; main itself returns at once.
        EventQueue.invokeLater(() -> {
            try {
                // The log path is the system property value, or an empty string when unset, with
                // the suffix joined as plain text.
                Log.setFile(Paths.get(System.getProperties().getProperty(STRINGS[5], "") + STRINGS[17]));
                
                // Messages and the theme are loaded before any dialog below is shown.
                Messages2.load();
                
                LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
                
                final PathResolver config = PathResolver.getInstance();
                
                Log.LOG.info(STRINGS[13], config.getName());
               
                Log.LOG.info(STRINGS[14], config.getHomePath());
                Log.LOG.info(STRINGS[3], config.getVersion());
                Log.LOG.info(STRINGS[10], System.getenv(STRINGS[15]));
                Log.LOG.info(STRINGS[8], config.getVersion());

                Path path = config.getPath(null, false);
                Log.LOG.info(STRINGS[7], new Supplier<?>[] {path::toString});

                final Environment environment = new Environment(config, ProductType.MYSURVEYAPPLICATION);
                config.register(environment);
                // Verification here passes true, while checkAccess passes false.
                environment.verify(true);

                // Deactivation is offered only for an activated, unexpired environment; any answer
                // other than Yes leaves it untouched.
                if (environment.isActivated() && !environment.isExpired()) {
                    if (JOptionPane.showConfirmDialog(null, STRINGS[9], STRINGS[16], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        environment.deactivate();
                    }
                }

                // The process exits explicitly with 0 on success; any exception is logged with its
                // stack trace and ends with status 1.
                System.exit(0);
            } catch (Exception e) {
                Log.LOG.error(Log.stackTrace(e));

                System.exit(1);
            }
        });
    }
    
    static {
        // decodes the string table: each chunk is XORed with a seed and a 7-value key
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0019';
        int position = -1;
        int seed = 122;
        boolean firstBlock = true;

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 1;
                        break;
                    case 5:
                        key = 127;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (!firstBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001e';
            position = -1;
            seed = 53;
            firstBlock = false;
        }
        // STRINGS is assigned only here and holds 20 slots, so every index used in this class must
        // stay between 0 and 19.
        STRINGS = decoded;
    }
   
}
