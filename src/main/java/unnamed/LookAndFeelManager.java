/*
 * Installs a Swing look and feel chosen by name, title or index from nine LookAndFeelType values,
 * and records which one is current. A static initializer builds the strings table, which supplies
 * property keys and values, class names and log messages. themeNames and themeTitles are parallel
 * arrays whose positions are the indexes that applyThemeByIndex passes to
 * LookAndFeelType.fromIndex. applyTheme builds a Properties set and installs the look and feel. It
 * then stores the choice in AppConfig and currentThemeName, refreshes each initialized AppContext2
 * view and sets shared UIManager defaults.
 */
package unnamed;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

import java.awt.Color;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class LookAndFeelManager {

    /**
     * Set from the first entry of strings once the table is built.
     */
    private static final String themeKey;
    /**
     * Kept in the same enum order as themeTitles, so a match in either array gives the same index
     * for applyThemeByIndex.
     */
    public static final String[] themeNames;
    public static final String[] themeTitles;
    /**
     * Starts as the Aluminium name and is reassigned by applyTheme after every call that does not
     * throw.
     */
    public static String currentThemeName;
    /**
     * While this equals the empty literal, getCurrentThemeName falls back to currentThemeName;
     * within this class it is only assigned in the initializer.
     */
    private static String overrideThemeName;

    /**
     * Read by fixed index throughout the class; the initializer sizes it at 36 slots.
     */
    private static final String[] strings;

    static {
        // Decodes the packed string table: two segments of length-prefixed pieces
        final String[] golds = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int pieceLength = 19;
        int key = 63;
        int pos = -1;
        boolean lastSegment = false;
        // With no packed text the loop is skipped and every slot is filled, so later indexed reads
        // never see null.
        if (packed.isEmpty()) java.util.Arrays.fill(golds, ""); else while (true) {
            // Arguments are evaluated left to right, so both bounds use the incremented pos: on
            // the first pass pos goes from -1 to 0 and the piece spans 0 to 19.
            String buffer = packed.substring(++pos, pos + pieceLength);
            char[] chars = buffer.toCharArray();
            int idx = 0;
            do {
                int mask;
                // The mask repeats with period 7 over the character position, and each character
                // is XORed with key ^ mask.
                switch (idx % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            } while (++idx < chars.length);
            // Interning makes equal pieces share one String instance.
            golds[count++] = new String(chars).intern();
            pos += pieceLength;
            // If characters remain, the one at pos is the next piece's length, and the next ++pos
            // skips over it; for example, after the first piece pos is 19 and the piece starts at
            // 20.
            if (pos < packedLength) {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            // Switches to the second segment with its own text, starting length and key, and
            // resets pos so the next pass reads from its start.
            packed = "";
            packedLength = packed.length();
            pieceLength = '%';
            pos = -1;
            key = 56;
            lastSegment = true;
        }
        strings = golds;
        themeKey = strings[0];
        themeNames = new String[] {LookAndFeelType.AERO.getName(), LookAndFeelType.FAST.getName(), LookAndFeelType.MCWIN.getName(), LookAndFeelType.ALUMINIUM.getName(), LookAndFeelType.GRAPHITE.getName(), LookAndFeelType.HIFI.getName(), LookAndFeelType.NOIRE.getName(), LookAndFeelType.TEXTURE.getName(), LookAndFeelType.NIMBUS.getName()};
        themeTitles = new String[] {LookAndFeelType.AERO.getTitle(), LookAndFeelType.FAST.getTitle(), LookAndFeelType.MCWIN.getTitle(), LookAndFeelType.ALUMINIUM.getTitle(), LookAndFeelType.GRAPHITE.getTitle(), LookAndFeelType.HIFI.getTitle(), LookAndFeelType.NOIRE.getTitle(), LookAndFeelType.TEXTURE.getTitle(), LookAndFeelType.NIMBUS.getTitle()};
        currentThemeName = LookAndFeelType.ALUMINIUM.getName();
        overrideThemeName = "";
    }

    private static Properties newProperties() {
        return new Properties();
    }

    /**
     * Returns the recorded currentThemeName unless overrideThemeName holds something other than
     * the empty literal.
     */
    public static String getCurrentThemeName() {

        if ("".equals(overrideThemeName))
            return getDefaultThemeName();
        return overrideThemeName;
    }

    private static String getDefaultThemeName() {
        return currentThemeName;
    }

    /**
     * Searches themeNames first and then themeTitles, and applies the first match by its array
     * position. A name found in neither array changes nothing and logs nothing.
     */
    public static void applyThemeByName(String name) {
        int index = 0;
        String[] strs = SettingsDialog3.getStrings();
        for (String s : themeNames) {
            if (s.equals(name)) {
                if (applyThemeByIndex(index))
                    if ((Log.LOG != null)) {
                        Log.LOG.info(Messages.get(strings[3]) + name);
                        if (strs == null)
                            return;
                    }
                // Reached when applyThemeByIndex returns false, or when it succeeds while strs is
                // non-null.
                if (Log.LOG != null)
                    Log.LOG.error(Messages.get(strings[35]) + name);
                return;
            }
            index++;
        }
        index = 0;
        for (String s : themeTitles) {
            if (s.equals(name)) {
                // In the titles pass, a failed apply returns without logging anything.
                if (applyThemeByIndex(index)) {
                    if (Log.LOG != null) {
                        Log.LOG.info(Messages.get(strings[1]) + name);
                        if (strs == null)
                            return;
                    }
                    if (Log.LOG != null)
                        Log.LOG.error(Messages.get(strings[15]) + name);
                }
                return;
            }
            index++;
        }
    }

    public static boolean applyThemeByIndex(int index) {
        // The index is a position in themeNames or themeTitles, and LookAndFeelType.fromIndex maps
        // it to the enum value.
        return applyTheme(LookAndFeelType.fromIndex(index));
    }

    /**
     * Returns false if the switch reaches default or if any exception is thrown; an exception is
     * logged and not rethrown.
     */
    public static boolean applyTheme(LookAndFeelType theme) {
        boolean result = true;
        String[] strs = SettingsDialog3.getStrings();
        try {
            // A new Properties set is built on each call and passed to whichever JTattoo theme is
            // selected; the NIMBUS case installs its look and feel without these properties.
            Properties props = newProperties();
            props.put(strings[16], strings[2]);
            props.put(strings[17], "");
            props.put(strings[4], strings[14]);
            props.put(strings[21], strings[6]);
            props.put(strings[10], strings[6]);
            props.put(strings[11], strings[20]);
            props.put(strings[27], strings[7]);
            props.put(strings[29], strings[6]);
            props.put(strings[9], strings[12]);
            props.put(strings[31], strings[22]);
            props.put(strings[33], strings[12]);
            // when strs is set, each case falls through to the next one
            switch (theme) {
                // Because default comes last, a run that falls through ends with result set to
                // false, even though each later look and feel was installed along the way.
                case AERO:
                    AeroLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[30]);
                    if (strs == null)
                        break;
                case ALUMINIUM:
                    AluminiumLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[32]);
                    if (strs == null)
                        break;
                case FAST:
                    FastLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[18]);
                    if (strs == null)
                        break;
                case GRAPHITE:
                    GraphiteLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[13]);
                    if (strs == null)
                        break;
                case HIFI:
                    HiFiLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[34]);
                    if (strs == null)
                        break;
                case MCWIN:
                    McWinLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[25]);
                    if (strs == null)
                        break;
                case NOIRE:
                    NoireLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[19]);
                    if (strs == null)
                        break;
                case TEXTURE:
                    TextureLookAndFeel.setTheme(props);
                    UIManager.setLookAndFeel(strings[28]);
                    if (strs == null)
                        break;
                case NIMBUS:
                    UIManager.setLookAndFeel(strings[8]);
                    if (strs == null)
                        break;
                default:
                    result = false;
            }
            // These steps also run when default set result to false, since only an exception skips
            // them; theme.getIndex() selects the matching themeNames entry.
            AppConfig.setTheme(theme.toString());
            currentThemeName = themeNames[theme.getIndex()];
            // A component tree is refreshed only for AppContext2 instances whose lifecycle has
            // reached INITIALIZED, so views that have not finished starting are left alone.
            AppContext2.forEachContext(appCtx -> {
                if (appCtx.getLifecycle().hasReached(LifecycleState.INITIALIZED))
                    if ((appCtx instanceof AppContext2)) {
                        AppContext2 appContext;
                        SwingUtilities.updateComponentTreeUI((appContext = (AppContext2)appCtx).getView().getRootComponent());
                    }
            });
            // These defaults are set on every successful pass, after the installed look and feel:
            // a pale yellow color (255, 247, 200) and a grey line border (76, 79, 83) under keys
            // from the table.
            UIDefaults uidefaults = UIManager.getDefaults();
            uidefaults.put(strings[26], strings[23]);
            UIManager.put(strings[24], new ColorUIResource(255, 247, 200));
            Border b = BorderFactory.createLineBorder(new Color(76, 79, 83));
            UIManager.put(strings[5], b);
            // Tooltips stay visible for 15000 ms, or 15 seconds, before they are dismissed.
            ToolTipManager.sharedInstance().setDismissDelay(15000);
        } catch (Exception ex) {
            // Only the message goes to the error log; the full stack trace is logged at debug
            // level.
            Log.LOG.error(ex.getMessage());
            Log.LOG.debug(Log.stackTrace(ex));
            result = false;
        }
        return result;
    }
}
