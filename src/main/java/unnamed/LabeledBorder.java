package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A titled border of a panel whose title is shown as the label shows it: its text, font and
 * colour.
 */
public class LabeledBorder extends TitledBorder {

	private static final long serialVersionUID = 1L;

	private final JLabel label;
	private final Component component;

	public LabeledBorder(JLabel label, Component component, Border border) {
		super(border, label.getText());
		this.label = label;
		this.component = component;
		setTitleFont(label.getFont());
		setTitleColor(label.getForeground());
	}

	/** The label that gives the title. */
	public JLabel getLabel() {
		return label;
	}

	/** The component the border is drawn around. */
	public Component getComponent() {
		return component;
	}
}
