/*
 * Builds a new record from the current state of the window's form and appends it to both the store
 * and the table. Marker positions chosen in two combos become the translations of two
 * identity-based matrices. Six check-row handles fill a PoseData, and the name combo selects the
 * camera key. When the second radio button is selected, anchor points, weight and enabled flag are
 * also set. The table row's text and date patterns come from the labels table, filled in the
 * static initializer.
 */
package unnamed;

import java.util.Arrays;

import geometry.Matrix4;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class ResetListener implements ActionListener {
    final RecordSearchFrame window;
    /**
     * Four strings used by position for fixed column texts and the start and end date patterns.
     */
    private static final String[] labels;
    static {
        // Decode the obfuscated string constants, block by block
        String[] strings = new String[4];
        int index = 0;
        String encoded = "";
        int modLength = encoded.length();
        int keyByte = 12;
        int keyIndex = -1;
        int key = 40;
        boolean lastBlock = false;

        // Same chunk reading as MouseAdapterListener: the chunk length comes from the character
        // after each chunk, and each character is XORed with key ^ mask, with the mask cycling
        // through seven values.
        if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            // Retrieve chunk from stream
            keyIndex++;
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
                        mask = 94;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (key ^ mask));
                i++;
            } while (i < chunk.length);

            strings[index++] = new String(chunk).intern();

            // Advance to next chunk or finish
            if ((keyIndex += keyByte) < modLength) {
                keyByte = encoded.charAt(keyIndex);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Continue with the second encoded block
            encoded = "";
            modLength = encoded.length();
            keyByte = 12;
            keyIndex = -1;
            key = 62;
            lastBlock = true;
        }
        // Published only after every slot is filled.
        labels = strings;
    }
    ResetListener(RecordSearchFrame ref) {

        window = ref;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        String item = window.valueField.getText();
        Settings4[] settings = EntryFrame.getSharedOptions();
        String nameString = (String )window.nameCombo.getSelectedItem();
        boolean defaultFlag = window.defaultBox.isSelected();

        Date startTime = window.startPicker.getDate();
        Date endTime = window.endPicker.getDate();
        // Duration in milliseconds, shown in column 6. For example, start 10:00 and end 10:30
        // gives 1,800,000.
        long currentTime = endTime.getTime() - startTime.getTime();
        boolean extendedFlag = window.extendedBox.isSelected();
        // When the combo is absent, an empty key is used for the lookup.
        String selectedItem = (String) (window.oneCombo != null ? window.oneCombo.getSelectedItem() : "");
        Marker3 marker = window.oneEntries.get(selectedItem);
        MutablePoint3f point3f = new MutablePoint3f();
        // Without a marker, the point stays default-constructed.
        if (marker != null) {
            point3f = new MutablePoint3f(marker.getPosition());
        }
        // Identity plus translation only, so the matrix moves to the marker position without
        // rotating.
        Matrix4 oneTransform = new Matrix4();
        oneTransform.setIdentity();
        oneTransform.setTranslation(new Vector3Float(point3f.x, point3f.y, point3f.z));
        String twoItem = (String) (window.twoCombo != null ? window.twoCombo.getSelectedItem() : "");
        Marker3 marker2 = window.twoEntries.get(twoItem);
        MutablePoint3f twoPoint = new MutablePoint3f();
        if (marker2 != null) {
            twoPoint = new MutablePoint3f(marker2.getPosition());
        }
        Matrix4 twoTransform = new Matrix4();
        twoTransform.setIdentity();
        twoTransform.setTranslation( new Vector3Float(twoPoint.x, twoPoint.y, twoPoint.z));
        PoseData poseData = new PoseData();
        // Copies handles one to six into origin, rotation, scale, offset, tilt and pan in that
        // order, matching the order MouseAdapterListener reads them back.
        FormUtils.writeCheckRow(window.handleOne, poseData.origin);
        FormUtils.writeCheckRow(window.handleTwo, poseData.rotation);
        FormUtils.writeCheckRow(window.handleThree, poseData.scale);
        FormUtils.writeCheckRow(window.handleFour, poseData.offset);
        FormUtils.writeCheckRow(window.handleFive, poseData.tilt);
        FormUtils.writeCheckRow(window.handleSix, poseData.pan);
        // Null when no entry matches the selected name.
        CameraKey cameraKey = window.itemMap.get(nameString);
        // The id is the current record count plus one, so 4 records give "5". The creation time
        // comes from the store's clock, and twoTransform is passed before oneTransform.
        Record2 record = new Record2("" + (window.store.getRecords().size() + 1), item, cameraKey, extendedFlag, twoTransform, oneTransform, window.store.getClock().getTimeInMillis(), defaultFlag, startTime.getTime(), endTime.getTime());
        record.setPose(poseData);
        // Anchoring applies only when secondRadio exists and is selected.
        if (window.secondRadio != null && window.secondRadio.isSelected()) {
            record.setAnchored(true);
            String anchorStartItem = (String) window.firstCombo.getSelectedItem();
            Marker3 startMarker = window.oneEntries.get(anchorStartItem);
            MutablePoint3f anchorStart = new MutablePoint3f();
            if (startMarker != null) {
                anchorStart = new MutablePoint3f(startMarker.getPosition());
            }
            record.setAnchorStart(anchorStart);
            String anchorEndItem = (String) window.firstCombo.getSelectedItem();
            Marker3 endMarker = window.oneEntries.get(anchorEndItem);
            MutablePoint3f anchorEnd = new MutablePoint3f();
            if (endMarker != null) {
                anchorEnd = new MutablePoint3f(endMarker.getPosition());
            }
            record.setAnchorEnd(anchorEnd);
            // Float.parseFloat throws on non-numeric text, which ends the handler before the
            // record is added to the store or the table.
            record.setWeight(Float.parseFloat(window.nameField2.getText()));
            record.setEnabled(window.enabledBox.isSelected());
            // With shared options present, the anchored flag is cleared again after the anchor
            // data is set.
            if (settings != null) {
                record.setAnchored(false);
            }
        } else {
            record.setAnchored(false);
        }
        // The record is stored before its table row is added.
        window.store.getRecords().add(record);
        // Nine values fill model columns 0 to 8: id, item, name, three fixed labels, duration,
        // start and end.
        Object[] rowValues = new Object[9];
        rowValues[0] = record.getId();
        rowValues[1] = item;
        rowValues[2] = nameString;
        String[] strArray = labels;
        rowValues[3] = strArray[0];
        // Columns 4 and 5 share the same label.
        rowValues[4] = strArray[2];
        rowValues[5] = strArray[2];
        rowValues[6] = FormUtils.formatDuration(currentTime);
        rowValues[7] = DateTimeUtils.formatWithPattern(startTime, strArray[1]);
        rowValues[8] = DateTimeUtils.formatWithPattern(endTime, strArray[3]);
        window.tableModel.addRow(rowValues);
    }
}
