package unnamed;

import java.util.Arrays;

import annotations2.NonNull;
import annotations2.Nullable;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base for modal dialogs that let the user pick files and collect the accepted ones.
 */
public abstract class FileChooserDialog extends JDialog {
   private static final long serialVersionUID = -5460344758856904363L;

   public @NonNull List<File> getSelectedFiles() {
      return selectedFiles;
   }

   private static final String[] strings;

   protected @NonNull AppContext owner;
   protected @NonNull List<File> selectedFiles = new ArrayList<>();

   protected FileChooserDialog(Window parent, AppContext owner) {
      super(parent, ModalityType.APPLICATION_MODAL);
      this.owner = Objects.requireNonNull(owner);
   }

   /**
    * @return list of extension filters for use in the file dialog, may be null
    */
   public abstract @Nullable List<ExtensionFilter> getExtensionFilters();

   /**
    * @return the mode of the file dialog
    */
   public abstract @NonNull DialogMode2 getDialogMode();

   /**
    * @return initial file of the file dialog, may be null
    */
   public abstract @Nullable File getInitialFile();

   protected abstract boolean isAcceptable(@Nullable File file);

   /**
    * @return the filter the file dialog should initially select
    */
   public abstract @Nullable ExtensionFilter getDefaultFilter();

   /**
    * Called with the filter chosen in the file dialog after a file was accepted.
    */
   protected abstract boolean isFilterAcceptable(@Nullable ExtensionFilter filter);

   /**
    * @return the title passed to the file dialog; null unless overridden
    */
   protected Messages getDialogTitle() {
      return null;
   }
   
   protected boolean shouldConfirm() {
      return true;
   }

   /**
    * Shows the file dialog and collects the valid selected files.
    * @return true if the dialog returned a confirmed result, otherwise false
    */
   public boolean chooseFiles() {
      final String flag = Config4.getFlag();
      final List<ExtensionFilter> extFilters = getExtensionFilters();
      if (shouldConfirm()) FileChooserSource.prepareFilters(extFilters);

      final DialogResult result = FileDialogs.show(getDialogMode(), getInitialFile(),
                                                "", extFilters,getDefaultFilter(), getDialogTitle()); //$NON-NLS-1$

      if (result == null || !result.isApproved()) {
         return false;
      }
      final Iterator<File> iterator = result.getFiles().iterator();
      // without the flag the first file is taken before checking that one exists
      boolean checkNext = flag != null;
      while (true) {
         if (checkNext && !iterator.hasNext()) {
            return true;
         }
         final File selectedFile = iterator.next();
         if (FileValidator.isValid(selectedFile)) {
            selectedFiles.add(selectedFile);
            isAcceptable(FileUtil.getDirectory(getSelectedFiles().get(0)));
            isFilterAcceptable(result.getSelectedFilter());
            if (flag != null) {
               checkNext = true;
               continue;
            }
         }
         final Messages title = new Messages(strings[0]);
         final Messages msg = new Messages(strings[1], selectedFile.getName());
         JOptionPane.showMessageDialog(owner.getFrame(), msg, title.toString(), JOptionPane.WARNING_MESSAGE);
         checkNext = true;
      }
   }

   /**
    * Falls back to the resolver's paths for the key when the given file is missing.
    */
   public static File resolveFile(@Nullable File file, @NonNull PathResolver resolver, @NonNull PathKey key) {
      if (CollectionUtil.isNull(file)) {
         file = resolver.getPath(key).toFile();
      }
      if (!file.exists()) {
         file = resolver.getDefaultDirectory(key, false).toFile();
      }
      return file;
   }

   static {
      final String[] decoded = new String[2];
      int count = 0;
      final String data = ""; //$NON-NLS-1$
      final int dataLength = data.length();
      char chunkLength = 38;
      int index = -1;
      if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
         final char[] chars = data.substring(++index, index + chunkLength).toCharArray();
         int pos = 0;
         do {
            final int mask;
            switch (pos % 7) {
               case 0:
                  mask = 105;
                  break;
               case 1:
                  mask = 27;
                  break;
               case 2:
                  mask = 56;
                  break;
               case 3:
                  mask = 17;
                  break;
               case 4:
                  mask = 45;
                  break;
               case 5:
                  mask = 36;
                  break;
               default:
                  mask = 49;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (43 ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((index += chunkLength) < dataLength) {
            chunkLength = data.charAt(index);
            continue;
         }
         break;
      }
      strings = decoded;
   }
}
