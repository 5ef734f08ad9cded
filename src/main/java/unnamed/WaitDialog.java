/*
 * Builds a borderless, fixed-size busy dialog that shows a message label above an endlessly
 * animating progress bar. The constructor builds and packs the layout, then centres the dialog on
 * its parent. The title and message text come from a static string table that is built once when
 * the class loads.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class WaitDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  private JLabel messageLabel;
  private JProgressBar progressBar;

  public WaitDialog(final Frame parent, final boolean modal) {
    super(parent, modal);
    buildLayout();
    // Runs after buildLayout, because centring uses the size that pack sets.
    setLocationRelativeTo(parent);
  }

  private void buildLayout() {

    progressBar = new JProgressBar();
    messageLabel = new JLabel();

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle(strings[0]);
    setResizable(false);
    // Must run before the dialog becomes displayable, which pack in buildLayout causes.
    setUndecorated(true);
    // This call replaces the DISPOSE_ON_CLOSE set above, so a close request from the window does
    // nothing and the caller has to hide or dispose the dialog.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Indeterminate mode animates without needing a progress value.
    progressBar.setIndeterminate(true);

    messageLabel.setText(strings[1]);

    GroupLayout layout = new GroupLayout(
        getContentPane());
    getContentPane().setLayout(layout);
    // A flexible leading gap pushes the 352-pixel bar to the right edge, and the label starts 155
    // pixels from the left.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                    .addComponent(progressBar,
                        GroupLayout.PREFERRED_SIZE,
                        352,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(155, 155, 155)
                .addComponent(messageLabel)
                .addContainerGap()));
    // From the top: a 19-pixel gap, the label, an 18-pixel gap, then the bar at a fixed height of
    // 25.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup()
                    .addGap(19, 19, 19)
                    .addComponent(messageLabel)
                    .addGap(18, 18, 18)
                    .addComponent(progressBar,
                        GroupLayout.PREFERRED_SIZE,
                        25,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()));

    pack();
  }

  //#region strings

  //#region strings delaration
  private static final String[] strings;
  
  //#endregion strings declaration

  // decodes the string table: chunks of the source are xor-ed with a key and a 7-step mask
  static {
    final int n = 2;
    String[] ss = new String[n];
    int count = 0;
    String str = "";
    int length = str.length();
    char chunk = '\n';
    int p = -1;
    if (str.isEmpty()) java.util.Arrays.fill(ss, ""); else while (true) {
      p++;
      // The chunk length comes from the char just before each chunk.
      char[] s = str.substring(p, p + chunk).toCharArray();
      int n1 = 0;
      do {
        int c1;
        switch (n1 % 7) {
          case 0: {
            c1 = 98;
            break;
          }
          case 1: {
            c1 = 25;
            break;
          }
          case 2: {
            c1 = 31;
            break;
          }
          case 3: {
            c1 = 96;
            break;
          }
          case 4: {
            c1 = 91;
            break;
          }
          case 5: {
            c1 = 113;
            break;
          }
          default: {
            c1 = 0x5C;
          }
        }
        // Each char is xored with 47 ^ c1, where c1 cycles over seven values; for n1 = 9, 9 % 7 =
        // 2 gives c1 = 31, so the char is xored with 48.
        s[n1] = (char) (s[n1] ^ (47 ^ c1));
        n1++;
      } while (n1 < s.length);
      ss[count++] = new String(s).intern();
      // The loop moves p past the chunk, reads the next length from there, and stops once p
      // reaches the end of the source.
      if ((p += chunk) < length) {
        chunk = str.charAt(p);
        continue;
      }
      break;
    }
    strings = ss;
  }


  //#endregion strings
}
