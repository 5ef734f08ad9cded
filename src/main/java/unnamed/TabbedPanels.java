/*
 * Manages tabs of panels inside a content panel supplied by the caller, and reads settings from
 * PropertyStore objects. addTab creates the JTabbedPane on first use and records the last added
 * panel; collapseTabs later swaps a pane holding a single tab for that panel itself, so
 * getVisibleComponent reports whichever of the two now sits in the content panel. The static
 * getters and mergeSettings build lookup keys by appending an optional suffix to entries of KEYS,
 * and several of them fall back to a general key when the suffixed one is missing. KEYS and the
 * public key constants are filled once, by the static initializer through unpack and decode.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedPanels {
   public static final String ARRAY_KEY;
   public static final String NAME_KEY;
   public static final String ENCODED_KEY;
   public static final String VALUE_KEY;
   public static final String FLAG_KEY;

   /**
    * Lookup key table filled by the static initializer; its 23 slots are read by fixed index
    * throughout, so reordering them changes which key every method uses.
    */
   private static final String[] KEYS;
   /**
    * Fallback for getSize when there is no store or no size entry.
    */
   public static final int DEFAULT_SIZE = 18;
   public static Color ACCENT_COLOR;
   protected static final String[] PANEL_KEYS;
   protected JPanel contentPanel;
   /**
    * Created lazily by addTab and set back to null by collapseTabs, so null means the content
    * panel holds no tab pane.
    */
   protected JTabbedPane tabbedPane;
   /**
    * Panel from the latest addTab call; collapseTabs puts this one back into the content panel.
    */
   private JPanel currentPanel;

   public TabbedPanels(JPanel contentPanel) {
      this.tabbedPane = null;
      this.currentPanel = null;
      this.contentPanel = contentPanel;
   }

   public JPanel buildPanel(Observable2 database, PropertyStore store, DraggableTreeTable table) {
      // Panel creation is delegated to DraggableTreeTable; the result is then added as a tab
      // labeled from the database's title, icon and tooltip.
      JPanel panel = DraggableTreeTable.createPanel(database, store, table, new PanelDescriptor(KEYS[9], KEYS[1], KEYS[6]), PANEL_KEYS);
      this.addTab(panel, database.getTitle(), database.getIcon(), database.getToolTip());
      return panel;
   }

   public void addTab(final JPanel panel, final String title, final Icon icon, final String tooltip) {
      // The pane is added to the content panel on the first tab, or again after collapseTabs has
      // set it to null.
      if (this.tabbedPane == null) {
         this.tabbedPane = new JTabbedPane();
         this.contentPanel.add(this.tabbedPane);
      }

      this.currentPanel = panel;
      this.tabbedPane.addTab(title, icon, panel, tooltip);
   }

   public JPanel createTabPanel(final TabSource source) {
      JPanel panel = new JPanel(new BorderLayout());
      // The tab has no icon; the caller fills the empty BorderLayout panel after it has been
      // added.
      this.addTab(panel, source.getTitle(), (Icon)null, source.getToolTip());
      return panel;
   }

   // Replaces a tabbed pane that holds at most one tab by the current panel itself.
   public void collapseTabs() {
      // Runs only when a panel has been added and a pane exists with at most one tab; with two or
      // more tabs nothing changes.
      if (this.getCurrentPanel() != null && this.tabbedPane != null && this.tabbedPane.getTabCount() <= 1) {
         this.contentPanel.remove(this.tabbedPane);
         // Removing the pane and then its tab frees the panel from the pane, so it can be added to
         // the content panel directly.
         this.tabbedPane.removeTabAt(0);
         // With the field null, getVisibleComponent returns the panel and the next addTab builds a
         // fresh pane.
         this.tabbedPane = null;
         this.contentPanel.add(this.getCurrentPanel());
      }

   }

   public static PropertyStore mergeSettings(PropertyStore source, PropertyStore target, String suffix) {
      StringBuilder builder = new StringBuilder();
      // The suffix is appended to each base key, so one store can hold several variants of a
      // setting; when CollectionUtil.isEmpty reports it empty, the base keys are used unchanged.
      String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
      String splitKey = KEYS[10] + keySuffix;
      String aliasKey = KEYS[22] + keySuffix;
      String encodedKey = KEYS[17] + keySuffix;
      String parsedKey = KEYS[0] + keySuffix;
      // A null target yields a new store, so callers can pass null to get only the copied entries.
      if (target == null) {
         target = new PropertyStore();
      }

      // Each entry that is present is copied under the same key after conversion: split into an
      // array here, decoded or parsed by SettingCodec below.
      if (source.hasKey(splitKey)) {
         target.putValue(splitKey, ((String)source.getValue(splitKey)).split(""));
      }

      if (source.hasKey(encodedKey)) {
         String encoded = (String)source.getValue(encodedKey);
         // A key that is present but maps to null is not copied.
         if (encoded != null) {
            target.putValue(encodedKey, SettingCodec.decode(encoded));
         }
      }

      if (source.hasKey(parsedKey)) {
         target.putValue(parsedKey, SettingCodec.parse((String)source.getValue(parsedKey)));
      }

      if (source.hasKey(aliasKey)) {
         // Here the stored value names the target key and the suffix becomes the value, so a
         // lookup by that alias yields the variant suffix.
         target.putValue((String)source.getValue(aliasKey), keySuffix);
      }

      return target;
   }

   /**
    * Tries the suffixed key first, then a separate general key; for suffix "big" it reads KEYS[2]
    * + "big", then KEYS[7] if that is null.
    */
   public static String[] getArray(PropertyStore store, String suffix) {
      if (store == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         String[] values = (String[])store.getValue(KEYS[2] + keySuffix);
         if (values == null) {
            values = (String[])store.getValue(KEYS[7]);
         }

         return values;
      }
   }

   /**
    * Same two-step lookup as getArray, for a list; the raw List is returned without checking
    * element types.
    */
   public static List<PropertyStore> getList(PropertyStore store, String suffix) {
      if (store == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         List list = (List)store.getValue(KEYS[14] + keySuffix);
         if (list == null) {
            list = (List)store.getValue(KEYS[16]);
         }

         return list;
      }
   }

   /**
    * Same fallback, for a nested store: the suffixed KEYS[18] entry, then the KEYS[5] entry.
    */
   public static PropertyStore getSubConfig(PropertyStore store, String suffix) {
      if (store == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         PropertyStore subConfig = (PropertyStore)store.getValue(KEYS[18] + keySuffix);
         if (subConfig == null) {
            subConfig = (PropertyStore)store.getValue(KEYS[5]);
         }

         return subConfig;
      }
   }

   /**
    * Reads only the suffixed key, with no fallback to a general entry.
    */
   public static String getString(PropertyStore store, String suffix) {
      StringBuilder builder = new StringBuilder();
      String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
      return (String)store.getValue(KEYS[12] + keySuffix);
   }

   public static int getSize(PropertyStore store, String suffix) {
      if (store == null) {
         return DEFAULT_SIZE;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         String key = KEYS[15] + keySuffix;
         // The stored text must be a decimal integer: a value such as "x" makes Integer.parseInt
         // throw NumberFormatException, while a missing key gives 18.
         return store.hasKey(key) ? Integer.parseInt((String)store.getValue(key)) : DEFAULT_SIZE;
      }
   }

   public static boolean isShown(PropertyStore store, String suffix) {
      if (store == null) {
         return true;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         String key = KEYS[3] + keySuffix;
         // Hidden only when the entry exists and equals KEYS[13] ignoring case; a missing entry,
         // any other value or a null store counts as shown.
         return store.hasKey(key) && ((String)store.getValue(key)).equalsIgnoreCase(KEYS[13]) ? false : true;
      }
   }

   public static String getLabel(PropertyStore store, String suffix) {
      if (store == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         String keySuffix = CollectionUtil.isEmpty(suffix) ? "" : builder.append("").append(suffix).toString();
         return (String)store.getValue(KEYS[8] + keySuffix);
      }
   }

   public JPanel getCurrentPanel() {
      return this.currentPanel;
   }

   public Component getVisibleComponent() {
      // Before any addTab both fields are null, so this returns null; after collapseTabs it
      // returns the bare panel.
      return this.tabbedPane != null ? this.tabbedPane : this.currentPanel;
   }

   // Splits a packed literal into length-prefixed chunks and stores each decoded chunk in the table.
   private static int unpack(String[] table, int count, String packed, int firstLength, int key) {
      // Empty input fills every slot from count onward with the empty string and returns the table
      // length.
      if (packed.isEmpty()) { java.util.Arrays.fill(table, count, table.length, ""); return table.length; }
      int chunkLength = firstLength;
      // Starting at -1 makes the first chunk begin at 0, and lets the increment at the top of the
      // loop step over each length character.
      int position = -1;
      while (true) {
         position++;
         // With firstLength 3, characters 0 to 2 form the first chunk, the character at 3 holds
         // the next length n, and the next chunk spans 4 to 3 + n.
         table[count++] = decode(packed.substring(position, position + chunkLength), key);
         position += chunkLength;
         if (position >= packed.length()) {
            // The returned count is where a following call resumes, which lets the static
            // initializer chain two packed literals into one table.
            return count;
         }
         // The length is the character's numeric code, not a digit.
         chunkLength = packed.charAt(position);
      }
   }

   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         // Each character is XORed with the key combined with a position mask, so the same chunk
         // gives a different result under another key.
         chars[index] = (char)(chars[index] ^ (key ^ maskFor(index)));
         index++;
      } while (index < chars.length);
      // Interning gives equal key strings one shared instance.
      return new String(chars).intern();
   }

   private static int maskFor(int index) {
      // Masks repeat every seven positions, so index 9 uses the same mask as index 2, namely 56.
      switch (index % 7) {
         case 0:
            return 118;
         case 1:
            return 43;
         case 2:
            return 56;
         case 3:
            return 68;
         case 4:
            return 104;
         case 5:
            return 50;
         default:
            return 114;
      }
   }

   static {
      String[] decoded = new String[23];
      // The second call starts at the count the first call returned and uses its own first length
      // and key.
      int count = unpack(decoded, 0, "", '\u0015', 20);
      unpack(decoded, count, "", '\u0011', 16);
      // KEYS must be assigned before the named constants below, which copy single entries from it.
      KEYS = decoded;
      NAME_KEY = KEYS[21];
      VALUE_KEY = KEYS[18];
      ARRAY_KEY = KEYS[2];
      ENCODED_KEY = KEYS[17];
      FLAG_KEY = KEYS[4];
      // Half-intensity green at full opacity.
      ACCENT_COLOR = new Color(0.0F, 0.5F, 0.0F);
      PANEL_KEYS = new String[]{KEYS[11], KEYS[19], KEYS[20]};
   }
}
