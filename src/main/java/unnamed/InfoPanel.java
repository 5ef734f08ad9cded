/*
 * Shows details of one selected Layer as a grid of bordered label cells with coloured status
 * icons, rebuilt from scratch whenever the item, the viewer or certain payload events change. The
 * constructor loads the icons and registers the panel with AppContext and with the viewer's
 * selection. setItem, refresh and onPayload all lead to rebuild. rebuild clears contentPanel,
 * works out the status icon fields from the item and the view style, appends a row set chosen by
 * the item's descriptor, then appends detail rows filtered by ViewConfig and, when there is a
 * matching sibling, a summary grid. Text, message keys, layout constraints and descriptors are
 * looked up by index in the static string table.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class InfoPanel
  extends JPanel
  implements PayloadListener
{
  private static final String resourceKey;
  
  /**
   * Indexed lookup table for the labels, message keys, layout constraints and descriptors used
   * below; it is filled once in the static initializer, so every index used must stay below its
   * 172 slots.
   */
  private static final String[] strings;
  
  /**
   * Status icons are loaded once in the constructor at size 16; cells compare icons to these
   * fields by reference, so the same instances must be passed around.
   */
  private ImageIcon iconNeutral;
  
  private ImageIcon iconOk;
  
  /**
   * Stays null and marks "no status": cells that get it skip setIcon, and addIconRow leaves their
   * background grey.
   */
  private ImageIcon iconNone = null;
  
  private ImageIcon iconWarn;
  
  private ImageIcon iconError;
  
  private ImageIcon iconSingle;
  
  private ImageIcon iconMulti;
  
  /**
   * Holds every row; rebuild empties it and gives it a new layout each time, and the add methods
   * append cells in call order, so the order of calls decides where cells land in the grid.
   */
  private JPanel contentPanel = new JPanel();
  
  /**
   * Layer being shown; while null, rebuild stops right after clearing the panel.
   */
  private Layer item = null;
  
  /**
   * Read only by addStyleRules, for its style sheet.
   */
  private HTMLEditorKit htmlKit = new HTMLEditorKit();
  
  /**
   * Viewer that supplies the view style; while null, rebuild returns before touching the panel at
   * all.
   */
  private SceneViewer controller = null;
  /**
   * Per-item status icons written by rebuild and read by the row methods; a branch in rebuild that
   * does not assign one leaves the value from an earlier rebuild in place.
   */
  private ImageIcon flagIcon;
  private ImageIcon modeIcon;
  private ImageIcon valueIcon;
  private ImageIcon visibilityIcon;
  private ImageIcon editIcon;
  /**
   * Text chosen from the view style in rebuild and shown by addLabelRows, so rebuild must set it
   * before that method runs.
   */
  private String kindText;
  
  // Decodes the string table: length-prefixed segments, each char XORed with the block key and a rotating mask
  static
  {
    // One slot per table entry; count is the next free slot and must never pass 172.
    String[] table = new String[172];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int segmentLength = 8;
    // The first block's key and segment length; the second block's values are set only once the
    // first block runs out.
    int key = 114;
    boolean lastBlock = false;
    // Starts at -1 because each pass first increments pos, which for later segments also steps
    // over the length character just read.
    int pos = -1;
    if (data.isEmpty()) Arrays.fill(table, ""); else while (true)
    {
      pos++;
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles with period seven over the position inside the segment, so index 8
        // reuses the mask of index 1 and index 9 that of index 2.
        switch (index % 7)
        {
        case 0: 
          mask = 8;
          break;
        case 1: 
          mask = 68;
          break;
        case 2: 
          mask = 96;
          break;
        case 3: 
          mask = 51;
          break;
        case 4: 
          mask = 24;
          break;
        case 5: 
          mask = 36;
          break;
        default: 
          mask = 90;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // intern makes equal entries share one String instance.
      table[count++] = new String(chars).intern();
      pos += segmentLength;
      // pos now points just past the segment; while it is still inside the block, that character
      // is read as the next segment's length.
      if (pos < dataLength)
      {
        segmentLength = data.charAt(pos);
        continue;
      }
      // After the second block is consumed the loop ends; otherwise the state switches to the
      // second block with its own key and starting length, and pos is reset for it.
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      segmentLength = 31;
      key = 30;
      lastBlock = true;
      pos = -1;
    }
    strings = table;
    // Assigned only after strings is complete, since it reads from the table.
    resourceKey = strings[90];
  }
  
  public InfoPanel(String resource, MainFrame4 reference, SceneViewer layerReference)
  {
    flagIcon = iconError;
    modeIcon = iconError;
    valueIcon = iconNeutral;
    visibilityIcon = iconNeutral;
    editIcon = iconNeutral;
    
    // The viewer is stored and this panel registered as a listener before any icon is loaded, so a
    // notification that arrives early finds the icon fields still null.
    controller = layerReference;
    AppContext.getInstance().register(this);
    if (controller != null) {
      controller.setSelectionListener(this);
    }
    try
    {
      // Icons load one after another; if a call throws, the catch logs the message and every icon
      // after it in this sequence stays null.
      String packageId = strings[171];
      String ok = strings[30];
      String warn = strings[71];
      String error = strings[110];
      String single = strings[78];
      String multi = strings[37];
      iconSingle = IconLoader.loadIcon(packageId, single, 16);
      iconNeutral = IconLoader.loadIcon(packageId, strings[22], 16);
      iconOk = IconLoader.loadIcon(packageId, ok, 16);
      iconWarn = IconLoader.loadIcon(packageId, warn, 16);
      iconError = IconLoader.loadIcon(packageId, error, 16);
      iconMulti = IconLoader.loadIcon(packageId, multi, 16);
    }
    catch (Exception load)
    {
      Log.LOG.error(strings[12] + load.getMessage());
    }
    setLayout(new MigLayout(strings[164]));
    
    add(contentPanel, strings[157]);
    
    item = null;
    // The listener is handed this panel so it can act on resize and visibility events.
    addComponentListener(new InfoPanelComponentListener(this));
    try
    {
      // This first rebuild runs with item null, so it only clears and lays out contentPanel, or
      // does nothing when there is no viewer; any exception is logged rather than thrown from the
      // constructor.
      rebuild();
    }
    catch (Exception trigger)
    {
      Log.LOG.error(Log.formatStack(trigger));
    }
  }
  
  /**
   * Rebuilds at once on the calling thread, unlike setItem, which defers the rebuild.
   */
  public void refresh() {
    rebuild();
  }
  
  /**
   * The field changes at once but the rebuild is queued, so it reads whatever item is current when
   * it runs; two quick calls queue two rebuilds that both show the second item.
   */
  public void setItem(Layer item)
  {
    this.item = item;
    SwingUtilities.invokeLater(this::rebuild);
  }
  
  /**
   * Row set 0: title and kind, two optional property rows, then four icon rows; an exception is
   * logged and the rows already added stay on the panel.
   */
  private void addItemRows()
  {
    try
    {
      addSimpleRow(strings[72], item.getTitle());
      
      addSimpleRow(strings[148], item.getKind());
      if (item.getProperty(strings[151]) != null) {
        addSimpleRow(Messages.getMessage(strings[125], new Object[0]), item.getProperty(strings[143]).toString());
      }
      if (item.getProperty(strings[111]) != null) {
        addRow(Messages.getMessage(strings[84], new Object[0]), item.getProperty(strings[137]).toString(), 2, true);
      }
      String label = Messages.getMessage(strings[159], new Object[0]);
      addSimpleIconRow(label, flagIcon);
      
      String modeT = Messages.getMessage(strings[127], new Object[0]);
      addSimpleIconRow(modeT, modeIcon);
      
      String showT = Messages.getMessage(strings[117], new Object[0]);
      addSimpleIconRow(showT, valueIcon);
      
      String visible = Messages.getMessage(strings[106], new Object[0]);
      addIconRow(visible, visibilityIcon, 2, true);
    }
    catch (Exception er)
    {
      Log.LOG.error(Log.formatStack(er));
    }
  }
  
  /**
   * Row set 1: title, kind, the optional property rows, the flag icon and a flagged visibility
   * row. There is no try block, so an exception from the item goes up to whoever called rebuild.
   */
  private void addBasicRows()
  {
    addSimpleRow(strings[52], item.getTitle());
    
    addSimpleRow(strings[58], item.getKind());
    if (item.getProperty(strings[143]) != null) {
      addSimpleRow(Messages.getMessage(strings[49], new Object[0]), item.getProperty(strings[143]).toString());
    }
    if (item.getProperty(strings[137]) != null) {
      addRow(Messages.getMessage(strings[17], new Object[0]), item.getProperty(strings[137]).toString(), 2, true);
    }
    addSimpleIconRow(Messages.getMessage(strings[105], new Object[0]), flagIcon);
    
    String visible = Messages.getMessage(strings[139], new Object[0]);
    addFlaggedIconRow(visible, visibilityIcon, true);
  }
  
  /**
   * Row set 3: the rows of addBasicRows plus a flagged edit-status row.
   */
  private void addExtendedRows()
  {
    addSimpleRow(strings[52], item.getTitle());
    
    addSimpleRow(strings[58], item.getKind());
    if (item.getProperty(strings[143]) != null) {
      addSimpleRow(Messages.getMessage(strings[49], new Object[0]), item.getProperty(strings[143]).toString());
    }
    if (item.getProperty(strings[137]) != null) {
      addRow(Messages.getMessage(strings[17], new Object[0]), item.getProperty(strings[137]).toString(), 2, true);
    }
    addSimpleIconRow(Messages.getMessage(strings[105], new Object[0]), flagIcon);
    
    String visible = Messages.getMessage(strings[139], new Object[0]);
    addFlaggedIconRow(visible, visibilityIcon, true);
    String edit = Messages.getMessage(strings[9], new Object[0]);
    addFlaggedIconRow(edit, editIcon, true);
  }
  
  /**
   * Row set 4: the same rows as addExtendedRows; only the message key for the edit row's label
   * differs.
   */
  private void addFullRows()
  {
    addSimpleRow(strings[52], item.getTitle());
    
    addSimpleRow(strings[58], item.getKind());
    if (item.getProperty(strings[143]) != null) {
      addSimpleRow(Messages.getMessage(strings[49], new Object[0]), item.getProperty(strings[143]).toString());
    }
    if (item.getProperty(strings[137]) != null) {
      addRow(Messages.getMessage(strings[17], new Object[0]), item.getProperty(strings[137]).toString(), 2, true);
    }
    addSimpleIconRow(Messages.getMessage(strings[105], new Object[0]), flagIcon);
    
    String visible = Messages.getMessage(strings[139], new Object[0]);
    addFlaggedIconRow(visible, visibilityIcon, true);
    
    String edit = Messages.getMessage(strings[16], new Object[0]);
    addFlaggedIconRow(edit, editIcon, true);
  }
  
  /**
   * Row set 2: title, kind, up to three optional property rows, the view-style text from kindText,
   * the flag icon, the mode icon indented by 2 and a flagged visibility row indented by 2.
   */
  private void addLabelRows()
  {
    addSimpleRow(strings[52], item.getTitle());
    
    addSimpleRow(strings[58], item.getKind());
    if (item.getProperty(strings[161]) != null) {
      addSimpleRow(Messages.getMessage(strings[3], new Object[0]), item.getProperty(strings[158]));
    }
    if (item.getProperty(strings[128]) != null) {
      addSimpleRow(Messages.getMessage(strings[107], new Object[0]), item.getProperty(strings[122]));
    }
    if (item.getProperty(strings[162]) != null) {
      addFlaggedRow(Messages.getMessage(strings[21], new Object[0]), item.getProperty(strings[88]), true);
    }
    addSimpleRow(Messages.getMessage(strings[169], new Object[0]), kindText);
    
    String modeT = Messages.getMessage(strings[105], new Object[0]);
    addSimpleIconRow(modeT, flagIcon);
    
    String showT = Messages.getMessage(strings[103], new Object[0]);
    addIndentedIconRow(showT, modeIcon, 2);
    
    String visible = Messages.getMessage(strings[139], new Object[0]);
    addIconRow(visible, visibilityIcon, 2, true);
  }
  
  /**
   * Row set 5: title, kind, the optional property rows, the flag icon and a flagged visibility row
   * indented by 2; exceptions are logged.
   */
  private void addCompactRows()
  {
    try
    {
      addSimpleRow(strings[52], item.getTitle());
      
      addSimpleRow(strings[58], item.getKind());
      if (item.getProperty(strings[143]) != null) {
        addSimpleRow(Messages.getMessage(strings[49], new Object[0]), item.getProperty(strings[143]).toString());
      }
      if (item.getProperty(strings[137]) != null) {
        addRow(Messages.getMessage(strings[17], new Object[0]), item.getProperty(strings[137]).toString(), 2, true);
      }
      String modeT = Messages.getMessage(strings[105], new Object[0]);
      addSimpleIconRow(modeT, flagIcon);
      
      String visible = Messages.getMessage(strings[139], new Object[0]);
      addIconRow(visible, visibilityIcon, 2, true);
    }
    catch (Exception e)
    {
      Log.LOG.error(Log.formatStack(e));
    }
  }
  
  /**
   * Appends two cells to contentPanel, a bold right-aligned key and the value. The key border
   * leaves out the right edge and the value border leaves out the left, so the pair reads as one
   * boxed row.
   */
  private void addRow(String label, String value, int indentation, boolean flagged)
  {
    try
    {
      JLabel keyLabel = new JLabel("");
      JLabel valueLabel = new JLabel("");
      String complexKey = "";
      // A null value is shown as empty text; every value also gets a leading space as padding.
      String InfoValue = value == null ? "" : value;
      keyLabel.setText(label);
      keyLabel.setOpaque(true);
      keyLabel.setBackground(new Color(240, 240, 240));
      keyLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
      keyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      makeBold(keyLabel);
      contentPanel.add(keyLabel, strings[19]);
      
      valueLabel.setText(" " + InfoValue);
      valueLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
      valueLabel.setOpaque(true);
      valueLabel.setBackground(new Color(240, 240, 240));
      // The value cell's constraint is strings[167] plus optional suffixes, the flag first and the
      // indentation second; with indentation 2 and flagged true it becomes strings[167],
      // strings[131], strings[42] and the digit 2, in that order.
      if (flagged)
        complexKey = complexKey + strings[131];
      if (indentation > 0) {
        complexKey = complexKey + strings[42] + indentation;
      }
      contentPanel.add(valueLabel, strings[167] + complexKey);
    }
    catch (Exception e)
    {
      Log.LOG.error(Log.formatStack(e));
    }
  }
  
  /**
   * Shorthand for no indentation and no flag; addRow already catches and logs its own exceptions.
   */
  private void addSimpleRow(String label, String value) {
    try {
      addRow(label, value, 0, false);
    } catch (Exception e) {
      Log.LOG.error(Log.formatStack(e));
    }
  }
  
  private void addFlaggedRow(String label, String value, boolean flagged) {
    addRow(label, value, 0, flagged);
  }
  
  /**
   * Icon version of addRow: a bold key cell and an icon cell that share one background tinted by
   * the icon's status.
   */
  private void addIconRow(String label, ImageIcon icon, int indentation, boolean flagged)
  {
    JLabel keyLabel = new JLabel();
    JLabel iconLabel = new JLabel();
    String complexKey = "";
    keyLabel.setText(label);
    keyLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
    keyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    keyLabel.setOpaque(true);
    Color bgColor = new Color(240, 240, 240);
    makeBold(keyLabel);
    contentPanel.add(keyLabel, strings[82]);
    
    iconLabel.setIcon(icon);
    iconLabel.setOpaque(true);
    // Tests run in order by reference, and a later match overrides an earlier one: iconError gives
    // light red, iconOk light green, iconWarn light yellow, anything else stays grey. If the icons
    // failed to load they are all null, so a null icon matches all three tests and ends up yellow.
    if (icon == iconError)
      bgColor = new Color(255, 220, 220);
    if (icon == iconOk)
      bgColor = new Color(230, 255, 230);
    if (icon == iconWarn) {
      bgColor = new Color(255, 255, 230);
    }
    keyLabel.setBackground(bgColor);
    iconLabel.setBackground(bgColor);
    iconLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray));
    // Suffixes here go indentation first, then flag, the reverse of addRow.
    if (indentation > 0) {
      complexKey = complexKey + strings[80] + indentation;
    }
    if (flagged) {
      complexKey = complexKey + strings[149];
    }
    contentPanel.add(iconLabel, strings[34] + complexKey);
  }
  
  private void addSimpleIconRow(String label, ImageIcon icon) {
    addIconRow(label, icon, 0, false);
  }
  
  private void addFlaggedIconRow(String label, ImageIcon icon, boolean flagged) {
    addIconRow(label, icon, 0, flagged);
  }
  
  private void addIndentedIconRow(String label, ImageIcon icon, int indentation) {
    addIconRow(label, icon, indentation, false);
  }
  
  /**
   * Adds each rule to htmlKit's style sheet in array order. An HTMLEditorKit that has not been
   * given its own style sheet returns the default one shared by all kits, so these rules also
   * reach other HTML views that use the default.
   */
  public void addStyleRules(String[] stylePointers) {
    String currentMode = ModeToolBar.getLookupKey();
    StyleSheet styles = htmlKit.getStyleSheet();
    int first = 0;
    // While the mode key is set, the first rule is added before any bounds check
    if (currentMode != null) {
      styles.addRule(stylePointers[0]);
      first = 1;
    }
    for (int index = first; index < stylePointers.length; index++) {
      styles.addRule(stylePointers[index]);
    }
  }
  
  /**
   * Appends a five-column header to contentPanel and then, when there is an item, one detail row
   * for each token ViewConfig allows, in the fixed order below. Each addDetailRow call returns the
   * same panel it was given.
   */
  private JPanel buildDetailsPanel(int infoType, int editIndex) {
    JLabel InfoLevelLabel = new JLabel();
    JLabel DisplayLevelLabel = new JLabel();
    JLabel DisplayDisabledLabel = new JLabel();
    JLabel PointsNumberLabel = new JLabel();
    JLabel PointsFormatLabel = new JLabel();
    
    Font defaultFont = InfoLevelLabel.getFont();
    
    styleHeader(InfoLevelLabel, defaultFont, strings[67]);
    styleHeader(DisplayLevelLabel, defaultFont, strings[56]);
    styleHeader(DisplayDisabledLabel, defaultFont, strings[31]);
    styleHeader(PointsNumberLabel, defaultFont, strings[48]);
    styleHeader(PointsFormatLabel, defaultFont, strings[170]);
    
    contentPanel.add(InfoLevelLabel, strings[59]);
    contentPanel.add(DisplayLevelLabel, strings[89]);
    contentPanel.add(DisplayDisabledLabel, strings[89]);
    contentPanel.add(PointsNumberLabel, strings[89]);
    contentPanel.add(PointsFormatLabel, strings[68]);
    // With no item, only the header is added.
    if (item == null)
    {
      return contentPanel;
    }
    
    // The descriptor must not be null, because equalsIgnoreCase is called on it below.
    String descriptor = item.getDescriptor();
    if (ViewConfig.isAllowedFor(strings[150], item))
    {
      contentPanel = addDetailRow(strings[76], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[132], item))
    {
      contentPanel = addDetailRow(strings[153], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[26], item))
    {
      contentPanel = addDetailRow(strings[77], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[120], item))
    {
      contentPanel = addDetailRow(strings[154], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[54], item))
    {
      contentPanel = addDetailRow(strings[119], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[53], item))
    {
      contentPanel = addDetailRow(strings[36], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[109], item))
    {
      contentPanel = addDetailRow(strings[98], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[114], item))
    {
      contentPanel = addDetailRow(strings[35], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[55], item))
    {
      contentPanel = addDetailRow(strings[85], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[160], item))
    {
      contentPanel = addDetailRow(strings[83], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[133], item))
    {
      contentPanel = addDetailRow(strings[70], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[61], item))
    {
      contentPanel = addDetailRow(strings[101], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[38], item))
    {
      contentPanel = addDetailRow(strings[13], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[140], item))
    {
      contentPanel = addDetailRow(strings[144], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[138], item))
    {
      contentPanel = addDetailRow(strings[93], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[64], item))
    {
      contentPanel = addDetailRow(strings[1], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[4], item))
    {
      contentPanel = addDetailRow(strings[66], infoType, editIndex, contentPanel);
    }
    // These two rows depend only on the descriptor, compared without regard to case, and not on
    // ViewConfig.
    if ((descriptor.equalsIgnoreCase(strings[6])) || (descriptor.equalsIgnoreCase(strings[155])))
    {
      contentPanel = addDetailRow(strings[94], infoType, editIndex, contentPanel);
      contentPanel = addDetailRow(strings[18], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[130], item))
    {
      contentPanel = addDetailRow(strings[23], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[168], item))
    {
      contentPanel = addDetailRow(strings[15], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[147], item))
    {
      contentPanel = addDetailRow(strings[165], infoType, editIndex, contentPanel);
    }
    if (ViewConfig.isAllowedFor(strings[145], item))
    {
      contentPanel = addDetailRow(strings[121], infoType, editIndex, contentPanel);
    }
    

    // rebuild ignores this return value; by this point the rows are already on contentPanel.
    return contentPanel;
  }
  


  /**
   * XOR with 1 flips the bold bit: a plain font (style 0) becomes bold (1), but a bold-italic font
   * (3) turns italic only (2). makeBold uses OR instead, so it always sets bold.
   */
  private void styleHeader(JLabel label, Font baseFont, String messageKey)
  {
    label.setText(Messages.getMessage(messageKey, new Object[0]));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setBorder(BorderFactory.createLineBorder(Color.gray));
    label.setOpaque(true);
    label.setBackground(Color.white);
    label.setFont(baseFont.deriveFont(baseFont.getStyle() ^ 0x1));
  }
  
  /**
   * Header cells go to contentPanel while summary rows go to panel; rebuild passes contentPanel,
   * so both end up in the same grid.
   */
  private JPanel addFlagRows(JPanel panel) {
    JLabel InfoLevelLabel = new JLabel();
    JLabel DisplayLevelLabel = new JLabel();
    JLabel DisplayDisabledLabel = new JLabel();
    JLabel PointsNumberLabel = new JLabel();
    JLabel PointsFormatLabel = new JLabel();
    
    Font defaultFont = InfoLevelLabel.getFont();
    
    styleHeader(InfoLevelLabel, defaultFont, strings[11]);
    styleHeader(DisplayLevelLabel, defaultFont, strings[152]);
    styleHeader(DisplayDisabledLabel, defaultFont, strings[135]);
    styleHeader(PointsNumberLabel, defaultFont, strings[136]);
    styleHeader(PointsFormatLabel, defaultFont, strings[47]);
    
    contentPanel.add(InfoLevelLabel, strings[89]);
    contentPanel.add(DisplayLevelLabel, strings[108]);
    contentPanel.add(PointsNumberLabel, strings[89]);
    contentPanel.add(PointsFormatLabel, strings[20]);
    // Without an item, only the header cells are added.
    if (item == null) {
      return panel;
    }
    item.getKind();
    if (ViewConfig.isAllowedFor(strings[60], item))
      addSummaryRow(panel, strings[33]);
    if (ViewConfig.isAllowedFor(strings[29], item))
      addSummaryRow(panel, strings[123]);
    if (ViewConfig.isAllowedFor(strings[41], item))
      addSummaryRow(panel, strings[62]);
    if (ViewConfig.isAllowedFor(strings[156], item))
      addSummaryRow(panel, strings[126]);
    if (ViewConfig.isAllowedFor(strings[112], item))
      addSummaryRow(panel, strings[96]);
    if (ViewConfig.isAllowedFor(strings[57], item)) {
      addSummaryRow(panel, strings[86]);
    }
    return panel;
  }
  
  /**
   * Builds a four-cell row: bold label, target text, current value text and a status icon. The
   * kind is matched by hash and then confirmed with equals, since different strings can share a
   * hash; an unknown kind adds nothing and returns the panel unchanged.
   */
  private JPanel addSummaryRow(JPanel panel, String kind) {
    if (item == null) {
      return panel;
    }
    
    String label;
    String goal;
    String key;
    int value;
    
    // Prefix placed before every non-empty limit text.
    String no = Messages.getMessage(strings[75], new Object[0]);
    
    switch (kind.hashCode())
    {
    case -1303520506: {
      if (!kind.equals(strings[126])) {
        return panel;
      }
      label = strings[118];
      String limit = ViewConfig.formatMinRadius();
      // An empty or null limit gives an empty target; "".equals(null) is false, so the null test
      // after it is reached without an exception.
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    case -172990407: {
      if (!kind.equals(strings[33])) {
        return panel;
      }
      label = strings[7];
      String limit = ViewConfig.formatBreakAngle();
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    case -105785488: {
      if (!kind.equals(strings[96])) {
        return panel;
      }
      label = strings[28];
      String limit = ViewConfig.formatMaxAngle();
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      // Unlike the other kinds, this one asks for the value text with the last key flag set to
      // false.
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, false));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    case 162147447: {
      if (!kind.equals(strings[123])) {
        return panel;
      }
      label = strings[79];
      String limit = ViewConfig.formatMinRadius();
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    case 553127678: {
      if (!kind.equals(strings[86])) {
        return panel;
      }
      label = strings[166];
      String limit = ViewConfig.formatTolerance();
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    case 1204876936: {
      if (!kind.equals(strings[62])) {
        return panel;
      }
      label = strings[51];
      String limit = ViewConfig.formatMinRadius();
      goal = "".equals(limit) || (limit == null) ? "" : no + limit + "";
      
      key = item.getValueText(NameKey.buildKey(kind, -1, -1, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(kind, 1, -1));
      break;
    }
    default: 
      return panel;
    }
    
    // State 1 shows iconOk, 0 shows iconError, and any other value gives no icon; for example, -1
    // leaves icon at iconNone, so setIcon is skipped below.
    ImageIcon icon = iconNone;
    if (value == 1) {
      icon = iconOk;
    } else if (value == 0) {
      icon = iconError;
    }
    JLabel labelField = createLabel(label, true);
    panel.add(labelField, strings[89]);
    panel.add(createLabel(goal, false), strings[44]);
    panel.add(createLabel(key, false), strings[89]);
    
    JLabel iconLabel = createLabel("", false);
    if (icon != iconNone) {
      iconLabel.setIcon(icon);
    }
    panel.add(iconLabel, strings[20]);
    return panel;
  }
  

  /**
   * Appends a five-cell row to commentsPanel and returns that same panel. The row token chooses a
   * label, a target text in key, a value in field, a companion text in tag and a state. A token
   * that matches no case still adds five cells, with null text and no icon.
   */
  public JPanel addDetailRow(String rowToken, int infoType, int editIndex, JPanel commentsPanel)
  {
    String key = null;
    String field = null;
    String tag = null;
    int value = -1;
    String label = null;
    String no = Messages.getMessage(strings[87], new Object[0]);
    
    switch (rowToken.hashCode())
    {
    // Text-type rows: key joins the base value text (fourth key flag true) with a type text
    // through a separator, field is the value text with that flag false, and tag is read under a
    // second, companion token.
    case -1575937732: {
      if (!rowToken.equals(strings[14])) {
        break;
      }
      label = strings[39];
      String baseText = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, true, false, false, false, true));
      String typeText = ViewConfig.getDefaultTypeText();
      key = baseText + strings[134] + typeText + "";
      field = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      tag = item.getValueText(NameKey.buildKey(strings[5], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case -1575937731: {
      if (!rowToken.equals(strings[102])) {
        break;
      }
      label = strings[113];
      String baseText = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, true, false, false, false, true));
      String typeText = ViewConfig.getDefaultTypeText();
      key = baseText + strings[134] + typeText + "";
      field = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      tag = item.getValueText(NameKey.buildKey(strings[97], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    // Limit rows: key is the formatted ViewConfig limit after the prefix message, or empty when
    // the limit is empty or null, and field is a single space.
    case -140825662: {
      if (!rowToken.equals(strings[66])) {
        break;
      }
      label = Messages.getMessage(strings[50], new Object[0]);
      String formatted = ViewConfig.formatLimitAngle();
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      // This case and the next ask for the value text with the last key flag false; the other
      // limit rows pass true.
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, false));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case -70627923: {
      if (!rowToken.equals(strings[1])) {
        break;
      }
      label = Messages.getMessage(strings[81], new Object[0]);
      String formatted = ViewConfig.formatSpeedFor(item.getSpeedText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, false));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 68371: {
      if (!rowToken.equals(strings[70])) {
        break;
      }
      label = strings[70];
      String formatted = ViewConfig.formatPointFor(item.getPointText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 68378: {
      if (!rowToken.equals(strings[35])) {
        break;
      }
      label = strings[35];
      String formatted = ViewConfig.formatRangeFor(strings[154], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 68379: {
      if (!rowToken.equals(strings[85])) {
        break;
      }
      label = strings[85];
      String formatted = ViewConfig.formatRangeFor(strings[119], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 2107613: {
      if (!rowToken.equals(strings[93])) {
        break;
      }
      label = strings[93];
      String formatted = ViewConfig.formatPointFor(item.getPointText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 2107620: {
      if (!rowToken.equals(strings[101])) {
        break;
      }
      label = strings[101];
      String formatted = ViewConfig.formatRangeFor(strings[154], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 2107621: {
      if (!rowToken.equals(strings[13])) {
        break;
      }
      label = strings[13];
      String formatted = ViewConfig.formatRangeFor(strings[119], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 2119804: {
      if (!rowToken.equals(strings[83])) {
        break;
      }
      label = Messages.getMessage(strings[32], new Object[0]);
      String formatted = ViewConfig.formatRangeFor(strings[36], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 65336306: {
      if (!rowToken.equals(strings[144])) {
        break;
      }
      label = strings[144];
      String formatted = ViewConfig.formatRangeFor(strings[36], item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 149755244: {
      if (!rowToken.equals(strings[23])) {
        break;
      }
      label = strings[115];
      String formatted = ViewConfig.formatAngle(item.getAngleValue());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 307391947: {
      if (!rowToken.equals(strings[15])) {
        break;
      }
      label = Messages.getMessage(strings[24], new Object[0]);
      String formatted = ViewConfig.formatElementAngle(item);
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1129361141: {
      if (!rowToken.equals(strings[165])) {
        break;
      }
      label = Messages.getMessage(strings[124], new Object[0]);
      String formatted = ViewConfig.formatElementAngle(item);
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1258443860: {
      if (!rowToken.equals(strings[121])) {
        break;
      }
      label = Messages.getMessage(strings[40], new Object[0]);
      String formatted = ViewConfig.formatElementAngle(item);
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    // This case and the five after it leave the label empty and read tag under a different token
    // from the row token, while the state still uses the row token.
    case 1866133176: {
      if (!rowToken.equals(strings[98])) {
        break;
      }
      label = "";
      String formatted = ViewConfig.formatPointFor(item.getPointText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(strings[99], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1866133183: {
      if (!rowToken.equals(strings[154])) {
        break;
      }
      label = "";
      String formatted = ViewConfig.formatRangeFor(rowToken, item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(strings[100], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1866133184: {
      if (!rowToken.equals(strings[119])) {
        break;
      }
      label = "";
      String formatted = ViewConfig.formatRangeFor(rowToken, item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(strings[142], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1866133186: {
      if (!rowToken.equals(strings[76])) {
        break;
      }
      label = "";
      String baseText = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, true, false, false, false, true));
      String typeText = item.getTypeText(rowToken);
      // This row joins its texts with strings[10]; the other text-type rows use strings[134].
      key = baseText + strings[10] + typeText + "";
      field = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      tag = item.getValueText(NameKey.buildKey(strings[65], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1866133187: {
      if (!rowToken.equals(strings[153])) {
        break;
      }
      label = "";
      String baseText = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, true, false, false, false, true));
      String typeText = item.getTypeText(rowToken);
      key = baseText + strings[134] + typeText + "";
      field = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      tag = item.getValueText(NameKey.buildKey(strings[74], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 1866133188: {
      if (!rowToken.equals(strings[77])) {
        break;
      }
      label = "";
      String baseText = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, true, false, false, false, true));
      String typeText = item.getTypeText(rowToken);
      key = baseText + strings[134] + typeText + "";
      field = item.getValueText(NameKey.buildKey(rowToken, infoType, editIndex, false, false, false, false, true));
      tag = item.getValueText(NameKey.buildKey(strings[46], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    case 2015553911: {
      if (!rowToken.equals(strings[36])) {
        break;
      }
      label = Messages.getMessage(strings[43], new Object[0]);
      String formatted = ViewConfig.formatRangeFor(rowToken, item.getRangeText());
      key = "".equals(formatted) || (formatted == null) ? "" : no + formatted + "";
      field = " ";
      tag = item.getValueText(NameKey.buildKey(strings[0], infoType, editIndex, false, false, false, false, true));
      value = item.getValueState(NameKey.buildSimpleKey(rowToken, infoType, editIndex));
      break;
    }
    default: 
      break;
    }
    
    // Same state-to-icon mapping as addSummaryRow.
    ImageIcon icon = iconNone;
    if (value == 1) {
      icon = iconOk;
    } else if (value == 0) {
      icon = iconError;
    }
    JLabel labelField = createLabel(label, true);
    // Every cell but the last uses strings[89]; the icon cell uses strings[20], the same
    // constraint that ends the summary rows and the header of addFlagRows.
    commentsPanel.add(labelField, strings[89]);
    
    JLabel match = createLabel(key, false);
    commentsPanel.add(match, strings[89]);
    
    JLabel valueField = createLabel(field, false);
    commentsPanel.add(valueField, strings[89]);
    
    JLabel unitField = createLabel(tag, false);
    commentsPanel.add(unitField, strings[89]);
    
    JLabel iconLabel = createLabel("", false);
    if (icon != iconNone) {
      iconLabel.setIcon(icon);
    }
    commentsPanel.add(iconLabel, strings[20]);
    return commentsPanel;
  }
  
  /**
   * Builds a centred, opaque white cell with a light grey border, bold when asked; the border and
   * alignment are the same for every text.
   */
  private JLabel createLabel(String text, boolean bold) {
    JLabel field = new JLabel();
    field.setText(text);
    field.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    field.setHorizontalAlignment(SwingConstants.CENTER);
    if (bold)
      makeBold(field);
    field.setOpaque(true);
    field.setBackground(Color.white);
    return field;
  }
  
  private void makeBold(JLabel field) {
    Font baseFont = field.getFont();
    field.setFont(baseFont.deriveFont(baseFont.getStyle() | 0x1));
  }
  
  /**
   * Clears contentPanel, works out the status icon fields from item and the view style, then
   * appends the row set, the detail rows and any sibling rows, in that order. The row methods read
   * the icon fields, so those are set first.
   */
  final void rebuild()
  {
    String currentMode = ModeToolBar.getLookupKey();
    if (controller == null) {
      return;
    }
    // The panel is emptied and given a new layout before the item check, so a null item leaves an
    // empty grid.
    contentPanel.removeAll();
    contentPanel.revalidate();
    contentPanel.repaint();
    contentPanel.setLayout(new MigLayout(strings[73], strings[163], strings[104]));
    
    int viewMode = controller.getViewStyle();
    
    // View style 2 picks one text and every other value picks the other.
    String viewValue = viewMode == 2 ? strings[45] : strings[2];
    
    kindText = viewValue;
    
    if (item == null) {
      return;
    }
    String type = item.getDescriptor();
    
    // A mode that is not allowed gives no icon, not the error icon.
    flagIcon = (item.isAllowedMode(viewMode) ? iconOk : iconNone);
    
    // Fit mode 1 shows the single icon and marks labels: show-labels 1 gives the warning icon, 0
    // the error icon, and other values keep the earlier valueIcon. Fit mode 0 shows the multi
    // icon; any other fit mode keeps modeIcon unchanged.
    int infoLevel = item.getFitMode();
    if (infoLevel == 1) {
      modeIcon = iconSingle;
      boolean warned = item.getShowLabels() == 1;
      if (warned) {
        valueIcon = iconWarn;
      }
      // While the mode key is set, the second check runs even after a warning
      if ((!warned || (currentMode != null)) && (item.getShowLabels() == 0)) {
        valueIcon = iconError;
      }
    }
    else if (infoLevel == 0)
    {
      modeIcon = iconMulti;
    }
    
    // States 1 and 0 map to the ok and error icons; any other state keeps the previous
    // visibilityIcon.
    int visibility = item.getModeState(viewMode);
    if (visibility == 1) {
      visibilityIcon = iconOk;
    } else if (visibility == 0) {
      visibilityIcon = iconError;
    }
    // The edit status is ok only for state 1 with no mode key; anything else, including an unknown
    // state, gives the error icon.
    int editState = item.getStateOf(strings[63]);
    if ((editState == 1) && (currentMode == null)) {
      editIcon = iconOk;
    } else {
      editIcon = iconError;
    }
    
    // rowSet stays -1 for an unknown descriptor. The descriptor is matched by hash and then by
    // equals, and two descriptors share row set 2. With no mode key, set 5 adds only the compact
    // rows, and -1 adds only a single message row.
    int rowSet = -1;
    switch (type.hashCode())
    {
    case -1846435544: 
      if (type.equals(strings[141])) {
        rowSet = 3;
      }
      break;
    case -1812257982: 
      if (type.equals(strings[129])) {
        rowSet = 2;
      }
      break;
    case -1103457724: 
      if (type.equals(strings[146])) {
        rowSet = 4;
      }
      break;
    case 2104238: 
      if (type.equals(strings[95])) {
        rowSet = 5;
      }
      break;
    case 2507666: 
      if (type.equals(strings[69])) {
        rowSet = 1;
      }
      break;
    case 93087508: 
      if (type.equals(strings[92])) {
        rowSet = 0;
      }
      break;
    case 1347703757: 
      if (type.equals(strings[25])) {
        rowSet = 2;
      }
      break;
    }
    
    // While the mode key is set, each row set falls through to the next one
    switch (rowSet)
    {
    case 0: 
      addItemRows();
      if (currentMode == null) {
        break;
      }
    case 1: 
      addBasicRows();
      if (currentMode == null) {
        break;
      }
    case 2: 
      addLabelRows();
      if (currentMode == null) {
        break;
      }
    case 3: 
      addExtendedRows();
      if (currentMode == null) {
        break;
      }
    case 4: 
      addFullRows();
      if (currentMode == null) {
        break;
      }
    case 5: 
      addCompactRows();
      if (currentMode == null) {
        break;
      }
    default: 
      addSimpleRow("", Messages.getMessage(strings[27], new Object[0]));
    }
    

    // The detail header and rows come after the row set; the view style is passed as the info type
    // and -1 as the edit index.
    buildDetailsPanel(viewMode, -1);
    // Sibling rows appear only when ViewConfig finds a PlanarElement whose kind equals
    // strings[91]. The combined row joins both label texts with strings[8] and is followed by the
    // summary grid.
    Layer baseItem = ViewConfig.findSibling(item);
    if ((baseItem != null) && ((baseItem instanceof PlanarElement)))
    {
      String otherType = baseItem.getKind();
      if (strings[91].equals(otherType)) {
        String flagLabel = Messages.getMessage(strings[116], new Object[0]);
        String baseId = item.getLabelText();
        String otherId = baseItem.getLabelText();
        String infoId = baseId + strings[8] + otherId;
        addFlaggedRow(flagLabel, infoId, true);
        addFlagRows(contentPanel);
      }
    }
  }
  
  /**
   * Name, group, comment, hyperlink and create-mode events leave the switch and rebuild once.
   * Structure and matrix events rebuild only when the payload flag is false, and any other event
   * is ignored. These rebuilds run on the thread that delivered the payload, not through
   * invokeLater.
   */
  @Override
  public void onPayload(Binding payload)
  {
    String currentMode = ModeToolBar.getLookupKey();
    switch (payload.getConfig())
    {
    case SRC_LOCATOR_NAME_MODIFIED: 
    case NAME_MODIFIED: 
    case ITEM_GROUP_MODIFIED: 
    case COMMENTS_MODIFIED: 
    case HYPERLINK_MODIFIED: 
    case CREATE_MODE_TERMINATED: 
      break;
    case STRUCTURE_MODIFIED: 
    case MATRIX_MODIFIED: 
      if (!payload.isFlag()) {
        rebuild();
        if (currentMode != null) {
          break;
        }
      }
      return;
    default: 
      return;
    }
    rebuild();
  }
}
