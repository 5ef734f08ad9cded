/*
 * Writes an item to a file in the background while a shared modal progress dialog blocks the
 * caller, then records the outcome. export works out the target folder and base name from the
 * config and the item, then hands off to exportFile. exportFile checks the path and prepares
 * metadata through prepareMetadata and syncMetadata. It then starts ModelSerializer.exportAsync
 * and waits on the returned future. After a good result it marks the exported item, fills the
 * source's build result and fires a GROUP_SHARED change. Message text comes from stringTable,
 * which the static initializer fills before any method runs.
 */
package unnamed;

import java.util.Arrays;

import annotations2.NotNull;
import annotations2.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;

public class Exporter {
   private Exporter() {
   }

   @NotNull
   public static TaskResult export(Window window, Item3 item, AppConfig config, AppContext context) {
      Path directory = config.getExportPath();
      String exportKey = config.getExportKey();
      String exportFile = (String) item.getValue(ItemKeys.EXPORT_FILE);
      // without an export file the item is written under its own name, in the export folder
      String fileName = item.getName() != null ? item.getName() : "";
      // A stored export file replaces both folder and name, so "/out/a/report.xyz" gives directory
      // "/out/a" and fileName "report", with path and extension stripped by getBaseName.
      if (!CollectionUtil.isEmpty(exportFile)) {
         directory = Paths.get(exportFile).getParent();
         fileName = FilenameUtils.getBaseName(exportFile);
      }

      // The plain export has no title, note, source, forced sync or options. Because source is
      // null, the later steps that read options or the source's build result are skipped.
      return exportFile(window, item, config, fileName, directory, exportKey, "", "", null, false, null);
   }

   @NotNull
   public static TaskResult exportFile(@Nullable Window window, final Item3 item, AppConfig config, final String fileName, Path directory, String exportKey, String title, String note, @Nullable final Item source, boolean forceSync, String options) {
      final Document3 document = item.getDocument();
      // The subscription flag is read once here. It decides whether a successful export returns
      // early or also reaches the error report at the end.
      int flag = SubscriptionTable.getFlag();
      ItemNode node = item.getNode();
      // The name is trimmed and given its extension before it is resolved against the folder, so
      // the path check below sees the final file.
      File target = directory.resolve(ReportExporter2.attrX.applyExtension(fileName.trim(), false)).toFile();
      // An invalid path returns at once with an error in the reporter, before any logging, dialog
      // or temp directory.
      if (!FileUtil.isValidPath(target)) {
         TaskResult invalid = new TaskResult();
         invalid.getReporter().error(stringTable[8] + target);
         return invalid;
      } else {
         // a group made in the session has no date of change yet
         long lastModified = node.getItem().getModifiedDate() != null ? node.getItem().getModifiedDate().getTime() : 0L;
         long startTime = Log.startTime();
         Logger logger = Log.LOG;
         String logMessage = stringTable[7] + item.getName() + stringTable[11] + fileName + stringTable[4] + directory;
         logger.info(logMessage);
         final String message = stringTable[12] + fileName + stringTable[14] + directory + stringTable[16];

         // The dialog is a single static instance built with the first caller's window. Later
         // exports reuse it and only replace its message.
         if (progressDialog == null) {
            progressDialog = new Flags2(window, Dialog.ModalityType.APPLICATION_MODAL, message, true, true, "");
         }

         progressDialog.setMessage(message);
         // The serializer reports progress as a percentage, while the dialog takes a fraction, so
         // 50 becomes 0.5.
         BiConsumer<Float, String> progressCallback = (percent, status) -> {
            progressDialog.setProgress(percent.floatValue() / 100.0F);
            progressDialog.setStatusText(status);
         };

         CompletableFuture future;
         try {
            prepareMetadata(item, fileName, source, forceSync, document, node);
            // A fresh temp directory is made for each export. An IOException in this block becomes
            // an already completed future holding a failed result, so the waiting and reporting
            // below handle both cases the same way.
            File tempDirectory = Files.createTempDirectory(stringTable[18]).toFile();
            AppContext appContext = AppContext.getInstance();
            future = ModelSerializer.exportAsync(target, fileName, tempDirectory, node, exportKey, lastModified, config, appContext.getSettings(), appContext.getPreferences(), title, note, progressCallback, options);
         } catch (IOException e) {
            TaskResult failed = new TaskResult();
            failed.getReporter().error(stringTable[5]);
            future = CompletableFuture.completedFuture(failed);
         }

         // Block with the progress dialog until the export has finished.
         if (!future.isDone()) {
            // hide is registered before show because a modal show blocks this thread until the
            // future's completion closes the dialog.
            future.thenRun(progressDialog::hide);
            progressDialog.show();
         }

         TaskResult result;
         try {
            result = (TaskResult) future.get();
         } catch (InterruptedException e) {
            // Setting the interrupt flag again keeps the interruption visible to callers after it
            // is turned into an error result.
            Thread.currentThread().interrupt();
            result = new TaskResult();
            result.setStatus(Resolution.ERROR);
            result.getReporter().error(stringTable[15]);
         } catch (ExecutionException e) {
            result = new TaskResult();
            result.setStatus(Resolution.ERROR);
            result.getReporter().exception(e);
         }

         if (result.getStatus() == Resolution.FILEOK) {
            result.getReporter().info(Log.formatDuration(stringTable[1] + fileName, startTime));
            if (source != null) {
               Path exportedPath = result.getFile().toPath();
               Object validationRun = source.getValidationRun();
               DataSet dataSet = source.getModel() != null ? source.getModel().getDataSet() : null;
               // Without a validation run the lookup uses the subscriptions tree, and otherwise
               // the validation tree. prepareMetadata chooses the same way.
               ChangeSource changeSource = validationRun == null ? ChangeSource.Subscriptions : ChangeSource.ValidationProcess;
               Item3 root = dataSet != null ? dataSet.getRootItem(changeSource) : null;

               // If the exported path is not found under that root, or the root is null, the item
               // passed in is marked instead.
               Item3 exported = Item3.findByPath(root, exportedPath);
               if (exported == null) {
                  exported = item;
               }

               // The mark is OK unless options contains stringTable[0], in which case it is NONE.
               // This is only reached with a non-null source, which export never supplies.
               Resolution resolution = !options.contains(stringTable[0]) ? Resolution.OK : Resolution.NONE;
               exported.markExported(resolution, exportedPath.toString(), exportKey, note, title);
               if (flag == 0) {
                  Log.LOG.warn(stringTable[13]);
               }
            } else {
               Log.LOG.warn(stringTable[13]);
            }

            // Only tracked items copy the action, origin, id and the result's summary, details and
            // statistics into the source's build result, with both failure flags cleared.
            if (source != null && DataSet.isTracked(item)) {
               BuildResult buildResult = source.getBuildResult();
               buildResult.action = stringTable[6];
               buildResult.setOrigin(item.getOrigin());
               buildResult.setItem(item);
               buildResult.itemId = item.getId();
               buildResult.failed = false;
               buildResult.aborted = false;
               if (result != null) {
                  buildResult.summary = result.getSummary();
                  buildResult.details = result.getDetails();
                  buildResult.statistics = result.getStatistics();
               }
            }

            // Listeners get the item and the target file under two stringTable keys.
            PropertyStore properties = new PropertyStore();
            properties.put(stringTable[17], item);
            properties.put(stringTable[2], target);
            AppContext.getInstance().fireChange(ChangeType2.GROUP_SHARED, properties);
            if (flag != 0) {
               return result;
            }
         }

         // Reached by any result other than FILEOK, and by FILEOK when the subscription flag is
         // zero. The result is appended to an error line and the reporter is flushed.
         Reporter reporter = result.getReporter();
         reporter.error(stringTable[10] + fileName + stringTable[9] + result);
         reporter.flush();
         return result;
      }
   }

   protected static void prepareMetadata(Item3 item, String fileName, @Nullable Item source, boolean forceSync, PathKey document, ItemNode node) {
      // Nothing is synced without a source, or when the source has no validation run and forceSync
      // is false.
      if (source != null) {
         if (source.getValidationRun() == null && !forceSync) {
            return;
         }

         Object validationRun = source.getValidationRun();
         DataSet dataSet = source.getModel() != null ? source.getModel().getDataSet() : null;
         ChangeSource changeSource = validationRun == null ? ChangeSource.Subscriptions : ChangeSource.ValidationProcess;
         // The existing item is looked up only when the source location is a Path. Otherwise a
         // null path is passed.
         Item3 existing = Item3.findByPath(dataSet != null ? dataSet.getRootItem(changeSource) : null, source.getSourceLocation() instanceof Path sourcePath ? sourcePath : null);
         syncMetadata(item, fileName, source, document, node, existing);
      }

   }

   protected static void syncMetadata(Item3 item, String fileName, Item source, PathKey document, ItemNode node, Item3 existing) {
      ChangeSource changeSource = ChangeSource.ValidationProcess;
      int flag = SubscriptionTable.getFlag();
      // With no existing item, or one whose origin code already equals ValidationProcess, nothing
      // changes.
      if (existing != null) {
         if (existing.getOrigin().getCode() == changeSource.getCode()) {
            return;
         }

         DelegatingEntry registry = node.getRegistry();
         Item3 validationRoot = document.getDataSet().getRootItem(changeSource);

         // A name differing from fileName gets a new node under the validation root (parent id 0
         // when there is no root). The source location property and the item's attributes are
         // copied onto it, and the item's node is linked to it.
         if (!existing.getName().equals(fileName)) {
            ItemNode created = registry.createNode(fileName, 0, validationRoot != null ? validationRoot.getId() : 0L, null);
            Item3 createdItem = created.getItem();
            createdItem.setProperty(stringTable[3], source.getSourceLocation(), true);
            createdItem.getAttributes().copyFrom(item.getAttributes());
            registry.link(item.getNode(), created, true);
            // With the flag at zero the new node is the only link made. Otherwise the existing
            // node is also linked under the validation root.
            if (flag == 0) {
               return;
            }
         }

         registry.link(existing.getNode(), validationRoot.getNode(), true);
      }

   }

   /**
    * Holds 19 messages and keys, read by fixed index in the methods above.
    */
   private static final String[] stringTable;
   /**
    * One dialog shared by every export in the process, created lazily in exportFile.
    */
   private static Flags2 progressDialog;

   // Decodes the string table from two encoded sources, chunk by chunk.
   static {
      // Each chunk is XORed position by position with pairIndex combined with a mask that cycles
      // through seven values. The character after a chunk gives the next chunk's length. After the
      // first source runs out, the second is read with its own starting length and key, and the
      // loop ends after that.
      String[] table = new String[19];
      int stringTableIndex = 0;
      String encodedString = "";
      int stringLength = encodedString.length();
      char chunkSize = 16;
      int offset = -1;
      int pairIndex = 86;
      boolean lastPart = false;
      if (encodedString.isEmpty()) Arrays.fill(table, ""); else while (true) {
         offset++;
         char[] byteArray = encodedString.substring(offset, offset + chunkSize).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 22;
                  break;
               case 1:
                  mask = 124;
                  break;
               case 2:
                  mask = 67;
                  break;
               case 3:
                  mask = 92;
                  break;
               case 4:
                  mask = 64;
                  break;
               case 5:
                  mask = 56;
                  break;
               default:
                  mask = 110;
                  break;
            }
            byteArray[index] = (char) (byteArray[index] ^ (pairIndex ^ mask));
            index++;
         } while (index < byteArray.length);
         table[stringTableIndex++] = new String(byteArray).intern();
         offset += chunkSize;
         if (offset < stringLength) {
            chunkSize = encodedString.charAt(offset);
            continue;
         }
         if (lastPart) {
            break;
         }
         lastPart = true;
         encodedString = "";
         stringLength = encodedString.length();
         chunkSize = 5;
         offset = -1;
         pairIndex = 73;
      }
      stringTable = table;
      progressDialog = null;
   }

}
