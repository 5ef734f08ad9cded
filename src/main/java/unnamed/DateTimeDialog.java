/*
 * Modal Swing dialog that lets the user pick a date, a time of day, or both, starting from a given
 * Date. The constructor copies the start value into a Calendar, builds a date picker and hour,
 * minute and second spinners from it, and adds only the panels the type asks for. OK copies the
 * picked fields into that calendar and sets confirmed, Cancel clears confirmed, and both dispose
 * the dialog. Because the dialog is modal, with visible true the constructor returns only after it
 * closes, so callers can then read isConfirmed and getDate.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Dialog for inputting date-time values.
 */
public class DateTimeDialog extends JDialog {

    /**
     * Set only by the OK handler; stays false when the dialog is closed by Cancel or by the window
     * frame.
     */
    private boolean confirmed;
    /**
     * Working value, seeded from the start date and overwritten field by field on OK, so its
     * milliseconds are carried over from the start date.
     */
    private Calendar calendar;

    private JSpinner hourSpinner;
    private JSpinner minuteSpinner;
    private JSpinner secondSpinner;

    /**
     * Values for the type argument; any other value is handled like DATE_AND_TIME.
     */
    public static final int DATE_ONLY = 0, TIME_ONLY = 1, DATE_AND_TIME = 2;

    /**
     * Constructors without a date start from the current moment; those without a visible flag show
     * the dialog at once.
     */
    public DateTimeDialog(int type) {
        this(type, new Date());
    }

    public DateTimeDialog(int type, boolean visible) {
        this(type, new Date(), visible);
    }

    public DateTimeDialog(int type, Date date) {
        this(type, date, true);
    }

    public DateTimeDialog(int type, Date date, boolean visible) {

        Settings4[] p = EntryFrame.getSharedOptions();

        this.confirmed = false;

        // The title follows the type, but when shared options are present every type gets the same
        // combined title.
        if (type == DATE_ONLY) {
            setTitle(strings[2]);
            if (p != null)
                setTitle(strings[14]);
        } else if (type == TIME_ONLY) {
            setTitle(strings[15]);
            if (p != null)
                setTitle(strings[14]);
        } else {
            setTitle(strings[14]);
        }
        setModal(true);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new MigLayout("", strings[4], strings[13]));
        setContentPane(contentPane);

        // date and time coordinate panel
        JPanel coordinatePanel = new JPanel();
        contentPane.add(coordinatePanel, strings[20]);
        new JButton(strings[5]);
        coordinatePanel.setLayout(new MigLayout("", strings[9], strings[11]));

        coordinatePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                                                   strings[22], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        // A Calendar is used so that the hour, minute and second fields can seed the spinners
        // below.
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);

        // Date coordinate panel
        JPanel datePanel = new JPanel();

        final JXDatePicker datePicker = new JXDatePicker();
        datePicker.setDate(calendar.getTime());
        datePicker.setFormats(new SimpleDateFormat(strings[16]));
        datePanel.add(datePicker);

        // The picker is built for every type because the OK handler always reads it; it is only
        // placed in the layout when the type is not TIME_ONLY.
        if (type != TIME_ONLY) {
            coordinatePanel.add(datePanel, strings[6]);
        }

        // Time coordinate panel
        JPanel timePanel = new JPanel();
        timePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        timePanel.add(new JLabel(strings[7]));
        HourModel hourModel = new HourModel(this, calendar.get(Calendar.HOUR_OF_DAY));
        hourSpinner = new JSpinner(hourModel);
        timePanel.add(hourSpinner);
        timePanel.add(new JLabel(strings[3]));
        MinuteModel minuteModel = new MinuteModel(this, calendar.get(Calendar.MINUTE));
        minuteSpinner = new JSpinner(minuteModel);
        timePanel.add(minuteSpinner);
        timePanel.add(new JLabel(strings[1]));
        SecondModel secondModel = new SecondModel(this, calendar.get(Calendar.SECOND));
        secondSpinner = new JSpinner(secondModel);
        timePanel.add(secondSpinner);

        // Likewise the spinners always exist and are read on OK, even when their panel is left out
        // for DATE_ONLY.
        if (type != DATE_ONLY) {
            coordinatePanel.add(timePanel, strings[19]);
        }

        // buttons panel
        JPanel buttonsPanel = new JPanel();
        contentPane.add(buttonsPanel, strings[17]);
        JButton okButton = new JButton(strings[21]);
        // Year, month and day come from the picker and the time of day from the spinners, so a
        // hidden panel still contributes its initial values.
        okButton.addActionListener(e -> {
            confirmed = true;
            Calendar instance = Calendar.getInstance();
            instance.setTime(datePicker.getDate());
            // Calendar.set leaves MILLISECOND untouched: a start of 10:15:30.250 with a new day
            // picked and the hour spinner moved to 8 yields that day at 08:15:30.250.
            calendar.set(
                    instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH),
                    instance.get(Calendar.DATE),
                    ((Number) hourSpinner.getValue()).intValue(),
                    ((Number) minuteSpinner.getValue()).intValue(),
                    ((Number) secondSpinner.getValue()).intValue());
            DateTimeDialog.this.dispose();
        });
        buttonsPanel.setLayout(new MigLayout("", strings[8], strings[18]));
        buttonsPanel.add(okButton, strings[12]);
        JButton cancelButton = new JButton(strings[10]);
        // Cancel leaves the calendar at the start value, so getDate still returns it.
        cancelButton.addActionListener(e -> {
            confirmed = false;
            DateTimeDialog.this.dispose();
        });
        buttonsPanel.add(cancelButton, strings[0]);

        // Packing first gives getWidth and getHeight the real size needed for centering.
        pack();

        // center dialog screen and force it to stay on top
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        // On a 1920x1080 screen a 400x300 dialog is placed at (760, 390).
        setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
        // Set before showing, because for a modal dialog setVisible blocks until the dialog is
        // disposed.
        this.setAlwaysOnTop(true);

        // show this dialog
        this.setVisible(visible);

        if (Settings4.getCurrent() == null)
            EntryFrame.setSharedOptions(new Settings4[4]);
    }


    /**
     * Meaningful once the dialog has closed.
     */
    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Before OK this is the start date; after OK it holds the picked date and time.
     */
    public Date getDate() {
        return this.calendar.getTime();
    }

    //#region Constants and fields

    
    private static final String[] strings;
    static {
        // Builds the string table in two parts; after each chunk the next character gives the
        // length of the following chunk, and every character is XORed with the part's key and a
        // mask cycling over seven positions.
        String[] decoded = new String[23];
        int decodedIdx = 0;
        String encoded = "";
        int len = encoded.length();
        char dchunk = 0x0019;
        int key = 46;
        int encodedIdx = -1;
        boolean lastPart = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            encodedIdx++;
            final char[] marr = encoded.substring(encodedIdx, encodedIdx + dchunk).toCharArray();
            int i = 0;
            // the first character is always processed, even for empty chunks
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 39; break;
                    case 1: mask = 50; break;
                    case 2: mask = 9; break;
                    case 3: mask = 9; break;
                    case 4: mask = 84; break;
                    case 5: mask = 29; break;
                    default: mask = 90; break;
                }
                marr[i] ^= key ^ mask;
            } while (++i < marr.length);
            decoded[decodedIdx++] = new String(marr).intern();
            // Skips to the length character of the next chunk; the increment at the top of the
            // loop then steps past it.
            if ((encodedIdx += dchunk) < len) {
                dchunk = encoded.charAt(encodedIdx);
                continue;
            }
            if (lastPart) {
                break;
            }
            // second part uses its own key and first chunk length
            lastPart = true;
            encoded = "";
            len = encoded.length();
            dchunk = 0x0002;
            key = 35;
            encodedIdx = -1;
        }
        strings = decoded;
    }



    //#endregion Constants and fields

}
