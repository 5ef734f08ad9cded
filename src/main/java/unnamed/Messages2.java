/*
 * Adds the program's own translation bundle to the shared Messages lookup. After initialize or
 * load has run, lookupLocal is registered with the lookups that Messages.translate checks before
 * its main bundle, so keys found here take precedence. applyLocale switches the default locale for
 * the JVM, Swing and Messages, then reloads this bundle. All of this shares the static
 * localBundle, which stays null until a bundle has been loaded.
 */
package unnamed;

import java.util.Arrays;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class Messages2
extends Messages
{

    private static final String baseName;

    private static ResourceBundle localBundle;


    /**
     * A missing bundle is logged rather than thrown; the lookup is then not registered and
     * localBundle keeps its old value.
     */
    public static void initialize() {
        try
        {
            localBundle = ResourceBundle.getBundle(messages[0],  Messages.getLocale());
            addLookup(Messages2::lookupLocal);
        }
        catch(MissingResourceException dataException)
        {
            Log.LOG.error(messages[1] + dataException.getMessage());
        }
    }


    /** Loads the translations of this program (same as {@link #initialize()}). */
    public static void load() {
        initialize();
    }

    /**
     * Messages.setLocale runs before the reload, so that loadBundle reads the locale just set; a
     * missing bundle yields an empty one rather than an exception.
     */
    public static void applyLocale(final Locale locale) {
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);;
        Messages.setLocale(locale);
        localBundle = loadBundle(messages[2], Messages.getLocale());
    }


    /**
     * Returns null when no bundle is loaded or the key is missing, so that Messages goes on to its
     * other lookups and its main bundle.
     */
    private static String lookupLocal(String key) {
        if (localBundle == null)
        {
            return null;
        }
        try
        {
            return localBundle.getString(key);
        }
        catch (MissingResourceException mre)
        {
            return null;
        }
    }


    /**
     * Returns null only while no bundle is loaded; a missing key gives the key itself, with null
     * treated as an empty key.
     */
    @Deprecated
    public static String getTextOrKey(String key) {
        if (localBundle == null)
        {
            return null;
        }
        try
        {
            return localBundle.getString(key);
        }
        catch (MissingResourceException mre)
        {
            return "" + CollectionUtils.defaultIfNull(key, "") + "";
        }
    }


    private static final String[] messages;
    static {
        final String[] decoded = new String[3];
        int count          = 0;
        String encoded     = "";
        int length         = encoded.length();
        char chunkLength   = 24;
        int key            = 48;
        int pos            = -1;
        // When there is text to decode, each chunk is XORed with the key and a seven-place cycle
        // of constants, and the next chunk's length is read from the char after the chunk.
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index    = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 == 0 ? 56 : (index % 7 == 1 ? 119 : (index % 7 == 2 ? 91 : (index % 7 == 3 ? 4 : (index % 7 == 4 ? 108 : (index % 7 == 5 ? 72 : 70))))))));
                index = index + 1;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= length)
            {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        messages = decoded;

        baseName = Messages2.messages[2];
    }

}
