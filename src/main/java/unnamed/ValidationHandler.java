/*
 * Decides how files in shared watch folders are handled in a validation workflow. Entries are
 * sorted into pending, refused or validated, and whether the owner id matches each entry's owner
 * picks the inbound or outbound form of a resolution. The constructor reads the watch folders from
 * configuration, takes the first as the share target and resolves the share mode; accepts,
 * isAllowed, evaluate and share all depend on the ownerId and mode set there. The share method
 * drives an item's share control, the mark and ask methods post events through the app dispatcher,
 * and copyToShare and processRequest write files before refreshing the item state in the back
 * office.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ValidationHandler implements ResolutionStrategy {

	private final AppContext app;
	private final AppConfig config;
	private final List<Path> watchDirs;
	private File exportToFolder;
	/**
	 * Owner id of the local user, compared with each entry's owner by accepts; it is set only when
	 * at least one watch folder is configured.
	 */
	private String ownerId;
	/**
	 * Starts as USER and is replaced by the resolved mode in the constructor; in VALIDATION mode
	 * isAllowed lets every entry through.
	 */
	private ShareMode mode = ShareMode.USER;
	private ValidatingFileWatcher context;

	public ValidationHandler(ValidatingFileWatcher ctx, @TypeUseAnnotation AppConfig config,
							 ModeResolver resolver, @TypeUseAnnotation AppContext app) {
		this.app = Objects.requireNonNull(app);
		this.config = Objects.requireNonNull(config);
		this.context = ctx;
		// The flag only decides whether the first configuration entry is taken outside the loop;
		// for a non-empty list every entry ends up in dirs in order, so entries [a, b] give [a, b]
		// either way.
		int globalChange = SubscriptionTable.getFlag();
		List<Path> dirs = new ArrayList<>();
		List<String> entries = config.getEntries(strings[0]);
		int i = 0;
		if (globalChange == 0) {
			// the first entry is taken before any bounds check
			dirs.add(Paths.get(entries.get(i++)));
		}
		for (; i < entries.size(); ++i) {
			dirs.add(Paths.get(entries.get(i)));
		}
		// Wrapped read-only so callers of getPaths cannot change the folder list.
		watchDirs = Collections.unmodifiableList(dirs);
		// With no folders the constructor stops here, leaving exportToFolder and ownerId unset and
		// mode at USER.
		if (watchDirs.isEmpty()) {
			if (Log.LOG != null)
				Log.LOG.error(strings[21]);
			return;
		}

		exportToFolder = getPath().toFile();
		ownerId = AppConfig.getInstance().getSavedMode();
		// The resolver's answer is upper-cased to match the enum constant names, so "validation"
		// yields VALIDATION; a name with no matching constant makes valueOf throw
		// IllegalArgumentException.
		mode = ShareMode.valueOf(resolver.resolve(ownerId).toUpperCase());
		switch (mode) {
		case VALIDATION:
			break;
		case USER:
			break;
		}
	}

	/**
	 * Builds the event from the dispatcher template, registers it, ties it to the entry in the
	 * back office, then shows it as a hover; markValidation and markRefusal follow the same four
	 * steps with other event types.
	 */
	public void askForValidation(FileEntry2 entry) {
		EventType2 type = EventType2.ASK_FOR_VALIDATION;
		EventDispatcher disp = this.app.dispatcher();
		Reporter eyesOS = disp.createFromTemplate(type, entry);
		disp.addEntry(eyesOS);
		this.app.backOffice().addListener(entry, eyesOS);
		disp.showHover(eyesOS);
	}

	public void copyToShare(FileEntry2 be) {
		try {
			// The target is the first watch folder passed through the configuration's path
			// resolution; passing true keeps the file's modification date, a failed copy is only
			// logged at debug level, and the item state is refreshed either way.
			String tarBallPath = getPath().toString();
			String resultFileName = AppConfig.getInstance().resolvePath(tarBallPath,
					false);

			FileUtils.copyFileToDirectory(new File(be.getFilePath()),
					new File(resultFileName), true);
		} catch (IOException e) {
			Log.LOG.debug(Log.stackTrace(e));
		}
		app.backOffice().updateItemState(be, be.getState());
	}

	public void processRequest(FileEntry2 entry) {
		int masterInvoker = SubscriptionTable.getFlag();
		String reason = ReplyType.Refused.toString();
		long nodeId = entry.getNodeId();
		String title = strings[7] + reason + strings[17] + nodeId;
		try {
			Files.createTempDirectory(FilenameUtils.getBaseName(entry.getPath().toString()));
			ItemNode itemNode = entry.getItemNode(true);
			Item3 group;
			// Without an item node or group there is nothing to export, so the method logs and
			// returns early, which also skips the state refresh at the end.
			if (itemNode != null) {
				group = itemNode.getGroup();
			} else {
				group = null;
			}

			if (group == null) {
				Log.LOG.error(strings[9]);
				return;
			}

			String root = entry.getRoot();
			Path templateDirectory = AppConfig.getInstance().getTemplateDirectory();
			// Exports the group using the template directory and the entry's root, owner and
			// label, with a title that carries the Refused reply and the node id; only a FILEOK
			// resolution counts as success.
			TaskResult task = Exporter.exportFile(null, group, AppConfig.getInstance(),
					root, templateDirectory, String.valueOf(entry.getOwner()), "", entry.getLabel(), entry, true,
					title);
			boolean exported = task.getResolution() == Resolution.FILEOK;
			if (exported) {
				group.notifyChange(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
			}
			// An error dialog appears when the export failed, and also whenever the global flag is
			// non-zero, even after a successful export.
			if (!exported || masterInvoker != 0) {
				String text = strings[1];
				String customTitle = strings[11];
				JOptionPane.showMessageDialog(null, Localization.get(text), Localization.get(customTitle),
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			Log.LOG.error(strings[5] + e.toString());
		}
		app.backOffice().updateItemState(entry, entry.getState());
	}

	public void markValidation(FileEntry2 entry) {
		if (app == null) {
			return;
		}
		EventDispatcher disp = this.app.dispatcher();
		Reporter eyesOS = disp.createFromTemplate(EventType2.VALIDATION, entry);
		disp.addEntry(eyesOS);
		this.app.backOffice().addListener(entry, eyesOS);
		disp.showHover(eyesOS);
	}

	public void markRefusal(FileEntry2 entry) {
		if (this.app == null) {
			return;
		}
		EventType2 type = EventType2.REFUSAL;
		EventDispatcher disp = this.app.dispatcher();
		Reporter eyesOS = disp.createFromTemplate(type, entry);
		disp.addEntry(eyesOS);
		this.app.backOffice().addListener(entry, eyesOS);
		disp.showHover(eyesOS);
	}

	/**
	 * First configured folder, used as the export and share target.
	 */
	public Path getPath() {
		return watchDirs.get(0);
	}

	public List<Path> getPaths() {
		return watchDirs;
	}

	/**
	 * Only entries in one of the three workflow states belong to this strategy; a null entry is
	 * logged and rejected.
	 */
	public boolean handles(FileEntry2 be) {
		if (be == null) {
			Log.LOG.error(strings[13] + be + strings[14]);
			return false;
		}
		switch (be.getStatus()) {
		case PENDING:
		case REFUSED:
		case VALIDATED:
			return true;
		default:
			break;
		}
		return false;
	}

	/** Whether an entry is shown in the subscription table (see {@link #isAllowed(FileEntry2)}). */
	public boolean matches(FileEntry2 be) {
		return be != null && isAllowed(be);
	}

	/**
	 * In VALIDATION mode every entry passes; otherwise only entries whose owner equals ownerId do.
	 */
	public boolean isAllowed(FileEntry2 be) {
		if (mode != ShareMode.VALIDATION && !accepts(be)) {
			return false;
		}
		return true;
	}

	@Override
    public boolean accepts(FileEntry2 be) {
        // Ownership test used across the class: true when the entry's owner equals the owner id
        // read at construction.
        return (this.ownerId.equals(be.getOwner()));
    }

	public boolean isValidationMode() {
		if (this.mode.equals(ShareMode.VALIDATION)) {
			return true;
		}
		return false;
	}

	public ShareMode getMode() {
		return mode;
	}
	
	/**
	 * Sets up the item's share control from the matching file entry and returns whether the
	 * control got both text and tooltip. No local path, no entry or no status gives false, while a
	 * deleted entry gives true without touching the control.
	 */
	public boolean share(Item3 oi) {
        ButtonFactory controller = (ButtonFactory) oi.getControl(ControlType.SHARE);
        String localPath = ShareHelper.toLocalPath(oi.getReference());
        if (localPath == null || localPath.equals("")) {
            return false;
        }

        String tooltip = null;
        String text = null;

        // get file entry
        FileEntry2 be = app.backOffice().findItem(Paths.get(localPath));

        // The item is marked checked before the early returns below, so the deleted and no-entry
        // cases also leave it checked.
        oi.setChecked(true);

        // not a file entry
        if (be == null || be.getState() == FileState.DELETED ||
                be.getStatus() == null) {
            if(be != null && be.getState() == FileState.DELETED) {
            	return true;
            }
            controller.text(null);
            return false;
        }

        ActionListener actionListener = null;
        Messages content = Messages.NONE;
        AccessMode state = controller.access;

        switch (be.getStatus()) {
      
        // Refused entries always disable the control; own entries get INREFUSED, and other owners'
        // entries in validation mode get OUTREFUSED plus a refusal listener.
        case REFUSED:
        	state = AccessMode.DISABLED;
            // processing
            if (accepts(be)) {
                text = strings[12];
                tooltip = strings[19];
                oi.setResolution(Resolution.INREFUSED, true);
            }
            // validation mode
            else if (isValidationMode() && !accepts(be)) {
                text = strings[3];
                tooltip = strings[4];
                oi.setResolution(Resolution.OUTREFUSED, true);
                actionListener = ShareHelper.refusalListener(be, app);
            }
            break;
            
        // Only this branch can enable the control: another owner's entry in validation mode gets
        // INPENDING, a message and a listener that hands the entry to app.process, while the
        // owner's own pending entry stays disabled as OUTPENDING.
        case PENDING:
            if (accepts(be)) {
                state = AccessMode.DISABLED;
                text = strings[18];
                tooltip = strings[15];
                oi.setResolution(Resolution.OUTPENDING, true); 
            }
            else if (isValidationMode() && !accepts(be)) {
                state = AccessMode.ENABLED;
                text = strings[8];
                tooltip = strings[10];
                oi.setResolution(Resolution.INPENDING, true);
                // process the group
                content = new Messages(strings[22]);
                actionListener = e -> app.process(be);
            }
            break;
            
        case VALIDATED:
        	state = AccessMode.DISABLED;
            // processing
            if (accepts(be)) {
                text = strings[2];
                tooltip = strings[23];
                oi.setResolution(Resolution.INVALIDATED, true);
            }
            // validation mode
            else if (isValidationMode() && !accepts(be)) {
                text = strings[16];
                tooltip = strings[6];
                oi.setResolution(Resolution.OUTVALIDATED, true);
                // remove the group
                actionListener = (e -> {
					// The back office reload runs even when the delete fails, so the view is
					// rebuilt from disk in both cases.
					try {
						Files.delete(be.getPath());
					} catch (IOException e1) {
						if (Log.LOG != null) {
							Log.LOG.error(strings[20] + be.getFilePath()
									+ "\n" + e1.toString());
						}
					}
					app.backOffice().downloadAll();
				});
            }
            break;
	default:
		break;
	}

        
        // Access is written back before the text check, so a false return still leaves the
        // computed state; for example another owner's REFUSED entry in USER mode gets no text but
        // is still disabled.
        controller.access = state;

        if (tooltip == null || text == null) {
            return false;
        }

        // Text is set to empty, so the control shows only its size-16 face with the tooltip and
        // message.
        controller.size(16).text("").tooltip(new Messages(tooltip)).message(content);

        // add listener
        if(actionListener != null) {
            controller.action((Action) actionListener);
        }
        return true;
	}
	
	@Override
	@TypeUseAnnotation
	public Resolution evaluate(FileEntry2 entry) {
		EntryStatus status = entry.getStatus();
		if (status == null) {
			return null;
		}

		switch (status) {

		case VALIDATED:
			return accepts(entry) ? Resolution.INVALIDATED : Resolution.OUTVALIDATED;
		case REFUSED:
			return accepts(entry) ? Resolution.INREFUSED : Resolution.OUTREFUSED;
		case PENDING:
			return accepts(entry) ? Resolution.OUTPENDING : Resolution.INPENDING;

		default:
			break;
		}
		return Resolution.NONE;
	}

	/**
	 * Table of 24 text slots indexed by the methods above, filled once when the class loads.
	 */
	private static final String[] strings;

    static {
        String[] translations = new String[24];
        int translationsIndex = 0;
        String cipherText = "";
        int cipherLength = cipherText.length();
        int partLength = 17;
        int position = -1;
        int seed = 33;
        boolean secondPart = false;

        // Each pass takes partLength characters after position, XORs each char with seed ^ key,
        // where key cycles through seven values by index, and stores the interned result in the
        // next slot.
        if (cipherText.isEmpty()) java.util.Arrays.fill(translations, ""); else while (true) {
            position++;
            char[] toCharArray = cipherText.substring(position, position + partLength).toCharArray();

            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 3;
                        break;
                    }
                    case 1: {
                        key = 107;
                        break;
                    }
                    case 2: {
                        key = 71;
                        break;
                    }
                    case 3: {
                        key = 25;
                        break;
                    }
                    case 4: {
                        key = 62;
                        break;
                    }
                    case 5: {
                        key = 77;
                        break;
                    }
                    default: {
                        key = 82;
                        break;
                    }
                }

                toCharArray[index] = (char) (toCharArray[index] ^ (seed ^ key));
            } while (++index < toCharArray.length);

            translations[translationsIndex++] = new String(toCharArray).intern();

            position += partLength;
            // The character right after a segment gives the next segment's length; once the block
            // is used up, a second block is read once with seed 69 and a first length of 9, and
            // then the loop ends.
            if (position < cipherLength) {
                partLength = cipherText.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining strings come from a second block with another seed
            cipherText = "";
            cipherLength = cipherText.length();
            partLength = 9;
            position = -1;
            seed = 69;
            secondPart = true;
        }
        strings = translations;
	}
}
