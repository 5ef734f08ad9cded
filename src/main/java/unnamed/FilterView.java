package unnamed;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The panel of a tool panel that sets how its map layer is drawn: the units, whether it is projected,
 * and its scale.
 */
public class FilterView extends JPanel {

	private static final long serialVersionUID = 1L;

	final ToolPanelModel owner;
	private final JComboBox<Unit> units = new JComboBox<>(Unit.values());
	private final JCheckBox projection = new JCheckBox();
	private final JSpinner scale = new JSpinner(new SpinnerNumberModel(Long.valueOf(1000L), Long.valueOf(1L),
			Long.valueOf(Long.MAX_VALUE), Long.valueOf(100L)));
	private MapLayer scene;

	public FilterView(ToolPanelModel owner) {
		super(new FlowLayout(FlowLayout.LEADING));
		this.owner = owner;
		units.setSelectedItem(Unit.getDefault());
		add(units);
		add(projection);
		add(scale);
		units.addActionListener(e -> apply());
		projection.addActionListener(e -> apply());
		scale.addChangeListener(e -> apply());
	}

	/** Shows the settings of the layer and applies the changes made in the panel to it. */
	public void setScene(MapLayer scene) {
		this.scene = null;
		if (scene != null) {
			units.setSelectedItem(scene.getUnits());
			projection.setSelected(scene.getProjected());
			scale.setValue(scene.getScale());
		}
		this.scene = scene;
	}

	private void apply() {
		if (scene != null) {
			scene.setUnits(getUnits());
			scene.setProjected(getProjection());
			scene.setScale(getScale());
		}
	}

	public Unit getUnits() {
		Unit unit = (Unit) units.getSelectedItem();
		return unit != null ? unit : Unit.getDefault();
	}

	public boolean getProjection() {
		return projection.isSelected();
	}

	public long getScale() {
		return ((Number) scale.getValue()).longValue();
	}
}
