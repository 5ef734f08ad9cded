/*
 * Builds a small Swing bar with three constraint toggle buttons, three read-only value fields
 * (plus a fourth added only in debug mode), an action button that opens a modal item list, and a
 * combo of items. The toggles mirror the X, Z and Y flags of the shared ConstraintHelper:
 * handleToggle writes a click back to the helper, and refresh pulls the helper's state into the
 * buttons; both restyle the matching field in red, green or blue. The combo is filled by
 * loadItems, aligned with the current selection by initCombo and selectCurrent, and kept in step
 * by onPayload when boxes enter or leave the trash. Layout constraints and font names come from a
 * static string table built once when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ToggleFieldPanel extends JPanel
implements PayloadListener {
   private static final long serialVersionUID = 1L;
   /**
    * Shared styling constants, all assigned in the static initializer at the end of the class, so
    * every instance uses the same colours, borders and fonts.
    */
   private static final Color colorRed;
   private static final Color colorGreen;
   private static final Color colorBlue;
   private static final Color colorGray;
   private static final Border matteBorder;
   private static final Border emptyBorder;
   private static final Font plainFont;
   private static final Font boldFont;
   /**
    * When null, refresh and handleToggle return at once and the toggles stop affecting the helper.
    */
   private AppContext2 session = null;
   private Settings3 model;
   private JToggleButton firstToggle, secondToggle, thirdToggle;
   /**
    * Package-private, so ComboActionListener and other classes in the package can read it.
    */
   JComboBox<Item> combo;
   private JButton actionButton;
   private JPanel buttonPanel;
   private JTextField firstField, secondField, thirdField, fourthField;
   private JPanel fieldPanel;
   /**
    * Non-null only while openDialog is showing the dialog, so reload can refresh the open list.
    */
   private ItemListDialog dialog;
   /**
    * Holds the layout constraints, resource names and font names looked up by fixed index in the
    * constructor and static initializer.
    */
   private static final String[] textTable;
   public Settings3 getModel() {
      return this.model;
   }

   public void setModel(Settings3 model) {
      this.model = model;
   }

   public JToggleButton getFirstToggle() {
      return this.firstToggle;
   }

   public JToggleButton getSecondToggle() {
      return this.secondToggle;
   }

   public JToggleButton getThirdToggle() {
      return this.thirdToggle;
   }

   public void setSession(AppContext2 session) {
      this.session = session;
   }

   public JTextField getFirstField() {
      return this.firstField;
   }

   public JTextField getSecondField() {
      return this.secondField;
   }

   public JTextField getThirdField() {
      return this.thirdField;
   }

   public JTextField getFourthField() {
      return this.fourthField;
   }

   /**
    * setSelected does not fire action listeners, so this flips the button without calling
    * handleToggle or updating the helper; a disabled toggle is left as it is.
    */
   public void toggleFirst() {
      if (this.firstToggle.isEnabled()) {
         this.firstToggle.setSelected(!this.firstToggle.isSelected());
      }
   }

   public void toggleSecond() {
      if (this.secondToggle.isEnabled()) {
         this.secondToggle.setSelected(!this.secondToggle.isSelected());
      }
   }

   public void toggleThird() {
      if (this.thirdToggle.isEnabled()) {
         this.thirdToggle.setSelected(!this.thirdToggle.isSelected());
      }
   }

   public void setFirstToggleText(String text) {
      this.firstToggle.setText(text);
   }

   public void setSecondToggleText(String text) {
      this.secondToggle.setText(text);
   }

   public void setThirdToggleText(String text) {
      this.thirdToggle.setText(text);
   }

   /**
    * Builds the bar in a fixed order: the toggle panel, then the button panel with the action
    * button and combo, then the text fields. Any exception is logged and leaves the panel partly
    * built and unregistered.
    */
   public ToggleFieldPanel(AppContext2 session) {
      this.session = session;
      this.model = PathResolver.defaultSettings();

      try {
         String[] labels = ToggleFieldPanel.textTable;
         this.setLayout(new MigLayout(labels[29], labels[8], labels[17]));
         // Fixed 465 by 48 preferred size; MigLayout constraints from the table decide how
         // children share it.
         this.setPreferredSize(new Dimension(465, 48));
         this.fieldPanel =new JPanel();

         fieldPanel.setLayout(new MigLayout(labels[28], labels[1], labels[6]));
         String targetImage = labels[33];
          String straightImage = labels[25];
          List firstImages = ButtonFactory.imageNames(straightImage, labels[34]);
          Messages firstTooltip = new Messages(labels[7], "");
          // Each toggle gets an icon set of size 20 and an action listener that sends the click to
          // handleToggle with the button itself, which picks the branch to run.
          this.firstToggle = ButtonFactory.createToggleButton(Messages.DEFAULT, firstImages, targetImage, firstTooltip, 20, true);

         this.firstToggle.addActionListener(event -> {
        	   this.handleToggle(this.firstToggle);
         });
         fieldPanel.add(this.firstToggle,labels[0]);
          List secondImages = ButtonFactory.imageNames(labels[16], labels[3]);
          Messages secondTooltip = new Messages(labels[10], "");
          this.secondToggle = ButtonFactory.createToggleButton(Messages.DEFAULT, secondImages, targetImage, secondTooltip, 20, true);

         this.secondToggle.addActionListener(event -> {
        	   this.handleToggle(this.secondToggle);
         });
         fieldPanel.add(this.secondToggle,labels[30]);
          List thirdImages = ButtonFactory.imageNames(labels[9], labels[21]);
          Messages thirdTooltip = new Messages(labels[10], "");
          this.thirdToggle = ButtonFactory.createToggleButton(Messages.DEFAULT, thirdImages, targetImage, thirdTooltip, 20, true);

         this.thirdToggle.addActionListener(event -> {
        	 this.handleToggle(this.thirdToggle);
         });
         fieldPanel.add(this.thirdToggle,labels[13]);
         this.buttonPanel = new JPanel();
         this.add(this.buttonPanel, labels[11]);
         this.buttonPanel.setLayout(new MigLayout("", labels[20],labels[31]));
         String pathImage = labels[23];
         this.actionButton = new JButton();
         this.actionButton.addActionListener(event -> {
            this.openDialog();
         });
         // Normal, selected and rollover icons all come from the same image path at size 20.
         this.actionButton.setIcon(IconLoader.loadIcon(pathImage, labels[18], 20));
         this.actionButton.setSelectedIcon(IconLoader.loadIcon(pathImage, labels[2], 20));
         this.actionButton.setRolloverIcon(IconLoader.loadIcon(pathImage, labels[14], 20));
         this.buttonPanel.add(this.actionButton, labels[26]);
         this.combo = new JComboBox<>();
         this.combo.setEditable(false);
         this.buttonPanel.add(this.combo, labels[5]);
         // ItemRenderer2 draws each Item; the combo is not editable, so only items from its model
         // can be picked.
         this.combo.setRenderer(new ItemRenderer2());

         String emptyValue = labels[15];
         try {
            this.firstField = new JTextField(emptyValue);
            this.styleField(this.firstField);
            fieldPanel.add(this.firstField,labels[19]);
            this.secondField = new JTextField(emptyValue);
            this.styleField(this.secondField);
            fieldPanel.add(this.secondField,labels[35]);
            this.thirdField = new JTextField(emptyValue);
            this.styleField(this.thirdField);
            fieldPanel.add(this.thirdField,labels[32]);
            // The fourth field is always created and styled so its getter and the setEditable call
            // below always have a component; it is only added to the layout in debug mode.
            this.fourthField = new JTextField();
            this.styleField(this.fourthField);
            if (DebugFlags.isDebug()) {
               fieldPanel.add(this.fourthField,labels[4]);
            }
         } catch (Exception e) {
            // unwrap hands back the same exception, so it reaches the outer catch and is logged
            // there.
            throw unwrap(e);
         }

         // All four fields are read-only; code outside the panel sets their text through the
         // getters.
         this.firstField.setEditable(false);
         this.secondField.setEditable(false);
         this.thirdField.setEditable(false);
         this.fourthField.setEditable(false);
         this.add(this.fieldPanel,textTable[24]);
         // Registration comes last, so the panel only receives payloads once it is fully built.
         AppContext.getInstance().register(this);
      } catch (Exception e) {
         Log.LOG.error(e);
      }
   }

   /**
    * The dialog is created with the secondary frame as parent and the modal flag set; the field is
    * cleared after showModal returns, which ends the window in which reload can refresh it.
    */
   private void openDialog() {
      SecondaryFrame parent = session.getHost().getSecondaryFrame();
      String titleText = Messages.format(ToggleFieldPanel.textTable[12],new Object[0]);
      this.dialog = new ItemListDialog(parent, titleText,true);
      this.dialog.showModal();
      this.dialog = null;
   }

   /**
    * Base field look: plain font, right-aligned text, margin of 20 at top and 30 at right, and a
    * 1-pixel gray border inside an empty one. applyFieldStyle swaps this for a bold, coloured
    * look.
    */
   private void styleField(JTextField field) {
      field.setFont(plainFont);
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      field.setMargin(new Insets(20, 0, 0, 30));
      Border innerBorder = matteBorder;
      field.setBorder(new CompoundBorder(emptyBorder, innerBorder));
   }

   /**
    * Pulls the helper's state into the toggles. When the helper is inverted, all three are cleared
    * and disabled, but the field styles and the helper's flags are left unchanged.
    */
   public void refresh() {
      if (this.session == null) {
         return;
      } else {
         ConstraintHelper helper = ConstraintHelper.getInstance();
         if (helper.isInverted()) {
            this.firstToggle.setSelected(false);
            this.secondToggle.setSelected(false);
            this.thirdToggle.setSelected(false);
            this.firstToggle.setEnabled(false);
            this.secondToggle.setEnabled(false);
            this.thirdToggle.setEnabled(false);
         } else {
            // The mapping is first to X, second to Z and third to Y, matching the red, green and
            // blue field colours below.
            this.firstToggle.setSelected(helper.isConstrainedX());
            this.secondToggle.setSelected(helper.isConstrainedZ());
            this.thirdToggle.setSelected(helper.isConstrainedY());
            this.applyFieldStyle(this.firstField, this.firstToggle.isSelected(), colorRed);
            this.applyFieldStyle(this.secondField, this.secondToggle.isSelected(), colorGreen);
            this.applyFieldStyle(this.thirdField, this.thirdToggle.isSelected(), colorBlue);
            // A toggle is enabled unless both of the others are selected. For example, with first
            // and second on, third becomes disabled, so a click cannot turn on all three.
            this.firstToggle.setEnabled(!this.secondToggle.isSelected() || !this.thirdToggle.isSelected());
            this.secondToggle.setEnabled(!this.firstToggle.isSelected() || !this.thirdToggle.isSelected());
            this.thirdToggle.setEnabled(!this.firstToggle.isSelected() || !this.secondToggle.isSelected());
         }
      }
   }

   /**
    * Writes one toggle's new state into the helper and updates the others. In inverted mode all
    * toggles and all three helper flags are cleared instead, whichever button was clicked.
    */
   private void handleToggle(JToggleButton editor) {  
	  String [] strs = getStrings();
      if (this.session == null) {
         return;
      }
      ConstraintHelper helper = ConstraintHelper.getInstance();
      if (helper.isInverted()) {
         this.firstToggle.setSelected(false);
         this.secondToggle.setSelected(false);
         this.thirdToggle.setSelected(false);
         this.firstToggle.setEnabled(false);
         this.secondToggle.setEnabled(false);
         this.thirdToggle.setEnabled(false);
         helper.setConstrainedX(false);
         helper.setConstrainedY(false);
         helper.setConstrainedZ(false);
         return;
      }

      
      // Each branch disables its two neighbours only when that would make three selected, sets the
      // matching helper flag, and restyles its field. While the shared string table is set, each
      // branch returns, so only one branch runs.
      if (editor == this.firstToggle) {
         this.thirdToggle.setEnabled(!this.firstToggle.isSelected() || !this.secondToggle.isSelected());
         this.secondToggle.setEnabled(!this.firstToggle.isSelected() || !this.thirdToggle.isSelected());
         helper.setConstrainedX(this.firstToggle.isSelected());
         this.applyFieldStyle(this.firstField, this.firstToggle.isSelected(), colorRed);
         if(strs != null)return; 
      }

      if (editor == this.secondToggle) {
          this.thirdToggle.setEnabled(!this.secondToggle.isSelected() || !this.firstToggle.isSelected());
          this.firstToggle.setEnabled(!this.secondToggle.isSelected() || !this.thirdToggle.isSelected());
          helper.setConstrainedZ(this.secondToggle.isSelected());
          this.applyFieldStyle(this.secondField, this.secondToggle.isSelected(), colorGreen);
          if(strs != null)return;
       }

      if (editor == this.thirdToggle) {
         this.firstToggle.setEnabled(!this.thirdToggle.isSelected() || !this.secondToggle.isSelected());
         this.secondToggle.setEnabled(!this.thirdToggle.isSelected() || !this.firstToggle.isSelected());
         helper.setConstrainedY(this.thirdToggle.isSelected());
         this.applyFieldStyle(this.thirdField, this.thirdToggle.isSelected(), colorBlue);
      }
   }

   /**
    * An active field gets the bold font and a 2-pixel border in the given colour; otherwise it
    * falls back to the plain font and 1-pixel gray border used by styleField.
    */
   private void applyFieldStyle(JTextField field, boolean active, Color color) {
       String[] strs = getStrings();
      if (active) {
         field.setFont(boldFont);
         Border innerBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, color);
         field.setBorder(new CompoundBorder(emptyBorder, innerBorder));
         if(strs != null)return;
      }
      field.setFont(plainFont);
      Border innerBorder = matteBorder;
      field.setBorder(new CompoundBorder(emptyBorder, innerBorder));
   }

   
   /**
    * The listener is added before the model and selection are set, so it also receives the
    * selection made here. The session parameter is not used.
    */
   public void initCombo(AppContext session) {
      this.combo.addActionListener(new ComboActionListener(this));
      Item[] items = this.loadItems();
       String[] strs = getStrings();
      this.combo.setModel(new DefaultComboBoxModel<>(items));
      // Defaults to index 0; each item whose path key reports it as selected overwrites this, so
      // the last match wins. For example, if items 1 and 3 both match, index 3 is selected. Items
      // with no path key are skipped.
      int selected = 0;
      // Without a string table the first item is visited before the bound is checked.
      boolean skipFirstCheck = strs == null;
      for(int index = 0; skipFirstCheck || index < this.combo.getItemCount(); ++index){
    	  skipFirstCheck = false;
    	  Item item = this.combo.getItemAt(index);
          Item current = item.getPathKey() != null ? item.getPathKey().getSelectedItem() : null;
          if (current != null && item.equals(current)) {
             selected = index;
          }
      }

      this.combo.setSelectedIndex(selected);
   }

   /**
    * Rebuilds the combo from a fresh item list, refreshes the item dialog if it is open, and then
    * restores the current selection in the new model.
    */
   public void reload() {
       Item[] items = this.loadItems();
       this.combo.setModel(new DefaultComboBoxModel<>(items));
      if (this.dialog != null) {
         this.dialog.refresh();
      }

      this.selectCurrent();
   }

   /**
    * Drops any ResizableBox that is in the trash; other Item types always pass. An empty result
    * from SelectionManager is returned as it is, without filtering.
    */
   private Item[] loadItems() {
      Item[] items = SelectionManager.getItems(true);
      if (CollectionUtil.isEmpty(items)) {
         return items;
      } else {
         return Arrays.stream(items)
            .filter(item -> !(item instanceof ResizableBox) || !((ResizableBox)item).isInTrash())
            .toArray(size -> new Item[size]);
      }
   }

   /**
    * Selects the first combo entry matching the current selection model. If that entry is already
    * selected, nothing changes; if no entry matches, the selection stays where it was.
    */
   public void selectCurrent() {
	   String[] strs = getStrings();
      Item selectedItem = SelectionManager.getInstance().getSelectionModel();
      int selectedIndex = this.combo.getSelectedIndex();
      // Without a string table the first item is visited before the bound is checked.
      boolean skipFirstCheck = strs == null;
      for(int i = 0; skipFirstCheck || i < this.combo.getItemCount(); ++i) {
    	  skipFirstCheck = false;
    	  if (selectedItem.matches(this.combo.getItemAt(i))) {
            if (selectedIndex == i) {
               return;
            }
            this.combo.setSelectedIndex(i);
            if(strs != null) {return;}
         }
      }
   }

    /**
     * Reacts only when a ResizableBox moves to or from the trash: a trashed box is removed from
     * the combo and the selection moves to the current path item, and a restored box is added back
     * if it is missing.
     */
    @Override
    public void onPayload(Binding binding) {
	 String[] str = getStrings();
      Object handler;
      if ((handler = binding.getHandler()) instanceof ResizableBox && binding.getConfig() == ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH) {
         ResizableBox box = (ResizableBox)handler;
         // The cast relies on the combo holding a DefaultComboBoxModel, which initCombo and reload
         // both install.
         DefaultComboBoxModel<Item> comboModel = (DefaultComboBoxModel<Item>)this.combo.getModel();
         if (comboModel == null) {
            return;
         }

         if (box.isInTrash()) {
            comboModel.removeElement(box);
           PathKey pathKey = SelectionManager.getCurrentPathKey();
            if (pathKey == null) {
               return;
            }

            Item current;
            // Falls back to the path's root item when nothing is selected on it; with neither, the
            // combo selection is left as it is.
            if ((current = pathKey.getSelectedItem()) == null) {
               current = pathKey.getRootItem();
            }

            if(current == null) {return;}
            // Without a string table the first item is visited before the bound is checked.
            boolean skipFirstCheck = str == null;
            for(int i=0; skipFirstCheck || i < this.combo.getItemCount();i++) {
            	skipFirstCheck = false;
            	if(current.matches(this.combo.getItemAt(i))) {
            		this.combo.setSelectedIndex(i);
                   if(str != null) {return;}
                   
            	}
            }
            // While the string table is set, a trashed box returns here and never reaches the
            // re-add step below.
            if(str != null) {return;}
         }

         // getIndexOf guards against duplicates, so a box that is already listed is not added a
         // second time.
         if (comboModel.getIndexOf(box) < 0) {
            comboModel.addElement(box);
         }
      }

   }
   /**
    * Static and shared by all instances; the static initializer sets a one-slot array, so
    * getStrings is non-null until a caller passes null.
    */
   public static void setStrings(String[] strings) {
	      ToggleFieldPanel.strings = strings;
	   }

	   public static String[] getStrings() {
	      return ToggleFieldPanel.strings;
	   }
	   private static String[] strings;
	   private static Exception unwrap(Exception e) {
		      return e;
		   }
	// Decodes the packed string table, then sets up the shared colours, borders and fonts.
	static {
		   // Fills the 36-slot table in order through count; each chunk is XORed character by
		   // character with the key combined with a mask that cycles through seven values by
		   // position.
		   String[] table = new String[36];
		   int count = 0;
		   setStrings(new String[1]);
		   String packed = "";
		   int packedLength = "".length();
		   char chunkLength = '#';
		   int offset = -1;
		   int key = 78;
		   boolean secondBlock = false;

		   if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while(true) {
		      offset++;
		      char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
		      int i = 0;
		      do {
		         int mask;
		         switch(i % 7) {
		         case 0:
		            mask = 44;
		            break;
		         case 1:
		            mask = 71;
		            break;
		         case 2:
		            mask = 51;
		            break;
		         case 3:
		            mask = 22;
		            break;
		         case 4:
		            mask = 91;
		            break;
		         case 5:
		            mask = 98;
		            break;
		         default:
		            mask = 63;
		         }
		         c[i] = (char)(c[i] ^ (key ^ mask));
		         i++;
		      } while(i < c.length);

		      table[count++] = new String(c).intern();
		      offset += chunkLength;
		      // The character after each chunk gives the next chunk's length; at the end of the
		      // input the loop switches once to a second block with its own key and starting
		      // length, and then stops.
		      if(offset < packedLength) {
		         chunkLength = packed.charAt(offset);
		         continue;
		      }
		      if(secondBlock) {
		         break;
		      }
		      packed = "";
		      packedLength = "".length();
		      chunkLength = '\t';
		      offset = -1;
		      key = 36;
		      secondBlock = true;
		   }

		   textTable = table;
		   colorRed = Color.RED;
		   colorGreen = Color.GREEN;
		   colorBlue = Color.BLUE;
		   colorGray = Color.GRAY;
		   // The 1-pixel gray matte border and the empty outer border are the defaults that
		   // styleField and applyFieldStyle wrap around each field.
		   matteBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, colorGray);
		   emptyBorder = new EmptyBorder(0, 0, 0, 0);
		   String[] labels = ToggleFieldPanel.textTable;
		   // Both fonts are size 11 and differ only in the table entry used for the family name
		   // and in plain versus bold style.
		   plainFont = new Font(labels[27], Font.PLAIN, 11);
		   boldFont = new Font(labels[22], Font.BOLD, 11);
		}
}
