package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordingDialog extends JDialog {
    private static final String EMPTY = "";
    protected static final String defaultName;
    protected static final String mediaExtension;
    protected static final String outputExtension;
    private final JPanel contentPanel;
    private PathSelectionPanel fileField;

    JComboBox<String> profileCombo;
    private ScreenRecorder session;
    private final ButtonGroup toolGroup = new ButtonGroup();;
    private AbstractButton stopButton;
    private AbstractButton pauseButton;
    private AbstractButton recordButton;
    private RecordingState state;
    Map<String, Viewport2> profilesByName;
    private JProgressBar progressBar;

    private static String[] stringTable;

    private static final String[] lookupStrings;

    public RecordingDialog(Window parent) {
        super(parent, Messages.get(lookupStrings[28], new Object[0]));
        stopButton = new JButton();
        pauseButton = new JToggleButton();
        recordButton = new JToggleButton();
        state = RecordingState.READY;

        profilesByName = new HashMap<>();
        progressBar = new JProgressBar(0, 100);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(410, 450));
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
        getContentPane().setLayout(
                new AbsoluteLayout(EMPTY, lookupStrings[20], lookupStrings[48]).build());

        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, lookupStrings[3]);
        contentPanel.setLayout(new AbsoluteLayout(EMPTY, lookupStrings[25], lookupStrings[35]).build());
        addWindowFocusListener(new WindowFocusHandler(this));
        addComponentListener(new ComponentResizeListener(this));

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, Messages.get(lookupStrings[15], new Object[0]),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(panel, lookupStrings[42]);
        panel.setLayout(new MigLayout(EMPTY, lookupStrings[30], lookupStrings[18]));
        panel.add(new JLabel(Messages.get(lookupStrings[52], new Object[0])), lookupStrings[29]);

        // Index the available profiles by name for the combo box
        Viewport2[] viewports = AppContext2.getInstance().getViewports();
        for (Viewport2 viewport : viewports) {
            profilesByName.put(viewport.getName(), viewport);
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel<>(
                profilesByName.keySet().toArray(new String[0]));
        profileCombo = new JComboBox<>(model);
        profileCombo.addActionListener(event -> {
            Viewport2 v = profilesByName.get(profileCombo.getSelectedItem());
            selectProfile(v);
        });
        panel.add(profileCombo, lookupStrings[6]);

        // Add a file browser
        PathKey key = AppContext3.getInstance().getPathKey();
        Path path = AppConfig.getInstance().getPath(key);
        String dir = path.resolve(lookupStrings[16]).toString();
        fileField = new PathSelectionPanel(this, null, null,
                Messages.get(
                        lookupStrings[45], new Object[0]),
                dir, lookupStrings[36], false, false, true);
        fileField.setButtonText(Messages.get(
                lookupStrings[0], new Object[0]));
        fileField.setPathString(dir);
        contentPanel.add(fileField, lookupStrings[19]);
        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(new TitledBorder(null,
                Messages.get(lookupStrings[23], new Object[0]),
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(optionsPanel, lookupStrings[24]);
        optionsPanel.setLayout(new MigLayout(EMPTY, lookupStrings[43], lookupStrings[13]));
        JTextArea noticeArea = new JTextArea(
                Messages.get(lookupStrings[51], new Object[0]));
        noticeArea.setEditable(false);
        noticeArea.setOpaque(false);
        noticeArea.setBorder(null);
        optionsPanel.add(noticeArea, lookupStrings[32]);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new MigLayout(EMPTY, lookupStrings[10], lookupStrings[26]));
        progressBar.setString(Messages.get(lookupStrings[34], new Object[0]));
        progressBar.setVisible(false);
        progressBar.setValue(0);
        progressPanel.add(progressBar, lookupStrings[42]);
        contentPanel.add(progressPanel, lookupStrings[17]);

        JPanel buttonPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        contentPanel.add(buttonPanel, lookupStrings[44]);

        JPanel controlPanel = new JPanel();
        buttonPanel.add(controlPanel);

        toolGroup.add(recordButton);
        recordButton.setBounds(new Rectangle(2, 2, 2, 2));
        controlPanel.add(recordButton);
        recordButton.setPreferredSize(new Dimension(64, 64));
        recordButton.setToolTipText(Messages.get(lookupStrings[4],
                new Object[0]));
        recordButton.setIcon(IconLoader.load(lookupStrings[31],
                lookupStrings[53], 64));
        recordButton.setSelectedIcon(IconLoader.load(lookupStrings[1],
                lookupStrings[5], 64));
        recordButton.addActionListener(event -> startRecording());

        toolGroup.add(pauseButton);
        pauseButton.setBounds(new Rectangle(2, 2, 2, 2));
        controlPanel.add(pauseButton);
        pauseButton.setPreferredSize(new Dimension(64, 64));
        pauseButton.setToolTipText(Messages.get(lookupStrings[11],
                new Object[0]));
        pauseButton.setIcon(IconLoader.load(lookupStrings[1],
                lookupStrings[47], 64));
        pauseButton.setSelectedIcon(IconLoader.load(lookupStrings[1],
                lookupStrings[33], 64));
        pauseButton.addActionListener(event -> pauseRecording());

        toolGroup.add(stopButton);
        stopButton.setBounds(new Rectangle(2, 2, 2, 2));
        controlPanel.add(stopButton);
        stopButton.setPreferredSize(new Dimension(64, 64));
        stopButton.setToolTipText(Messages.get(lookupStrings[50],
                new Object[0]));
        stopButton.setIcon(IconLoader.load(lookupStrings[1],
                lookupStrings[37], 64));
        stopButton.setPressedIcon(IconLoader.load(lookupStrings[1],
                lookupStrings[14], 64));
        stopButton.addActionListener(event -> stopRecording());
        JPanel closePanel = new JPanel();
        getContentPane().add(closePanel, lookupStrings[27]);
        closePanel.setLayout(new MigLayout(EMPTY, lookupStrings[22], lookupStrings[38]));

        JButton closeButton = new JButton(Messages.get(lookupStrings[8], new Object[0]));
        closeButton.setActionCommand(lookupStrings[7]);
        closeButton.addActionListener(event -> hideDialog());
        closePanel.add(closeButton, lookupStrings[21]);
        addWindowListener(createWindowListener());
        updateState(null);
        setVisible(true);
    }

    private WindowAdapter createWindowListener() {
        return new WindowCloseListener(this);
    }

    private void selectProfile(Viewport2 viewport) {
        if (session == null || session.getSource().equals(viewport)) {
            return;
        }
        session.setSource(viewport);
    }

    private void updateState(RecordingState state2) {
        if (state2 != null) {
            state = state2;
        }
        pauseButton.setVisible(false);
        switch (state) {
            case REINITIALIZING:
                progressBar.setValue(0);
                progressBar.setVisible(false);
                recordButton.setEnabled(false);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                updateState(RecordingState.READY);
                break;

            case RECORDING:
                recordButton.setEnabled(true);
                recordButton.setDisabledIcon(recordButton.getSelectedIcon());
                pauseButton.setEnabled(true);
                stopButton.setEnabled(true);
                recordButton.setSelected(true);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                fileField.setEnabled(false);
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);
                break;

            case PAUSED:
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(true);
                recordButton.setSelected(false);
                pauseButton.setSelected(true);
                stopButton.setSelected(false);
                break;

            case READY:
                profileCombo.setEnabled(true);
                fileField.setEnabled(true);
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                break;

            case FINALIZING:
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);
                setControlsEnabled(false);
                recordButton.setDisabledIcon(recordButton.getIcon());
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                break;

            default:
                Log.LOG.error(RecordingDialog.lookupStrings[40]);
        }

        revalidate();
        repaint();
    }

    private void startRecording() {
        if (startSession()) {
            updateState(RecordingState.RECORDING);
            return;
        }
        toolGroup.clearSelection();
    }

    private boolean startSession() {
        Path capturePath = fileField.getPath();
        String profile = profileCombo.getSelectedItem().toString();

        if (capturePath.toFile().isDirectory()) {
            File file = null;
            int index = 0;
            String suffix = RecordingDialog.EMPTY;
            do {
                String fileName = capturePath.toString()
                        + RecordingDialog.EMPTY
                        + profile
                        + RecordingDialog.lookupStrings[54]
                        + suffix + RecordingDialog.EMPTY
                        + RecordingDialog.lookupStrings[46].toLowerCase();
                file = new File(fileName);
                index++;
                suffix = RecordingDialog.EMPTY + index;
            } while (file.exists());
            capturePath = Paths.get(file.toString());
            try {
                Files.createDirectories(capturePath.getParent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (capturePath.toFile().exists()) {
            File file2 = null;
            int index = 0;
            String suffix = RecordingDialog.EMPTY;
            do {
                String fileName = FilenameUtils.getFullPath(capturePath.toString())
                        + RecordingDialog.EMPTY
                        + FilenameUtils.getBaseName(capturePath.toString())
                        + suffix + RecordingDialog.lookupStrings[2];
                file2 = new File(fileName);
                index++;
                suffix = RecordingDialog.EMPTY + index;
            } while (file2.exists());
            capturePath = Paths.get(file2.toString());
        } else if (!RecordingDialog.mediaExtension.isEmpty() && !FilenameUtils.getExtension(capturePath.toString())
                .equalsIgnoreCase(RecordingDialog.lookupStrings[9])) {
            if (!RecordingDialog.EMPTY.equals(
                    FilenameUtils.getExtension(capturePath.toString()))) {
                capturePath = Paths.get(FilenameUtils
                        .getFullPath(capturePath.toString())
                        + FilenameUtils.getBaseName(capturePath.toString())
                        + RecordingDialog.lookupStrings[41]);
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        Messages.get(
                                RecordingDialog.lookupStrings[39],
                                new Object[0]),
                        Messages.get(RecordingDialog.lookupStrings[12],
                                new Object[0]),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        ProgressCallback lister = (progress, message) -> {
            boolean determinate = progress != null;
            progressBar.setIndeterminate(!determinate);
            if (determinate) {
                progressBar.setValue((int) (progress * 100));
            }
            if (message != null) {
                progressBar.setString(message);
            }
        };
        if (session == null) {
            session = new ScreenRecorder(profilesByName.get(profile),
                    lister);
            return session.startRecording(capturePath);
        }
        return false;
    }

    private void stopRecording() {
        toolGroup.clearSelection();
        if (saveAndCloseSession()) {
            updateState(RecordingState.FINALIZING);
            updateState(RecordingState.REINITIALIZING);
        }
    }

    private boolean saveAndCloseSession() {
        if (session.stopRecording()) {
            DetailsDialog2.show(session.getOutputFile().toPath(),
                    true, RecordingDialog.EMPTY, this);
            session = null;
            return true;
        }
        return false;
    }

    private void pauseRecording() {
        updateState(RecordingState.PAUSED);
        canResume();
    }

    private boolean canResume() {
        return false;
    }

    private void hideDialog() {
        resetSession();
        setVisible(false);
    }

    final void resetSession() {
        if (session != null) {
            session.stopRecording();
        }
        session = null;
        state = RecordingState.READY;
    }

    private void setControlsEnabled(boolean enable) {
        Enumeration btns = toolGroup.getElements();
        while (btns.hasMoreElements()) {
            AbstractButton btn = (AbstractButton) btns.nextElement();
            btn.setEnabled(enable);
        }
        profileCombo.setEnabled(enable);
    }

    // Decodes the string table: length-prefixed chunks XOR-ed with a rolling mask,
    // first part with key 11, second part with key 16
    static {
        String[] string = new String[55];
        int o = 0;
        String t = "";
        int cipher_i_stopIdx = "".length();
        char cipher_chunkSize = '%';
        int cipher_i_startIdx = -1;
        RecordingDialog.setStringTable(null);
        int key = 11;
        boolean lastPart = false;
        if (t.isEmpty()) Arrays.fill(string, ""); else while (true) {
            cipher_i_startIdx++;
            final char[] buffer1 = t.substring(cipher_i_startIdx, cipher_i_startIdx
                    + cipher_chunkSize).toCharArray();
            int pos = 0;
            do {
                int mask = pos % 7 == 0 ? 63
                        : (pos % 7 == 1 ? 37
                                : (pos % 7 == 2 ? 101
                                        : (pos % 7 == 3 ? 120
                                                : (pos % 7 == 4 ? 37 : (pos % 7 == 5 ? 89 : 111)))));
                buffer1[pos] = (char) (buffer1[pos] ^ (key ^ mask));
                pos++;
            } while (pos < buffer1.length);
            string[o++] = new String(buffer1).intern();
            if ((cipher_i_startIdx += cipher_chunkSize) < cipher_i_stopIdx) {
                cipher_chunkSize = t.charAt(cipher_i_startIdx);
                continue;
            }
            if (lastPart) {
                break;
            }
            t = "";
            cipher_i_stopIdx = "".length();
            cipher_chunkSize = '\u000e';
            cipher_i_startIdx = -1;
            key = 16;
            lastPart = true;
        }
        lookupStrings = string;
        outputExtension = lookupStrings[41];
        mediaExtension = lookupStrings[9];
        defaultName = lookupStrings[49];
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(String[] lookup) {
        RecordingDialog.stringTable = lookup;
    }

}
