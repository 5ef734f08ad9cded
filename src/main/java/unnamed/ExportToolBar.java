/*
 * Builds a Swing toolbar of action buttons bound to a single Document3 workspace, with each
 * button's icon list and label text taken from a static string table decoded once at class load.
 * The constructor stores the workspace and then calls initialize, which runs one add method per
 * button in a fixed order that sets their left-to-right order and where the separators fall. Some
 * add methods return early on feature flags, privilege or a missing root node, so the toolbar can
 * hold fewer buttons. The listeners hand work to AppContext3, CampaignItem, FileImporter,
 * TableExporter and CollectionUtil.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ExportToolBar extends BasePanel {
    private static final long serialVersionUID = 1L;

    private JButton openButton;
    private JButton closeButton;
    private JButton exportButton;
    private JButton spareButton;
    private JButton refreshButton;
    private JButton reportButton;
    private JButton outputButton;
    private JButton scanButton;

    @TypeUseAnnotation
    private Document3 workspace;

    /**
     * Holds 21 entries, read by fixed index in every add method, so shifting the table's order
     * changes which icon and label each button gets.
     */
    private static final String[] strings;

    // Builds the string table from two encoded blocks, each a sequence of length-prefixed chunks.
    static {
        String[] table = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length is fixed here, while every later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 4;
        int pos = -1;
        int seed = 126;
        boolean secondPart = false;
        // Because pos starts at -1, the pos++ at the top of each pass skips the length character:
        // with a length of 4, the chunk is characters 0 to 3, pos then moves to 4 (the next
        // length), and the following pass starts at 5.
        if (data.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 19;
                        break;
                    case 4:
                        key = 107;
                        break;
                    case 5:
                        key = 60;
                        break;
                    default:
                        key = 16;
                        break;
                }
                // The XOR mask is the seed combined with one of seven keys chosen by position in
                // the chunk, so for example index 8 uses key 5 and, with seed 126, mask 126 ^ 5 =
                // 123.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first block runs out, the loop restarts on the second block with its own
            // first chunk length and seed, and ends after that block is used up.
            data = "";
            dataLength = data.length();
            chunkLength = 19;
            pos = -1;
            seed = 97;
            secondPart = true;
        }
        strings = table;
    }

    public ExportToolBar(ComponentHost opener, int sheetCount, Document3 paths) {
        super(opener, sheetCount);
        // The workspace is set before initialize runs because nearly every add method and listener
        // reads it, and a null argument throws NullPointerException before any button is built.
        this.workspace = Objects.requireNonNull(paths);
        initialize();
    }

    @Override
    public final boolean initialize() {
        // Output is added before scan, so the output button and its separator sit to the left of
        // the scan button.
        addOpenButton();
        addCloseButton();
        addExportButton();
        addExtraButton();
        addRefreshButton();
        addReportButton();
        addOutputButton();
        addScanButton();
        return true;
    }

    private void addOpenButton() {
        List openContexts = ButtonFactory.listOf(new String[]{strings[9]});
        openButton = ButtonFactory.createButton(Messages.DEFAULT, openContexts, this.getButtonText(), null, null, new Messages(strings[2]), this.getIconSize());
        openButton.addActionListener(e -> {
            Messages ctx = new Messages(strings[11]);
            AppContext3.getInstance().open(workspace, ctx);
        });
        this.add(openButton);
    }

    private void addCloseButton() {
        List closeContexts = ButtonFactory.listOf(new String[]{strings[3]});
        closeButton = ButtonFactory.createButton(Messages.DEFAULT, closeContexts, this.getButtonText(), null, null, new Messages(strings[7]), this.getIconSize());
        closeButton.addActionListener(e -> AppContext3.getInstance().close(workspace));
        this.add(closeButton);
    }

    private void addExportButton() {
        // Without the MSCREATOR feature, neither this button nor its field is created.
        if (!Feature.MSCREATOR.isEnabled()) {
            return;
        }
        List exportContexts = ButtonFactory.listOf(new String[]{strings[1]});
        exportButton = ButtonFactory.createButton(Messages.DEFAULT, exportContexts, "", null, null, new Messages(strings[17]), this.getIconSize());
        exportButton.addActionListener(e -> CampaignItem.exportFrom((PathKey) workspace));
        this.add(exportButton);
    }

    private void addExtraButton() {
        AppContext appContext = AppContext.getInstance();
        // The && binds tighter than ||, so the button is skipped when AppContext is missing, or
        // when the user is not privileged and MSCREATOR is off.
        if (appContext == null || !appContext.isPrivileged() && !Feature.MSCREATOR.isEnabled()) {
            return;
        }
        List extraContexts = ButtonFactory.listOf(new String[]{strings[13]});
        exportButton = ButtonFactory.createButton(Messages.DEFAULT, extraContexts, "", null, null, new Messages(strings[12]), this.getIconSize());
        exportButton.addActionListener(e -> workspace.runExtraAction());
        this.add(exportButton);
    }

    private void addRefreshButton() {
        // The separator is added first, so it sits between the earlier buttons and this one.
        this.add(new JToolBar.Separator());
        List refreshContexts = ButtonFactory.listOf(new String[]{strings[15]});
        refreshButton = ButtonFactory.createButton(Messages.DEFAULT, refreshContexts, this.getButtonText(), null, null, new Messages(strings[4]), this.getIconSize());
        refreshButton.addActionListener(e -> {
            DialogPanel dialogPanel = new FileImporter(workspace, null);
            this.getHost().showPanel(dialogPanel);
        });
        this.add(refreshButton);
    }

    private void addReportButton() {
        CampaignItem paths = workspace.getInfoList().getRootNode();
        // With no root node there is nothing to export, so the report button is left out entirely.
        if (paths == null) {
            return;
        }
        Messages buttonText = new Messages(strings[16]);
        List icons = ButtonFactory.listOf(new String[]{strings[18]});
        reportButton = ButtonFactory.createButton(Messages.DEFAULT, icons, getButtonText(), null, null, buttonText, getIconSize());
        // The listener keeps the root node and label found at build time, so later changes to the
        // info list don't reach this button.
        reportButton.addActionListener(e -> ExportToolBar.exportCsv(paths, buttonText));
        add(reportButton);
    }

    private void addScanButton() {
        Messages scanLabel = new Messages(strings[6]);
        List scanIcons = ButtonFactory.listOf(new String[]{strings[20]});
        scanButton = ButtonFactory.createButton(Messages.DEFAULT, scanIcons, "", null, null, scanLabel, getIconSize());

        // Both folder paths are resolved once, when the toolbar is built, and the listener reuses
        // these strings on every click.
        String inputPath = workspace != null ? workspace.getFolder(false).resolve(strings[10]).toAbsolutePath().toString() : "";
        String outputPath = workspace != null ? workspace.getFolder(false).resolve(strings[0]).toAbsolutePath().toString() : "";

        // The tool is launched with key and value pairs, input folder then output folder, built
        // from the ToolArgument keys.
        scanButton.addActionListener(e -> CollectionUtil.run(strings[8], new String[]{
            ToolArgument.FOLDER_INPUT_PATH.getKey(), inputPath,
            ToolArgument.FOLDER_OUTPUT_PATH.getKey(), outputPath
        }));

        // The button is always added, but it can only be clicked when debug flags are inactive and
        // the MSCREATOR_SCAN feature is on.
        scanButton.setEnabled(!DebugFlags.isActive() && Feature.MSCREATOR_SCAN.isEnabled());
        add(scanButton);
    }

    private void addOutputButton() {
        add(new JToolBar.Separator());
        Messages outputLabel = new Messages(strings[5]);
        List outputIcons = ButtonFactory.listOf(new String[]{strings[14]});
        outputButton = ButtonFactory.createButton(Messages.DEFAULT, outputIcons, "", null, null, outputLabel, getIconSize());
        // This uses getFolder(true), unlike the scan button's getFolder(false), and passes only an
        // output folder to its tool.
        String outputPath = workspace != null
            ? workspace.getFolder(true).toAbsolutePath().toString() : "";
        outputButton.addActionListener(e -> CollectionUtil.run(strings[19], new String[]{
            ToolArgument.FOLDER_OUTPUT_PATH.getKey(), outputPath
        }));
        outputButton.setEnabled(!DebugFlags.isActive() && Feature.MSCREATOR_SCAN.isEnabled());
        add(outputButton);
    }

    /**
     * Exports the given campaign with the CSV validator, reusing the button's label text, so the
     * report listener and other callers share the same export path.
     */
    public static void exportCsv(CampaignItem campaign, Messages buttonText) {
        TableExporter.export(FileValidator.CSV, campaign, buttonText);
    }
}
