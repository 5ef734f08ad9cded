package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builds the views that show the properties of an {@link Accessor} as a form.
 */
public final class Views {
	private Views() {
	}

	/** The form of the accessor's options; an empty panel for none. */
	public static JComponent create(Accessor accessor) {
		if (accessor == null) {
			return new JPanel();
		}
		return ConfigUtil.createPanel(accessor.getOptions());
	}

	/** The form of the accessor's options under its title. */
	public static JComponent buildView(Accessor accessor) {
		JComponent view = create(accessor);
		if (accessor != null && accessor.getTitle() != null && !accessor.getTitle().isEmpty()) {
			view.setBorder(BorderFactory.createTitledBorder(accessor.getTitle()));
		}
		return view;
	}
}
