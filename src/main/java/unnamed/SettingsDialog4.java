package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog4 extends JDialog
  {

  //#region fields
  private static final long serialVersionUID = -1385175209613859822L;
  public int result = 2;
  public Style errorStyle;
  public Style defaultStyle;
  public Style fontStyle;
  private final ButtonGroup modeGroup = new ButtonGroup();
  JRadioButton standardButton;
  public String text = "";
  JRadioButton advancedButton;
  private DisplayMode mode = DisplayMode.UNDEFINED;
  private JButton okButton;
  private ContentPanel bodyPanel;
  private JPanel buttonPanel;
  private JPanel modePanel;
  ActionListener escapeListener = event -> cancel();
  //#endregion fields

  //#region ctor
  public SettingsDialog4(final JDialog dialog, final DisplayMode mode) {
    super(dialog, Dialog.ModalityType.APPLICATION_MODAL);

    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    getRootPane().registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    Class<? extends Object> c = SettingsDialog4.class;
    Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
    Image im = defaultToolkit.getImage(c.getResource(strings[39]));
    setIconImage(im);

    this.mode = mode;
    WindowCloseHandler2 wc = new WindowCloseHandler2(this, this.mode);
    addWindowListener(wc);
    setTitle(strings[26]);
    setSize(380, 407);
    String language = Environment.getLocale();
    getContentPane().setLayout(new MigLayout("", strings[33], strings[22]));

    bodyPanel = new ContentPanel(false);
    getContentPane().add(bodyPanel, strings[11]);

    modePanel = new JPanel();
    modePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    getContentPane().add(modePanel, strings[38]);
    modePanel.setLayout(new MigLayout("" //
        , strings[10], strings[2]));

    standardButton = new JRadioButton(strings[12]);
    standardButton.setFont(new Font(strings[9], Font.PLAIN, 12));
    standardButton.addActionListener(event -> {

      populateLog();

    });
    modeGroup.add(standardButton);
    standardButton.setSelected(true);
    modePanel.add(standardButton, strings[36]);

    advancedButton = new JRadioButton(strings[17]);
    advancedButton.setFont(new Font(strings[35], Font.PLAIN, 12));
    advancedButton.addActionListener(event -> {

      populateLog();

    });

    modeGroup.add(advancedButton);
    modePanel.add(advancedButton, strings[13]);

    buttonPanel = new JPanel();
    buttonPanel.setBorder(null);
    getContentPane().add(buttonPanel, strings[31]);
    buttonPanel.setLayout(new MigLayout(strings[15], strings[5], strings[32]));

    JPanel buttonPane = new JPanel();
    buttonPanel.add(buttonPane, strings[27]);
    buttonPane.setLayout(new MigLayout(strings[34], strings[40], strings[28]));

    JButton cancelButton = new JButton(strings[0]);
    cancelButton.setActionCommand(strings[29]);
    cancelButton.setIcon(IconLoader.loadIcon(strings[20], strings[8], 16));
    cancelButton.addActionListener(event -> cancel());
    buttonPane.add(cancelButton, strings[41]);

    okButton = new JButton(strings[4]);
    okButton.setFont(new Font(strings[35], Font.BOLD, 11));
    okButton.setActionCommand(strings[37]);
    okButton.setIcon(IconLoader.loadIcon(strings[19], strings[3], 16));
    okButton.addActionListener(event -> confirmSelection());
    getRootPane().setDefaultButton(okButton);
    buttonPane.add(okButton, strings[14]);

    scrollPane = new JScrollPane();
    getContentPane().add(scrollPane, strings[25]);

    textPane = new JTextPane();
    scrollPane.setViewportView(textPane);
    textPane.setText(strings[24]);

    pack();
    setLocationRelativeTo(dialog);

    //#region styles
    defaultStyle = textPane.getStyle(strings[42]);
    fontStyle = textPane.addStyle(strings[6], defaultStyle);
    StyleConstants.setFontFamily(fontStyle, strings[23]);
    errorStyle = textPane.addStyle(strings[7], fontStyle);
    StyleConstants.setForeground(errorStyle, Color.RED);
    //#endregion styles
    
    if (language == null) {
      Settings4.verify(new Settings4[1]);
    }

  }
  //#endregion ctor

  //#region methods
  //#region populateLog()
  final void populateLog() {

    String language = Environment.getLocale();

    Document doc = textPane.getDocument();
    try {
      doc.remove(0, doc.getLength());
    } catch (BadLocationException e) {
      Log.LOG.debug(Log.getStackTrace(e));
    }

    appendText(strings[18]);

    appendText(strings[30]);

    for (Feature feature1 : Feature.values()) {
      if (feature1.isStandard()) {
        String featStr = feature1.getDisplayName() + "\n";
        appendText(featStr);
      }
    }

    appendText("\n");
    appendText(strings[21]);
    appendText(strings[16]);

    for (Feature feature1 : Feature.values()) {
      if (!feature1.isStandard()) {
        String featStr = feature1.getDisplayName() + "\n";
        appendText(featStr);
      }
    }

    okButton.setEnabled(true);

  }

  //#endregion populateLog()

  //#region appendText(String text) 
  public void appendText(String text) {
    try {
      Document doc = textPane.getDocument();
      textPane.setCaretPosition(doc.getLength());
      textPane.replaceSelection(text);

      final Rectangle rectangle = textPane.modelToView(doc.getLength());
      if (rectangle != null) {
        textPane.scrollRectToVisible(rectangle);
      }
    } catch (BadLocationException ble) {
      System.out.println(strings[1] + ble);
    }
  }

  //#endregion appendText(String text)

  //#region confirmSelection()
  private void confirmSelection() {
    result = 0;
    setVisible(false);

    text = "";

    mode = standardButton.isSelected() ? DisplayMode.EDFSTANDARD : DisplayMode.EDFAVANCEE;
  }

  //#endregion confirmSelection()

  //#region cancel()
  final void cancel() {

    result = 2;
    setVisible(false);
  }

  //#endregion cancel()

  //#region getResult()
  public int getResult() {
    return result;
  }

  //#endregion getResult()

  //#region getMode()
  public DisplayMode getMode() {
    return mode;
  }

  //#endregion getMode()

  //#endregion methods

  //#region fields inner
  private JTextPane textPane;
  private JScrollPane scrollPane;
  //#endregion fields inner

  //#region strings

  //#region strings declaration
  private static final String[]strings;
  //#endregion strings declaration
  
  // decodes the string table: chunks of each source are xor-ed with a key and a 7-step mask
  static {
    final int n = 43;
    String[] ss = new String[n];
    int count = 0;
    String str = "";
    int length = str.length();
    char chunk = '\u0007';
    int key = 19;
    boolean last = false;
    int p = -1;
    if (str.isEmpty()) java.util.Arrays.fill(ss, ""); else while (true) {
      p++;
      char[] s = str.substring(p, p + chunk).toCharArray();
      int n4 = 0;
      do {
        int c1;
        switch (n4 % 7) {
          case 0: {
            c1 = 81;
            break;
          }
          case 1: {
            c1 = 1;
            break;
          }
          case 2: {
            c1 = 10;
            break;
          }
          case 3: {
            c1 = 32;
            break;
          }
          case 4: {
            c1 = 37;
            break;
          }
          case 5: {
            c1 = 117;
            break;
          }
          default: {
            c1 = 57;
          }
        }
        s[n4] = (char) (s[n4] ^ (key ^ c1));
        n4++;
      } while (n4 < s.length);
      ss[count++] = new String(s).intern();
      if ((p += chunk) < length) {
        chunk = str.charAt(p);
        continue;
      }
      if (last) {
        break;
      }
      // continue with the second source
      str = "";
      length = str.length();
      chunk = '\r';
      p = -1;
      key = 100;
      last = true;
    }
    strings = ss;
  }


  //#endregion strings
}
