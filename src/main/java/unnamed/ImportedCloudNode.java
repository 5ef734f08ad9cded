/*
 * Keeps a scene node that pairs a child shape with an imported point cloud, which is stored as a
 * cache file under the document root. importFromFile or importCloud convert a point file into that
 * cache file. finishImport then loads it through loadCache into a SceneDocument, held in
 * importTask, and onImportDone pushes its point count and bounds into the lazily built render
 * cache. refreshFilters isolates the child and excludes each copied item in children, while
 * syncCombined registers the combined child-and-children shape with the global filter group. State
 * round-trips as text lines (loadProperties, getInfoLines) and as binary (writeTo, readFrom), and
 * the static cacheRoot is shared by every instance.
 */
package unnamed;

import filter.FilterGroup;
import filter.IsolationFilter;
import filter.IsolationMode;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;
import geometry.Point3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.util.Pair;

import javax.swing.Action;

import org.jogamp.java3d.BranchGroup;

/**
 * The export, clear and remove callbacks take a target node that may be a different node from this
 * one, and each callback acts on that target.
 */
public class ImportedCloudNode extends ChildWrapper implements FileExportOwner {
   /**
    * Passes a null context and a null item, so the node starts with no document and no child.
    */
   public ImportedCloudNode() {
      this(null, null);
   }
   /**
    * A null item gives a null document both to the super constructor and to attach.
    */
   public ImportedCloudNode(@Deprecated @TypeUseMarker AppContext context, Item2 s) {
      super(context, s != null ? s.getDocument() : null);
      setChild(s);
      attach(context, s != null ? s.getDocument() : null);
   }
   @Override
   public void attach(@Deprecated @TypeUseMarker AppContext context, Document3 document) {
      super.attach(context, document);
   }
   @Override
   public boolean rename(String name, boolean undoable) {
      // The render cache is updated before the super rename, and getRenderCache builds that cache
      // here if it does not exist yet.
      getRenderCache().setName(name);
      return super.rename(name, undoable);
   }
   /**
    * Built on the first call only. Later shape changes reach it through setBounds rather than a
    * rebuild. A null name leaves only the prefix as the label, and the owner link lets the cache
    * refer back to this node.
    */
   public final AppState getRenderCache() {
      if (renderCache != null) { return renderCache; }
      Bounds2 meshData = resolveShape();
      Matrix4Double tm = getAxisTransform();
      String name = getName() != null ? getName() : "";
      renderCache = new AppState(meshData, tm, true, ImportedCloudNode.strings[29] + name);
      renderCache.setOwner(this);
      return renderCache;
   }
   /**
    * The list is cleared even when features is null or empty, which leaves the node with no items.
    * Each feature is mapped through childAndTransform, and a null pair or a null item is skipped.
    * The item is copied under its own name, and its state is set to the copied feature transform
    * composed with the item's local matrix, in that order.
    */
   private final void rebuildChildren(List<AbstractFeature> features) {
      if (children == null) {
         children = new ArrayList<>();
      }
      children.clear();
      if (CollectionUtil.isEmpty(features)) {
         return;
      }
      for (AbstractFeature feature : features) {
         Pair<Item2, Matrix4> pair = childAndTransform(feature);
         if (pair == null) {
            continue;
         }
         Item2 s = pair.getKey();
         if (s == null) {
            continue;
         }
         Matrix4 ts = TransformUtil.copy(pair.getValue());
         Item2 item = DataSet.copyItem(s, s.getName());
         item.applyState(TransformUtil.compose(new Matrix4[] { ts, s.getLocalMatrix() }));
         children.add(item);
      }
   }
   public boolean isImportEnabled() {
      return importEnabled;
   }
   /**
    * Returns at once when the value is unchanged, so an unchanged flag does not touch the render
    * cache. Otherwise the cache bounds switch between the imported model data and the document
    * bounds.
    */
   public void setImportEnabled(boolean _importEnabled, boolean undoable) {
      if (this.importEnabled == _importEnabled) {
         return;
      }
      this.importEnabled = _importEnabled;
      getRenderCache().setBounds(resolveShape());
   }
   /**
    * For example, with importTask loaded and importEnabled true, the result is the imported model
    * data. With importEnabled false it falls back to the document bounds even though a cloud is
    * loaded. Without a document the result is null.
    */
   private Bounds2 resolveShape() {
      Document3 document = getDocument();
      return importTask != null && importEnabled ? importTask.getModelData() : document != null ? document.getBounds() : null;
   }
   /**
    * Needs a non-null child, because its bounding box is read first. A null shape leaves the
    * previous bounds in place. The filter list is only rebuilt while no cache file is set. For
    * example, a child with two items gives three filters: one ISOLATE followed by two EXCLUDE.
    */
   public void refreshFilters() {
      AppState su = getRenderCache();
      su.setBoundingBox(child.getBoundingBox());
      su.setTransform(getAxisTransform(), null);
      Bounds2 meshData = resolveShape();
      if (meshData != null) {
         su.setBounds(meshData, true);
      }
      if (cacheFile == null) {
         List filters = new ArrayList<>();
         filters.add(new IsolationFilter(child, IsolationMode.ISOLATE));
         if (!CollectionUtil.isEmpty(children)) {
            for (Item2 s : children) {
               filters.add(new IsolationFilter(s, IsolationMode.EXCLUDE));
            }
         }
         su.setFilters(filters);
      }
   }
   @Override
   public void applyState(Matrix4 m) {
      // The super state is applied before the transforms are refreshed, so updateTransforms sees
      // the new matrix.
      super.applyState(m);
      updateTransforms();
   }
   @Override
   public void loadProperties(List<String> lines, InfoList diagnostics) {
      // All import state is reset before parsing, so any key absent from the lines ends up at its
      // default rather than keeping an old value.
      child = null;
      Matrix4 transform = new Matrix4(TransformUtil.identity());
      List<String> lines2 = new ArrayList<>();
      // first marks being inside an item block that goes to children, and second marks being
      // inside the child block. The child block is checked first on each line.
      boolean first = false;
      List<String> lines3 = new ArrayList<>();
      boolean second = false;
      cacheFile = null;
      importTask = null;
      cacheDir = null;
      cacheName = ImportedCloudNode.strings[39];
      importedFile = null;
      if (children == null) {
         children = new ArrayList<>();
      }
      children.clear();
      for (String line : lines) {
         // A line yields a value only when it splits into exactly two tokens. Any other split
         // leaves val empty, while the transform keys still receive all tokens.
         String[] tokens = line.split(ImportedCloudNode.strings[35]);
         String field = tokens[0];
         String val = "";
         if (tokens.length == 2) {
            val = tokens[1];
         }
         if (second) {
            if (ImportedCloudNode.strings[26].equals(field)) {
               second = false;
               // A child that fails to parse is logged, and parsing goes on with the remaining
               // lines.
               child = NodeIO.readNode(lines3, nodeKind);
               if (child == null) {
                  Log.LOG.error(ImportedCloudNode.strings[27]);
               }
               continue;
            }
            lines3.add(line);
            continue;
         }
         if (first) {
            if (ImportedCloudNode.strings[28].equals(field)) {
               first = false;
               Item2 s = NodeIO.readNode(lines2, nodeKind);
               // each child block is parsed from its own lines
               lines2 = new ArrayList<>();
               s.update();
               children.add(s);
               continue;
            }
            lines2.add(line);
            continue;
         }
         if (ImportedCloudNode.strings[22].equals(field)) {
            first = true;
         } else if (ImportedCloudNode.strings[5].equals(field)) {
            second = true;
         } else if (ImportedCloudNode.strings[42].equals(field)
               || ImportedCloudNode.strings[19].equals(field)
               || ImportedCloudNode.strings[17].equals(field)
               || ImportedCloudNode.strings[34].equals(field)) {
            // All four transform keys accumulate into the one matrix, which is applied only after
            // the loop.
            TransformUtil.applyTokens(tokens, transform);
         } else if (ImportedCloudNode.strings[36].equals(field)) {
            String path = val.trim();
            if (CollectionUtil.isBlank(path)) {
               importedFile = null;
            } else {
               // A blank path clears the imported file instead of producing an empty Path.
               importedFile = Paths.get(path);
            }
         } else if (ImportedCloudNode.strings[21].equals(field)) {
            cacheDir = val.trim();
         } else if (ImportedCloudNode.strings[18].equals(field)) {
            cacheName = val.trim();
            if (CollectionUtil.isBlank(cacheName)) {
               // A blank cache name falls back to the default entry, so the cache path below is
               // only skipped when the folder is missing.
               cacheName = ImportedCloudNode.strings[39];
            }
         }
      }
      applyState(transform);
      if (!CollectionUtil.isBlank(cacheName) && !CollectionUtil.isBlank(cacheDir)) {
         // The cloud file sits at root/cacheDir/cacheName, and building it needs a non-null
         // document.
         cacheFile = Paths.get(getDocument().getRoot(), cacheDir, cacheName);
      }
      if (cacheFile != null) {
         // Loading does not wait here, so the point count and the bounds arrive later through
         // onImportDone.
         loadCache(false);
      }
      update();
      updateDisplay(true);
   }
   @Override
   public List<String> getInfoLines() {
      // Appends to the super lines: the file, folder and name lines only when each is set, then
      // each non-null item as a block of marker lines around its type id and its own info lines.
      List<String> lines = super.getInfoLines();
      if (hasImportedFile()) {
         String fileStr = importedFile.toString();
         lines.add(ImportedCloudNode.strings[7] + fileStr);
      }
      if (!CollectionUtil.isBlank(cacheDir)) {
         String path = cacheDir;
         lines.add(ImportedCloudNode.strings[16] + path);
      }
      if (!CollectionUtil.isBlank(cacheName)) {
         String name = cacheName;
         lines.add(ImportedCloudNode.strings[32] + name);
      }
      if (!CollectionUtil.isEmpty(children)) {
         for (Item2 s : children) {
            if (s == null) {
               continue;
            }
            lines.add(ImportedCloudNode.strings[9]);
            lines.add(ImportedCloudNode.strings[41] + s.getTypeId());
            lines.add(ImportedCloudNode.strings[38]);
            List<String> ts = s.getInfoLines();
            if (ts != null) {
               lines.addAll(ts);
            }
            lines.add(ImportedCloudNode.strings[10]);
            lines.add(ImportedCloudNode.strings[30]);
         }
      }
      return lines;
   }
   public boolean hasImportedFile() {
      // getInfoLines, both writeTo overloads' file handling and getValue all guard the imported
      // file through this check.
      return !CollectionUtil.isEmpty(importedFile);
   }
   @Override
   public Messages createDescriptor() {
      return new Messages(ImportedCloudNode.strings[1], getName());
   }
   public static boolean isSegmentable(Item2 s) {
      // With the feature disabled the result is always false. Since every double except NaN is at
      // most positive infinity, an enabled, imported item qualifies unless its maximum distance is
      // NaN.
      return !Feature.CloudSegmentation.isEnabled() ? false : s.isImported() && s.getMaxDistance() <= Double.POSITIVE_INFINITY ? true : false;
   }
   @Override
   public String getTypeName() {
      return ImportedCloudNode.strings[47];
   }
   /**
    * The node's menu: export a point file into the node's cloud, export the points of the node's layer to a cloud,
    * clear the node's cloud, remove the node.
    */
   @Override
   public Collection<MenuEntry> entriesFor(ClickContext context) {
      Collection<MenuEntry> entries = super.entriesFor(context);
      // The entries are added after the super entries, in the order export, layer export, clear,
      // remove.
      entries.add(menuEntry(new ApplyTargetAction2(this, "", this)));
      Item3 layer = getParent();
      // The layer entry is only offered when the node has a parent, and the lambda keeps that
      // layer for later.
      if (layer != null) {
         entries.add(new LabeledItem(new Messages(""), () -> exportLayer(layer)));
      }
      entries.add(menuEntry(new ClearTargetAction(this, "", this)));
      entries.add(menuEntry(new RemoveTargetAction(this, "", this)));
      return entries;
   }
   private static MenuEntry menuEntry(Action action) {
      // Labels the entry with the action's NAME value and runs the action with a null event when
      // the entry is chosen.
      return new LabeledItem(new Messages((String) action.getValue(Action.NAME)), () -> action.actionPerformed(null));
   }
   /** Asks for a point file and converts it into the cloud of {@code target}, in the background. */
   @Override
   public void export(ImportedCloudNode target) {
      // A null result means the dialog gave no file or its folder could not be made, and then
      // nothing runs.
      Path file = resolveCacheFile(target, true);
      if (file == null) {
         return;
      }
      AppContext context = getAppContext();
      // Without an app context the task runs with no progress panel.
      new FileExportTask(this, context != null ? context.getProgressPanel() : null, target, file).execute();
   }
   /** Writes the points sampled on the items of {@code layer} to a point file, then to a cloud, in the background. */
   public void exportLayer(Item3 layer) {
      AppContext context = getAppContext();
      new FileExportTask2(AppState.getFilters(), context != null ? context.getProgressPanel() : null, layer.getName(),
            layer, new Messages(""), 0.0, 0.0, false).execute();
   }
   @Override
   public void clear(ImportedCloudNode target) {
      // Delegates to the target as an undoable reset of its import state.
      target.reset(true);
   }
   @Override
   public void remove(ImportedCloudNode target) {
      // Delegates to the target as an undoable removal.
      target.remove(true);
   }
   @Override
   public void writeTo(@TypeUseAnnotation StateWriter writer) {
      try {
         DataOutputStream out = writer.getStream();
         try {
            TransformUtil.writeMatrix(getMatrix(), out, writer.getVersion(), writer.getFlags());
            out.writeFloat(getScale());
         } catch (Exception e) {
            throw e;
         }
         boolean hasChild = child != null;
         try {
            out.writeBoolean(hasChild);
            if (child != null) {
               child.writeTo(writer);
            }
         } catch (Exception e) {
            throw e;
         }
         try {
            out.writeBoolean(hasImportedFile());
            if (hasImportedFile()) {
               out.writeUTF(importedFile.toString());
            }
         } catch (Exception e) {
            throw e;
         }
         int num = 0;
         try {
            if (!CollectionUtil.isEmpty(children)) {
               num = children.size();
            }
         } catch (Exception e) {
            throw e;
         }
         out.writeInt(num);
         if (!CollectionUtil.isEmpty(children)) {
            for (Item2 s : children) {
               if (s == null) {
                  continue;
               }
               s.writeTo(writer);
            }
         }
      } catch (Exception e) {
         Log.LOG.error(ImportedCloudNode.strings[31] + Log.stackTraceOf(e));
      }
   }
   @Override
   public boolean readFrom(DataInputStream in, String pathname, String format) {
      try {
         if (children == null) {
            children = new ArrayList<>();
         }
         children.clear();
         try {
            Matrix4 transform = TransformUtil.readMatrix(in, false);
            try {
               if (transform != null) {
                  applyState(transform);
               }
            } catch (Exception e) {
               throw e;
            }
            try {
               setScale(in.readFloat(), false);
            } catch (Exception e) {
               throw e;
            }
            child = null;
            if (in.readBoolean()) {
               child = NodeIO.readNode(in, nodeKind, pathname, format, null);
               child.applySettings(getDefaultSettings(), false, false);
               child.update();
            }
            try {
               if (in.readBoolean()) {
                  String dataFile = in.readUTF();
                  importedFile = Paths.get(dataFile);
               }
            } catch (Exception e) {
               throw e;
            }
            int num = in.readInt();
            Item2 s;
            for (int i = 0; i < num; i++) {
               s = NodeIO.readNode(in, nodeKind, pathname, format, null);
               if (s != null) {
                  s.update();
                  children.add(s);
               }
            }
            // The node is updated and redisplayed only after every field is read, so both steps
            // see the full state.
            update();
            updateDisplay(true);
            return true;
         } catch (Exception e) {
            Log.LOG.error(ImportedCloudNode.strings[0] + e.toString());
            Log.LOG.error(Log.stackTraceOf(e));
            return false;
         }
      } catch (Exception e) {
         throw e;
      }
   }
   @Override
   public void update() {
      // The super update runs first. The items are only rebuilt while the list is still null and a
      // child exists.
      super.update();
      if (children == null && child != null) {
         if (children == null) {
            children = new ArrayList<>();
         }
         children.clear();
         if (getDocument() != null) {
            Bounds2 s = getDocument() != null ? getDocument().getBounds() : null;
            AppState ses = s != null ? s.getState() : null;
            // With no state or no features the method returns early, which also skips
            // refreshFilters.
            if (ses == null) {
               return;
            }
            List<AbstractFeature> features = ses.getFeatures();
            if (CollectionUtil.isEmpty(features)) {
               return;
            }
            List<AbstractFeature> movers = new ArrayList<>();
            for (AbstractFeature feature : features) {
               // Features whose owner map is the child itself, compared by identity, are left out.
               // Only the remaining features become items.
               if (feature.getOwnerMap() == child) {
                  continue;
               }
               movers.add(feature);
            }
            rebuildChildren(movers);
            // getCombinedShape returns its stored value when one exists, so this assignment only
            // fills the shape the first time.
            combinedShape = getCombinedShape();
         }
      }
      refreshFilters();
   }
   public static Path resolveCacheFile(ImportedCloudNode ic, boolean export) {
      // A null node yields null without showing the dialog.
      if (ic == null) {
         return null;
      }
      Path root = resolveCacheRoot(ic.getDocument());
      List<FileExtension> ext = Storage.CLOUD.extensionsFor(export, false);
      // The dialog starts in the shared root and proposes the node's base file name. Its title
      // entry depends on whether this is an export.
      Path file = ExtendedFileChooser.showFileDialogWithOptions(Messages.format(export ? ImportedCloudNode.strings[8] : ImportedCloudNode.strings[40], new Object[0]), root, ic.getFileBaseName(), AppContext.getInstance().getMainWindow(), 0, ext, true);
      // When the parent folder of the chosen file cannot be ensured, the result becomes null.
      if (file != null && !FileUtil.ensureDir(file.getParent())) {
         file = null;
      }
      if (file != null) {
         // The chosen folder becomes the static root, so the next dialog for any node starts
         // there.
         cacheRoot = file.getParent();
      }
      return file;
   }
   private static Path resolveCacheRoot(Document3 document) {
      // Seeded once from the first document asked. After that, every document reuses the stored
      // folder.
      if (cacheRoot == null) {
         cacheRoot = document.getCacheRoot();
      }
      return cacheRoot;
   }
   public boolean importFromFile() {
      // The same dialog as export, but with the import title.
      Path root = resolveCacheFile(this, false);
      if (root == null) {
         return false;
      }
      Path file;
      FileExtension ext;
      // A chosen folder gets a file named after the node with the XYZ extension. Otherwise the
      // extension is read from the chosen file.
      if (root.toFile().isDirectory()) {
         ext = ReadContext.XYZ.getFileExtension();
         file = root.resolve(getName() + ext.getDottedExtension());
      } else {
         ext = FileUtil.extensionOf(root);
         file = root;
      }
      AppContext context = getAppContext();
      EventDispatcher ed = context != null ? context.getEventDispatcher() : null;
      // The pattern variable binds the resolved format. Any extension that does not resolve to a
      // ReadContext is logged and reported, and the method returns false.
      if (!(Storage.CLOUD.resolve(ext) instanceof ReadContext format)) {
         Log.LOG.error(ImportedCloudNode.strings[12] + file);
         Log.LOG.error(ImportedCloudNode.strings[43]);
         if (ed != null) {
            ed.open(new Object[] { Messages.format(ImportedCloudNode.strings[48], root.toString()) });
         }
         return false;
      }
      // Opens the log dialog and runs the import in the background. The method returns true once
      // the task is started, not when the import has finished.
      Log2 dElog = (Log2) ed.open(new Object[] { Messages.format(ImportedCloudNode.strings[2], new Object[0]), 0 });
      dElog.setTitle(Messages.format(ImportedCloudNode.strings[33], new Object[0]));
      ProgressPanel pane = context != null ? context.getProgressPanel() : null;
      ProgressTask work = createImportJob(file, pane, format, dElog, getDocument());
      work.execute();
      return true;
   }
   private ProgressTask createImportJob(Path file, ProgressPanel pane, ReadContext format, Log2 ed, PathKey document) {
      // Passes this node as the owner, so the finished import comes back to it.
      return new CloudImportTask(this, pane, document, file, format, ed);
   }
   public void reset(boolean undoable) {
      // The old count is kept so the change event below can carry it.
      long numPts1 = numPoints;
      cacheFile = null;
      if (importTask != null) {
         try {
            // Disposes the loaded model data before the reference is dropped.
            if (importTask.getModelData() != null) {
               importTask.getModelData().dispose();
            }
         } catch (Exception e) {
            throw e;
         }
      }
      importTask = null;
      numPoints = 0;;
      if (cacheDir != null) {
         // Deletes root/cacheDir. A failure is logged with the node id and the folder, and the
         // reset continues.
         Path dir = Paths.get(getDocument().getRoot(), cacheDir);
         try {
            FileUtil.delete(dir);
         } catch (Exception e1) {
            Log.LOG.error(CollectionUtil.format(ImportedCloudNode.strings[14], new Object[] { getId(), dir
            }));
            Log.LOG.error(Log.stackTraceOf(e1));
         }
      }
      cacheDir = null;
      // The cache file is null by now, so the filters are rebuilt around the child and the items.
      refreshFilters();
      Document3 document = getDocument();
      Bounds2 s = null;
      try {
         if (document != null) {
            s = document.getBounds();
         }
      } catch (Exception e) {
         throw e;
      }
      List<AbstractFeature> features = null;
      try {
         features = s != null ? s.getState().getFeatures() : null;
      } catch (Exception e) {
         throw e;
      }
      // Unlike update, this passes every feature of the document state, including those owned by
      // the child.
      rebuildChildren(features);
      update();
      {
         boolean pref0 = importEnabled;
         try {
            // Forces imported data to be preferred again. The shape change is only fired when
            // undoable is set.
            importEnabled = true;
            refreshShape();
            if (undoable) {
               fireChange(ChangeType.RECALCULATE_SHAPE, false);
            }
         } catch (Exception e) {
            throw e;
         }
         // The count event always fires, carrying the count from before the reset.
         fireChanged(ImportProperty.NUM_POINTS, numPts1);
         Path imp0 = importedFile;
         try {
            importedFile = null;
            // Fires only if a file was set. For example, a previous path /a fires with /a, while a
            // previous null fires nothing.
            if (importedFile != imp0) {
               fireChanged(ImportProperty.IMPORTED_FILE, imp0);
            }
         } catch (Exception e) {
            throw e;
         }
         try {
            // Fires only when importEnabled was false before the reset.
            if (importEnabled != pref0) {
               fireChanged(ImportProperty.PREFER_IMPORTED, pref0);
            }
         } catch (Exception e) {
            throw e;
         }
      }
   }
   public boolean importCloud(Path file, ProgressTask task, boolean undoable) {
      if (task != null) {
         // Progress starts at 0 before any check, so a rejected format still leaves the task at 0.
         task.getStorage().setProgress((float) 0);
      }
      ProgressPanel pane = task != null ? task.getListener() : null;
      FileExtension ext = FileUtil.extensionOf(file);
      // An unresolvable extension returns false before any dialog opens.
      if (!(Storage.CLOUD.resolve(ext) instanceof ReadContext format)) { return false; }
      EventDispatcher ed = AppContext.getInstance().getEventDispatcher();
      Log2 dElog = (Log2) ed.open(new Object[] { Messages.format(ImportedCloudNode.strings[23], new Object[0]), 0 });
      dElog.setTitle(Messages.format(ImportedCloudNode.strings[3], new Object[0]));
      if (pane != null) {
         pane.setState(true, true, true, Messages.format(ImportedCloudNode.strings[8], new Object[0]), 0);
         pane.setButtonAction(new OptionalTaskAction(this, "", task));
      }
      long numPts1 = numPoints;
      boolean completed = false;
      // Only PTS, PTX, XYZ and E57 go on. Any other format clears the import state, closes the
      // dialog and hides the panel.
      switch (format) {
         case PTS:
         case PTX:
         case XYZ:
         case E57:
            break;
         default:
            cacheFile = null;
            importTask = null;
            numPoints = 0;;
            cacheDir = null;
            ed.close(dElog);
            if (pane != null) {
               pane.setComponentsVisible(false);
            }
            return false;
      }
      // Bounds from an earlier cloud are logged and disposed before the new import replaces them.
      if (renderCache != null && renderCache.getBounds() != null && cacheFile != null) {
         Log.LOG.error(ImportedCloudNode.strings[20]);
         renderCache.getBounds().dispose();
      }
      cacheFile = null;
      importTask = null;
      numPoints = 0;;
      // The cache folder is named after the node id; for example, id 17 gives root/17/cacheName.
      cacheDir = String.valueOf(getId());
      if (renderCache != null) {
         renderCache.setBounds(resolveShape());
      }
      // The work path and the cloud file share the node's folder.
      Path cache = Paths.get(getDocument().getRoot(), cacheDir, ImportedCloudNode.strings[45]);
      cacheFile = Paths.get(getDocument().getRoot(), cacheDir, cacheName);
      // Each path is created and then deleted, so the folders above it exist while nothing is left
      // at the path itself for the exporter to meet.
      FileUtil.ensureDir(cache);
      FileUtil.ensureDir(cacheFile);
      FileUtil.delete(cache);
      FileUtil.delete(cacheFile);
      // The export is limited to the child's bounding box and reports progress on a scale of 100
      // through the task and the dialog.
      completed = ImageExporter.exportTo(file, format, cache, cacheFile, child.getBoundingBox(), task, 100, dElog);
      // the work folder and the cloud file have hidden names: where both are the node's folder, the cloud stays
      if (!cache.equals(cacheFile)) {
         FileUtil.delete(cache);
      }
      if (completed) {
         finishImport(file, undoable, dElog, numPts1);
      } else {
         // On failure every import field is cleared, so a half-made cloud is not kept.
         cacheFile = null;
         importTask = null;
         numPoints = 0;;
         cacheDir = null;
      }
      ed.close(dElog);
      // Progress is set to full only on success, because min(100, 100) is 100.
      if (task != null && completed) {
         task.getStorage().setProgress((float) Math.min(100, 100));
         dElog.setProgress(Float.valueOf(100));
      }
      if (pane != null) {
         pane.setComponentsVisible(false);
      }
      return completed;
   }
   private void finishImport(Path file, boolean undoable, Log2 dElog, long numPts0) {
      // Waits for the cloud to load, so the count and bounds are set before the events below fire.
      loadCache(true);
      refreshRender(false);
      dElog.setProgress(Float.valueOf(100));
      dElog.setStatus(Messages.format(ImportedCloudNode.strings[24], FileUtil.abbreviate(file, 40)));
      boolean pref0 = importEnabled;
      importEnabled = true;
      // Unlike reset, these four events fire unconditionally, each carrying its previous value.
      fireChanged(ImportProperty.NUM_POINTS, numPts0);
      Path imp0 = importedFile;
      importedFile = file;
      fireChanged(ImportProperty.IMPORTED_FILE, imp0);
      fireChanged(ImportProperty.PREFER_IMPORTED, pref0);
      fireChanged(ImportProperty.IMPORT, true);
   }
   private void loadCache(boolean sync) {
      // Does nothing without a cache file.
      if (cacheFile == null) {
         return;
      }
      // Cleared first so that resolveShape uses the document bounds until onImportDone sets the
      // new cloud.
      importTask = null;
      Log.LOG.info(ImportedCloudNode.strings[4]);
      try {
         if (cacheFile.toFile().exists()) {
            try {
               SceneDocument document = new SceneDocument(getDocument(), null, cacheFile);
               // a document already loaded takes the cloud too (applyWhenLoaded runs it at once)
               CompletableFuture<Boolean> fu = document.applyWhenLoaded(this::onImportDone);
               // With sync set the call blocks until the load completes. Otherwise it returns at
               // once.
               if (sync) {
                  fu.get();
               }
            } catch (Exception e) {
               Log.LOG.error(ImportedCloudNode.strings[44]);
               Log.LOG.error(Log.stackTraceOf(e));
            }
         } else {
            // A missing file is only logged, and importTask stays null.
            Log.LOG.info(ImportedCloudNode.strings[46] + cacheFile);
         }
      } catch (Exception e) {
         // Failures are logged with the path and never thrown.
         Log.LOG.error(ImportedCloudNode.strings[13] + cacheFile);
      }
   }
   private boolean onImportDone(SceneDocument document) {
      // Always returns true. A null model gives 0 points and null bounds in the render cache.
      importTask = document;
      Bounds2 meshData = importTask != null ? importTask.getModelData() : null;
      numPoints = meshData != null ? meshData.getSettings().getPointCount() : 0;;
      getRenderCache().setBounds(meshData);
      // update calls refreshFilters, which sets the bounds again when the shape is non-null.
      update();
      refreshShape();
      return true;
   }
   public boolean isAutoImport() {
      return autoImport;
   }
   @Override
   public void updateDisplay(boolean reattach) {
      // After the super redisplay, the combined shape is registered again in the mode given by
      // autoImport.
      super.updateDisplay(reattach);
      syncCombined(autoImport);
   }
   @Override
   public void setAutoImport(boolean b) {
      // The field is cleared before the sync, so the shape is added in plain mode before the super
      // call runs.
      autoImport = false;
      syncCombined(autoImport);
      super.setAutoImport(b);
   }
   public final ImplicitFunction getCombinedShape() {
      // The stored value is returned until the field is reassigned. Building it starts from the
      // child, which alone is the result when there are no items.
      if (combinedShape != null) { return combinedShape; }
      combinedShape = child;;
      ImplicitFunction safety;
      if (!CollectionUtil.isEmpty(children)) {
         // One item is used as it is, and more are joined as a union. For example, child C with
         // items A and B gives INTERSECTION(C, create(UNION(A, B))).
         if (children.size() > 1) {
            safety = ImplicitFunction.create(SetMode.UNION, children.toArray(new ImplicitFunction[children.size()]));
         } else {
            safety = children.get(0);
         }
         combinedShape = ImplicitFunction.create(SetMode.INTERSECTION, new ImplicitFunction[] { combinedShape, ImplicitFunction.create(safety) });
      }
      return combinedShape;
   }
   public void syncCombined(boolean insideOut) {
      // Does nothing when there is no global filter group.
      FilterGroup fg = AppState.getFilters();
      if (fg == null) {
         return;
      }
      ImplicitFunction sf = getCombinedShape();
      // When insideOut is set, the shape is added with EXCLUDE mode tied to the document.
      // Otherwise it is added plainly.
      if (insideOut) {
         fg.addItemWithMode(sf, getDocument(), IsolationMode.EXCLUDE);
      } else {
         fg.addItem(sf);
      }
   }
   @Override
   public AccessMode getState(PropertyKey3 c, Object val) {
      // Keys that are not ImportProperty go to the super class. The file and the count are always
      // read-only, while the remaining keys follow isReadOnly.
      ImportProperty pk = c.asType(ImportProperty.class);
      if (pk == null) {
         return super.getState(c, val);
      }
      switch (pk) {
         case EXTRACT:
            return getExtractAccess();
         case IMPORTED_FILE:
         case NUM_POINTS:
            return AccessMode.READ_ONLY;
         case PREFER_IMPORTED:
         case CLEAR:
         default:
            return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
      }
   }
   @Override
   public boolean setValue(PropertyKey3 c, Object val, boolean undoable) {
      // Keys that are not ImportProperty go to the super class. The action keys and the count are
      // never set here and return false.
      ImportProperty pk = c.asType(ImportProperty.class);
      if (pk == null) {
         return super.setValue(c, val, undoable);
      }
      // The old value is read before the switch, so the change event carries it.
      Object val0 = getAttribute(c);
      switch (pk) {
         case EXTRACT:
            return false;
         case IMPORT:
            return false;
         case CLEAR:
            return false;
         case IMPORTED_FILE:
            // Accepts a Path or a String. Any other type returns false with no event.
            if (val instanceof Path) {
               importedFile = (Path) val;
            } else if (val instanceof String) {
               importedFile = Paths.get((String) val);
            } else {
               return false;
            }
            break;
         case NUM_POINTS:
            return false;
         case HIDE_SOURCE_POINTS:
            if (val instanceof Boolean) {
               // Sets autoImport and re-registers the combined shape to match.
               autoImport = ((Boolean) val).booleanValue();
               syncCombined(autoImport);
            } else {
               return false;
            }
            break;
         case PREFER_IMPORTED:
            if (val instanceof Boolean) {
               // Goes through setImportEnabled, so the render cache bounds follow the new value.
               setImportEnabled(((Boolean) val).booleanValue(), undoable);
            } else {
               return false;
            }
            break;
         default:
            // Unknown keys are logged with the class name and the key, and return false.
            Log.LOG.error(ImportedCloudNode.strings[6] + getClass().getSimpleName()
            + ImportedCloudNode.strings[15] + c
            + "");
            return false;
      }
      // Only reached after a case has applied the value.
      fireChanged(c, val0);
      return true;
   }
   @Override
   public Object getValue(PropertyKey3 c) {
      // Keys that are not ImportProperty go to the super class. The action keys read as null, and
      // the file reads as its String or null.
      ImportProperty pk = c.asType(ImportProperty.class);
      if (pk == null) {
         return super.getValue(c);
      }
      switch (pk) {
         case PREFER_IMPORTED:
            return importEnabled;
         case IMPORT:
         case EXTRACT:
         case CLEAR:
            return null;
         case NUM_POINTS:
            return getNumPoints();
         case HIDE_SOURCE_POINTS:
            return isAutoImport();
         case IMPORTED_FILE:
            if (hasImportedFile()) {
               return importedFile.toString();
            }
            return null;
         default:
            break;
      }
      // Keys not handled above are logged and read as null.
      Log.LOG.error(ImportedCloudNode.strings[37] + getClass().getSimpleName()
      + ImportedCloudNode.strings[11] + c
      + "");
      return null;
   }
   @Override
   public boolean isSelectableByUser() {
      return false;
   }
   @Override
   public boolean isVisibleOnMap() {
      return false;
   }
   @Override
   public boolean isLocked() {
      return false;
   }
   @Override
   public boolean isHiddenByUser() {
      // Hidden only when the app context is headless, with false as the fallback passed to
      // AppContext.map.
      return AppContext.map(context -> context.isHeadless(), Boolean.valueOf(false));
   }
   @Override
   public boolean isPickable() {
      return false;
   }
   @Override
   public int getDimension() {
      return 3;
   }
   @Override
   public boolean writeTo(ByteBuffer buffer) {
      // Writes three floats, each a centre coordinate cast to float and then halved. For example,
      // a centre of (4, -2, 10) gives 2, -1, 5. The buffer needs 12 bytes remaining.
      Point3 center = getBounds().getCenter();
      buffer.putFloat((float) (center.getX())/2).putFloat((float) (center.getY())/2).putFloat((float) (center.getZ())/2);
      return true;
   }
   @Override
   public boolean hasNormals() {
      return false;
   }
   @Override
   public int getVertexCount() {
      return 0;
   }
   @Override
   public int getFaceCount() {
      return 0;
   }
   @Override
   public int getExportVertexCount() {
      return 0;
   }
   @Override
   public int getExportFaceCount() {
      return 0;
   }
   @Override
   public Mesh buildMesh(boolean flip, boolean colored, double scale, int vertexOffset, double minDistance2, boolean shift, boolean writeChannels) {
      return null;
   }
   @Override
   public boolean hasBounds() {
      return false;
   }
   @Override
   public boolean canSelect(ConstraintHelper helper, GameHost host) {
      return false;
   }
   @Override
   public MutablePoint3f getHandle(int i, boolean pos) {
      return null;
   }
   @Override
   public int getHandleCount() {
      return 0;
   }
   @Override
   protected boolean hasGeometry() {
      return false;
   }
   @Override
   public BranchGroup createBranchGroup(GameHost host) {
      return super.createBranchGroup(host);
   }
   /** The type, the number of points and the imported file of the node, for the log. */
   public String getNodeInfo() {
      // For example, 1200 points and no file give the type name, a space and 1200.
      return getTypeName() + " " + numPoints + (importedFile != null ? " " + importedFile : "");
   }
   /**
    * Set by onImportDone, and zeroed by reset and importCloud.
    */
   long numPoints = 0;
   BoundingBox2 sourceSet;
   /**
    * Chooses imported data over the document bounds in resolveShape.
    */
   protected boolean importEnabled = true;
   private Path importedFile;
   private Path cacheFile;
   /**
    * The loaded cloud document. Non-null means imported model data is available.
    */
   private SceneDocument importTask;

   /**
    * Folder name relative to the document root, set to the node id on import.
    */
   private String cacheDir;
   /**
    * File name inside the cache folder, reset to a default entry when it is blank.
    */
   private String cacheName = ImportedCloudNode.strings[25];
   /**
    * Built lazily by getRenderCache.
    */
   private AppState renderCache = null;
   /**
    * Null until the first rebuild or load. update uses the null value to trigger the first build.
    */
   protected List<Item2> children = null;
   /**
    * Passed to syncCombined as insideOut.
    */
   private boolean autoImport = true;
   private ImplicitFunction combinedShape;
   /**
    * Static, so the last folder chosen is shared by every node.
    */
   private static Path cacheRoot;
   public long getNumPoints() {
      return numPoints;
   }
   public static final double infinity = Double.POSITIVE_INFINITY;
   /**
    * Returned by getTypeId and written into the info lines of each item.
    */
   public static final int classId = 3426;
   @Override
   public int getTypeId() {
      return ImportedCloudNode.classId;
   }

   /**
    * Text table looked up by index throughout the class.
    */
   private static final String[] strings;
   static {
      // Filled once when the class loads, so all 49 slots, indices 0 to 48, exist before any
      // method runs.
      String[] decoded = new String[49];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = '/';
      int pos = -1;
      int seed = 76;
      boolean lastBlob = false;
      // Each chunk's length is read from the character after the previous chunk. Its characters
      // are combined with the seed and a mask that cycles through seven values by position.
      if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
         pos++;
         char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 64;
                  break;
               case 1:
                  mask = 103;
                  break;
               case 2:
                  mask = 7;
                  break;
               case 3:
                  mask = 8;
                  break;
               case 4:
                  mask = 55;
                  break;
               case 5:
                  mask = 29;
                  break;
               default:
                  mask = 31;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (seed ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((pos += chunkLength) < blobLength) {
            chunkLength = blob.charAt(pos);
            continue;
         }
         if (lastBlob) {
            break;
         }
         blob = "";
         blobLength = "".length();
         chunkLength = '\u0011';
         pos = -1;
         seed = 62;
         lastBlob = true;
      }
      strings = decoded;
   }
}
