/*
 * Builds an undecorated window that shows an installation's title, versions, install user, install
 * and data folders, a footer with language and build details, and a status label above a progress
 * bar. As a Sink it reports progress: onStatus sets the label, onProgress moves the bar and
 * onComplete hides the window. The static initializer fills the strings table, and every layout
 * constraint, font name and message key in the constructor is read from it, so it must run before
 * any frame is built. An IllegalArgumentException or SecurityException thrown while building the
 * window is logged, and then the process exits.
 */
package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class SetupFrame
  extends JFrame
  implements Sink, KeyFilter
{
  private static final long serialVersionUID = 1L;
  /**
   * Supplies the product name, install user, data folder and environment. It is assigned early in
   * the constructor, before any of these are read.
   */
  private PathResolver session;
  /**
   * Created at the end of the static initializer, after the strings table is filled.
   */
  static ResourceLocator resources;
  
  // Decodes the string table: two packed segments, each a run of length-prefixed chunks
  static
  {
    // Holds 50 entries, and the constructor reads indices up to 49. A segment that decodes more
    // chunks than this would throw ArrayIndexOutOfBoundsException.
    String[] decoded = new String[50];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length is fixed here. After each chunk, the character that follows it
    // gives the next chunk's length.
    char chunkLength = '\023';
    int index = -1;
    // Each segment has its own key. Each character is XORed with key ^ mask, and the mask cycles
    // through seven values by its position within the chunk.
    int key = 33;
    boolean secondSegment = false;
    // An empty packed string skips decoding and fills every entry with an empty string.
    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
      // The pre-increment moves past the length character before the end is computed. With index
      // -1 and length 19, the chunk is [0,19) and index ends at 19. The next pass reads the length
      // at 19 and takes the chunk from 20.
      char[] chars = packed.substring(++index, index + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
        case 0:
          mask = 65;
          break;
        case 1:
          mask = 101;
          break;
        case 2:
          mask = 95;
          break;
        case 3:
          mask = 125;
          break;
        case 4:
          mask = 88;
          break;
        case 5:
          mask = 69;
          break;
        default:
          mask = 47;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      // Entries are stored in decoding order, and the constructor depends on that order through
      // the indices it uses.
      decoded[count++] = new String(chars).intern();
      // While characters remain, the character at the new index gives the next chunk's length.
      if ((index += chunkLength) < packedLength) {
        chunkLength = packed.charAt(index);
        continue;
      }
      // Decoding stops only after the second segment runs out.
      if (secondSegment) {
        break;
      }
      // Switches to the second segment with its own first length and key. The index is reset to -1
      // so that the pre-increment starts at 0.
      secondSegment = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\b';
      index = -1;
      key = 28;
    }
    strings = decoded;
    resources = new ResourceLocator();
  }
  
  /**
   * statusLabel is null until the constructor creates it, so onStatus fails if it is called
   * earlier. A trailing space is appended to every message.
   */
  private JLabel statusLabel; private static final String[] strings; @Override public void onStatus(String text) { this.statusLabel.setText(text + " "); }
  
  private ProgressPanel progressPanel;
  /**
   * dragStart is static, so it is shared across instances, and the constructor clears it.
   * onProgress maps a fraction onto the bar's range: with min 0, max 100 and fraction 0.255 it
   * gets 25.5, which the cast truncates to 25.
   */
  static boolean ready; static Point dragStart; @Override public void onProgress(double fraction) { int max = this.progressPanel.getProgressBar().getMaximum();
    int min = this.progressPanel.getProgressBar().getMinimum();
    
    this.progressPanel.getProgressBar().setValue((int)(min + (max - min) * fraction));
  }
  
  /**
   * Hides the window without disposing it.
   */
  @Override
  public void onComplete() { setVisible(false); }
  
  public SetupFrame(PathResolver session, String title, Installation installation) {
    try {
      if (ResourceLocator.getDefaultUrl() != null) // no icon where its resource is absent
      setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getDefaultUrl()));
      this.session = session;
      Container localContainer1 = getContentPane();
      // Closing the window ends the whole JVM, not just this frame.
      setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      
      setTitle(title);
      // Must be set before the frame becomes displayable. Without decorations, the press and drag
      // listeners below are what let the user move the window.
      setUndecorated(true);
      // Clears any drag origin left by an earlier frame.
      dragStart = null;
      addMouseListener(new FramePressListener(this));
      addMouseMotionListener(new FrameDragListener(this));
      getContentPane().setLayout(new MigLayout("", strings[6], strings[36]));
      
      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      mainPanel.setBackground(UIManager.getColor(strings[33]));
      localContainer1.add(mainPanel, strings[39]);
      mainPanel.setLayout(new MigLayout("", strings[0], strings[40]));
      
      JPanel topPanel = new JPanel();
      try {
        mainPanel.add(topPanel, strings[19]);
        topPanel.setLayout(new MigLayout("", strings[20], strings[24]));
        
        // Without an installation there is nothing to show, so the process exits with status 1
        // before installation is dereferenced below.
        if (installation == null) {
          Log.LOG.error(strings[25]);
          System.exit(1);
        }
      } catch (IllegalArgumentException localIllegalArgumentException) {
        // unwrap returns the same exception. The outer catch then logs it and exits with status 0.
        throw unwrap(localIllegalArgumentException);
      }
      
      JLabel appNameLabel = new JLabel(installation.getTitle());
      topPanel.add(appNameLabel, strings[12]);
      appNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
      appNameLabel.setFont(new Font(strings[41], Font.BOLD, 14));
      
      String str2 = this.session.getProductName();
      
      String str3 = installation.getVersion();
      JLabel versionLabel = new JLabel(str2 + strings[22] + str3);
      topPanel.add(versionLabel, strings[16]);
      versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      versionLabel.setFont(new Font(strings[37], Font.BOLD, 14));
      
      // The label text pairs a localized caption with installation.getVersion(), the same value
      // used for the version label above.
      String str4 = Messages2.getString(strings[49]);
      
      String str5 = installation.getVersion();
      JLabel latestVersionLabel = new JLabel(str4 + strings[31] + str5);
      topPanel.add(latestVersionLabel, strings[17]);
      latestVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      latestVersionLabel.setFont(new Font(strings[37], Font.BOLD, 14));
      
      JPanel detailsPanel = new JPanel();
      mainPanel.add(detailsPanel, strings[38]);
      detailsPanel.setLayout(new MigLayout("", strings[21], strings[46]));
      
      JLabel installHeaderLabel = new JLabel(Messages2.getString(strings[23]));
      detailsPanel.add(installHeaderLabel, strings[3]);
      installHeaderLabel.setFont(new Font(strings[28], Font.PLAIN, 10));
      
      JLabel installUserLabel = new JLabel(this.session.getInstallUser());
      detailsPanel.add(installUserLabel, strings[4]);
      
      installUserLabel.setFont(new Font(strings[32], Font.PLAIN, 10));
      
      JLabel installFolderHeaderLabel = new JLabel(Messages2.getString(strings[44]));
      detailsPanel.add(installFolderHeaderLabel, strings[26]);
      installFolderHeaderLabel.setFont(new Font(strings[32], Font.PLAIN, 10));
      
      JLabel installFolderLabel = new JLabel(installation.getPathString());
      detailsPanel.add(installFolderLabel, strings[10]);
      // The tooltip repeats the full path, because the label's width is capped at 430 pixels.
      installFolderLabel.setToolTipText(installFolderLabel.getText());
      installFolderLabel.setFont(new Font(strings[32], Font.PLAIN, 10));
      installFolderLabel.setMaximumSize(new Dimension(430, 20));
      SwingUiHelper.addPathMouseListener(this, installFolderLabel, installation.getTargetPath());
      
      JLabel dataFolderHeaderLabel = new JLabel(Messages2.getString(strings[9]));
      detailsPanel.add(dataFolderHeaderLabel, strings[45]);
      dataFolderHeaderLabel.setFont(new Font(strings[32], Font.PLAIN, 10));
      
      Path dataFolder = this.session.getDataFolder(installation, false);
      JLabel dataFolderLabel = new JLabel(dataFolder.toString());
      detailsPanel.add(dataFolderLabel, strings[27]);
      dataFolderLabel.setToolTipText(dataFolderLabel.getText());
      dataFolderLabel.setFont(new Font(strings[32], Font.PLAIN, 10));
      dataFolderLabel.setMaximumSize(new Dimension(430, 20));
      SwingUiHelper.addPathMouseListener(this, dataFolderLabel, dataFolder);
      
      JPanel footerPanel = new JPanel();
      footerPanel.setBorder(null);
      getContentPane().add(footerPanel, strings[7]);
      footerPanel.setLayout(new MigLayout("", strings[30], strings[48]));
      
      JLabel statusIconLabel = new JLabel("");
      statusIconLabel.setIcon(ResourceLocator.getIconForMode(false));
      footerPanel.add(statusIconLabel, strings[47]);
      
      Locale locale = Messages2.getLocale();
      // The language name is given in that language, using the locale for both arguments.
      String langCode = locale.getDisplayLanguage(locale);
      JLabel languageLabel = new JLabel();
      languageLabel.setText(langCode);
      languageLabel.setHorizontalAlignment(SwingConstants.LEFT);
      languageLabel.setFont(new Font(strings[37], Font.ITALIC, 9));
      footerPanel.add(languageLabel, strings[13]);
      
      JLabel versionInfoLabel = new JLabel();
      String str6 = Messages.format(strings[1], new Object[0]);
      String str7 = this.session.getEnvironment().getLicenseTypeName();
      String str8 = BuildInfo.getDescription();
      String str9 = BuildInfo.getTimestamp();
      // Joins the formatted message, the license type name, the build description and the build
      // timestamp, with strings[34] between the last three.
      str6 = str6 + str7 + strings[34] + str8 + strings[34] + str9;
      // In safe mode, a second formatted message is appended after strings[29].
      if (Feature.SafeMode.isEnabled()) {
        String str10 = Messages.format(strings[18], new Object[0]);
        str6 = str6 + strings[29] + str10 + "";
      }
      
      versionInfoLabel.setText(str6);
      versionInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      versionInfoLabel.setFont(new Font(strings[37], Font.ITALIC, 9));
      footerPanel.add(versionInfoLabel, strings[8]);
      
      JPanel progressPanel2 = new JPanel();
      getContentPane().add(progressPanel2, strings[42]);
      progressPanel2.setLayout(new MigLayout(strings[15], strings[14], strings[5]));
      
      this.statusLabel = new JLabel(strings[43]);
      this.statusLabel.setFont(new Font(strings[32], Font.ITALIC, 10));
      progressPanel2.add(this.statusLabel, strings[35]);
      
      this.progressPanel = new ProgressPanel();
      this.progressPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.progressPanel.getProgressBar().setBounds(10, 260, 348, 18);
      progressPanel2.add(this.progressPanel.getProgressBar(), strings[11]);
      
      // pack() then resizes the frame to its preferred size, so the explicit size does not last.
      setSize(508, 375);
      pack();
      // A null argument centers the frame on the screen.
      setLocationRelativeTo(null);
      // On touch screens the frame is kept above other windows and brought to the front.
      if (Feature.TOUCH_SCREEN.isEnabled()) {
        setAlwaysOnTop(true);
        toFront();
      }
    } catch (IllegalArgumentException|SecurityException localIllegalArgumentException1) {
      Log.LOG.error(localIllegalArgumentException1.getMessage());
      Log.LOG.info(strings[2]);
      System.exit(0);
    }
  }
  
  /**
   * Accepts every key event.
   */
  @Override
  public boolean matchesKey(KeyEvent event) {
    return true;
  }
  
  /**
   * Returns its argument unchanged, so the caller can write throw with the same exception.
   */
  private static IllegalArgumentException unwrap(IllegalArgumentException e) {
    return e;
  }
}
