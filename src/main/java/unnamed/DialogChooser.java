/*
 * Builds open, save and directory choosers behind one abstract type, either a Swing file chooser
 * or an AWT FileDialog, depending on CollectionUtils.useSwingFileChooser. Callers get a chooser
 * from a factory method, call open, then read the choice with getSelectedFile or getPath. Both
 * factory methods set up the title, the start directory and the filters in the same way for either
 * toolkit before wrapping the dialog.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public abstract class DialogChooser
{


    /**
     * Modes for {@link #createFileDialog}: open or save.
     */
    public static final boolean OPEN_MODE = false;
    public static final boolean SAVE_MODE = true;

    public abstract void open();

    public abstract File getSelectedFile();

    /**
     * Returns null when nothing was chosen or the path cannot be resolved, so callers must check
     * for null.
     */
    public String getPath() {
        return toCanonicalPath(getSelectedFile());
    }

    /**
     * An IOException from getCanonicalPath is swallowed and gives null, the same as a null file.
     */
    private static String toCanonicalPath(File file) {
        if (file != null)
        {
            try
            {
                return file.getCanonicalPath();
            }
            catch (IOException ex)
            {
            }
        }
        return null;
    }


    /**
     * The save flag takes OPEN_MODE or SAVE_MODE, and a null initialDirectory leaves the toolkit's
     * default start folder.
     */
    public static DialogChooser createFileDialog(JDialog parent, boolean save, String initialDirectory, String title, String filterDescription, String[] extensions) {
        if (CollectionUtils.useSwingFileChooser())
        {
            ExtendedFileChooser swing;
            if (initialDirectory != null)
            {
                swing = new ExtendedFileChooser(new File(initialDirectory));
            }
            else
            {
                swing = new ExtendedFileChooser();
            }
            swing.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
            swing.setDialogTitle(title);
            // A filter is set only for a non-empty extension array; null or empty leaves every
            // file selectable.
            if ((extensions != null) && (extensions.length > 0))
            {
                swing.setFileFilter(
                    new ExtensionSetFileFilter(filterDescription, extensions));
            }

            return new SwingFileChooser(swing, parent);
        }
        else
        {
            // The AWT dialog is application-modal with no exclusion, so it blocks the other
            // windows of the program until closed.
            FileDialog awt = new FileDialog(parent, title, save ? FileDialog.SAVE : FileDialog.LOAD);

            awt.setModalityType           (Dialog.ModalityType.APPLICATION_MODAL);
            awt.setModalExclusionType     (Dialog.ModalExclusionType.NO_EXCLUDE);
            awt.setAutoRequestFocus       (true);
            awt.setFocusable              (true);
            awt.setDirectory              (initialDirectory);
            if ((extensions != null) && (extensions.length > 0))
            {
                awt.setFilenameFilter(new ExtensionFilter2(extensions));
            }
            return new AwtFileChooser(awt);
        }
    }


    /**
     * Swing choosers allow only directories and drop the accept-all filter, while the AWT branch
     * can only load and accepts every name through AcceptAllFilter.
     */
    public static DialogChooser createDirectoryDialog(JDialog parent, String initialDirectory, String title) {
        if (CollectionUtils.useSwingFileChooser())
        {
            ExtendedFileChooser chooser;
            if (initialDirectory != null)
            {
                chooser = new ExtendedFileChooser(new File(initialDirectory));
            }
            else
            {
                chooser = new ExtendedFileChooser();
            }
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            return new SwingDirectoryChooser(chooser, parent);
        }
        else
        {
            FileDialog awt = new FileDialog(parent, title, FileDialog.LOAD);

            awt.setModalityType           (Dialog.ModalityType.APPLICATION_MODAL);
            awt.setModalExclusionType     (Dialog.ModalExclusionType.NO_EXCLUDE);
            awt.setAutoRequestFocus       (true);
            awt.setFocusable              (true);
            awt.setDirectory              (initialDirectory);                             
            awt.setFilenameFilter(new AcceptAllFilter());

            return new AwtDirectoryChooser(awt);
        }
    }

}
