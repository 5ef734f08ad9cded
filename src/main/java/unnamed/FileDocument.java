/*
 * Base dialog panel for choosing a document file of one format. The chosen path is kept in
 * document, which starts as the path PathChooser has stored for the format name. open2 replaces
 * that path, reloads, and saves the new path for later. The OK button is enabled only when the
 * path points to an existing file that ReportExporter2.validator accepts. Subclasses supply the
 * format name, the validity check and the reload step.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.File;
import java.nio.file.Path;

public abstract class FileDocument extends DialogPanel {
   @TypeUseAnnotation
   protected TypedValue document = PathChooser.loadPath(this.getFormatName());
   protected String name;
   protected File file;

   protected abstract String getFormatName();

   protected FileDocument() {
   }

   public Path getPath() {
      return this.document.toPath();
   }

   public boolean open2(Path path) {
      TypedValue value = new TypedValue(path);
      // The new value is stored before reload, so reload already sees the new path.
      this.document = value;
      this.reload();
      PathChooser.savePath(this.getFormatName(), value.toPath());
      // Always returns true.
      return true;
   }

   public String getName() {
      return this.name;
   }

   public File getFile() {
      return this.file;
   }

   public boolean setName(String name) {
      this.name = name;
      return true;
   }

   @Override
   protected ButtonType getButtonType() {
      return ButtonType.VALIDATE_CANCEL;
   }

   @Override
   protected void refreshContent() {
      // Content is reloaded before the superclass refreshes the panel.
      this.reload();
      super.refreshContent();
   }

   @Override
   protected abstract boolean isValid();

   @Override
   protected boolean isOkEnabled() {
      // Because && short-circuits, the validator is asked only about paths whose file exists.
      return this.isFilePresent() && ReportExporter2.validator.accepts(this.document.toPath());
   }

   protected abstract void reload();

   /** Whether no path is chosen (the document is empty). */
   protected boolean isPathUnset() {
      return CollectionUtil.isEmpty(this.document);
   }

   protected boolean isFilePresent() {
      // An empty document counts as absent, and the file system is not checked.
      if (!CollectionUtil.isEmpty(this.document)) {
         return this.document.toFile().exists();
      } else {
         return false;
      }
   }
}
