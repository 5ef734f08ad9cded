package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides a convenience interface to the {@link ResourceBundle} class.
 * 
 * <p>A message consists of a resource key and arguments.
 */
public class Messages {

    public static final String appName;

    private static final String bundleName;

    protected static Locale locale;


    private static Map<String, String>        cache   = null;
    private static       ResourceBundle       bundle  = null;
    private static final Collection<Function<String,String>> lookups;

    public static final Messages emptyMessage;


    public static Locale getLocale() {
        return locale;
    }


    private Object[] args = null;
    protected String key;
    /** The text of the message, as it was when the message was made. */
    protected String text;

    /** Shared messages of the program; their texts are in the translation tables. */
    public static final Messages DEFAULT = new Messages();
    public static final Messages EMPTY = new Messages();
    public static final Messages NONE = new Messages();
    public static final Messages BLANK = new Messages();
    public static final Messages DEFAULT_GROUP = new Messages();
    public static final Messages DEFAULT_VALUE = new Messages();
    public static final Messages DEFAULT_TYPE = new Messages();
    public static final Messages FATAL_ERROR = new Messages();
    public static final Messages defaults = new Messages();

    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public Object[] getArgs() {
		return args;
	}

	public Messages(String key, Object... args) {
    	this.key  = key;
        this.args = args;
        if (isInvalid())
        {
            Log.LOG.error(strings[5]);
            this.args    = new Object[1];
            this.args[0] = strings[10];
        }
        this.text = toString();
    }

    public Messages() {
		this.key  = "";
        this.args = new Object[0]; 
        this.text = "";
	}

	/**
     * Attempts to determine if this message is a <i>text message</i>.
     * <p>
     * There are 2 possible ways to determine if this message is a {@code text message}
     * <ul>
     * <li>If the key is {@code null} and the first argument is a string, returns true.</li>
     * <li>If the message properties (.properties files) or one of the lookups contain an entry with the {@code key}, returns true.</li>
     * </ul>
     * <p>
     * Otherwise returns false.
     *
     * @return true if this is a <i>text message</i>.
     */
    public boolean isText() {
        if (key == null && !CollectionUtils.isEmpty(args))
        {
            if (args[0] instanceof String)
            {
                return true;
            }
        }

        if (hasKey(key))
        {
            return true;
        }

        return false;
    }


    /**
     * Set a new locale and reload the resource bundle accordingly.
     *
     * @param locale
     */
    public static void setLocale(final Locale locale) {
        Messages.locale = locale;
        Messages.bundle = loadBundle(strings[11], locale);
    }

    @Override
	public String toString() {
        if (key != null)
        {
            return format(key, args);
        }
        return (String)args[0];
    }
    
    public Messages append(String append) {
        return new Messages(key + append, args);
    }
    
    /** The resource bundle of the messages in the current locale. */
    public static ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * The resource bundle of that name, or an empty bundle when there is none (every key is then
     * missing).
     */
    protected static ResourceBundle loadBundle(String name, Locale locale) {
        try
        {
            return ResourceBundle.getBundle(name, locale);
        }
        catch (MissingResourceException mre)
        {
            return new ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
        }
    }

    protected static void addLookup(Function<String,String> func) {
        lookups.add(func);
    }
    
    /**
     * Return {@code true} if the properties (.properties files) or one of the
     * lookups contain an entry with the key.
     * <p>
     * Accents and spaces are removed from {@code key} before the lookup.
     *
     * @param key
     * @return true if there is an entry in the message properties.
     */
    public static boolean hasKey(String key) {
        if (key == null)
        {
            return false;
        }
        key  = StringUtils.stripAccents(key).replaceAll(" ", "");
        if (bundle.containsKey(key))
        {
            return true;
        }
        else
        {
            for (Function<String, String> func : lookups)
            {
                if (func.apply(key) != null)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This method serves as a common point for retrieving Strings that are
     * keys in translation maps. If there is a MissingResourceException, it
     * stores a placeholder for the key in the cache.
     * <p>
     * Accents and spaces are removed from {@code key} before the lookup.
     * 
     * @param key identifier for a resource string
     * @return the translation value
     */
    protected static String translate(String key) {
        String localized;
        if (key == null)
        {
            Log.LOG.error(strings[13]);
            return strings[12];
        }

        String canonicalKey = StringUtils.stripAccents(key).replaceAll(" ", "");
        try
        {
            for (Function<String, String> func : lookups)
            {
                localized = func.apply(canonicalKey);
                if (localized != null)
                {
                    return localized;
                }
            }
            return bundle.getString(canonicalKey);
        }
        catch (MissingResourceException mre)
        {
            String loc = new Throwable().getStackTrace()[1].toString();
            if (loc.indexOf("") > -1)
            {
                loc = loc.substring(loc.indexOf(""), loc.length());
            }
            if (Log.LOG != null)
                Log.LOG.log(Log.MISSING_RESOURCE, strings[2] + loc + strings[0] + key + "");
            else
                System.err.println(strings[4] + loc + strings[7] + key + "");
        }
        catch (Exception ex)
        {
            System.err.println(strings[8] + key + "");
        }
        cache.put(key, "" + key + "");
        return "" + key + "";
    }

    /**
     * Returns a formatted String using the specified format String and
     * arguments. Arguments without a place in the format are appended.
     * 
     * @param key the resource key identifying a message format string.
     * @param args arguments
     * @return A formatted String.
     * @see MessageFormat
     */
    public static String format(String key, Object... args) {
        String s = translate(key);

        if (CollectionUtils.isEmpty(args))
        {
            return s;
        }
        
        MessageFormat mf = new MessageFormat(s.replace("", strings[3]));
        
        StringBuilder fmt = new StringBuilder( mf.format(args) );
        for (int i= mf.getFormats().length; i< args.length; i++)
        {
            fmt.append(" " + args[i]);
        }
        
        return fmt.toString();
    }

    
    /** The translation of {@code key} formatted with the arguments (see {@link #format}). */
    public static String get(String key, Object... args) {
        return format(key, args);
    }

    public static String getMessage(String key, Object... args) {
        return format(key, args);
    }

    public static String getText(String key, Object... args) {
        return format(key, args);
    }

    public static String getString(String key) {
        return format(key);
    }

    /** The translation of {@code key}, or {@code fallback} when there is none. */
    public static String getString(String key, String fallback) {
        return hasKey(key) ? translate(key) : fallback;
    }

    public static String text(String key) {
        return format(key);
    }

    /** The translation of {@code key}, unformatted. */
    public static String lookup(String key) {
        return translate(key);
    }

    /** The translation of {@code key} as a {@link MessageFormat} pattern, unformatted. */
    public static String getPattern(String key) {
        return translate(key);
    }

    /** The translation of {@code key} for a title: its first letter upper-case. */
    public static String formatTitle(String key) {
        String s = format(key);
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(locale) + s.substring(1);
    }

    /** Whether there is a translation for {@code key}. */
    public static boolean isSet(String key) {
        return hasKey(key);
    }

    /**
     * Return true if the key is empty and the first argument is not a string.
     * @return true if invalid message.
     */
    public boolean isInvalid() {
        return CollectionUtils.isEmpty(key) && !hasNoText();
    }
    
    /**
     * Return true if there is a first argument and it is a string.
     * @return true if the first argument is a string.
     */
    public boolean hasNoText() {
        if (CollectionUtils.isEmpty(args))
        {
            return false;
        }
        return (args[0] instanceof String);
    }

    /** The message itself, as a summary. */
    public Messages getSummary() {
        return this;
    }

    /** The detailed message: the key with the given part added. */
    public Messages getDetail(String part) {
        return append(part);
    }

    /** The tooltip of the message: its key with the tooltip suffix. */
    public Messages getTooltip() {
        return appendSuffix();
    }

    /** Whether the text of the message contains {@code text}. */
    public boolean contains(String text) {
        return text != null && toString().contains(text);
    }

    @TypeUseAnnotation
    public Messages appendSuffix() {
        return append(strings[9]);
    }

    @TypeUseMarker
    public static Messages suffixOrNull(@TypeUseMarker Messages base) {
        if (CollectionUtils.isNull(base))
        {
            return null;
        }
        return base.appendSuffix();
    }
    
    private static boolean debugEnabled;
    public static void setDebugEnabled(boolean debugEnabled) {
        Messages.debugEnabled = debugEnabled;
    }
    
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    public static boolean isDebugDisabled() {
        return !isDebugEnabled();
    }

    private static final String[] strings;
    static {
        final String[] decoded = new String[14];
        int count          = 0;
        String encoded     = "";
        int length         = encoded.length();
        char chunkLength   = 22;
        Messages.setDebugEnabled(true);

        int key      = 24;
        boolean last = false;
        int pos      = -1;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index    = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 == 0 ? 119
                                                            : (index % 7 == 1 ? 65
                                                            : (index % 7 == 2 ? 7
                                                            : (index % 7 == 3 ? 103
                                                            : (index % 7 == 4 ? 116
                                                            : (index % 7 == 5 ? 7
                                                            : 124))))))));
                index = index + 1;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (last)
            {
                break;
            }
            // the second part is decoded with another key
            encoded     = "";
            length      = encoded.length();
            chunkLength = 4;
            pos         = -1;
            key         = 34;
            last        = true;
        }
        strings = decoded;

        appName = strings[1];

        bundleName = strings[11];

        locale = Locale.getDefault();
        cache  = new HashMap<>();
        bundle = loadBundle(strings[6], Messages.getLocale());
        lookups     = new ArrayList<>(CollectionUtils.asList(new Function[]{cache::get}));

        emptyMessage = DefaultTarget.EMPTY;
    }

}
