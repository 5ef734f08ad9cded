/*
 * A modal Swing dialog that shows the session's shared subscription table with filter controls, a
 * count summary and a toggle that collapses the option panels. Nearly every control change calls
 * applyFilter, which passes the current choices to SubscriptionTable, refreshes row states and
 * rebuilds the summary text; the updating flag stops these calls from nesting. The table is
 * borrowed from the viewport that held it and handed back in dispose. State is shared through the
 * host context and the static SubscriptionTable.reportData, which updateFilePath fills and
 * updateSummary reads. Closing with Escape calls finish, which exports the report before
 * disposing.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class EditorModel extends JDialog implements DataListener2, KeyFilter {

	@TypeUseAnnotation
	public final AppContext2 host;

	private static final long serialVersionUID = 2627537664082565699L;

	/**
	 * Re-entry guard: while true, applyFilter returns at once, so a filter pass or path load
	 * cannot start another filter pass midway.
	 */
	boolean updating = false;

	private JPanel filePanel;
	private JPanel optionsPanel;
	private JPanel extraPanel;
	private JTextField pathField;
	private JLabel iconLabel;
	private JCheckBox keepCheck;
	private JCheckBox skipCheck;
	private JCheckBox searchCheck;
	private JLabel summaryLabel;
	private JTextField searchField;
	private JRadioButton exactMatchRadio;
	private JRadioButton partialMatchRadio;
	private JToggleButton collapseToggle;
	private JCheckBox selectAllCheck;
	/**
	 * Viewport that held the table before this dialog took it, or null; dispose puts the table
	 * back there, since a Swing component can sit in only one parent.
	 */
	private JViewport formerView;

	/**
	 * Layout constraints, icon names, message keys and log prefixes, looked up by index throughout
	 * the class.
	 */
	private static final String[] messages;

	// Decodes the message table from two length-prefixed blobs, each with its own key.
	static {
		String[] tmp = new String[67];
		int count = 0;
		String s1 = "";
		int n1 = s1.length();
		int inc = 24;
		int cntr = -1;
		if (s1.isEmpty()) Arrays.fill(tmp, ""); else while (true) {
			cntr++;
			tmp[count++] = decode(s1.substring(cntr, cntr + inc), 13);
			cntr += inc;
			if (cntr >= n1) {
				break;
			}
			inc = s1.charAt(cntr);
		}
		s1 = "";
		n1 = s1.length();
		inc = '5';
		cntr = -1;
		if (s1.isEmpty()) Arrays.fill(tmp, ""); else while (true) {
			cntr++;
			tmp[count++] = decode(s1.substring(cntr, cntr + inc), 25);
			cntr += inc;
			if (cntr >= n1) {
				break;
			}
			inc = s1.charAt(cntr);
		}
		messages = tmp;
	}

	/**
	 * Each character is XORed with the key combined with one of seven masks chosen by position
	 * modulo 7, so the masks repeat every seven characters; the result is interned.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 35;
				break;
			case 1:
				mask = 14;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 45;
				break;
			case 4:
				mask = 29;
				break;
			case 5:
				mask = 101;
				break;
			default:
				mask = 122;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Creates the dialog and shows it.
	 */
	public static void show(AppContext2 appContext) {
		// The dialog is modal, so setVisible blocks the caller until the dialog is closed.
		EditorModel dialog = new EditorModel(appContext);
		dialog.setVisible(true);
	}

	public EditorModel(@TypeUseAnnotation AppContext2 p_host) {
		// Modal dialog owned by the host frame, with its title looked up through Messages.
		super(p_host.getFrame(), Messages.get(messages[41]), true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		host = Objects.requireNonNull(p_host);
		host.addListener(this);

		addWindowListener(new IgnoreCloseListener(this));

		addComponentListener(new ResizeListener(this));
		// Any exception while building the UI is logged and the dialog is still positioned, so it
		// can open partly built.
		try {

			addWindowListener(new FinishOnCloseListener(this));
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			rootPane.registerKeyboardAction(ev -> finish(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

			setSize(883, 486);
			JPanel topPanel = new JPanel();
			ButtonGroup tranferButtonGroup = new ButtonGroup();
			getContentPane().setLayout(new MigLayout(messages[50], messages[37], messages[32]));
			topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(topPanel, messages[43]);
			topPanel.setLayout(new MigLayout(messages[38], messages[32], messages[42]));
			filePanel = new JPanel();
			topPanel.add(filePanel, messages[64]);
			filePanel.setLayout(new MigLayout("", messages[53], messages[44]));
			iconLabel = new JLabel("");
			iconLabel.setIcon(IconLoader.load(messages[19], messages[30], 12));
			filePanel.add(iconLabel, messages[29]);
			pathField = new JTextField();
			pathField.setEnabled(false);
			pathField.setEditable(false);
			filePanel.add(pathField, messages[46]);
			JButton fileButton = new JButton("");
			// Delegates to a workspace action picked by index rather than handling the file choice
			// here.
			fileButton.addActionListener(ev -> host.getWorkspace().getActions().getAction(1).perform());
			fileButton.setIcon(IconLoader.load(messages[7], messages[57], 12));
			filePanel.add(fileButton, messages[62]);
			optionsPanel = new JPanel();
			topPanel.add(optionsPanel, messages[40]);
			optionsPanel.setLayout(new MigLayout(messages[38], messages[2], messages[3]));
			JPanel filterPanel = new JPanel();
			filterPanel.setLayout(new MigLayout(messages[66], messages[0], messages[55]));
			filterPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(filterPanel, messages[39]);
			selectAllCheck = new JCheckBox(Messages.get(messages[20]), true);
			filterPanel.add(selectAllCheck, messages[28]);
			selectAllCheck.addActionListener(ev -> applyFilter());
			JButton btnChooseColumn = new JButton(Messages.get(messages[4]));
			// The chooser's apply callback refilters only while the select-all box is ticked.
			btnChooseColumn.addActionListener(ev -> {
				ColumnChooserDialog nm = new ColumnChooserDialog();
				nm.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				nm.setLocationRelativeTo(this);
				nm.setOnApply(() -> {
					if (selectAllCheck.isSelected()) {
						applyFilter();
					}
				});
				nm.setVisible(true);
			});
			filterPanel.add(btnChooseColumn, messages[56]);
			searchCheck = new JCheckBox(Messages.get(messages[9]));
			searchCheck.setToolTipText(Messages.get(messages[35]));
			filterPanel.add(searchCheck, messages[11]);
			// The search field and both match radios are enabled only while search is on, and
			// turning search on or off refilters straight away.
			searchCheck.addActionListener(ev -> {
				searchField.setEnabled(searchCheck.isSelected());
				exactMatchRadio.setEnabled(searchCheck.isSelected());
				partialMatchRadio.setEnabled(searchCheck.isSelected());
				applyFilter();
			});
			searchField = new JTextField();
			searchField.setHorizontalAlignment(SwingConstants.LEFT);
			searchField.setEnabled(false);
			searchField.getDocument().addDocumentListener(new FilterDocumentListener(this));

			exactMatchRadio = new JRadioButton(Messages.get(messages[49]));
			exactMatchRadio.setToolTipText(Messages.get(messages[47]));
			exactMatchRadio.setSelected(true);
			exactMatchRadio.addActionListener(ev -> applyFilter());
			tranferButtonGroup.add(exactMatchRadio);
			filterPanel.add(exactMatchRadio, messages[24]);

			partialMatchRadio = new JRadioButton(Messages.get(messages[61]));
			partialMatchRadio.setToolTipText(Messages.get(messages[65]));
			partialMatchRadio.addActionListener(ev -> applyFilter());
			tranferButtonGroup.add(partialMatchRadio);
			filterPanel.add(partialMatchRadio, messages[36]);

			filterPanel.add(searchField, messages[59]);
			summaryLabel = new JLabel(Messages.get(messages[14]));

			keepCheck = new JCheckBox(Messages.get(messages[34]));
			keepCheck.setToolTipText(Messages.get(messages[13]));
			optionsPanel.add(keepCheck, messages[60]);
			keepCheck.addActionListener(ev -> applyFilter());
			keepCheck.setSelected(false);

			skipCheck = new JCheckBox(Messages.get(messages[51]));
			skipCheck.setToolTipText(Messages.get(messages[5]));
			optionsPanel.add(skipCheck, messages[25]);
			skipCheck.addActionListener(ev -> applyFilter());
			skipCheck.setSelected(true);

			JPanel bottomPanel = new JPanel();
			bottomPanel.setBounds(0, 115, 584, 326);
			topPanel.add(bottomPanel, messages[16]);
			bottomPanel.setLayout(new MigLayout(messages[38], messages[32], messages[23]));
			JPanel reportPanel = new JPanel();
			reportPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			bottomPanel.add(reportPanel, messages[27]);
			reportPanel.setLayout(new MigLayout(messages[38], messages[21], messages[32]));
			JButton resetButton = new JButton("");
			resetButton.setIcon(IconLoader.load(messages[7], messages[58], 16));
			resetButton.addActionListener(ev -> clearSelection(false));
			resetButton.setToolTipText(messages[22]);

			reportPanel.add(resetButton, messages[10]);
			reportPanel.add(summaryLabel, messages[18]);
			JScrollPane scrollPane = new JScrollPane();
			bottomPanel.add(scrollPane, messages[10]);

			// Hidden columns stay in the model; only the visible ones are sized below.
			SubscriptionTable resultsModel = getResultsModel();
			JTable table = resultsModel.table;
			// the session's one table: taken from the view that shows it (the main window's dock), given back on dispose
			formerView = table.getParent() instanceof JViewport ? (JViewport) table.getParent() : null;
			scrollPane.setViewportView(table);
			resultsModel.hideColumn(ResultColumn.idColumn.index());
			resultsModel.hideColumn(ResultColumn.chargeColumn.index());
			resultsModel.hideColumn(ResultColumn.projectNameColumn.index());
			resultsModel.hideColumn(ResultColumn.projectIdColumn.index());
			resultsModel.hideColumn(ResultColumn.originUserColumn.index());
			resultsModel.hideColumn(ResultColumn.importedIdColumn.index());
			resultsModel.hideColumn(ResultColumn.filteredColumn.index());
			resultsModel.hideColumn(ResultColumn.ignoredColumn.index());
			table.getColumnModel().getColumn(ResultColumn.selectionColumn.index()).setMaxWidth(25);
			table.getColumnModel().getColumn(ResultColumn.stateColumn.index()).setPreferredWidth(90);
			table.getColumnModel().getColumn(ResultColumn.fileNameColumn.index()).setPreferredWidth(130);

			table.getColumnModel().getColumn(ResultColumn.nameColumn.index()).setPreferredWidth(130);
			table.getColumnModel().getColumn(ResultColumn.originColumn.index()).setPreferredWidth(100);
			table.getColumnModel().getColumn(ResultColumn.dateColumn.index()).setPreferredWidth(120);

			table.setAutoCreateRowSorter(true);

			JPanel viewportPanel = new JPanel();
			bottomPanel.add(viewportPanel, messages[52]);

			viewportPanel.setLayout(new MigLayout(messages[38], messages[48], messages[32]));
			collapseToggle = new JToggleButton("");
			collapseToggle.setIcon(IconLoader.load(messages[7], messages[33], 16));
			collapseToggle.setSelectedIcon(IconLoader.load(messages[7], messages[12], 16));
			collapseToggle.setFocusPainted(false);
			collapseToggle.addActionListener(ev -> toggleOptions());
			viewportPanel.add(collapseToggle, messages[10]);

			// Syncs the search widgets with the box's initial unticked state, since no action
			// event fires for it.
			searchField.setEnabled(searchCheck.isSelected());
			exactMatchRadio.setEnabled(searchCheck.isSelected());
			partialMatchRadio.setEnabled(searchCheck.isSelected());

			// Order matters: the path is loaded with filtering suppressed, then the summary and
			// the first filter pass run.
			loadFileIfExists();
			updateSummary();
			applyFilter();
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
		setLocationRelativeTo(p_host.getFrame());
	}

	public PathResolver getConfig() {
		return host.getWorkspace().getPathResolver();
	}

	/** The session's table of subscribed files, made on first use. */
	public final SubscriptionTable getResultsModel() {
		// Created once and stored on the host, so later dialogs reuse the same table and its
		// state.
		if (host.getSubscriptionTable() == null) {
			host.setSubscriptionTable(new SubscriptionTable(host, getConfig()));
		}
		return host.getSubscriptionTable();
	}

	@Override
	public void doLayout() {
		// Revalidating the table first lets its size follow the dialog during each layout pass.
		getResultsModel().table.revalidate();
		super.doLayout();
	}

	/**
	 * Hiding shrinks the dialog by the file panel height plus twice the options panel height, and
	 * showing adds the same amount; with a 40 px file panel and a 120 px options panel that is 280
	 * px. When the flag is nonzero the collapse branch falls through, so the panels are shown
	 * again and the height is restored.
	 */
	private void toggleOptions() {
		int flag = SubscriptionTable.getFlag();
		boolean flag0 = collapseToggle.isSelected();
		if (flag0) {
			filePanel.setVisible(false);
			optionsPanel.setVisible(false);
			if (extraPanel != null) {
				extraPanel.setVisible(false);
			}
			this.setSize(this.getWidth(),
					this.getHeight() - (filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
			if (flag == 0) {
				return;
			}
		}
		filePanel.setVisible(true);
		optionsPanel.setVisible(true);
		if (extraPanel != null) {
			extraPanel.setVisible(true);
		}
		this.setSize(this.getWidth(),
				this.getHeight() + (filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
	}

	final void applyFilter() {
		int flag = SubscriptionTable.getFlag();
		if (updating) {
			return;
		}

		updating = true;
		String mirrorPath = "";
		// The mirror path is fetched unless keep and skip are both ticked; otherwise it stays
		// empty.
		if (!keepCheck.isSelected() || !skipCheck.isSelected()) {
			mirrorPath = getConfig().getMirrorPath();
		}
		// These two lines lock whichever box would lead to both being unticked. Starting from keep
		// off and skip on, skip is disabled; ticking keep enables skip, and unticking skip then
		// disables keep, so the pair never reaches both off through the UI.
		skipCheck.setEnabled(keepCheck.isSelected() || !skipCheck.isSelected());
		keepCheck.setEnabled(!keepCheck.isSelected() || skipCheck.isSelected());

		SubscriptionTable resultsModel = getResultsModel();
		String word = "";
		// With search on and text entered, the third argument is the exact-match choice; otherwise
		// it is the skip choice and the search word stays empty. With flag zero a second pass
		// reapplies the skip choice with the same word.
		if (searchCheck.isSelected() && !searchField.getText().isEmpty()) {
			word = searchField.getText();
			resultsModel.applyFilter(mirrorPath, word, exactMatchRadio.isSelected(), selectAllCheck.isSelected());
			if (flag == 0) {
				resultsModel.applyFilter(mirrorPath, word, skipCheck.isSelected(), selectAllCheck.isSelected());
			}
		} else {
			resultsModel.applyFilter(mirrorPath, word, skipCheck.isSelected(), selectAllCheck.isSelected());
		}
		// States are refreshed before the summary so the counts reflect the new filter.
		resultsModel.refreshStates();
		updateSummary();
		updating = false;
	}

	private void updateSummary() {
		// Counts are taken with reportData.active, which updateFilePath sets once a file path is
		// loaded.
		int[] arr = getResultsModel().countStates(SubscriptionTable.reportData.active);
		int flag = SubscriptionTable.getFlag();
		int new_ = arr[FileState.NEW.index()];
		int outdated = arr[FileState.OUTDATED.index()];
		int missing = arr[FileState.DELETED.index()];

		// With nothing new, outdated or deleted, a fixed message is shown, and with flag zero the
		// method stops there.
		if (new_ + outdated + missing == 0) {
			summaryLabel.setText(Messages.get(messages[17]));
			if (flag == 0) {
				return;
			}
		}

		String string = "";
		String string_1 = "";
		String string_2 = "";
		// Each nonzero count gets a plural or singular text; for example 2 new and 1 outdated
		// gives the plural new text followed by the singular outdated text.
		if (new_ > 0) {
			string = new_ > 1 ? new_ + Messages2.get(messages[6]) : new_ + Messages2.get(messages[8]);
		}
		if (outdated > 0) {
			string_1 = outdated > 1 ? outdated + Messages2.get(messages[26]) : outdated + Messages2.get(messages[45]);
		}
		if (missing > 0) {
			string_2 = missing > 1 ? missing + Messages2.get(messages[1]) : missing + Messages2.get(messages[15]);
		}
		String concatenated = string + string_1 + string_2;
		// The last two characters of the joined text are dropped before it is shown.
		String string_4 = concatenated.substring(0, concatenated.length() - 2);
		summaryLabel.setText(string_4);
	}

	/**
	 * Passes its argument straight to reloadAll; the reset button passes false.
	 */
	private void clearSelection(boolean completeReset) {
		getResultsModel().reloadAll(completeReset);
	}

	final void loadFileIfExists() {

		int flag = SubscriptionTable.getFlag();
		// Set for the whole load so no filter pass runs while the path fields change.
		updating = true;
		File file = getConfig().getFilePath().toFile();

		// When the file exists and the flag is nonzero, the path is applied and the method
		// returns; in every other case the configured path is logged as a warning.
		if (file.exists()) {
			updateFilePath();
			if (flag != 0) {
				updating = false;
				return;
			}
		}
		Log.LOG.warn(messages[31] + getConfig().getFilePath());
		updating = false;
	}

	private void updateFilePath() {
		Path path = getConfig().getFilePath();
		// Stores the path in the static reportData shared with SubscriptionTable and marks the
		// report active, which updateSummary relies on.
		SubscriptionTable.reportData.path = path;
		pathField.setText(path.toString());
		pathField.setToolTipText(path.toString());
		Log.LOG.info(messages[63] + getConfig().getFilePath());
		SubscriptionTable.reportData.active = true;
		// Kept entries are excluded from the report while the keep box is unticked.
		SubscriptionTable.reportData.excludeKept = !keepCheck.isSelected();
	}

	/**
	 * Exports before disposing, because dispose hands the table back to its former viewport.
	 */
	public void finish() {
		getResultsModel().exportReport();
		this.dispose();
	}

	/**
	 * Logs, then returns the table's download future; the host's table is used directly, so it
	 * must already exist, which the constructor ensures through getResultsModel.
	 */
	public CompletableFuture<Boolean> submit() {
		Log.LOG.error(messages[54]);

		return host.getSubscriptionTable().downloadAll();
	}

	@Override
	public void dispose() {
		// Unregisters first so no path change reaches a disposed dialog.
		host.removeListener(this);
		if (formerView != null) {
			formerView.setView(getResultsModel().table);
		}
		super.dispose();
	}

	@Override
	public void onPathChanged(ValueTriple t) {
		applyFilter();
		getResultsModel().clearModel();
	}

	/**
	 * With flag zero the loop alternates between a hasNext check and one export, so each item goes
	 * to Exporter.export once, in list order.
	 */
	@Deprecated
	public void processItems(List<Item3> items) {
		int flag = SubscriptionTable.getFlag();
		boolean flag0 = false;
		Iterator<Item3> iterator = items.iterator();
		if (flag == 0) {
			flag0 = true;
		}
		while (true) {
			if (flag0) {
				if (!iterator.hasNext()) {
					return;
				}
				flag0 = false;
				continue;
			}
			Exporter.export(this, iterator.next(), getConfig(), host);
			flag0 = true;
		}
	}

	@Override
	public boolean matchesKey(KeyEvent event) {
		return true;
	}

}
