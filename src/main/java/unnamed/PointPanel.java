package unnamed;

import geometry.MutablePoint3d;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A row of three fields showing the coordinates of one point.
 * Written from its single call site (ConfigPanel): bundle for labels, editable flag,
 * the kind of value shown, whether the fields are enabled, and an optional listener
 * told when a field is edited.
 */
public class PointPanel extends JPanel {

    private final ResourceBundle bundle;
    private final Runnable onEdit;
    private final JFormattedTextField[] fields = new JFormattedTextField[3];
    private MutablePoint3d point = new MutablePoint3d();

    public PointPanel(ResourceBundle bundle, boolean editable, ColumnValueType valueType,
                      Availability availability, Runnable onEdit) {
        super(new GridLayout(1, 6, 4, 0));
        this.bundle = bundle;
        this.onEdit = onEdit;
        String[] axes = {"X", "Y", "Z"};
        for (int i = 0; i < 3; i++) {
            JLabel label = new JLabel(labelFor(axes[i]), SwingConstants.RIGHT);
            JFormattedTextField field = new JFormattedTextField(Double.valueOf(0));
            field.setColumns(10);
            field.setEditable(editable);
            field.setEnabled(availability == null || availability == Availability.ENABLED);
            final int axis = i;
            field.addPropertyChangeListener("value", e -> fieldEdited(axis));
            fields[i] = field;
            add(label);
            add(field);
        }
    }

    private String labelFor(String axis) {
        if (bundle != null && bundle.containsKey(axis)) {
            return bundle.getString(axis);
        }
        return axis;
    }

    private void fieldEdited(int axis) {
        Object value = fields[axis].getValue();
        if (!(value instanceof Number)) {
            return;
        }
        double v = ((Number) value).doubleValue();
        switch (axis) {
            case 0: point.setXDouble(v); break;
            case 1: point.setYDouble(v); break;
            default: point.setZDouble(v); break;
        }
        if (onEdit != null) {
            onEdit.run();
        }
    }

    public void setPoint(MutablePoint3d p) {
        point = p == null ? new MutablePoint3d() : p;
        fields[0].setValue(point.getXDouble());
        fields[1].setValue(point.getYDouble());
        fields[2].setValue(point.getZDouble());
    }
}
