/*
 * Edits a placement's transform and constraints in a dialog built on EntryFrame's panels. The
 * constructor keeps the placement and its element, then fills the rows that the build methods
 * create: two XYZ rows derived from a scaled matrix and the document position, six check rows from
 * the placement's tx to rz params, and an optional account choice. The OK handler runs that path
 * in reverse, writing a translation-only matrix, a distance marker, the chosen account and the
 * check states back onto the placement before hiding the dialog. All labels and layout constraints
 * come from stringTable, which the static initializer fills.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Point3;
import net.miginfocom.swing.MigLayout;

public class TransformDialog2 extends EntryFrame {
    private JPanel panel;
    /**
     * Element of the placement; buildNameRow reads its name and transform, and the OK handler
     * assigns it back to the placement.
     */
    Category3 element = null;
    /**
     * Reference properties of element, passed to setTransform when the reset button restores the
     * identity.
     */
    PropertyStore matrix = null;
    private CameraKey placement = null;
    /**
     * Account lookup by display name, filled in createItemControls; when two accounts share a
     * name, the one added last wins.
     */
    private HashMap<String, Account> itemsByName = new HashMap<>();
    /**
     * Product of the document's map scale and a placement or element matrix; its m03, m13 and m23
     * entries are the translation shown in the XYZ rows. It stays null until one of those matrices
     * is present.
     */
    private Matrix4 translation = null;
    /**
     * Six check rows for tx, ty, tz, rx, ry and rz in that order; the constructor loads them from
     * the placement params and the OK handler writes them back in the same order.
     */
    private CheckRow inputField1 = null;
    private CheckRow inputField2 = null;
    private CheckRow inputField3 = null;
    private CheckRow inputField4 = null;
    private CheckRow inputField5 = null;
    private CheckRow inputField6 = null;
    private ItemControls comboRow;
    private AdjustRow firstValues;
    private AdjustRow secondValues;
    /**
     * List from store.getOwners(); the OK handler appends the placement here when the store has no
     * account for the element.
     */
    private List<CameraKey> owners;

    public HashMap<String, Account> getItemsByName() { return this.itemsByName; }

    public TransformDialog2(MainFrame6 frame, CameraKey placement) {
        super(TransformDialog2.stringTable[30], frame, null);
        this.placement = placement;
        // With no placement the dialog keeps its base layout, and none of the borders or values
        // below are set.
        if (this.placement == null) {
            return;
        } else {
            this.nameRow.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TransformDialog2.stringTable[23], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            this.filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TransformDialog2.stringTable[33], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            this.tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TransformDialog2.stringTable[22], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            this.element = this.placement.getElement();
            // A null element also stops setup, after the three borders have been set.
            if (this.element == null) {
                return;
            } else {
                // element and matrix are set before refresh because buildNameRow reads both;
                // firstValues, secondValues, comboRow and the six check rows are assigned only in
                // the build methods, so those must have run by the time the lines after refresh
                // read them.
                this.owners = this.store.getOwners();
                this.matrix = this.element.getReferenceProperties();
                this.refresh();
                Matrix4 placementMatrix = this.placement.getMatrix();
                Document3 document = SelectionManager.getCurrentSettings().getDocument();
                // The scale comes first and the placement matrix is multiplied onto it, so
                // translation equals scale times placementMatrix.
                if (placementMatrix != null) {
                    Log.LOG.error(TransformDialog2.stringTable[19]);
                    MapScale scale = Document3.toMapScale(document, true);
                    this.translation = new Matrix4(scale);
                    this.translation.mul(placementMatrix);
                }

                // The first row shows only the matrix translation and is left empty when the
                // placement has no matrix.
                this.firstValues.xField.setText(placementMatrix != null? "" + FormUtils.truncate3(this.translation.m03): "");
                this.firstValues.yField.setText(placementMatrix != null? "" + FormUtils.truncate3(this.translation.m13): "");
                this.firstValues.zField.setText(placementMatrix != null? "" + FormUtils.truncate3(this.translation.m23): "");
                Point3 position = document.getPositionOf(this.placement.getName(), true);
                // The second row adds the document's position for the placement name to the same
                // translation; for example, m03 = 1.5 and position.x = 2.25 put 3.75 in the x
                // field.
                this.secondValues.xField.setText("" + FormUtils.truncate3(this.translation.m03 + position.x));
                this.secondValues.yField.setText("" + FormUtils.truncate3(this.translation.m13 + position.y));
                this.secondValues.zField.setText("" + FormUtils.truncate3(this.translation.m23 + position.z));
                JLabel label = this.secondValues.xDeltaLabel;
                String prefix = TransformDialog2.stringTable[46];
                // A sign string is added only for non-negative values, because negative numbers
                // already print their own minus; position.x = -0.5 gives the prefix followed by
                // -0.5.
                String sign = position.x >= 0.0D? TransformDialog2.stringTable[5]: "";
                float value = FormUtils.truncate3(position.x);
                label.setText(prefix + sign + value + "");
                label = this.secondValues.yDeltaLabel;
                prefix = TransformDialog2.stringTable[45];
                sign = position.y >= 0.0D? TransformDialog2.stringTable[27]: "";
                value = FormUtils.truncate3(position.y);
                label.setText(prefix + sign + value + "");
                label = this.secondValues.zDeltaLabel;
                prefix = TransformDialog2.stringTable[37];
                sign = position.z >= 0.0D? TransformDialog2.stringTable[27]: "";
                value = FormUtils.truncate3(position.z);
                label.setText(prefix + sign + value + "");
                CheckState tx = this.placement.getParams().tx;
                CheckState ty = this.placement.getParams().ty;
                CheckState tz = this.placement.getParams().tz;
                CheckState rx = this.placement.getParams().rx;
                CheckState ry = this.placement.getParams().ry;
                CheckState rz = this.placement.getParams().rz;
                // Each params state is copied into its matching check row.
                FormUtils.readCheckRow(tx, this.inputField1);
                FormUtils.readCheckRow(ty, this.inputField2);
                FormUtils.readCheckRow(tz, this.inputField3);
                FormUtils.readCheckRow(rx, this.inputField4);
                FormUtils.readCheckRow(ry, this.inputField5);
                FormUtils.readCheckRow(rz, this.inputField6);
                // When an account is already set, the checkbox is ticked and the combo and button
                // are enabled, as the checkbox listener does on a manual tick; selected is
                // assigned directly so it holds the account even before the combo fires.
                if (this.placement.getAccount() != null) {
                    this.comboRow.checkBox.setSelected(true);
                    this.comboRow.selected = this.placement.getAccount();
                    this.comboRow.combo.setSelectedItem(this.placement.getAccount().getName());
                    this.comboRow.checkBox.setEnabled(true);
                    this.comboRow.combo.setEnabled(true);
                    this.comboRow.button.setEnabled(true);
                }

            }
        }
    }

    @Override
    protected void buildNameRow() {
        JLabel nameLabel = new JLabel(TransformDialog2.stringTable[10]);
        this.nameRow.add(nameLabel, TransformDialog2.stringTable[36]);
        JLabel elementLabel = new JLabel(this.element.getName());
        this.nameRow.add(elementLabel, TransformDialog2.stringTable[35]);
        JButton resetButton = new JButton(TransformDialog2.stringTable[41]);
        // Reset sets the element's transform back to identity with its reference properties, then
        // dispatches the element so that listeners see the change.
        resetButton.addActionListener((event) -> {
            MapScale identity = new MapScale();
            identity.setIdentity();
            this.element.setTransform(identity, this.matrix, true, true, true);
            MainFrame6.dispatchEvent(this.element);
        });
        this.nameRow.add(resetButton, TransformDialog2.stringTable[21]);
        Matrix4 elementMatrix = this.element.getTransform();
        Document3 document = SelectionManager.getCurrentSettings().getDocument();
        // The same counter is passed to both addAdjustRow calls, so the two rows share its running
        // value.
        AtomicInteger counter = new AtomicInteger(1);
        // This is the same scale-times-matrix product the constructor builds, here taken from the
        // element's own transform.
        if (elementMatrix != null) {
            Log.LOG.error(TransformDialog2.stringTable[24]);
            MapScale scale = Document3.toMapScale(document, true);
            this.translation = new Matrix4(scale);
            this.translation.mul(elementMatrix);
        }

        // The first row gets no extra label and false for the last flag, while the second row gets
        // a label and true; linkTo then ties the first row to the second.
        this.firstValues = FormUtils.addAdjustRow(this.nameRow, TransformDialog2.stringTable[8], "", this.translation, counter, false);
        this.firstValues.arrange();
        this.firstValues.setEditable(true);
        this.firstValues.setSyncEnabled(true);
        JButton applyButton = new JButton(TransformDialog2.stringTable[26]);
        applyButton.addActionListener((event) -> {
            // Float.parseFloat throws NumberFormatException if any of the three fields holds
            // non-numeric text, and the element is then not dispatched.
            Point3 world = document.toWorld(Float.parseFloat(this.firstValues.xField.getText()), Float.parseFloat(this.firstValues.yField.getText()), Float.parseFloat(this.firstValues.zField.getText()), true);
            Matrix4 offset = new Matrix4();
            offset.setIdentity();
            offset.m03 = (float)world.x;
            offset.m13 = (float)world.y;
            offset.m23 = (float)world.z;
            MainFrame6.dispatchEvent(this.element);
        });
        this.nameRow.add(applyButton, TransformDialog2.stringTable[25]);
        if (elementMatrix != null) {
            Log.LOG.error(TransformDialog2.stringTable[24]);
            MapScale scale = Document3.toMapScale(document, true);
            this.translation = new Matrix4(scale);
            this.translation.mul(elementMatrix);
        }

        this.secondValues = FormUtils.addAdjustRow(this.nameRow, TransformDialog2.stringTable[38], TransformDialog2.stringTable[17], this.translation, counter, true);
        this.secondValues.arrange();
        this.secondValues.setEditable(true);
        this.secondValues.setSyncEnabled(true);
        this.firstValues.linkTo(this.secondValues);
    }

    @Override
    protected void buildDateRow() {
        JLabel firstLabel = new JLabel(TransformDialog2.stringTable[12]);
        this.filterPanel.add(firstLabel, TransformDialog2.stringTable[7]);
        JLabel secondLabel = new JLabel(TransformDialog2.stringTable[39]);
        this.filterPanel.add(secondLabel, TransformDialog2.stringTable[34]);
        JLabel thirdLabel = new JLabel(TransformDialog2.stringTable[3]);
        this.filterPanel.add(thirdLabel, TransformDialog2.stringTable[31]);
        // Rows are numbered 1 to 6 in the order tx, ty, tz, rx, ry, rz, which matches the order
        // used when reading and writing params.
        this.inputField1 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[2], 1, "", "", "", false, true);
        this.inputField2 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[40], 2, "", "", "", false, true);
        this.inputField3 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[0], 3, "", "", "", false, true);
        this.inputField4 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[6], 4, "", "", "", false, true);
        this.inputField5 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[1], 5, "", "", "", false, true);
        this.inputField6 = FormUtils.addCheckRow(this.filterPanel, TransformDialog2.stringTable[44], 6, "", "", "", false, true);
    }

    @Override
    protected void buildTable() {
        // The account-selection controls fill tablePanel in place of a table.
        this.comboRow = this.createItemControls();
    }

    @Override
    protected void buildButtonPanel() {
        JButton okButton = new JButton(TransformDialog2.stringTable[16]);
        okButton.addActionListener((event) -> {
            // The placement takes the element's name and the element itself before any parsed
            // values are written.
            this.placement.setName(this.element.getName());
            this.placement.setElement(this.element);
            // All six fields must parse as floats; otherwise parseFloat throws
            // NumberFormatException and the rest of the handler is skipped, although the name and
            // element have already been set.
            float firstX = Float.parseFloat(this.firstValues.xField.getText());
            float firstY = Float.parseFloat(this.firstValues.yField.getText());
            float firstZ = Float.parseFloat(this.firstValues.zField.getText());
            float secondX = Float.parseFloat(this.secondValues.xField.getText());
            float secondY = Float.parseFloat(this.secondValues.yField.getText());
            float secondZ = Float.parseFloat(this.secondValues.zField.getText());
            Log.LOG.error(TransformDialog2.stringTable[43]);
            // The stored matrix is the identity with the first row as its translation, so any
            // rotation or scale in the old placement matrix is replaced.
            Matrix4 offset = new Matrix4();
            offset.setIdentity();
            offset.m03 = firstX;
            offset.m13 = firstY;
            offset.m23 = firstZ;
            this.placement.setMatrix(offset);
            // The marker carries the second row minus the first; first (1, 2, 3) and second (4, 2,
            // 0) give (3, 0, -3).
            Point3 distance = new Point3(secondX - firstX, secondY - firstY, secondZ - firstZ);
            Marker3 marker = new Marker3(RecordType.STRUCTURE, "", 0L, distance.x, distance.y, distance.z, false, "", true);
            this.placement.addMarker(marker);
            // When the box is unticked, any account already on the placement is left as it was.
            if (this.comboRow.checkBox.isSelected()) {
                this.placement.setAccount(this.comboRow.selected);
            }

            CheckState tx = this.placement.getParams().tx;
            CheckState ty = this.placement.getParams().ty;
            CheckState tz = this.placement.getParams().tz;
            CheckState rx = this.placement.getParams().rx;
            CheckState ry = this.placement.getParams().ry;
            CheckState rz = this.placement.getParams().rz;
            FormUtils.writeCheckRow(this.inputField1, tx);
            FormUtils.writeCheckRow(this.inputField2, ty);
            FormUtils.writeCheckRow(this.inputField3, tz);
            FormUtils.writeCheckRow(this.inputField4, rx);
            FormUtils.writeCheckRow(this.inputField5, ry);
            FormUtils.writeCheckRow(this.inputField6, rz);
            // Only placements whose element has no account in the store are added to owners.
            if (this.store.getAccountFor(this.element) == null) {
                this.owners.add(this.placement);
            }

            this.setVisible(false);
        });
        this.buttonPanel.setLayout(new MigLayout("", TransformDialog2.stringTable[4], TransformDialog2.stringTable[28]));
        this.buttonPanel.add(okButton, TransformDialog2.stringTable[29]);
        JButton cancelButton = new JButton(TransformDialog2.stringTable[32]);
        cancelButton.addActionListener((event) -> {
            // Cancel asks for confirmation and hides the dialog only on YES; no placement values
            // are written in either case.
            int answer = JOptionPane.showConfirmDialog(this, TransformDialog2.stringTable[14], TransformDialog2.stringTable[18], JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                this.setVisible(false);
            }

        });
        this.buttonPanel.add(cancelButton, TransformDialog2.stringTable[20]);
    }

    private ItemControls createItemControls() {
        Settings4[] sharedOptions = EntryFrame.getSharedOptions();
        ItemControls controls = new ItemControls();
        List accounts = null;
        // Without a store, accounts stays null and the combo starts empty.
        if (this.store != null) {
            accounts = this.store.getAccounts();
        }

        String[] names = null;
        if (accounts != null) {
            names = new String[accounts.size()];

            // Names fill the combo in list order, and each account is registered in itemsByName
            // under its name.
            for(int i = 0; i < accounts.size(); ++i) {
                Account account = (Account)accounts.get(i);
                names[i] = account.getName();
                this.itemsByName.put(account.getName(), account);
            }
        }

        // An empty account list also falls through to an empty combo.
        if (names != null && names.length > 0) {
            controls.combo = new JComboBox(names);
        } else {
            controls.combo = new JComboBox();
        }

        // The combo and button start disabled, and only the checkbox enables them.
        controls.combo.setEnabled(false);
        // Each combo change resolves the selected name to its account; an unknown or null name
        // yields null.
        controls.combo.addActionListener((event) -> {
            String selectedName = (String)controls.combo.getSelectedItem();
            controls.selected = this.itemsByName.get(selectedName);
        });
        controls.button = new JButton(TransformDialog2.stringTable[9]);
        controls.button.setEnabled(false);
        controls.checkBox = new JCheckBox(TransformDialog2.stringTable[11], false);
        // Ticking the box enables both controls and unticking disables them; selected is resolved
        // again so that it matches the combo even if the combo never fired.
        controls.checkBox.addActionListener((event) -> {
            JCheckBox source = (JCheckBox)event.getSource();
            controls.combo.setEnabled(source.isSelected());
            controls.button.setEnabled(source.isSelected());
            String selectedName = (String)controls.combo.getSelectedItem();
            controls.selected = this.itemsByName.get(selectedName);
        });
        this.tablePanel.add(controls.checkBox, TransformDialog2.stringTable[15]);
        this.tablePanel.add(controls.combo, TransformDialog2.stringTable[13]);
        // Opens an account window for the current name, or does nothing when no account matches
        // it.
        controls.button.addActionListener((event) -> {
            String selectedName = (String)controls.combo.getSelectedItem();
            Account account = this.itemsByName.get(selectedName);
            if (account == null) {
                return;
            } else {
                (new MainFrame5(this.store, account)).setVisible(true);
            }
        });
        this.tablePanel.add(controls.button, TransformDialog2.stringTable[42]);
        return controls;
    }

    private static final String[] stringTable;

    static {
        // The decoder reads packed as length-prefixed parts: partLength holds the first part's
        // length, and after each part the next char gives the length of the following one.
        String[] table = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\r';
        int offset = -1;
        int key = 83;
        boolean lastPass = false;

        if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int i = 0;

            // each char is XORed with the pass key and a mask cycling over seven values
            do {
                int mask;
                // The mask is chosen by the char's index modulo 7, so equal chars at different
                // positions are combined with different values.
                switch (i % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            // intern makes equal entries share a single String instance.
            table[count++] = new String(chars).intern();
            // offset now points at the length char of the next part; the increment at the top of
            // the loop steps past it.
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }

            // When the first pass runs out, the second pass is set up once with its own source,
            // starting length and key, and finishing that pass ends the loop.
            if (lastPass) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            partLength = '\t';
            offset = -1;
            key = 111;
            lastPass = true;
        }

        stringTable = table;
    }
}
