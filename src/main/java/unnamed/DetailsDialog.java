/*
 * Builds a modal dialog that shows a short message and a scrollable details area, which starts
 * hidden and is shown or hidden by a button. Escape and the Close button hide the dialog, and
 * Enter anywhere in the window presses Close. saveToFile appends the details text to a file named
 * with a timestamp, next to the settings file. Button labels, layout constraints and the date
 * pattern all come from the static texts table, which the class initializer fills before any
 * constructor runs.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class  DetailsDialog extends JDialog{

    /**
     * minSize applies from construction; collapsedSize or expandedSize replaces it each time the
     * details pane is toggled, and maxSize is set only when the pane is shown.
     */
    public static final Dimension minSize = new Dimension(350, 100);
    public static final Dimension expandedSize = new Dimension(350, 250);
    public static final Dimension collapsedSize = new Dimension(350, 100);
    public static final Dimension maxSize = new Dimension(800, 600);
    public static final Dimension preferredSize = new Dimension(350, 80);

    private JScrollPane detailsScroll;
    private JTextArea detailsArea;
    /**
     * Shared with the Escape binding below, so Escape hides the dialog the same way Close does.
     */
    ActionListener closeListener = (e) -> this.setVisible(false);


    public DetailsDialog(String title, String text, String details, Window owner){

        // APPLICATION_MODAL makes setVisible(true) block its caller until the dialog is hidden.
        super(owner, ModalityType.APPLICATION_MODAL);

        // The flag is read once here; unless it is true, both text areas end up empty even when
        // text or details is given.
        boolean key0 = Flags2.isEnabled();

        if(owner != null){
            this.setLocationRelativeTo(owner);
        }
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        this.getRootPane().registerKeyboardAction(closeListener, escKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.setMinimumSize(minSize);
        this.setTitle(title);

        JTextArea ta = new JTextArea();
        ta.setEditable(false);

        if(text != null) {
            ta.setText(text);
            if (!key0)
                ta.setText("");
        } else {
            ta.setText("");
        }

        JButton closeBtn = new JButton(texts[8]);
        JButton detailsBtn = new JButton(texts[5]);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeBtn);
        buttonPanel.add(detailsBtn);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        // An empty constraint is passed as null, and BorderLayout places a component added with a
        // null constraint in CENTER.
        mainPanel.add(ta, texts[9].isEmpty() ? null : texts[9]);
        mainPanel.add(buttonPanel, texts[3].isEmpty() ? null : texts[3]);
        this.getContentPane().add(mainPanel, texts[1].isEmpty() ? null : texts[1]);

        detailsScroll = new JScrollPane();
        this.getContentPane().add(detailsScroll, texts[2].isEmpty() ? null : texts[2]);

        detailsArea = new JTextArea();
        detailsArea.setEditable(false);

        if(details != null) {
            detailsArea.setText(details);
            if (!key0)
                detailsArea.setText("");
        } else {
            detailsArea.setText("");
        }

        detailsScroll.setViewportView(detailsArea);
        // The details pane starts hidden; only the details button's listener changes its
        // visibility.
        detailsScroll.setVisible(false);

        closeBtn.addActionListener((e) -> this.setVisible(false));
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Enter goes through doClick, so the Close listener runs exactly as if the button were
        // pressed.
        buttonPanel.registerKeyboardAction(
                (e) -> closeBtn.doClick(),
                enterKey,
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // The flag is read again on every press, not taken from the constructor. When the pane is
        // visible it is hidden and the break skips the expand steps only if the flag is true;
        // otherwise the expand steps run next.
        detailsBtn.addActionListener((e) -> {
            boolean key = Flags2.isEnabled();
            toggle: {
                if (detailsScroll.isVisible()) {
                    detailsScroll.setVisible(false);
                    detailsBtn.setText(texts[12]);
                    this.setMinimumSize(collapsedSize);
                    if (key) {
                        break toggle;
                    }
                }
                detailsScroll.setVisible(true);
                detailsBtn.setText(texts[6]);
                setMinimumSize(expandedSize);
                setMaximumSize(maxSize);
            }

            // pack() recomputes the window size after the visibility change, bounded by the
            // minimum and maximum sizes set above.
            setPreferredSize(preferredSize);
            revalidate();
            repaint();
            pack();
        });
        // Putting the caret at offset 0 makes the scroll pane show the start of the details rather
        // than the end.
        scrollToTop();
    }

    public void scrollToTop(){
        detailsArea.setCaretPosition(0);
    }

    public void saveToFile(String prefix){
        boolean key8 = Flags2.isEnabled();
        // Files go into the directory that contains the settings file.
        Path basePath = AppConfig.getInstance().getSettingsPath().getParent();
        Date now = new Date();
        // The name is the prefix, then the current time formatted with the pattern in texts[4],
        // then the exporter's dotted extension.
        String filename = prefix+""
                +(new SimpleDateFormat(texts[4]))
                .format(now).replace("", "")
                .replace("", "" )
                +ReportExporter2.attrI.getDottedExtension();

        // Append mode adds text to an existing file of the same name, and try-with-resources
        // closes the writer even when println fails.
        try(PrintWriter writer = new PrintWriter(new FileWriter(basePath.resolve(filename).toFile(), true))) {
            writer.println(detailsArea.getText());
            writer.flush();
        } catch (IOException e) {
            // An IOException is logged with its stack trace and not rethrown, so the caller is not
            // told that saving failed.
            Log.LOG.error(texts[0]+e.getMessage());
            Log.LOG.error(Log.traceOf(e));
        }
    }

    private static final String[] texts;

    // Decodes the packed string table; after the first segment, each segment's length is stored just before it
    static {
        // Thirteen slots, matching the texts indices 0 to 12 used above.
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = ',';
        int key = 6;
        boolean lastPart = false;
        int pos = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char is XORed with key ^ mask, and the mask cycles through seven values by
                // index % 7.
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            // The char at pos is the length of the next segment; the pos++ at the top of the loop
            // skips over it.
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // After the first packed string runs out, the loop restarts once on a second string
            // with its own first length and key, and lastPart ends it after that pass.
            packed = "";
            packedLength = packed.length();
            segmentLength = '\r';
            key = 30;
            lastPart = true;
            pos = -1;
        }
        texts = decoded;
    }

    public static void main(String[] args){
        // A null owner skips the relative placement in the constructor.
        DetailsDialog dd = new DetailsDialog(
                texts[10],
                texts[11],
                texts[7],
                null
        );
        dd.setVisible(true);
    }
}
