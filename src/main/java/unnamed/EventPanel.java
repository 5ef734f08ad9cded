package unnamed;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Matrix4;
import net.miginfocom.swing.MigLayout;

public class EventPanel extends EntryFrame {

  final static private String[] texts;

  // Decodes the packed label strings: two chunks of length-prefixed segments, each XORed with a chunk key and a position mask.
  static {
    String[] decoded = new String[27];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = ')';
    int position = -1;
    int key = 52;
    boolean secondChunk = false;
    if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 74;
            break;
          case 1:
            mask = 22;
            break;
          case 2:
            mask = 92;
            break;
          case 3:
            mask = 37;
            break;
          case 4:
            mask = 14;
            break;
          case 5:
            mask = 105;
            break;
          default:
            mask = 100;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      if (secondChunk) {
        break;
      }
      secondChunk = true;
      data = "";
      dataLength = data.length();
      segmentLength = '\u0007';
      position = -1;
      key = 49;
    }
    texts = decoded;
  }

  public EventPanel(String name, MainFrame6 parent, CameraKey key) {
    super(name, parent, key);
    this.nameRow.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), texts[20], TitledBorder.CENTER, TitledBorder.TOP, null, null));
    this.filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), texts[0], TitledBorder.CENTER, TitledBorder.TOP, null, null));
    this.refresh();
  }

  @Override
  protected void buildDateRow() {
    Matrix4 mousePos = this.group.getDocument().getTransform();
    AtomicInteger row = new AtomicInteger(5);
    AdjustRow adjustGroup = FormUtils.addAdjustRow(this.filterPanel, texts[1], texts[7], mousePos, row);
    adjustGroup.reset();
    adjustGroup.setEditable(true);
    adjustGroup.setLocked(true);
    JPanel startBox = new JPanel();
    startBox.setLayout(new MigLayout("", texts[9], texts[10]));
    JLabel startText = new JLabel(texts[18]);
    this.filterPanel.add(startText, FormUtils.position(texts[22] + String.valueOf(row) + texts[26]));
    startText.setToolTipText(buildHeader());
    this.enabledCheck = new JCheckBox(texts[17], true);
    this.filterPanel.add(this.enabledCheck, FormUtils.position(texts[13] + String.valueOf(row) + texts[11]));
    this.enabledCheck.addActionListener(new CheckBoxListener(this, startBox, row));

    JButton startBtn = new JButton(texts[12]);
    startBtn.addActionListener(go -> startPicker.setVisible(true));
    startBox.add(startBtn, texts[5]);

    JButton endBtn = new JButton(texts[14]);
    endBtn.addActionListener(go -> endPicker.setVisible(true));
    startBox.add(endBtn, texts[2]);

    JButton goBtn = new JButton(texts[25]);
    goBtn.addActionListener(go -> {
      String name = this.nameField.getText();
      boolean visibility = enabledCheck.isSelected();
      java.util.Date startDate = this.startPicker.getDate();
      java.util.Date endDate = this.endPicker.getDate();
      Matrix4 pos = adjustGroup.transform;
      Transaction t = new Transaction("" + (this.group.getTransactions().size() + 1), name, pos, this.group.getCalendar().getTimeInMillis(), visibility, startDate.getTime(), endDate.getTime());
      this.group.getTransactions().add(t);
      Object[] newRowData = {t.getId(), t.getName(), t.getTransform().toString(), FormUtils.formatDuration(t.getDuration()), DateTimeUtils.formatWithPattern(new java.util.Date(t.getStartMillis()), texts[24]), DateTimeUtils.formatWithPattern(new java.util.Date(t.getEndMillis()), texts[4])};
      this.tableModel.addRow(newRowData);
    });
    row.set(row.get() + 2);
    this.filterPanel.add(goBtn, FormUtils.position(texts[23] + String.valueOf(row) + texts[8] + String.valueOf(row) + texts[11]));

  }

  @Override
  protected Object[] columnNames() {
    return new Object[]{texts[15], texts[3], texts[19], texts[16], texts[21], texts[6]};
  }

  @Override
  protected void loadRows() {
    if (this.group.getTransactions().size() > 0) {
      for (Transaction t : this.group.getTransactions()) {
        Object[] newRowData = {t.getId(), t.getName(), t.getTransform().toString(), FormUtils.formatDuration(t.getDuration()), DateTimeUtils.formatWithPattern(new java.util.Date(t.getStartMillis()), texts[4]), DateTimeUtils.formatWithPattern(new java.util.Date(t.getEndMillis()), texts[4])};
        this.tableModel.addRow(newRowData);
      }
    }
  }
}
