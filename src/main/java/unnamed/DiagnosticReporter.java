/*
 * Builds a plain-text diagnostic summary of the installation, build and user environment, then
 * asks the desktop browser to open a formatted link carrying an encoded title and body. The static
 * initializer fills the string table that supplies every label, the link format and the charset
 * name, so it must finish before any method runs; appName and the initial UNDEFINED state are set
 * from it last. The isReady overloads check whether a key or an installation can be used.
 * sendReport gathers values from the current Installation service, the injected PathResolver and
 * BuildInfo, then hands the text to browseUrl.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class DiagnosticReporter {
   /**
    * Label and format table read by index; assigned once by the static initializer.
    */
   private static final String[] strings;
   public static final String appName;
   /**
    * Supplies the system description, user name, session id and platform in sendReport; if the
    * constructor got null, sendReport throws inside its try and returns false.
    */
   private PathResolver settings = null;
   private static String subject;
   private static String body;
   /**
    * Shared by all instances; its level is written as one line of each report.
    */
   private static ReportState state;
   /**
    * Only its size is used here, reported as one summary line.
    */
   public PropertyStore reporter;

   public static ReportState getStatus() {
      return state;
   }

   public DiagnosticReporter(PathResolver settings) {
      this.settings = settings;
      this.reporter = new PropertyStore();
   }

   /**
    * A null key is never ready and a valid key is ready at once; otherwise the key's name is
    * looked up in the key's own info list, or in the current selection settings when it has none,
    * and the key is ready only if that lookup finds an entry.
    */
   public static boolean isReady(PathKey key) {
      if (key == null) {
         return false;
      } else if (key.isValid()) {
         return true;
      } else {
         InfoList<?, ?> info = key.getInfo() != null ? key.getInfo() : SelectionManager.getCurrentSettings();
         return info != null && info.lookup(key.getName()) != null;
      }
   }

   /** Whether a project is ready to be reported on: its folder exists. */
   public static boolean isReady(Installation installation) {
      return installation != null && installation.existsOnDisk();
   }

   /**
    * Appends one labelled line per value in a fixed order, then opens the result through
    * browseUrl. Any exception on the way, such as a missing Installation service or a failed
    * browser launch, is logged with its message and gives false. True only means browseUrl was
    * reached, since its own false result for unsupported browsing is ignored.
    */
   private boolean sendReport() {
      Installation installation = AppContext3.current().getService(Installation.class);
      // With no server settings the address is empty and the link is still built.
      String address = installation.getServerSettings() == null ? "" : installation.getServerSettings().getSupportEmail();
      String title = strings[11];

      try {
         String text = "";
         String value = installation.getIdentity();
         text = text + strings[13] + value + strings[18];
         text = text + "\n";
         value = BuildInfo.getDescription();
         String extra = BuildInfo.getTimestamp();
         text = text + strings[2] + value + strings[19] + extra + "\n";
         text = text + "\n";
         text = text + strings[24];
         value = BuildInfo.getTimestamp();
         text = text + strings[5] + value + "\n";
         value = installation.describe(true);
         text = text + strings[12] + value + "\n";
         value = this.settings.getSystemDescription();
         text = text + strings[10] + value + "\n";
         value = System.getProperty("java.version");
         text = text + strings[17] + value + "\n";
         value = this.settings.getUserName();
         text = text + strings[23] + value + "\n";
         value = String.valueOf(this.reporter.size());
         text = text + strings[3] + value + "\n";
         value = installation.getIdentity();
         extra = this.settings.getSessionId();
         text = text + strings[7] + value + strings[1] + extra + "\n";
         value = installation.getVersion();
         extra = installation.getProfileName();
         text = text + strings[8] + value + strings[15] + extra + "\n";
         value = this.settings.getPlatform();
         text = text + strings[0] + value + "\n";
         value = String.valueOf(state.getLevel());
         text = text + strings[14] + value + "\n";
         text = text + strings[20];
         text = text + "\n";
         text = text + strings[6];
         text = text + "\n";
         browseUrl(address, title, text);
         return true;
      } catch (Exception e) {
         Log.LOG.error(strings[4] + e.getMessage());
         return false;
      }
   }

   /**
    * The address is put into the format as is, while title and text are URL-encoded first. Returns
    * false without opening anything when the platform has no Desktop or its Desktop cannot browse;
    * a malformed result throws URISyntaxException to the caller.
    */
   public static boolean browseUrl(String address, String title, String text) throws IOException, URISyntaxException {
      String url = String.format(strings[16], address, encodeUrlComponent(title), encodeUrlComponent(text));
      Desktop desktop = null;
      if (Desktop.isDesktopSupported()) {
         desktop = Desktop.getDesktop();
      }

      if (desktop == null) {
         return false;
      } else if (!desktop.isSupported(Desktop.Action.BROWSE)) {
         return false;
      } else {
         Desktop.getDesktop().browse(new URI(url));
         return true;
      }
   }

   /**
    * An UnsupportedEncodingException for the named charset is rethrown unchecked, so callers see a
    * RuntimeException.
    */
   private static final String encodeUrlComponent(String value) {
      try {
         return URLEncoder.encode(value, strings[22]).replace("", strings[21]);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   static {
      // Decodes the string table: each chunk is XORed with a key and a repeating mask.
      String[] decoded = new String[25];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = 13;
      int pos = -1;

      if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer:
      while (true) {
         int key = 42;
         String chunk = data.substring(++pos, pos + chunkLength);
         int stage = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int index = 0;

            do {
               int mask;
               switch (index % 7) {
               case 0:
                  mask = 45;
                  break;
               case 1:
                  mask = 5;
                  break;
               case 2:
                  mask = 67;
                  break;
               case 3:
                  mask = 76;
                  break;
               case 4:
                  mask = 45;
                  break;
               case 5:
                  mask = 4;
                  break;
               default:
                  mask = 80;
               }

               chars[index] = (char)(chars[index] ^ (key ^ mask));
               ++index;
            } while (index < length);

            String value = (new String(chars)).intern();
            // Stage -1 marks the first data section: after each chunk the next chunk length is
            // read and the outer loop restarts with key 42. When that section ends, the second
            // section is loaded with key 74 and stage 0, whose chunks stay in this inner loop
            // until its end assigns the table.
            switch (stage) {
            case 0:
               decoded[count++] = value;
               if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  break;
               }

               strings = decoded;
               break outer;
            default:
               decoded[count++] = value;
               if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue outer;
               }

               data = "";
               dataLength = "".length();
               chunkLength = 15;
               pos = -1;
            }

            key = 74;
            chunk = data.substring(++pos, pos + chunkLength);
            stage = 0;
         }
      }

      // Must come after the table is assigned, because appName reads from it.
      appName = strings[9];
      subject = "";
      body = "";
      state = ReportState.UNDEFINED;
   }
}
