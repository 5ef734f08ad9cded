/*
 * Shows one account's entries in a read-only Swing table: one row per entry with its id, x/y/z
 * position, angle in degrees, name, formatted duration and note. The static initializer fills
 * labels, and the constructor reads them for the window title, the MigLayout constraints, the
 * column headers and the button texts, so that block must finish before any frame is built. The
 * frame keeps its document and account, and both bottom buttons only hide the window. matchesKey
 * returns true for every key.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class MainFrame5 extends JFrame implements KeyFilter, MouseListener {

  private JPanel contentPanel;
  private JTextField searchField;
  private JTable table;
  private Document5 document;
  private Account account;
  private DefaultTableModel tableModel;
  private HashMap<String, GroupNode> itemsByName;
  private HashMap<String, Account> accountsByName;
  private static String initialArg;

  /**
   * Runs NoOpTaskT on the event dispatch thread; args are not read.
   */
  public static void main(String[] args) {
    EventQueue.invokeLater(new NoOpTaskT());
  }

  public Document5 getDocument() {
    return this.document;
  }

  public void setDocument(Document5 document) {
    this.document = document;
  }

  public HashMap<String, GroupNode> getItemsByName() {
    return itemsByName;
  }

  public HashMap<String, Account> getAccountsByName() {
    return accountsByName;
  }

  /**
   * Reads straight through to the document, so this throws NullPointerException while document is
   * null.
   */
  public List<Row2> getTransactions() {
    return this.document.getRows();
  }

  final private static String[] labels;

  // Decodes the packed label strings: two chunks of length-prefixed segments, each XORed with a chunk key and a position mask.
  static {
    // Sized 23, and the constructor reads each of indices 0 to 22, so every slot is used.
    String[] decoded = new String[23];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\r';
    int position = -1;
    int key = 37;
    boolean secondChunk = false;
    // Sets the shared static initialArg during class initialization, before labels is assigned.
    setInitialArg("");
    if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
      position++;
      // The preceding increment skips the length character, so each segment starts just after its
      // own length prefix.
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every seven characters; index 8, for example, takes the case-1 mask, as
        // index 1 does.
        switch (index % 7) {
          case 0:
            mask = 39;
            break;
          case 1:
            mask = 52;
            break;
          case 2:
            mask = 94;
            break;
          case 3:
            mask = 37;
            break;
          case 4:
            mask = 47;
            break;
          case 5:
            mask = 78;
            break;
          default:
            mask = 54;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Count is not range-checked, so more than 23 segments across both chunks would throw
      // ArrayIndexOutOfBoundsException.
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      if (secondChunk) {
        break;
      }
      // Starts the second chunk with its own first length and key, and position goes back to -1
      // for the increment that follows.
      secondChunk = true;
      data = "";
      dataLength = data.length();
      segmentLength = '\r';
      position = -1;
      key = 34;
    }
    labels = decoded;
  }

  public MainFrame5(Document5 document, Account account) {
    // Both fields stay null until they are assigned below, after the focus listener has been
    // registered.
    this.document = null;
    this.account = null;
    this.itemsByName = new HashMap<>();
    this.accountsByName = new HashMap<>();
    setTitle(labels[5]);
    setAlwaysOnTop(true);
    setBounds(100, 100, 450, 300);

    contentPanel = new JPanel();
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    setContentPane(contentPanel);
    contentPanel.setLayout(new MigLayout("", labels[9], labels[2]));
    // The listener gets the document argument itself, not the field, which is still null at this
    // point.
    this.addWindowFocusListener(new MainFrameFocusListener(this, document));
    JPanel panel = new JPanel();
    contentPanel.add(panel, labels[17]);
    panel.setLayout(new MigLayout("", labels[7], labels[14]));
    this.document = document;
    this.account = account;
    // The account argument must not be null, because its name is read here.
    panel.add(new JLabel(this.account.getName()), labels[18]);
    JScrollPane scrollPane = new JScrollPane();
    contentPanel.add(scrollPane, labels[22]);
    // Replaces the empty padding border set earlier with an etched, titled border.
    contentPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), "", TitledBorder.CENTER, TitledBorder.TOP, null, null));
    Object[] columnNames = new Object[]{labels[20], labels[6], labels[21], labels[0],
        labels[1], labels[8], labels[16], labels[12]};
    this.tableModel = new ReadOnlyPanelTableModel(this, null, columnNames);
    this.table = new RowTable(this, tableModel);
    for (Account2 acctChild : this.account.getEntries()) {
      int id = acctChild.getId();
      double x = acctChild.getPosition().x;
      double y = acctChild.getPosition().y;
      double z = acctChild.getPosition().z;
      // Converts radians to degrees: an angle of π/2 gives 90.0.
      double angle = (acctChild.getAngle() * 180.0) / Math.PI;
      String name = acctChild.getName();
      long duration = acctChild.getDuration();

      String eventStatus = acctChild.getNote();
      // The values must stay in the same order as the eight column names above.
      Object[] newRowData = {id, x, y, z, angle, name, FormUtils.formatDuration(duration), eventStatus};
      this.tableModel.addRow(newRowData);
    }
    scrollPane.setViewportView(this.table);
    this.table.addMouseListener(new EmptyTableMouse(this));

    JPanel panel_1 = new JPanel();
    this.contentPanel.add(panel_1, labels[3]);

    JButton btnSearch = new JButton(labels[4]);
    // Hides the frame rather than disposing of it, so it can be shown again with the same table.
    btnSearch.addActionListener(btn -> this.setVisible(false));
    panel_1.setLayout(new MigLayout("", labels[10], labels[11]));
    panel_1.add(btnSearch, labels[15]);

    JButton btnCancel = new JButton(labels[19]);
    btnCancel.addActionListener(btn -> this.setVisible(false));
    panel_1.add(btnCancel, labels[13]);

  }

  @Override
  public boolean matchesKey(KeyEvent e) {
    // Control and every other key code give the same result, so the switch changes nothing.
    switch (e.getKeyCode()) {
      case KeyEvent.VK_CONTROL:
        return true;

      default:
        break;
    }
    return true;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  /**
   * initialArg is static, so every frame instance shares the one value.
   */
  public static void setInitialArg(String initialArg) {
    MainFrame5.initialArg = initialArg;
  }

  public static String getInitialArg() {
    return MainFrame5.initialArg;
  }

}
