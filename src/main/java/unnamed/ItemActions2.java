/*
 * Static UI actions for a MainFrame6 window and its Document5 controller. Most actions first check
 * whether the given row or key group is empty and show a notice if it is. Otherwise they open an
 * editing or choosing window, ask for a yes/no confirmation before a controller change, save
 * through the document store, export to a file, or scroll the main view. Dialog titles and message
 * texts come from the static strings table, which the static initializer fills once before any
 * method can run.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXTreeTable;

public class ItemActions2 {

   /**
    * An empty row only gets a notice. Otherwise a folder/task tree is built from the controller
    * and shown in a dialog whose mouse handler receives the task that currently targets the row.
    */
   public static void chooseTargetFolder(MainFrame6 container, Row2 row) {
      String[] themeData = CameraEntry.getOptions();
		Document5 controller = container.getController();
      if (row.isEmpty()) { new JOptionPane();
         JOptionPane.showMessageDialog(container, strings[28], strings[4], JOptionPane.INFORMATION_MESSAGE);
      } else {
         TreeNode rootNode = new TreeNode(new BaseTask(), false, false);
         NodeTreeTableModel treeModel = new NodeTreeTableModel(rootNode);
			ScheduleTask selectedTask = null;
         TreeNode node = treeModel.getDataRoot();

         // Only visible folders become nodes, so a hidden folder's tasks are left out even when
         // they are visible.
         for (int outerIdx = 0; outerIdx < controller.getFolders().size(); ++outerIdx) {
            ChartLabelNode folder = (ChartLabelNode)controller.getFolders().get(outerIdx);
            if (folder.isVisible()) {
               TreeNode folderNode = new TreeNode(folder, false, false);

               // with options present the first task is visited before the bound is checked
               for(int innerIdx = 0; themeData != null && innerIdx == 0 || innerIdx < folder.getTasks().size(); ++innerIdx) {
                  ScheduleTask task = (ScheduleTask)folder.getTasks().get(innerIdx);
                  if (task.isVisible()) {
                     // A task counts as selected when its target list contains the row. If several
                     // tasks do, the last one visited is kept, so with tasks A then B both
                     // targeting the row, B is passed on.
                     boolean selected = task.getTargets().contains(row);
                     if (selected) {
                        selectedTask = task;
                     }

                     TreeNode taskNode = new TreeNode(task, selected, true);
                     folderNode.getChildren().add(taskNode);
                  }
               }

               // The folder node is added even when none of its tasks are visible, so empty
               // folders still show up.
               node.getChildren().add(folderNode);
            }
         }

			ScheduleTask fSelected = selectedTask;

         // With no current AppContext the dialog gets a null owner and is not tied to the main
         // frame.
         JFrame parentWindow = AppContext.current() != null ? AppContext.current().getMainFrame() : null;
         BaseWindow dialog = new BaseWindow(parentWindow, treeModel, strings[15]);
         JXTreeTable tree = dialog.getTreeTable();
         // The handler gets the tree, row, controller, preselected task and dialog so that clicks
         // can be resolved against this particular tree.
         tree.addMouseListener(new TreeMouseHandler(tree, row, controller, fSelected, dialog));
         dialog.setAlwaysOnTop(true);
         dialog.setVisible(true);
      }
   }

   public static void openProperties(MainFrame6 container, Row2 row) {
      Document5 controller = container.getController();
      if (row.isEmpty()) { new JOptionPane();
         JOptionPane.showMessageDialog(container, strings[8], strings[12], JOptionPane.INFORMATION_MESSAGE);
      } else {
         new EntryEditorFrame(controller, row);
      }
   }

   /**
    * The store has its own target. Without one, an Item2 entry is registered but not saved, and an
    * Item3 entry is not saved.
    */
   public static void performAction(MainFrame6 container, CameraKey key) {
      String[] theme = CameraEntry.getOptions();
      Document5 controller = container.getController();
      Category3 entry = key.getElement();
      if (entry instanceof Item2) {
         // Registration happens before the target check, so the entry is registered even when the
         // method then returns without saving.
         controller.getDocumentStore().register((Document2)entry);
         if (controller.getDocumentStore().getTarget() == null) {
            return;
         }

         controller.getDocumentStore().save((Item2)entry, controller.getDocumentStore().getTarget(), null);
         if (theme == null) {
            return;
         }
      }

      // When options are present, an Item2 entry does not return early and also reaches this Item3
      // test.
      if (entry instanceof Item3 && controller.getDocumentStore().getTarget() != null) {
         controller.getDocumentStore().save((Item3)entry, controller.getDocumentStore().getTarget(), null);
      }
   }

   /**
    * A non-empty row opens a settings dialog that is registered with the controller. An empty row
    * gets the notice below.
    */
   public static void openNewDialog(MainFrame6 container, Row2 row) {
      String[] theme = CameraEntry.getOptions();
      if (!row.isEmpty()) {
         CameraSettingsDialog dialog = new CameraSettingsDialog(strings[6], container, row);
         container.getController().registerDialog(dialog);
         dialog.setVisible(true);
         dialog.pack();
         if (theme == null) {
            return;
         }
      }

      new JOptionPane();
      JOptionPane.showMessageDialog(container, strings[20], strings[4], JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Uses the key's group for the emptiness test, and opens a search frame when the group has
    * entries.
    */
   public static void openEditDialog(MainFrame6 container, CameraKey key) {
      String[] theme = CameraEntry.getOptions();
      Document5 controller = container.getController();
      if (!key.getGroup().isEmpty()) {
        RecordSearchFrame dialog = new RecordSearchFrame(strings[0], container, key);
        container.getController().registerDialog(dialog);
        controller.registerDialog(dialog);
        dialog.setVisible(true);
        dialog.pack();
        if (theme == null) {
           return;
        }
      }

      new JOptionPane();
      JOptionPane.showMessageDialog(container, strings[14], strings[4], JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Removal runs only on YES. Answering NO or closing the dialog, which returns CLOSED_OPTION,
    * leaves the controller unchanged.
    */
   public static void confirmDelete(MainFrame6 container, CameraKey key) {
      Document5 controller = container.getController();
      if (key.getGroup().isEmpty()) { new JOptionPane();
         JOptionPane.showMessageDialog(container, strings[9], strings[4], JOptionPane.INFORMATION_MESSAGE);
      } else {
         int choice = JOptionPane.showConfirmDialog(container, strings[17], strings[16], JOptionPane.YES_NO_OPTION);
         if (choice == JOptionPane.YES_OPTION) {
            controller.removeKey(key);
         }
      }

   }

   /**
    * Unlike confirmDelete, this asks for confirmation without checking whether the key's group is
    * empty.
    */
   public static void confirmRemove(MainFrame6 container, CameraKey key) {
      Document5 controller = container.getController();
      int choice = JOptionPane.showConfirmDialog(container, strings[3], strings[22], JOptionPane.YES_NO_OPTION);
      if (choice == JOptionPane.YES_OPTION) {
         controller.deleteEntry(key);
      }

   }

   public static void openRenameDialog(MainFrame6 container, CameraKey key) {
      Row2 row = key.getGroup();
      TransformDialog2 dialog = new TransformDialog2(container, key);
      dialog.setVisible(true);
      dialog.pack();
   }

   public static void openMoveDialog(MainFrame6 container, CameraKey key) {
      EntryFrame dialog = new EntryFrame(strings[29], container, key);
      dialog.refresh();
      dialog.setVisible(true);
      dialog.pack();
   }

   public static void openCopyDialog(MainFrame6 container, CameraKey key) {
      EventPanel dialog = new EventPanel(strings[24], container, key);
      dialog.setVisible(true);
      dialog.pack();
   }

   /**
    * The cast requires the row to be a CameraEntry. The group is updated with false and then
    * refreshed, in that order.
    */
   public static void selectAndReveal(Document5 controller, Row2 row) {
      Row2 group = controller.findGroup((CameraEntry)row);
      controller.updateGroup(group, false);
      controller.refreshGroup(group);
   }

   public static void exportToFile(MainFrame6 container, Row2 row) {
      ExtendedFileChooser chooser = new ExtendedFileChooser();
      chooser.setDialogTitle(Messages.format(strings[13]));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      String[] theme = CameraEntry.getOptions();
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.addChoosableFileFilter(MainFrame6.quaternaryFileFilter);
      chooser.setFileFilter(MainFrame6.quaternaryFileFilter);
      // The suggested file is named after the row and resolved against the working directory.
      chooser.setSelectedFile((new File(row.getName())).getAbsoluteFile());
      int result = chooser.showDialog(container, Messages.format(strings[18]));
      if (result == JFileChooser.APPROVE_OPTION) {
         // The suffix is appended to whatever path was chosen, even if the user already typed it.
         String fileName = chooser.getSelectedFile().getAbsolutePath() + strings[27];

         try {
            FileOutputStream fos = new FileOutputStream(fileName);

            try {
               ArchiveWriter writer = new ArchiveWriter(fos);
               row.writeTo(writer, strings[23], strings[7], (CacheLibrary)null, false, (String)null);
               System.out.println(strings[2]);
            } finally {
               if (fos != null) {
                  fos.close();
               }

            }
         } catch (Exception ex) {
            Log.LOG.error(strings[26] + Log.describe(ex));
         }

         chooser.setVisible(true);
      }

   }

   /**
    * Same flow as confirmDelete, but it works on a row and calls deleteEntry instead of removeKey.
    */
   public static void confirmDeleteItem(MainFrame6 container, Row2 row) {
      Document5 controller = container.getController();
      if (row.isEmpty()) { new JOptionPane();
         JOptionPane.showMessageDialog(container, strings[1], strings[4], JOptionPane.INFORMATION_MESSAGE);
      } else {
         int choice = JOptionPane.showConfirmDialog(container, strings[10], strings[11], JOptionPane.YES_NO_OPTION);
         if (choice == JOptionPane.YES_OPTION) {
            controller.deleteEntry(row);
         }
      }

   }

   public static void showStatus(MainFrame6 container, Row2 row, boolean flag) {
      // Validates the row against the controller's start, end and current times. The window is
      // repainted either way, and a dialog appears only when the returned text is non-empty.
      String status = container.getStatusMonitor().validateTrack(row, flag, container.getController().getStartTime(), container.getController().getEndTime(), container.getController().getCurrentTime());
      container.repaint();
      if (!CollectionUtil.isEmpty(status)) { new JOptionPane();
         JOptionPane.showMessageDialog(container, status, strings[4], JOptionPane.INFORMATION_MESSAGE);
      }

   }

   /**
    * A null entry leaves the view unchanged.
    */
   public static void scrollToItem(MainFrame6 container, CameraEntry entry) {
      DetailPanel tabContent = container.getDetailPanel();
      Calendar calendar = tabContent.getCalendar();
      Theme theme = tabContent.getTheme();
      SettingsB detailSettings = tabContent.getSettings();
      if (entry != null) {
         int y = entry.getRowIndex() - DateMath.rowHeight;
         int h = container.getHeight();
         // Centres the entry vertically. For example, with y = 480 and a frame height of 600, the
         // scroll value becomes 480 - 300 = 180.
         int top = y - h / 2;
         container.getMainScrollPane().getVerticalScrollBar().setValue(top);
         calendar.setTime(entry.getDate().getTime());
         // The scale is derived from the largest time unit found in the entry's timestamp. It is
         // stored on the theme before positionAt reads it.
         theme.scale = DurationUnits.convert(FormUtils.largestUnit((long)entry.getTimestamp()));
         // The negative half-height offset places the calendar position at the middle of the
         // panel.
         tabContent.positionAt(calendar, theme.scale, -theme.height / 2);
         // The key must be in the tab map, because a missing key gives null, which fails when
         // unboxed to int.
         int index = container.getTabIndexByKey().get(strings[19]);
         container.getTabbedPane().setSelectedIndex(index);
         detailSettings.cameraEntry = entry;
      }
   }

   /**
    * Selects the row, then shows a new DetailPanel for it in its own disposable frame sized to the
    * container's width and the panel's computed height.
    */
   public static void showPrintPreview(MainFrame6 container, Row2 row) {
      Document5 controller = container.getController();
      controller.selectRow(row);
      DetailPanel tab = new DetailPanel(container, row);
      JScrollPane scrollPane = new JScrollPane(tab);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      tab.attachScrollPane(scrollPane);
      // The same size is used for the panel's preferred size and the frame's preferred size, so
      // the frame opens at the full content height.
      int h = tab.computeHeight();
      Dimension size = new Dimension(container.getWidth(), h);
      scrollPane.getVerticalScrollBar().setUnitIncrement(MainFrame6.scrollIncrement);
      tab.setPreferredSize(size);
      String fileName = row.getName();
      JFrame viewer = new JFrame(strings[5] + fileName);
      viewer.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // An empty constraint is passed as null, which leaves placement to the content pane's
      // default layout.
      viewer.getContentPane().add(scrollPane, strings[21].isEmpty() ? null : strings[21]);
      viewer.setPreferredSize(size);
      viewer.pack();
      viewer.setVisible(true);
   }

   /**
    * Message and title texts, looked up by fixed index throughout the class.
    */
   private static final String[] strings;

   static {
      // Thirty slots, matching the highest index used above (29).
      String[] strs = new String[30];
      int si = 0;
      String cipher = "";
      int cipherLen = cipher.length();
      int base = 26;
      int pos = -1;
      int key = 114;
      boolean secondPart = false;
      // An empty source skips decoding and fills every slot with an empty string, so no lookup
      // returns null.
      if (cipher.isEmpty()) java.util.Arrays.fill(strs, ""); else while(true) {
         ++pos;

         // The first chunk is 26 characters long. Each later length is the character stored just
         // after the previous chunk.
         String chunk = cipher.substring(pos, pos + base);
         char[] chars = chunk.toCharArray();
         int idx = 0;

         // the first character is always decoded before the length is checked
         do {
            char key2;
            // The second key cycles through seven values by index modulo 7.
            switch (idx % 7) {
               case 0:
                  key2 = 'B';
                  break;
               case 1:
                  key2 = 'w';
                  break;
               case 2:
                  key2 = 31;
                  break;
               case 3:
                  key2 = 's';
                  break;
               case 4:
                  key2 = 'j';
                  break;
               case 5:
                  key2 = '8';
                  break;
               default:
                  key2 = 18;
                  break;
            }

            // Each character is XORed with key ^ key2. For index 0 in the first block, the mask is
            // 114 ^ 66 ('B') = 48.
            chars[idx] = (char) (chars[idx] ^ (key ^ key2));
            ++idx;
         } while (idx < chars.length);

         // Decoded texts are stored in order, so their position in the source decides their index.
         strs[si++] = new String(chars).intern();
         // pos moves to the length character, and the ++pos at the top of the loop then steps past
         // it. For example, starting at -1, the first chunk covers 0 to 25, the length is read at
         // 26, and the next chunk starts at 27.
         if ((pos += base) < cipherLen) {
            base = cipher.charAt(pos);
         } else if (!secondPart) {
            // continue with the second encoded block, which uses another key
            cipher = "";
            cipherLen = cipher.length();
            // The second block starts with a chunk length of '4' (52) and a key of 93. The flag
            // ensures that block is processed only once.
            base = '4';
            pos = -1;
            key = 93;
            secondPart = true;
         } else {
            break;
         }
      }
      // Assigned once at the end, so the final field is set only after all slots are filled.
      strings = strs;
   }
}
