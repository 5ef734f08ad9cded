/*
 * Dialog that lets the user pick one or more files, set a unit, a target item and options, and
 * then turns each file into a Document4 that a background ExportWorker processes behind a progress
 * dialog. The constructor calls rebuild, which adds the path, unit, option and button panels. The
 * path, unit and button builders return early once their widgets exist, so only the option panel
 * is rebuilt on each call. showDialog runs the file chooser, then rebuild and updateState adapt
 * the widgets to the chosen files' formats. OK runs runImport, which builds a document per file
 * with createDocument and starts the worker; its completion callback, finishAndReport, hides the
 * progress dialog and summarizes the counts.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.Matrix4Double;
import geometry.Vector3Double;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Also acts as a KeyFilter whose matchesKey accepts every key event.
 */
public class FormatRegistry extends FileChooserDialog implements KeyFilter
{
   /**
    * Named constants that make the many boolean setter arguments in createDocument readable.
    */
   private static final boolean DEFAULT_OFF = false;

   private static final boolean DEFAULT_ON = true;

   /**
    * Built in the static block from entry 34 of strings; refreshItemCombo puts it first in the
    * item combo when asked to prepend.
    */
   public static final NamedEntity USER_ENTITY;

   private static final long serialVersionUID = 1L;

   /**
    * Gates both the enabling of selectCheck and the user-data marking in applyFileType; the shown
    * code only ever sets it to true.
    */
   private static boolean optionsEnabled = true;

   /**
    * Created anew by each runImport; the task listener checks it for null before touching it.
    */
   @TypeUseMarker
   public Flags2 progressDialog = null;

   /**
    * Stays null until runImport runs, so getLogger returns null before then.
    */
   @TypeUseMarker
   ExportWorker exportWorker = null;

   private JButton okButton;

   private JButton cancelButton;

   private JTextField pathField;

   private JLabel infoLabel;

   private JCheckBox transformCheck;

   private JCheckBox selectCheck;

   private JCheckBox verifyCheck;

   @TypeUseMarker
   private JCheckBox extraCheck;

   private JComboBox<Unit> unitCombo;

   private JComboBox<Item> itemCombo;

   private JCheckBox lockedCheck;

   /**
    * Used by showDialog to resolve the file the chooser starts from.
    */
   private PathResolver pathResolver;

   private AppContext2 context;

   /**
    * A null value means the panel has not been built yet, which is what makes buildUnitPanel run
    * only once.
    */
   private JPanel unitPanel = null;

   /**
    * Unlike unitPanel, a non-null value does not stop buildOptionPanel; it only decides whether
    * the panel is reused or created.
    */
   private JPanel checkPanel = null;

   private static ElementType2 targetType = null;

   /**
    * Bound to the Escape key in the constructor, so Escape closes the dialog the same way Cancel
    * does.
    */
   ActionListener escapeListener = event -> dispose();


   /**
    * Start at the origin, are edited only through the transform dialog, and reach SceneBuilder
    * only while transformCheck is selected.
    */
   private Vector3Double position;

   private Vector3Double offset;

   /**
    * Static, so the next dialog's chooser opens where the last one left off; isAcceptable and
    * showDialog update it.
    */
   @TypeUseMarker
   protected static File initialFile = null;

   /**
    * Static like initialFile; isFilterAcceptable records the filter the user last chose.
    */
   @TypeUseMarker
   protected static ExtensionFilter defaultFilter = null;

   /**
    * Reset by each runImport and filled only by applyFileType's case 8; reportResults reads it
    * when the worker finishes.
    */
   private List<Document4> documents;

   public FormatRegistry(Window window, AppContext2 context, PathResolver pathResolver)
   {
      super(window, context);

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(true);

      java.net.URL iconUrl = ResourceLocator.toUrl(strings[55]);
      // The window icon is set only when the resource is found; otherwise the platform default
      // stays.
      if (iconUrl != null)
      setIconImage(Toolkit.getDefaultToolkit()
            .getImage(iconUrl));

      setTitle(Messages2.get(strings[23]));

      this.pathResolver = pathResolver;
      this.context = context;

      this.position = new Vector3Double(0.0, 0.0, 0.0);
      this.offset = new Vector3Double(0.0, 0.0, 0.0);

      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      rootPane.registerKeyboardAction(escapeListener, keyStroke,
            JComponent.WHEN_IN_FOCUSED_WINDOW);

      // The content pane layout must be in place before rebuild, because every panel is added with
      // a MigLayout constraint string.
      getContentPane().setLayout(
            new MigLayout(strings[43], strings[32], strings[24]));

      rebuild();

      // Registered as a plain instance here and as an Object in runImport; dispose undoes both.
      this.context.register(this);
   }

   public static void show(SecondaryFrame owner, AppContext2 context, PathResolver pathResolver)
   {
      // Both flags are true, so open clears the path field and runs the file chooser at once;
      // cancelling that chooser disposes the dialog.
      FormatRegistry dialog = new FormatRegistry(owner, context, pathResolver);
      dialog.open(true, true);
   }

   /**
    * Calling it again is cheap: three builders return at once after the first pass, and only the
    * option panel is rebuilt, before pack resizes the window to fit.
    */
   public void rebuild()
   {
      buildPathPanel();
      buildUnitPanel();
      buildOptionPanel();
      buildButtonPanel();

      pack();
   }

   /**
    * Replaces the inherited selection without going through the chooser, then refreshes and shows
    * the dialog the same way showDialog does.
    */
   public void setFiles(List<File> files)
   {

      this.selectedFiles = files;

      rebuild();
      updateState();
      setLocationRelativeTo(this);
      setVisible(true);
   }

   /**
    * Collects every FileValidator that matches at least one selected file; the set collapses
    * duplicates, so two OBJ files give the single element OBJ.
    */
   protected Set<FileValidator> matchingValidators()
   {
      String configValue = RuntimeFlags.getValue();
      Set<FileValidator> validators = new HashSet<FileValidator>();

      for (File selectedFile : getSelectedFiles())
      {
         for (FileValidator fileValidator : FileValidator.values())
         {
            if (fileValidator.matches(selectedFile))
            {
               validators.add(fileValidator);
            }
         }
      }
      return validators;
   }

   /**
    * Guarded by infoLabel, so the path row is created only once; the field is read-only and
    * updateState fills it with the joined paths.
    */
   private void buildPathPanel()
   {
      if (infoLabel != null)
      {
         return;
      }
      JPanel layoutPanel = new JPanel();
      layoutPanel.setBorder(null);
      getContentPane().add(layoutPanel, strings[48]);
      layoutPanel.setLayout(new MigLayout("", strings[31], strings[61]));
      {
         infoLabel = new JLabel();
         layoutPanel.add(infoLabel, strings[67]);
      }
      {
         pathField = new JTextField();
         pathField.addKeyListener(new UpdateKeyListener(this));
         layoutPanel.add(pathField, strings[25]);
         pathField.setEditable(false);
      }
      {
         JButton addFileButton = new JButton();
         // The small button reopens the file chooser for this same dialog.
         addFileButton.addActionListener(event -> showDialog(FormatRegistry.this, false));
         addFileButton.setIcon(IconLoader.load(strings[28], strings[1], 16));
         addFileButton.setMaximumSize(new Dimension(30, 30));
         addFileButton.setFocusPainted(false);
         layoutPanel.add(addFileButton, strings[13]);
      }
      layoutPanel.revalidate();
   }

   /**
    * Guarded by unitPanel; METRE is the initial unit, and selectedUnitValue later reads its
    * factor.
    */
   private void buildUnitPanel()
   {
      if (unitPanel != null)
      {
         return;
      }
      unitPanel = new JPanel();
      getContentPane().add(unitPanel, strings[21]);
      unitPanel.setLayout(new MigLayout("", strings[18], strings[29]));
      {
         JLabel unitLabel = new JLabel(Messages2.get(strings[76]));
         unitPanel.add(unitLabel, strings[33]);
      }
      {
         unitCombo = new JComboBox<Unit>();

         unitCombo.setModel(new DefaultComboBoxModel<Unit>(Unit.values()));
         unitCombo.setSelectedItem(Unit.METRE);
         unitPanel.add(unitCombo, strings[56]);
      }
      {
         JLabel targetLabel = new JLabel(Messages.format(strings[35]));
         unitPanel.add(targetLabel, strings[46]);
         targetLabel.setToolTipText(Messages.format(strings[58]));
      }
      // With null, refreshItemCombo creates itemCombo, which is still null at this point, so this
      // call must precede the add below.
      refreshItemCombo(null);

      unitPanel.add(itemCombo, strings[64]);
   }

   /**
    * Only Boolean.TRUE prepends USER_ENTITY; null and FALSE both give an empty extra list. With
    * TRUE the combo lists USER_ENTITY followed by SelectionManager's items and selects
    * USER_ENTITY; otherwise it selects SelectionManager's selection model. A null argument on the
    * first call creates a bare combo, which is filled only when RuntimeFlags returns null.
    */
   private void refreshItemCombo(Boolean prepend)
   {
      String configValue = RuntimeFlags.getValue();
      Item[] items = new Item[]
      { USER_ENTITY };

      if (!Boolean.TRUE.equals(prepend))
      {
         items = new Item[0];
      }
      if (itemCombo == null)
      {
         itemCombo = prepend == null ? new JComboBox<Item>() : createItemCombo(items);

         if (configValue == null)
         {
            populateItemCombo(itemCombo, items);
         }
      }
      else
      {
         populateItemCombo(itemCombo, items);
      }
      itemCombo.setSelectedItem(items.length == 0
            ? SelectionManager.getInstance().getSelectionModel()
            : items[0]);
   }

   /**
    * True only when exactly one validator matches and it is fv: {OBJ} with OBJ gives true, while
    * {OBJ, XML} or an empty set gives false.
    */
   protected boolean isOnlyValidator(FileValidator fv)
   {
      Set<FileValidator> validators = matchingValidators();

      if (validators.size() == 1 && validators.contains(fv))
      {
         return true;
      }
      return false;
   }

   /**
    * Seeds the transform dialog with the current position, offset, item and unit. When its status
    * is 2, nothing is read back; otherwise all four values are copied back into this dialog.
    */
   private void openTransformDialog()
   {
      JFrame parent = AppContext.current().getMainFrame();
      Document3 context = SelectionManager.getCurrentContext();
      TransformDialog transformDialog = new TransformDialog(parent,
            null, context, DialogMode.IMPORT);
      transformDialog.setXyzFields(position);
      transformDialog.setOffsetFields(offset);
      transformDialog.setExportUnit((Item) itemCombo.getSelectedItem());
      transformDialog.setFromUnit((Unit) unitCombo.getSelectedItem());
      transformDialog.setVisible(true);

      if (transformDialog.getStatus() == 2)
      { return; }

      position = transformDialog.readXyzFields();
      offset = transformDialog.readOffsetFields();

      itemCombo.setSelectedItem(transformDialog.getExportUnit());
      unitCombo.setSelectedItem(transformDialog.getFromUnit());
   }


   public Vector3Double getPosition()
   {
      return position;
   }

   public Vector3Double getOffset()
   {
      return offset;
   }

   /**
    * With an empty array, the combo holds just SelectionManager's item list.
    */
   public static JComboBox<Item> createDefaultItemCombo()
   {
      return createItemCombo(new Item[0]);
   }

   public static JComboBox<Item> createItemCombo(Item[] items)
   {
      JComboBox<Item> nextUnit = new JComboBox<Item>();

      populateItemCombo(nextUnit, items);

      return nextUnit;
   }

   /**
    * A null argument returns SelectionManager's list as it is; otherwise the given items are
    * merged with it.
    */
   public static Item[] resolveItems(Item[] items)
   {
      Item[] list = SelectionManager.listItems(true);

      if (items == null)
      {
         return list;
      }
      return CollectionUtil.merge(items, list);
   }

   /**
    * Installs a new renderer and model on each call, so any earlier selection in the combo is
    * lost.
    */
   public static void populateItemCombo(JComboBox<Item> nextUnit, Item[] items)
   {
      nextUnit.setRenderer(new ItemRenderer2());
      nextUnit.setModel(new DefaultComboBoxModel<Item>(resolveItems(items)));
   }

   /**
    * Rebuilds all the checkboxes on every call and replaces the fields, so listeners and
    * updateState always act on the widgets now shown. An existing panel is emptied first, so a
    * repeated rebuild does not duplicate boxes.
    */
   private void buildOptionPanel()
   {
      String configValue = RuntimeFlags.getValue();

      if (checkPanel == null)
      {
         checkPanel = new JPanel();

         if (configValue == null)
         {
            checkPanel.removeAll();
         }
      }
      else
      {
         checkPanel.removeAll();
      }
      getContentPane().add(checkPanel, strings[15]);
      checkPanel.setLayout(new MigLayout(strings[8], strings[41], ""));
      {
         transformCheck = new JCheckBox(Messages2.get(strings[60]));
         // Only checking the box opens the transform dialog. Unchecking it keeps position and
         // offset, but createDocument then passes null for them.
         transformCheck.addActionListener(event -> {
            if (transformCheck.isSelected())
               openTransformDialog();
         });
         checkPanel.add(transformCheck);
      }
      {
         // Always shown checked and disabled; no code reads it.
         lockedCheck = new JCheckBox(Messages2.get(strings[51]));
         lockedCheck.setSelected(true);
         lockedCheck.setEnabled(false);
         checkPanel.add(lockedCheck);
      }
      {
         selectCheck = new JCheckBox(Messages2.get(strings[69]));
         checkPanel.add(selectCheck);
         selectCheck.setSelected(true);
         selectCheck.setEnabled(optionsEnabled);
      }
      {
         verifyCheck = new JCheckBox(Messages2.get(strings[52]));
         verifyCheck.setSelected(true);
         checkPanel.add(verifyCheck);
      }
      {
         // Starts from RuleManager's current state, and runImport writes the user's choice back to
         // RuleManager.
         extraCheck = new JCheckBox((Icon) null, RuleManager.getInstance().isEnabled());
         extraCheck.setText(Messages.format(strings[44]));
         extraCheck.setToolTipText(Messages.format(strings[37]));
         checkPanel.add(extraCheck);
      }
   }

   /**
    * Guarded by cancelButton so the buttons are created once. OK is made the default button, so
    * Enter starts runImport.
    */
   private void buildButtonPanel()
   {
      if (cancelButton != null)
      {
         return;
      }
      JPanel layoutPanel = new JPanel();
      layoutPanel.setBorder(null);
      getContentPane().add(layoutPanel, strings[49]);
      layoutPanel.setLayout(new MigLayout("", strings[71], strings[59]));
      {
         cancelButton = new JButton(Messages2.get(strings[7]));

         cancelButton.setIcon(IconLoader.load(strings[54], strings[62], 12));
         layoutPanel.add(cancelButton, strings[72]);
         cancelButton.addActionListener(event -> dispose());
         cancelButton.setActionCommand(strings[36]);
      }
      {
         okButton = new JButton(Messages2.get(strings[50]));
         okButton.setIcon(IconLoader.load(strings[3], strings[66], 16));
         layoutPanel.add(okButton, strings[57]);

         okButton.addActionListener(event -> runImport());
         okButton.setActionCommand(strings[20]);
      }

      getRootPane().setDefaultButton(okButton);
   }

   /**
    * OK is enabled only if new File(path).exists() for the path taken from the field. An empty
    * field gives the single entry "", which does not exist, so OK stays disabled.
    */
   final void updateOkEnabled()
   {
      boolean enabled = false;
      String path = pathField.getText().trim();

      String[] files = pathField.getText().trim().split("");

      if (files != null && files.length > 0)
      {
         path = files[0];
      }
      if (new File(path).exists())
      {
         enabled = true;
      }
      okButton.setEnabled(enabled);
   }

   /**
    * changed clears the shown paths; resetDefaults runs the chooser with the parent window as
    * owner.
    */
   public void open(boolean resetDefaults, boolean changed)
   {
      if (changed)
      {
         pathField.setText("");
      }
      if (resetDefaults)
      {
         showDialog(getParent(), true);
      }
   }

   /**
    * Resets the main frame's cursor and falls back to the main frame as parent. A cancelled
    * chooser disposes this dialog, which also unregisters it from the context. Otherwise the
    * widgets are refreshed for the new selection and the dialog is shown over the parent.
    */
   private void showDialog(Component parent, boolean rebuild)
   {
      PathKey pathKey = AppContext3.current().getPathKey();

      JFrame frame = context.getFrameHolder()
            .getFrame();
      frame.setCursor(Cursor.getDefaultCursor());

      if (parent == null)
      {
         parent = frame;
      }
      // Stores the resolved start file back into the static field, so isAcceptable and later
      // dialogs build on it.
      initialFile = FileChooserDialog.resolveFile(initialFile, pathResolver, pathKey);

      if (!chooseFiles())
      {
         dispose();
         return;
      }
      rebuild();
      updateState();

      setLocationRelativeTo(parent);
      setVisible(true);
   }

   /**
    * The three checkboxes are disabled first and then re-enabled from the formats of the selected
    * files.
    */
   public void updateState()
   {
      selectCheck.setEnabled(false);
      verifyCheck.setEnabled(false);
      transformCheck.setEnabled(false);

      String configValue = RuntimeFlags.getValue();
      boolean save = true;
      boolean clearMarker = true;
      boolean multiple = true;
      boolean accepts = true;
      boolean update = true;
      StringBuilder builder = new StringBuilder();

      // save, clearMarker and update take the values of the last file whose format is an Options4,
      // while accepts turns false at the first file that rejects and stays false. Example: for
      // a.obj accepted and b.obj rejected, accepts ends false. With no Options4 format at all,
      // every flag stays true.
      for (File selectedFile : getSelectedFiles())
      {
         final Object nextFormat = Storage.GROUP.resolve(new FileExtension(selectedFile));
         if (nextFormat instanceof Options4)
         {
            Options4 so = (Options4) nextFormat;

            save = so.allowsMultiple();
            if (accepts)
            {
               accepts = so.accepts(selectedFile);
            }
            clearMarker = so.isFolder();
            update = so.requiresSave();
         }
         builder.append(selectedFile.getPath());
         builder.append(strings[42]);
      }
      transformCheck.setEnabled(save);
      selectCheck.setVisible(update);
      selectCheck.setEnabled(update);
      verifyCheck.setEnabled(multiple);
      pathField.setText(builder.toString());
      // The combined accepts result decides whether USER_ENTITY is offered and preselected.
      refreshItemCombo(Boolean.valueOf(accepts));

      final int selectedCount = getSelectedFiles().size();
      // Singular and plural texts are chosen by the file count; for three files, template 6 is
      // formatted with 3 for the button.
      infoLabel.setText(Messages2.get(selectedCount == 1 ? strings[53] : strings[22]));

      okButton.setText(String.format(Messages2.get(selectedCount == 1 ? strings[19] : strings[6]),
            Integer.valueOf(selectedCount)));

      boolean any = true;

      // verification is only offered when every selected file is recognized
      for (File selectedFile : getSelectedFiles())
      {
         if (!Document4.isRecognized(selectedFile))
         {
            any = false;
            break;
         }
      }
      verifyCheck.setEnabled(any);
      verifyCheck.setSelected(true);
      // The unit panel and everything in it follow the last format's isFolder value.
      SwingUiHelper.setEnabledRecursive(unitPanel, clearMarker);
      if (extraCheck != null)
      {
         extraCheck.setSelected(RuleManager.getInstance()
               .isEnabled());
      }
      okButton.requestFocus();
      okButton.setEnabled(true);
   }

   /**
    * Counts the paths that pass isAllowedFile and contain a zip entry with the checked prefix. A
    * path whose read throws IOException is logged and skipped. The method returns true once at
    * least one path qualifies.
    */
   private boolean hasValidPaths()
   {
      String configValue = RuntimeFlags.getValue();
      int valid = 0;
      String[] files = pathField.getText().trim().split("");

      for (String path : files)
      {
         path = path.trim();
         final FileExtension key = new FileExtension(path);
         if (ReportExporter2.isAllowedFile(key))
         {
            try
            {
               if (ZipUtils.hasEntryWithPrefix(path))
               {
                  valid++;
               }
            }
            catch (IOException e)
            {
               Log.LOG.error(strings[14] + path + strings[4] + e.getMessage());
            }
         }
      }
      return valid > 0;
   }

   /**
    * ExportWorker runs this as its completion callback, so it relies on runImport having created
    * progressDialog.
    */
   public void finishAndReport()
   {
      progressDialog.setVisible(false);

      Log.LOG.info(strings[26]);

      reportResults();
   }

   /**
    * Writes the rule setting first, so the documents built below see it. Both buttons are then
    * disabled so a second import cannot start, and the label change is queued on the event thread.
    */
   private void runImport()
   {
      RuleManager.getInstance()
            .setEnabled(extraCheck.isSelected());

      context.register((Object) this);

      Thread.yield();

      okButton.setEnabled(false);
      cancelButton.setEnabled(false);

      SwingUtilities.invokeLater(() -> okButton.setText(strings[30]));

      Thread.yield();

      // the field joins the paths with a hidden (empty) separator: the selected files it shows are taken instead
      final String[] files = getSelectedFiles().stream().map(File::getPath).toArray(String[]::new);

      final PathKey pathKey = SelectionManager.getCurrentContext();
      DataSet dataSet = pathKey.getDataSet();
      String configValue = RuntimeFlags.getValue();

      @TypeUseMarker
      final Item3 pathModel = dataSet.getRootItem(ChangeSource.ImportedFiles);

      @TypeUseMarker
      final Item3 unitModel = dataSet.getDefaultModel();
      documents = new ArrayList<>();

      final int length = files.length;

      // One progress dialog serves the whole batch; its message is formatted with the file count.
      progressDialog = new Flags2(this, Dialog.ModalityType.APPLICATION_MODAL,
            Messages.format(strings[16], length), true, true, strings[5]);

      // percent arrives on a 0 to 100 scale and is scaled to a fraction, so 45 becomes 0.45. A
      // null percent or message leaves that part of the dialog unchanged.
      BiConsumer<Float, String> taskListener = (percent, message) -> {
         if (progressDialog == null)
         {
            return;
         }
         if (percent != null)
         {
            progressDialog.setProgress(percent.floatValue() / 100.0f);
         }
         if (message != null)
         {
            progressDialog.getLabel()
                  .setText(message);
         }
      };
      exportWorker = new ExportWorker(null, progressDialog, taskListener, this::finishAndReport);
      @TypeUseMarker
      Log2 logger = ((Log2) EventDispatcher.create(strings[74], strings[11], Float.valueOf(0.0f)))
            .wrap(taskListener);

      exportWorker.setLogger(logger);

      final List<TaskProgress> results = exportWorker.results();

      // An unchecked verify box puts documents under the default model; otherwise they go under
      // the imported-files root.
      final boolean hidden = !verifyCheck.isSelected();
      final ItemNode parent = (hidden ? unitModel : pathModel).getNode();

      // Every file becomes a worker task, but only those that reach applyFileType's case 8 also
      // enter documents.
      for (String path : files)
      {
         path = path.trim();
         final Document4 doc = createDocument(pathKey, documents, hidden,
               parent, path);
         results.add(doc);
      }
      // The dialog closes before the worker starts; the progress dialog is owned separately.
      dispose();

      if (documents.isEmpty() && results.isEmpty())
      {
         Log.LOG.error(strings[75]);
         return;
      }

      // The title carries the task count, and the progress dialog is shown only after execute, so
      // the worker is already running.
      if (!exportWorker.results()
            .isEmpty())
      {
         logger.setTitle(Messages.format(strings[68], exportWorker.results()
               .size()));
         exportWorker.execute();
         progressDialog.setVisible(true);
      }
   }

   /**
    * The enabled argument is stored as hidden and its negation as strict, so a verified import
    * yields a strict, visible document.
    */
   public Document4 createDocument(PathKey context, List<Document4> documents,
         boolean enabled, ItemNode parent, String path)
   {
      final File file = new File(path);
      final String fileName = file.getName();
      final Document4 doc = new Document4(this.context, new File(path));

      doc.setHidden(enabled);
      doc.setEnabled(DEFAULT_OFF);
      doc.setOptionFlags(DEFAULT_OFF, DEFAULT_OFF, DEFAULT_OFF);
      doc.setRunning(DEFAULT_OFF);
      doc.setReadable(DEFAULT_ON);
      doc.setPrompt(DEFAULT_ON);
      doc.setStrict(!enabled);
      doc.setDirty(DEFAULT_ON);
      doc.setContext(parent);
      doc.setOpen(DEFAULT_OFF);
      doc.setSaved(DEFAULT_OFF);
      doc.setSelected(selectCheck.isSelected());

      final Options4 importer = doc.getFormat();

      // a file of no format known here has none (the CAD formats' extensions are hidden): its name is left out
      getLogger().logLine(strings[47] + (importer == null ? "" : importer.getLabel()
            .getName()));
      if (importer instanceof FileValidator)
      {
         applyFileType(documents, fileName, doc, (FileValidator) importer);
      }
      // Scales by the selected unit's factor; position and offset apply only while transformCheck
      // is selected.
      double factor = selectedUnitValue();

      Matrix4Double transform = SceneBuilder.build(importer, doc.getFile()
            .toPath(), (Item) itemCombo.getSelectedItem(), factor, context,
            transformCheck.isSelected() ? position : null, transformCheck.isSelected() ? offset : null);

      // The mirror is composed in when isAllowedType matches the checkbox state. An allowed type
      // with the box checked, or a disallowed type with it unchecked, is mirrored; the two mixed
      // cases are not.
      if (ReportExporter2.isAllowedType(importer) == transformCheck.isSelected())
      {
         transform = TransformUtil.compose(new Matrix4Double[]
         { transform, CoordinateSystemUtil.mirror4d });
      }
      doc.setEventSource(transform);

      return doc;
   }

   /**
    * Null until runImport creates the worker, which happens before createDocument calls this.
    */
   public @TypeUseMarker Log2 getLogger()
   {
      return exportWorker == null ? null : exportWorker.getLogger();
   }

   /**
    * getTypeOrdinals maps the validator to a case number. MSZ (2) only sets auto-save; OBJ (4)
    * goes on to the marking below. RVM (8) attaches the reporter and is recorded in documents,
    * then goes on only when RuntimeFlags returns null. Every other validator stops here.
    */
   private void applyFileType(List<Document4> documents, final String fileName,
         final Document4 doc, final FileValidator importer)
   {
      String configValue = RuntimeFlags.getValue();

      switch (getTypeOrdinals()[importer.ordinal()])
      {
         case 2:
            updateAutoSave(doc);
            return;
         case 4:
            break;
         case 8:
            attachReporter(fileName, doc);
            documents.add(doc);
            if (configValue == null)
            {
               break;
            }
            return;
         default:
            return;
      }
      // Marking needs both the select box and optionsEnabled.
      if (!selectCheck.isSelected() || !optionsEnabled)
      {
         return;
      }
      doc.setUserData(Boolean.TRUE);
      if (configValue != null)
      {
         return;
      }
      updateAutoSave(doc);
   }

   /**
    * Auto-save is turned off when the recorded display name equals the file name, ignoring case.
    * With no entry, the lowercased file name is compared and always matches, so auto-save ends up
    * off. Example: display name Pump against pump.obj leaves it on.
    */
   private void updateAutoSave(final Document4 doc)
   {
      String fileName = doc.getFile()
            .getName();

      boolean enabled = true;

      FileEntry2 entry = FileEntry2.find(doc.getFile()
            .toPath(), ChangeSource.ImportedFiles);

      String name = entry != null ? entry.getDisplayName() : fileName.toLowerCase();

      if (name.equalsIgnoreCase(fileName))
      {
         enabled = false;
      }
      doc.setAutoSave(enabled);
   }

   private void attachReporter(final String fileName, final Document4 doc)
   {
      // The consumer counts items that are both Bound and Annotation2, logs the count with the
      // file name, and shows the document's report summary in an exception dialog.
      Consumer<Item3> validator = given ->
      {
         int[] count = new int[]
         { 0 };
         given.forEachItem(item ->
         {
            if (item instanceof Bound && item instanceof Annotation2)
            {
               count[0]++ ;
            }
         });

         Log.LOG.debug(String.format(strings[17], Integer.valueOf(count[0]), fileName, count));

         String title = String.format(strings[65], strings[27], strings[70]);
         ExceptionDialog exceptions = new ExceptionDialog(FormatRegistry.this, strings[40], title,
               doc.getReport()
                     .getSummary());
         exceptions.setVisible(true);

         Dimension dim = Toolkit.getDefaultToolkit()
               .getScreenSize();
         // Centers the dialog on screen: a 1920-wide screen and a 600-wide dialog give x = 960 -
         // 300 = 660.
         exceptions.setLocation(dim.width / 2 - exceptions.getSize().width / 2,
               dim.height / 2 - exceptions.getSize().height / 2);
      };
   }

   /**
    * Returns at once when documents is empty, that is, when no file reached applyFileType's case
    * 8.
    */
   private void reportResults()
   {
      String configValue = RuntimeFlags.getValue();
      int total = documents.size();
      if (total <= 0)
      {
         return;
      }
      String text = "";
      int added = 0;
      int removed = 0;
      int errors = 0;

      // Sums the added and removed counts, appends one text block per document, and counts its
      // ERROR-level report entries; a null or empty list adds nothing.
      for (Document4 d : documents)
      {
         added += d.getAddedCount();
         removed += d.getRemovedCount();

         text = text + "\n" + Messages2.get(strings[73]) + d.getFile()
               .getAbsolutePath() + strings[9];
         text = text + d.getReport()
               .getSummary() + strings[45];
         text = text + strings[2];
         List<ReportEntry3> list = d.getReport()
               .getEntries(LogLevel2.ERROR.getLevel());
         if (!CollectionUtil.isNullOrEmpty((Collection<?>) list))
         {
            errors += list.size();
         }
      }
      Messages description = null;
      // A single document is described by its file name, several by a generic message. Any error
      // switches to the error template.
      if (total == 1)
      {
         String name = documents.get(0)
               .getFile()
               .getName();
         description = new Messages(strings[38], name);
      }
      else
      {
         description = new Messages(strings[63]);
      }
      String template = errors > 0 ? strings[12] : strings[0];
      Messages summary = new Messages(template, Integer.valueOf(total), description,
            Integer.valueOf(added), Integer.valueOf(removed), Integer.valueOf(errors));

      Messages title = new Messages(strings[39]);

      context.showReport(this, title, summary, text);
   }

   /**
    * unitCombo starts at METRE, so a unit is selected here.
    */
   private double selectedUnitValue()
   {
      Unit unit = (Unit) unitCombo.getSelectedItem();
      return unit.getFactor();
   }

   /**
    * Both unregister calls are needed because the constructor registers this as itself and
    * runImport registers it through the Object overload.
    */
   @Override
   public void dispose()
   {
      context.unregister((Object) this);
      context.unregister(this);
      super.dispose();
   }

   @Override
   public boolean matchesKey(KeyEvent e)
   {
      return true;
   }

   /**
    * Returns true at the first accepted file; with no selected files it returns false.
    */
   protected boolean anyFileMatches(@TypeUseAnnotation
   Change filter)
   {
      String configValue = RuntimeFlags.getValue();

      for (File file : getSelectedFiles())
      {
         if (filter.accepts(file))
         {
            return true;
         }
      }

      return false;
   }

   @Override
   public List<ExtensionFilter> getExtensionFilters()
   {
      return Storage.GROUP.listFilters(false, false);
   }

   @Override
   public DialogMode2 getDialogMode()
   {
      return DialogMode2.OPEN_MULTIPLE;
   }

   @Override
   public File getInitialFile()
   {
      return initialFile;
   }

   /**
    * Records the chosen file as the next starting point and accepts every file.
    */
   @Override
   public boolean isAcceptable(File resolved)
   {
      initialFile = resolved;
      return true;
   }

   @Override
   public ExtensionFilter getDefaultFilter()
   {
      return defaultFilter;
   }

   /**
    * Records the chosen filter for the next dialog and accepts any filter.
    */
   @Override
   protected boolean isFilterAcceptable(ExtensionFilter extensionFilter)
   {
      defaultFilter = extensionFilter;
      return true;
   }

   @Override
   protected Messages getDialogTitle()
   {
      return new Messages(strings[10]);
   }

   /**
    * Lazily builds and caches a table from validator ordinal to the case number used by
    * applyFileType. For example, OBJ maps to 4. Validators left out keep 0 and fall to the default
    * branch, and a constant missing at run time is skipped by its catch block. Two threads may
    * both build the table, but they build the same content.
    */
   static int[] getTypeOrdinals()
   {
      if (typeOrdinals != null)
      {
         return typeOrdinals;
      }
      int[] types = new int[FileValidator.values().length];
      try
      {
         types[FileValidator.ATT.ordinal()] = 10;
      }
      catch (NoSuchFieldError localNoSuchFieldError)
      {
      }
      try
      {
         types[FileValidator.CSV.ordinal()] = 6;
      }
      catch (NoSuchFieldError localNoSuchFieldError1)
      {
      }
      try
      {
         types[FileValidator.DATAL.ordinal()] = 9;
      }
      catch (NoSuchFieldError localNoSuchFieldError2)
      {
      }
      try
      {
         types[FileValidator.EDF_DIPDE.ordinal()] = 7;
      }
      catch (NoSuchFieldError localNoSuchFieldError3)
      {
      }
      try
      {
         types[FileValidator.MSZ.ordinal()] = 2;
      }
      catch (NoSuchFieldError localNoSuchFieldError4)
      {
      }
      try
      {
         types[FileValidator.MSZ2.ordinal()] = 3;
      }
      catch (NoSuchFieldError localNoSuchFieldError5)
      {
      }
      try
      {
         types[FileValidator.OBJ.ordinal()] = 4;
      }
      catch (NoSuchFieldError localNoSuchFieldError6)
      {
      }
      try
      {
         types[FileValidator.RVM.ordinal()] = 8;
      }
      catch (NoSuchFieldError localNoSuchFieldError7)
      {
      }
      try
      {
         types[FileValidator.VSZ.ordinal()] = 1;
      }
      catch (NoSuchFieldError localNoSuchFieldError8)
      {
      }
      try
      {
         types[FileValidator.XML.ordinal()] = 5;
      }
      catch (NoSuchFieldError localNoSuchFieldError9)
      {
      }
      typeOrdinals = types;
      return types;
   }

   /**
    * Holds 77 message keys, layout constraints and resource names, all filled in the static block
    * and read by index everywhere.
    */
   private static final String[] strings;

   /**
    * Volatile, so a table published by one thread is seen whole by the others.
    */
   private static volatile int[] typeOrdinals;

   /**
    * Fills all 77 entries of strings before USER_ENTITY is built from entry 34, and sets the
    * mutable static defaults on both branches.
    */
   static
   {
      String[] table = new String[77];
      int index = 0;
      String blob = "";
      int blobLength = "".length();
      int chunkLength = 39;
      int cursor = -1;
      if (blob.isEmpty())
      {
         Arrays.fill(table, "");
         strings = table;
         USER_ENTITY = new NamedEntity(null, null, Folder.USER_DEFINED, strings[34], null);
         optionsEnabled = true;
         targetType = null;
         initialFile = null;
         defaultFilter = null;
      }
      else
loop:
      while (true)
      {
         int key = 15;
         cursor++ ;
         String encryptedString = blob.substring(cursor, cursor + chunkLength);

         int mode = -1;
         while (true)
         {
            char[] chars = encryptedString.toCharArray();
            int length = chars.length;
            int i = 0;

            // a chunk of at most one character is decoded before the bound is checked
            do
            {
               int v = chars[i];
               char ch = (char) (v ^ (key ^ (i % 7 == 0 ? 47 : i % 7 == 1 ? 109 : i % 7 == 2 ? 31
                     : i % 7 == 3 ? 117 : i % 7 == 4 ? 41 : i % 7 == 5 ? 40 : 9)));
               chars[i] = ch;
               i++ ;
            }
            while (i < length);
            String decryptedString = new String(chars).intern();

            switch (mode)
            {
               case 0:
                  table[index++ ] = decryptedString;
                  if ((cursor += chunkLength) < blobLength)
                  {
                     chunkLength = blob.charAt(cursor);
                     break;
                  }
                  strings = table;

                  USER_ENTITY = new NamedEntity(null, null, Folder.USER_DEFINED, strings[34],
                        null);

                  optionsEnabled = true;
                  targetType = null;
                  initialFile = null;
                  defaultFilter = null;
                  break loop;
               default:
                  table[index++ ] = decryptedString;
                  if ((cursor += chunkLength) < blobLength)
                  {
                     chunkLength = blob.charAt(cursor);
                     continue loop;
                  }
                  blob = "";
                  blobLength = "".length();
                  chunkLength = 32;
                  cursor = -1;
                  break;
            }
            key = 72;
            cursor++ ;
            encryptedString = blob.substring(cursor, cursor + chunkLength);
            mode = 0;
         }
      }
   }
}
