/*
 * Turns presses on the window's record table into edits, with the selected column choosing the
 * action. Column 0 deletes the row and its record. Column 2 opens a frame to pick a camera key,
 * column 3 opens the pose dialog, column 4 opens an item edit dialog, and columns 7 and 8 edit the
 * start and end times. Which mouse buttons count, and whether each branch returns early, depend on
 * EntryFrame's shared options. Texts, titles, layout constraints and date patterns come from the
 * labels table, which is filled in the static initializer.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.MutablePoint2f;
import net.miginfocom.swing.MigLayout;

class MouseAdapterListener implements MouseListener {
    /**
     * Fourteen strings used by position in mousePressed as dialog texts, frame titles, MigLayout
     * constraints and date patterns.
     */
    private static final String[] labels;
    static {
        // Decode the obfuscated string constants, block by block
        String[] strings = new String[14];
        // index counts filled slots, keyByte is the length of the next chunk, keyIndex is the read
        // position and key is the per-block XOR key.
        int index = 0;
        String encoded = "";
        int modLength = encoded.length();
        int keyByte = 26;
        int keyIndex = -1;
        int key = 22;
        boolean lastBlock = false;

        // The text is read as a sequence of chunks. The first chunk's length is keyByte. After
        // each chunk, the character at the next position gives the following chunk's length, and
        // the keyIndex++ at the top of the loop skips over that length character.
        if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            // Retrieve chunk from stream
            keyIndex++;
            // A length character pointing past the end of the text makes substring throw
            // StringIndexOutOfBoundsException.
            char[] chunk = encoded.substring(keyIndex, keyIndex + keyByte).toCharArray();
            int i = 0;
            do {
                // Decrypt each character with the key
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                // XOR with key ^ mask, where the mask cycles through seven values by position
                // within the chunk.
                chunk[i] = (char) (chunk[i] ^ (key ^ mask));
                i++;
            } while (i < chunk.length);

            strings[index++] = new String(chunk).intern();

            // Advance to next chunk or finish
            if ((keyIndex += keyByte) < modLength) {
                keyByte = encoded.charAt(keyIndex);
                continue;
            }
            // The second block ends the loop. After the first block, the state is reset so the
            // second block is read with its own first length and key.
            if (lastBlock) {
                break;
            }
            // Continue with the second encoded block
            encoded = "";
            modLength = encoded.length();
            keyByte = 14;
            keyIndex = -1;
            key = 90;
            lastBlock = true;
        }
        // Published only after every slot is filled.
        labels = strings;
    }


    final RecordSearchFrame window;

    MouseAdapterListener(RecordSearchFrame ref) {
        window = ref;
    }

    @Override
    public void mouseReleased(MouseEvent event) {

    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Read on every press. A null value makes primary-button presses ignored and makes each
        // column branch return once it has run.
        Settings4[] settings = EntryFrame.getSharedOptions();

        MutablePoint2f point2f = new MutablePoint2f(event.getX(), event.getY());

        int index = 0;
        index++;

        // Button 1 (primary) goes on only when shared options exist, button 3 (secondary) always
        // goes on, and any other button is ignored.
        switch (event.getButton()) {
            case 1:
                if (settings != null) {
                    break;
                }
                return;
            case 3:
                break;
            default:
                return;
        }

        // Acts on the table's current selection rather than on the press coordinates.
        int row = window.table.getSelectedRow();
        int column = window.table.getSelectedColumn();
        // Model column 0 holds the record id, which is looked up in the store.
        String id = (String) window.tableModel.getValueAt(row, 0);
        Record2 record =  window.store.find(id);

        // Deletion needs a YES answer to the confirm dialog. The model row is removed first, then
        // the record is removed from the store's list.
        if (column == 0) {
            if (record == null) {
                return;
            }
            String[] clsArray = labels;
            if (JOptionPane.showConfirmDialog(window, clsArray[2], clsArray[11],  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            window.tableModel.removeRow(row);

            window.store.getRecords().remove(record);
            if (settings == null) {
                return;
            }
        }
        // Builds a small frame around the shared choiceCombo, preselecting the record's camera key
        // name when it has one. The OK listener receives the record, row and frame; the close
        // listener receives only the frame. pack runs after the buttons are added, so the frame is
        // sized to hold them.
        if (column == 2) {
            window.choiceCombo.addActionListener(new NoOpDialogListener(this));
            if (record.cameraKey != null) {
                window.choiceCombo.setSelectedItem(record.cameraKey.getName());
            }
            String[] clsArray = labels;
            JFrame frame = new JFrame(clsArray[10]);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().setLayout(new MigLayout("", clsArray[8], clsArray[3]));
            frame.getContentPane().add( window.choiceCombo, clsArray[12]);
            frame.setVisible(true);
            JButton button1 = new JButton(clsArray[5]);
            button1.addActionListener(new SelectDialogOkListener(this, record, row, frame));
            frame.getContentPane().add(button1, clsArray[13]);
            JButton button2 = new JButton(clsArray[4]);
            button2.addActionListener(new CloseDialogListener(this, frame));
            frame.getContentPane().add(button2, clsArray[9]);
            frame.pack();
            if (settings == null) {
                return;
            }
        }
        if (column == 3) {
            // Passes the pose's six checked flags in the order origin, rotation, scale, offset,
            // tilt, pan, which is the same order ResetListener fills from handles one to six.
            PoseData pose = record.getPose();
            window.openDialog(pose.origin.checked, pose.rotation.checked, pose.scale.checked, pose.offset.checked, pose.tilt.checked, pose.pan.checked);
            if (settings == null) {
                return;
            }
        }
        if (column == 4) {
            String[] clsArray = labels;
            // The edit dialog's filter panel gets a centered titled border, and its tablePanel is
            // removed from groupPanel before refresh and display.
            EntryFrame entryFrame = new ItemEditDialog(this, clsArray[0], window.context, window.store);
            entryFrame.filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), clsArray[6], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            entryFrame.groupPanel.remove(entryFrame.tablePanel);
            entryFrame.refresh();
            entryFrame.setVisible(true);
            if (settings == null) {
                return;
            }
        }
        // Column 5 has no action.
        if (column != 5) {
            if (column == 7) {
                // Preloads the picker by mutating the Date it returns, then reads the picker's
                // date back and stores it as the record's new start time.
                window.startPicker.getDate().setTime(record.getStartTime());
                window.startPicker.setVisible(true);
                Date date = window.startPicker.getDate();

                record.setStartTime(date.getTime());
                // Column 6 is refreshed with the recomputed duration, and columns 7 and 8 are
                // refreshed with both times reformatted.
                window.tableModel.setValueAt( FormUtils.formatDuration(record.getDuration()), row, 6);
                window.tableModel.setValueAt( DateTimeUtils.formatWithPattern(new Date(record.getStartTime()), labels[1]), row, 7);
                window.tableModel.setValueAt( DateTimeUtils.formatWithPattern(new Date(record.getEndTime()), labels[7]), row, 8);
                if (settings == null) {
                    return;
                }
            }
            if (column == 8) {
                // Same sequence as the start-time branch, applied to the end time through
                // endPicker.
                window.endPicker.getDate().setTime(record.getEndTime());
                window.endPicker.setVisible(true);
                Date date = window.endPicker.getDate();

                record.setEndTime(date.getTime());
                window.tableModel.setValueAt(FormUtils.formatDuration(record.getDuration()), row, 6);
                window.tableModel.setValueAt(DateTimeUtils.formatWithPattern(new Date(record.getStartTime()), labels[7]), row, 7);
                window.tableModel.setValueAt( DateTimeUtils.formatWithPattern(new Date(record.getEndTime()), labels[7]), row, 8);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {

    }

    @Override
    public void mouseEntered(MouseEvent event) {

    }

    @Override
    public void mouseExited(MouseEvent event) {

    }
}
