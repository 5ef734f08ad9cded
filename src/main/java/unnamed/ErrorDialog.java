/*
 * Builds and owns a Swing window that lists, for each Category, the controller's report entries
 * that are not complete, with a header holding a summary line and the report file's name. The
 * constructor does all the layout in one pass: header panel, a scrolling column of category rows,
 * then a close button. addCategories walks the report writer's entries per category and passes
 * each non-empty group of incomplete entries to addCategoryRow, which folds them into a per-file
 * list of line numbers. Visible texts are indices into the static strings table, which is filled
 * before any instance exists.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

public class ErrorDialog implements Supplier<JFrame>
{
    private JPanel contentPanel;
    /**
     * Holds the summary text; setMessages replaces it and getText reads it back.
     */
    private JLabel textLabel;
    /**
     * Package-visible and handed out by get(); the close button only hides it, so the same frame
     * can be shown again with show().
     */
    final JFrame frame;
    private JLabel pathLabel;

    public ErrorDialog(Component rel, Controller controller)
    {
        final int total = controller.getCount();
        // The entry count is read here for the title and again further down for the summary; both
        // read the same controller count.
        this.frame = new JFrame(strings[14] + total + strings[15]);

        this.contentPanel = new JPanel();
        this.frame.setContentPane(contentPanel);
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.contentPanel.setLayout(new MigLayout("", strings[5], strings[10]));

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        final JPanel panel_1 = new JPanel();
        panel_1.setLayout(new MigLayout("", strings[3], strings[11]));

        final String arg = MainFrame.getStartupArg();

        this.contentPanel.add(panel_1, strings[17]);

        textLabel = new JLabel(strings[0]);
        panel_1.add(textLabel, strings[6]);

        // Only the file name goes into the label text, while the tooltip carries the full path.
        final Path fn = controller.getPath().getFileName();
        final StringBuilder sb = new StringBuilder(strings[13]);
        sb.append(fn);
        sb.append(strings[12]);

        pathLabel = new JLabel(sb.toString());
        pathLabel.setToolTipText(controller.getPath().toString());
        panel_1.add(pathLabel, strings[8]);

        // The handler gets this dialog as well as the controller, so it can reach the frame.
        pathLabel.addMouseListener(new PathMouseHandler(this, controller));

        final JPanel textPanel = new JPanel();
        final JScrollPane scrollPane = new JScrollPane(textPanel);
        scrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // Scales the default unit increment tenfold so one wheel or arrow step scrolls ten times
        // as far.
        verticalScrollBar.setUnitIncrement(10 * verticalScrollBar.getUnitIncrement());

        // Rows stack top to bottom; the glue added after them takes up the spare height so rows
        // stay at the top.
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));

        final int count = controller.getCount();
        final String summary = strings[7] + count;

        setMessage(summary);

        // iterate through the report entries and make categories
        addCategories(controller.getReportWriter(), textPanel);

        // push the elements upwards
        textPanel.add(Box.createVerticalGlue());

        contentPanel.add(scrollPane, strings[1]);

        final JLabel head = new JLabel(strings[9]);
        head.setHorizontalAlignment(SwingConstants.CENTER);
        scrollPane.setColumnHeaderView(head);

        final JPanel panel_2 = new JPanel();
        contentPanel.add(panel_2, strings[2]);
        panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.X_AXIS));

        panel_2.add(Box.createHorizontalGlue());

        final JButton btnClose = new JButton(Messages.get(strings[4], new Object[0]));
        btnClose.addActionListener(e -> { frame.setVisible(false); });
        panel_2.add(btnClose);

        // pack computes preferred sizes and the position is centred from that packed size; the
        // explicit size set afterwards overrides the packed size but keeps that position.
        frame.pack();
        frame.setLocationRelativeTo(rel);

        // Sizes the window to a third of the screen width and two thirds of its height, e.g. 640
        // by 720 on a 1920 by 1080 screen.
        frame.setSize(new Dimension(screenSize.width / 3, 2 * screenSize.height / 3));

        // Clearing the startup argument here changes what later MainFrame.getStartupArg calls in
        // this class return.
        if (Settings4.getCurrent() == null) MainFrame.setStartupArg("");
    }

    /**
     * show this frame
     */
    public void show()
    {
        frame.setVisible(true);
        // toFront and requestFocus follow setVisible so a window that was only hidden comes
        // forward again.
        frame.toFront();
        frame.repaint();
        frame.requestFocus();
    }

    /**
     * add category rows
     * 
     * @param entries report entries grouped by category
     * @param textPanel panel receiving the rows
     */
    private void addCategories(final ReportWriter entries, final JPanel textPanel)
    {
        final String arg = MainFrame.getStartupArg();

        // Categories are visited in their declaration order, so rows appear in that order too.
        final Category[] categories = Category.values();
        int catIndex = 0;

        // with a startup argument the first category is handled before the bounds check
        if (arg != null || catIndex < categories.length)
        {
            do
            {
                final Category cat = categories[catIndex];

                if (entries == null)
                {
                    // A missing report writer is logged; with no startup argument set, the method
                    // returns before any row is added.
                    AppLog.LOGGER.error(strings[16]);

                    if (arg == null) return;
                }

                final List<LineCheckSpec> deq = entries.entriesOf(cat);

                // how many errors?
                int errors = 0;
                final List<LineCheckSpec> withErrors = new ArrayList<>();

                final Iterator<LineCheckSpec> it = deq.iterator();
                if (arg != null || it.hasNext())
                {
                    do
                    {
                        final LineCheckSpec item = it.next();
                        // Only entries that report themselves incomplete are counted and kept, in
                        // the order the writer returned them.
                        if (!item.isComplete())
                        {
                            errors++;
                            withErrors.add(item);
                        }
                    }
                    while (it.hasNext());
                }

                // Categories with no incomplete entries get no row at all, so addCategoryRow
                // always receives a non-empty list.
                if (errors != 0) addCategoryRow(textPanel, cat, errors, withErrors);

                catIndex++;
            }
            while (catIndex < categories.length);
        }
    }

    /**
     * add category row
     * 
     * @param textPanel panel receiving the row
     * @param cat category of the row
     * @param errors number of incomplete entries
     * @param deq incomplete entries of the category
     */
    private void addCategoryRow(final JPanel textPanel, final Category cat, final int errors, final List<LineCheckSpec> deq)
    {
        final String arg = MainFrame.getStartupArg();

        final CategoryLabel l = new CategoryLabel(cat);

        final StringBuilder sb = new StringBuilder();
        final List<Integer> lines = new ArrayList<>();

        // The row text starts with the error count, followed by one file-and-lines section per run
        // of entries sharing a file.
        sb.append(CategoryLabel.formatCount(errors));

        String fname = "";

        // Entries are grouped by consecutive runs of the same file: for (a,3), (a,7), (b,2) the
        // text gets file a with lines [3, 7], then file b with [2]. A file that reappears after
        // another file gets a second section.
        for (final LineCheckSpec ei : deq)
        {
            if (Strings.isEmpty(fname) || fname.equals(ei.getFile())) { /* same file, keep collecting lines */ }
            else
            {
                if (Strings.isNotEmpty(fname))
                {
                    sb.append(CategoryLabel.formatFile(fname));
                    sb.append(CategoryLabel.formatLines(lines));
                }
                // Starting a new run drops the previous file's lines only after they have been
                // written.
                lines.clear();
            }

            lines.add(ei.getLine());

            fname = ei.getFile();
        }

        // The last run is never flushed inside the loop, so it is written here.
        sb.append(CategoryLabel.formatFile(fname));
        sb.append(CategoryLabel.formatLines(lines));

        l.setContent(sb.toString());
        textPanel.add(l);
    }

    /**
     * set a single message in the text area
     * 
     * @param str message
     */
    public void setMessage(final String str)
    {
        setMessages(new String[] { str });
    }

    /**
     * get the text
     * 
     * @return text of the message label
     */
    public String getText()
    {
        return textLabel.getText();
    }

    /**
     * set message strings in text area
     * 
     * @param arr messages, one per line
     */
    public void setMessages(final String[] arr)
    {
        final String arg = MainFrame.getStartupArg();

        // Each message is followed by a newline, so ["a", "b"] becomes "a\nb\n", with a trailing
        // newline.
        final StringBuilder sb = new StringBuilder("");

        int i = 0;
        // with a startup argument the first message is appended before the bounds check
        if (arg != null || i < arr.length)
        {
            do
            {
                sb.append(arr[i] + "\n");
                i++;
            }
            while (i < arr.length);
        }

        textLabel.setText(sb.toString());
        // Repainting right after setText makes the new text show without waiting for another
        // layout pass.
        textLabel.repaint();
    }

    @Override
    public JFrame get()
    {
        return frame;
    }

    private static final String[] strings;
    static
    {
        // decode the packed string table
        final String[] results = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ')';
        int pos = -1;
        // With no packed data every slot is filled the same way and the loop is skipped; otherwise
        // the loop below runs.
        if (packed.isEmpty()) java.util.Arrays.fill(results, ""); else outer:
        while (true)
        {
            int key = 116;
            pos++;
            // Each chunk's length is taken from the character just before it, so the packed text
            // alternates a length character and that many data characters.
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true)
            {
                final char[] chars = chunk.toCharArray();
                int index = 0;
                do
                {
                    final int mask;
                    // The mask repeats every seven characters and is combined with the current key
                    // before being applied to each character by exclusive or.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 2;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
                while (index < chars.length);

                // Decoded chunks fill the result slots in order; interning means equal texts share
                // one String instance.
                results[count++] = new String(chars).intern();

                pos += chunkLength;
                if (pos < packedLength)
                {
                    chunkLength = packed.charAt(pos);
                    // While mode is not 0 the first segment is still being read, so the outer loop
                    // starts the next chunk with the first key.
                    if (mode != 0) continue outer;
                }
                else if (mode == 0)
                {
                    break outer;
                }
                else
                {
                    // When the first segment runs out, the state resets to the second segment, and
                    // key and mode switch for it below.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = ' ';
                    pos = -1;
                }

                key = 6;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = results;
    }
}
