/*
 * Modal Swing dialog that edits a Project's name, description, creation date, display type and
 * demo mode, and moves it through the DESIGN, COMPILED and PUBLISHED stages. syncFields(false)
 * loads the fields from the project and syncFields(true) writes them back. Field edits go through
 * refreshButtons, while updateButtons and updateUi relabel and enable the buttons from the stage,
 * the state counter and the modified and saved flags. The stage button dispatches on the project's
 * stage: DESIGN starts an asynchronous publish through the session, COMPILED copies the session's
 * publish directory to a chosen folder, and PUBLISHED steps back to COMPILED. While a publish
 * runs, state is 1: the dialog is disabled and the closing button resets the session instead of
 * hiding.
 */
package unnamed;

import filter.DemoFeature;
import filter.DisplayMode;
import filter.Project;
import filter.ProjectStage;
import filter.Workspace;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXDatePicker;

public class PublishDialog extends JDialog implements KeyFilter {
	/**
	 * Layout constraints, message keys, icon names and log texts are taken from this table by
	 * index, so entries must keep their positions.
	 */
	private static final String[] obf;
	private static final String obfMarker;
	private static final long serialVersionUID = 1L;

    static {
        // two blocks of length-prefixed chunks, each chunk XOR-decoded with the block's key
        String[] strings = new String[69];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 22;
        int pos = -1;
        int key = 87;
        boolean secondBlock = false;
        final int[] masks = {9, 8, 78, 99, 72, 115, 88};
        // With no data every one of the 69 slots is filled, so no lookup meets null. Otherwise
        // each chunk is XORed character by character with key ^ masks[index % 7]. The character
        // after a chunk gives the next chunk's length, and pos++ at the loop top steps past it:
        // the first chunk spans 0..21, the length sits at 22, and the next chunk starts at 23.
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // When a block runs out, the loop switches once to the second block with its own first
            // length and key; after that block it stops.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 12;
            pos = -1;
            key = 23;
        }
        obf = strings;
        // Holds the same entry that findOutputPath appends when the chosen folder equals the
        // project root.
        obfMarker = PublishDialog.obf[15];
    }
    private transient Project project;
	private JTextField nameField;
	private JTextArea descriptionArea;
	private JXDatePicker dateField;
	private JComboBox<String> typeBox;
	private JButton publishButton;
	private JButton continueButton;
	private JButton cancelButton;

	/**
	 * Returned by showDialog; saveChanges sets it and finishPublish clears it.
	 */
	private boolean accepted;
	private ProjectStage stage;
	private JComboBox<Object> modeBox;
	/**
	 * Kept in step with modeBox by getSelectedMode and setMode; index 0, 1 and 2 map to DISABLED,
	 * DEMO_PATCH and DEMO_HQ_FLATTEN.
	 */
	private DemoFeature mode;
	/**
	 * 0 means idle or back in design, 1 means a publish is running, and 2 is set after compiling
	 * or publishing.
	 */
	private int state;

	private JLabel statusLabel;

	private boolean modified;

	private boolean saved;

	private JButton reviewButton;

	/**
	 * Holds the session's busy flag from before a publish, so that closeAndRestore can put it
	 * back.
	 */
	private boolean finalFlag;

    public Project getProject() {
        return project;
    }

    /**
     * Runs on every field edit: it marks the dialog dirty, enables the save button, and disables
     * the stage button until the edits are saved.
     */
    private void refreshButtons() {
        saved = true;
        modified = true;
        continueButton.setEnabled(true);
        cancelButton.setEnabled(false);
        reviewButton.setEnabled(mode != DemoFeature.DISABLED);
    }

    /**
	 * Create the dialog.
	 */
	public PublishDialog(Window parent, Project project) {
		// APPLICATION_MODAL makes setVisible(true) in showDialog block until the dialog is hidden.
		super(parent, Messages.get(PublishDialog.obf[47]), Dialog.ModalityType.APPLICATION_MODAL);

		accepted = false;
		state = 0;
		modified = false;
		saved = false;

		this.project = project;

		getContentPane().setLayout(new MigLayout("", PublishDialog.obf[16], PublishDialog.obf[66]));

		JLabel lblName = new JLabel(Messages.get(PublishDialog.obf[30]));
		getContentPane().add(lblName, PublishDialog.obf[14]);

		nameField = new JTextField();
		getContentPane().add(nameField, PublishDialog.obf[31]);

		JLabel lblDescription = new JLabel(Messages.get(PublishDialog.obf[46]));
		getContentPane().add(lblDescription, PublishDialog.obf[22]);

		descriptionArea = new JTextArea();
		descriptionArea.setFont(lblDescription.getFont());
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane(descriptionArea);
		getContentPane().add(scrollPane, PublishDialog.obf[42]);

		JLabel lblCreated = new JLabel(Messages.get(PublishDialog.obf[51]));
		getContentPane().add(lblCreated, PublishDialog.obf[49]);

		dateField = new JXDatePicker();
		getContentPane().add(dateField, PublishDialog.obf[38]);

		JLabel lblType = new JLabel(Messages.get(PublishDialog.obf[10]));
		getContentPane().add(lblType, PublishDialog.obf[43]);

		// NONE is left out, so combo index i stands for DisplayMode.values()[i + 1]. This only
		// holds while NONE is the first constant.
		Vector<String> model = new Vector<>(DisplayMode.values().length);
		for (DisplayMode r : DisplayMode.values()) {
            if (r != DisplayMode.NONE) {
                model.add(r.getLabel());
            }
        }

		typeBox = new JComboBox<>(model);
		getContentPane().add(typeBox, PublishDialog.obf[55]);

		JLabel lblMode = new JLabel(Messages.get(PublishDialog.obf[29]));
		getContentPane().add(lblMode, PublishDialog.obf[6]);

		// each entry is an item of its own, so that the box tells apart labels that are equal (hidden, empty)
		Vector<Object> model1 = new Vector<>();
		model1.add(labelItem(Messages.get(PublishDialog.obf[33])));
		model1.add(labelItem(Messages.get(PublishDialog.obf[48])));
		model1.add(labelItem(Messages.get(PublishDialog.obf[40])));

		modeBox = new JComboBox<>(model1);
		getContentPane().add(modeBox, PublishDialog.obf[62]);

		JLabel lblStatus = new JLabel(Messages.get(PublishDialog.obf[39]));
		getContentPane().add(lblStatus, PublishDialog.obf[11]);

		statusLabel = new JLabel(PublishDialog.obf[2]);
		getContentPane().add(statusLabel, PublishDialog.obf[35]);

		reviewButton = new JButton(Messages.get(PublishDialog.obf[19]));
		getContentPane().add(reviewButton, PublishDialog.obf[56]);
		// The review button validates the mode settings and resets the project to DESIGN.
		reviewButton.addActionListener((e) -> validateAndStart());

		continueButton = new JButton();
		continueButton.setIcon(IconLoader.load(PublishDialog.obf[63], PublishDialog.obf[24], 12));
		getContentPane().add(continueButton, PublishDialog.obf[57]);

		cancelButton = new JButton(Messages.get(PublishDialog.obf[20]));
		getContentPane().add(cancelButton, PublishDialog.obf[44]);

		publishButton = new JButton();
		publishButton.setIcon(IconLoader.load(PublishDialog.obf[21], PublishDialog.obf[8], 12));
		getContentPane().add(publishButton, PublishDialog.obf[0]);

		// pack comes first so the size is known when the dialog is centred on the parent.
		pack();

		setLocationRelativeTo(parent);
		// Fields are loaded before listeners are attached, so filling them does not fire
		// refreshButtons and mark the dialog dirty.
		syncFields(false);

		addListeners();
		if (Settings4.getInstance() == null) {
            SettingsDialog3.setStrings(new String[2]);
        }
	}

	/** An entry of a combo box shown by its label. */
	private static Object labelItem(String label) {
		// Object identity equality keeps entries with equal labels distinct, and toString supplies
		// the text the box renders.
		return new Object() {
			@Override
			public String toString() {
				return label;
			}
		};
	}

	/**
	 * Opens the settings dialog for the selected mode. Only if it returns true does the project
	 * view close, window closing get blocked and the stage drop to DESIGN. startPublish uses the
	 * result to abort.
	 */
	private boolean validateAndStart() {
		boolean ok = SettingsDialog2.showForMode(SwingUtilities.getWindowAncestor(this), getSelectedMode(), false);
		if (ok) {
			closeProjectView();
			saved = true;
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			switchToDesign();

			updateButtons();
			updateUi();
		}
		return ok;
	}

	public static void closeProject(Project project) {
		// Wraps the single project in a list, because closeProjects takes a collection.
		Workspace.getSession().closeProjects(Arrays.asList(new Project[]{project}), false);
	}

	private void closeProjectView() {
		closeProject(project);
	}

	/**
	 * Marks the dialog modified, so updateUi enables the save button and disables the stage
	 * button.
	 */
	private void switchToDesign() {
		modified = true;
		project.activate();
		setStage(ProjectStage.DESIGN, 0);
	}

	private void addListeners() {
		// fields
		SwingUiHelper.addDocumentListener(nameField, e -> refreshButtons());

		SwingUiHelper.addDocumentListener(descriptionArea, e -> refreshButtons());

		dateField.addActionListener(e -> refreshButtons());

		typeBox.addActionListener(e -> refreshButtons());

		// getSelectedMode is called for its side effect of storing the new mode before the buttons
		// are refreshed.
		modeBox.addActionListener(e -> {
			getSelectedMode();

			refreshButtons();
		});

		// buttons
		continueButton.addActionListener(e -> saveChanges());

		cancelButton.addActionListener(e -> handleStageAction());

		publishButton.addActionListener(e -> closeDialog());
	}

	private void saveChanges() {
		// accepted becomes true if anything changed or was validated since the last save.
		accepted = modified || saved;
		project.activate();
		// saved is cleared before syncFields(true), which copies it into modified, so both flags
		// end false. The save button then goes off, and the stage button comes back on if this is
		// the session's current project.
		saved = false;
		syncFields(true);
		closeProjectView();
		project.deactivate();
	}

	/**
	 * Despite its field name, cancelButton drives the stage workflow. startPublish returns at
	 * once, and its result arrives later through the future.
	 */
	private void handleStageAction() {
		switch (project.getStage()) {
		case DESIGN:
			startPublish();
			updateUi();
			break;

		case COMPILED:
			publishDirectory();
			updateUi();
			break;

		case PUBLISHED:
			markCompiled();
			updateUi();
			break;

		default:
			updateUi();
			break;
		}
	}

	private void closeDialog() {
		// While a publish runs, this button resets the session and returns the dialog to idle
		// instead of hiding it. Hiding ends the blocking setVisible call in showDialog.
		if (state == 1) {
			Workspace.getSession().reset();
			state = 0;
			return;
		}
		setVisible(false);
	}

	private void updateButtons() {
        ProjectStage stage = getStage();

        String cancel;
		String cont = Messages.get(PublishDialog.obf[18]);
		String pub = Messages.get(state == 1 ? PublishDialog.obf[36] : PublishDialog.obf[27]);

		ImageIcon newLine;
        // A running publish overrides the stage-based label and icon of the stage button.
        if (state == 1) {
			cancel = Messages.get(PublishDialog.obf[59]);
			newLine = IconLoader.load(PublishDialog.obf[45], PublishDialog.obf[28], 16);
		} else {
			switch (stage) {
			case DESIGN:
				cancel = Messages.get(PublishDialog.obf[12]);
				newLine = IconLoader.load(PublishDialog.obf[7], PublishDialog.obf[60], 16);
				break;

			case PUBLISHED:
				cancel = Messages.get(PublishDialog.obf[23]);
				newLine = IconLoader.load(PublishDialog.obf[41], PublishDialog.obf[5], 16);
				break;

			case COMPILED:
				cancel = Messages.get(PublishDialog.obf[50]);
				newLine = IconLoader.load(PublishDialog.obf[21], PublishDialog.obf[67], 16);
				break;

			default:
				cancel = "";
				newLine = IconLoader.load(PublishDialog.obf[25], "", 16);
				break;

			}
        }

		cancelButton.setText(cancel);
		cancelButton.setIcon(newLine);

		continueButton.setText(cont);
		publishButton.setText(pub);

		reviewButton.setIcon(IconLoader.load(PublishDialog.obf[13], PublishDialog.obf[32], 16));
	}

	private DisplayMode getSelectedType() {
        // Example: selected index 0 maps to the constant right after NONE.
        return DisplayMode.values()[1 + typeBox.getSelectedIndex()];
	}

	private ProjectStage getStage() {
        return stage;
	}

	private DemoFeature getSelectedMode() {
		switch (modeBox.getSelectedIndex()) {
		// default also covers index -1, when nothing is selected.
		default:
			mode = DemoFeature.DISABLED;
			break;

		case 1:
			mode = DemoFeature.DEMO_PATCH;
			break;

		case 2:
			mode = DemoFeature.DEMO_HQ_FLATTEN;
			break;
		}
		return mode;
	}

	private void setMode(DemoFeature mode) {
		// Session caches are cleared only on a real change of mode. Setting the index fires the
		// modeBox listener and so refreshButtons.
		if (this.mode != mode) {
			Workspace.getSession().clearCaches();
		}

		this.mode = mode;

		switch (this.mode) {
		case DEMO_HQ_FLATTEN:
			modeBox.setSelectedIndex(2);
			break;

		default:
			modeBox.setSelectedIndex(0);
			break;

		case DEMO_PATCH:
			modeBox.setSelectedIndex(1);
			break;
		}
	}

    /**
     * Claims every key event, whatever the key.
     */
    @Override
	public boolean matchesKey(KeyEvent e) {
		return true; // always
	}

	public boolean showDialog() {
		// The dialog stays on the shared stack only while the modal setVisible call blocks.
		AppContext.getDialogStack().push(this);
		setVisible(true);
		AppContext.getDialogStack().remove(this);
		return accepted;
	}

	/**
	 * true writes the fields into the project; false loads the project into the fields, keeping
	 * the current state counter.
	 */
	private void syncFields(boolean forceWrite) {
		ProjectStage requestedStage;
        if (forceWrite) {
			project.setName(nameField.getText());
			project.setDescription(descriptionArea.getText());
			project.setCreatedDate(dateField.getDate());
			project.setScaleMode(getSelectedType());

			// Saving an active project puts it back in DESIGN with state 0.
			if (project.isActive()) {
				setStage(ProjectStage.DESIGN, 0);
			}
            project.setPatchKind(getSelectedMode());

            modified = saved;
			updateButtons();
			updateUi();
		} else {
            nameField.setText(project.getName());
			descriptionArea.setText(project.getDescription());
			dateField.setDate(project.getCreatedDate());

			setType(project.getScaleMode());

			mode = project.getPatchKind();
            setMode(mode);

            requestedStage = project.getStage();
            setStage(requestedStage, state);

            modified = saved;
			updateButtons();
			updateUi();
		}
	}

	private void setType(DisplayMode mode) {
        project.setScaleMode(mode);

        // Example: the ordinal just after NONE gives index 0. NONE itself gives -1, which clears
        // the JComboBox selection.
        int index = mode.ordinal() - 1; // skip NONE
        typeBox.setSelectedIndex(index);
	}

	private void setStage(ProjectStage stage, int state) {
		this.state = state;

		this.stage = stage;
        project.setStage(stage);

        // The stage label is shown only when this project is the session's current one; otherwise
        // a fixed message from the table is shown.
        if (project == Workspace.getSession().getCurrentProject()) {
			statusLabel.setText(this.stage.getLabel());
        } else {
			statusLabel.setText(Messages.get(PublishDialog.obf[54]));
		}
	}

	/**
	 * && binds tighter than ||. The publish button is enabled while running if the session is not
	 * locked, or when idle if nothing is marked saved. With state 0, modified and saved true: save
	 * is on, stage is off, publish is off.
	 */
	private void updateUi() {
        boolean enabled = state != 1;

        SwingUiHelper.setEnabledRecursive(this, enabled);
		continueButton.setEnabled(enabled && modified);
		reviewButton.setEnabled(enabled && mode != DemoFeature.DISABLED);
		cancelButton.setEnabled(project == Workspace.getSession().getCurrentProject() && enabled && !modified);
		publishButton.setEnabled(state == 1 && !Workspace.getSession().isLocked() || enabled && !saved);
	}

	private CompletableFuture<Payload> startPublish() {
		// A second start while running yields SKIPPED rather than null.
		if (state == 1) {
            return CompletableFuture.supplyAsync(() -> Payload.SKIPPED);
        }

		Workspace session = Workspace.getSession();
		// Unsaved session work is closed with a prompt and pending work is dropped before the
		// selection is read.
		if (session.hasUnsaved()) {
			Log.LOG.error(PublishDialog.obf[1]);
			session.closeWithPrompt(true, true, this);
			session.reset();
			session.clearPending();
		}

		Set<Item> items = session.getSelection();

		int result = JOptionPane.showConfirmDialog(this, Messages.get(PublishDialog.obf[4], Integer.valueOf(items.size())),
		        Messages.get(PublishDialog.obf[9], Integer.valueOf(3)), JOptionPane.OK_CANCEL_OPTION);
		// Only an explicit Cancel returns null; closing the prompt gives CLOSED_OPTION and
		// publishing goes on.
		if (result == JOptionPane.CANCEL_OPTION) {
            return null;
        }

		// ensure HQ is selected
		if (getSelectedMode() != DemoFeature.DEMO_HQ_FLATTEN) {
			// If validation is refused the publish stops; otherwise the fields are saved under the
			// new mode.
			setMode(DemoFeature.DEMO_HQ_FLATTEN);
			boolean ok = validateAndStart();
			if (!ok) {
				return null;
			}

			// ensure other properties persisted
			saveChanges();
		}

		// The busy flag is stored before it is forced on, so it can be restored whatever the
		// outcome.
		boolean oldFlag = session.isBusy();
		this.finalFlag = oldFlag;
		session.setBusy(true);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// state 1 disables the dialog through the updateUi call inside syncFields(true).
		state = 1;

		syncFields(true);

		CompletableFuture<Payload> op = session.publish(project);

		// SUCCESS compiles the project; any other payload reverts it to DESIGN. The original
		// payload is passed on.
		return op.thenApplyAsync(t -> {
			if (t == Payload.SUCCESS) {
                finishPublish();
            } else {
                revertStage();
            }
			return t;

		}).exceptionally(e -> {
			Log.LOG.error(PublishDialog.obf[61]);
			Log.LOG.error(Log.format(e));
			// If finishPublish already reached state 2, the stage is kept. The future then
			// completes with SKIPPED instead of failing.
			if (state < 2) {
                revertStage();
            }
			return Payload.SKIPPED;
		});
	}

	/**
	 * Returns to DESIGN with state 0 and undoes the publish-time locks.
	 */
	private void revertStage() {
		setStage(ProjectStage.DESIGN, 0);
		closeAndRestore();
	}

	/**
	 * The project is now COMPILED with state 2 and clean flags, and accepted is cleared because
	 * the saved result no longer applies.
	 */
	private void finishPublish() {
		setStage(ProjectStage.COMPILED, 2);
		saved = modified = false;

		project.markInactive();
		closeAndRestore();

		accepted = false;
		int confirm = JOptionPane.showConfirmDialog(this, Messages.get(PublishDialog.obf[37]),
		        Messages.get(PublishDialog.obf[64]), JOptionPane.YES_NO_OPTION);
		// invokeLater runs the copy after this confirm dialog has closed.
		if (confirm == JOptionPane.YES_OPTION) {
            // show publish dialog with file chooser
            SwingUtilities.invokeLater(() -> {
                publishDirectory();
            });
        }
	}

	private void closeAndRestore() {
		// Restores the busy flag recorded by startPublish.
		Workspace.getSession().setBusy(finalFlag);

		closeProjectView();

		// Window closing is allowed again once a publish has ended.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		updateButtons();
		updateUi();
		Workspace.getSession().refreshViews();
	}

	private boolean publishDirectory() {
		// Not allowed while a publish runs.
		if (state == 1) {
            return false;
        }

		syncFields(true);

		// A null result, from no items, no document, a cancelled chooser or an invalid folder,
		// ends the method without changes.
		Path output = findOutputPath();
		if (output == null) {
            return false;
        }

        Workspace session = Workspace.getSession();
		Path source = session.getPublishDir();

		try {
			if (!FileUtil.isUsableDir(output, true)) {
                return false;
            }

            // The stage is set before copying, so the catch block can fall back to COMPILED.
            setStage(ProjectStage.PUBLISHED, 2);

			// Copies the contents of the session's publish directory into the output folder,
			// creating it as needed.
			FileUtils.copyDirectory(source.toFile(), output.toFile());

			session.setOutputPath(output);
			project.setPath(output);

		} catch (Exception e) {
			setStage(ProjectStage.COMPILED, 2);
			Log.LOG.error(PublishDialog.obf[68] + source + PublishDialog.obf[52] + output);
			Log.LOG.error(Log.format(e));
			closeProjectView();

			JOptionPane.showMessageDialog(null, PublishDialog.obf[17] + output, "",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		updateButtons();

		int confirm = JOptionPane.showConfirmDialog(null, Messages.get(PublishDialog.obf[58], PublishDialog.obf[26], PublishDialog.obf[34], output),
		        "", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		// 0 is YES_OPTION, which opens the output folder.
		if (confirm == 0) {
            TypedValue.open(output);
        }

		return true;
	}

	/**
	 * Steps a published project back to COMPILED with state 2 and saves the fields. It is refused
	 * while running.
	 */
	private boolean markCompiled() {
		if (state == 1) {
            return false;
        }

		setStage(ProjectStage.COMPILED, 2);

		syncFields(true);

		return true;
	}

    /**
     * Asks for the directory to publish the project to.
	 */
	public Path findOutputPath() {
        // A project with no items has nothing to publish.
        List<AbstractFeature> items = project.getItems();
        if (items.isEmpty()) {
            return null;
        }

        Document3 document = AppContext3.getCurrent().getDocument();
		if (document == null) {
			Log.LOG.error(PublishDialog.obf[65]);
			return null;
		}

        Path defaultDir = document.getTargetPath();
		Path projectDir = document.getRootDir();
		// The document's target path is preferred, and the root folder is used when it is null or
		// empty.
		Path suggestedDir = CollectionUtil.isNullOrEmpty(defaultDir) ? projectDir : defaultDir;

		Path dir = ExtendedFileChooser.showFileDialog(Messages.get(PublishDialog.obf[3]), suggestedDir, this);
		if (dir == null) {
            return null;
        }

		try {
			// Example: choosing /out for project Demo gives /out/Demo. A name the path cannot hold
			// throws, and a fixed entry is used instead.
			dir = dir.resolve(project.getName());
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
			dir = dir.resolve(PublishDialog.obf[53]);
		}

		// can't use project folder as output
		if (dir.equals(projectDir)) {
			// The fixed entry is appended as a further level below the project root.
			try {
				// so add suffix
				dir = dir.resolve(PublishDialog.obf[15]);
			} catch (Exception e) {
				Log.LOG.error(Log.format(e));
				return null;
			}
		}

		// The normalized path is returned only if it is a valid directory; otherwise the result is
		// null.
		Path normal = AppConfig.normalize(dir);
		if (!FileUtil.isValidDir(normal)) {
            normal = null;
        }

        return normal;
	}
}
