package unnamed;

import app.keys.Flaggable;
import app.keys.KeyBinding;
import app.keys.ModifierMask;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The row of a key binding in a page of the mouse settings: its label and one field per modifier of the
 * binding. The fields are the candidates checked for duplicates across the page.
 */
public class PageItem extends JPanel {

	private static final long serialVersionUID = 1L;

	/** A field that shows one modifier of the binding. */
	static class ModifierField extends JTextField implements Candidate {
		private static final long serialVersionUID = 1L;

		ModifierField(String text) {
			super(text, 12);
		}

		@Override
		public BoundingBox2 getBox() {
			return new BoundingBox2();
		}

		@Override
		public boolean sameAs(Candidate other) {
			return other instanceof ModifierField field && !getText().isBlank()
					&& getText().trim().equalsIgnoreCase(field.getText().trim());
		}

		@Override
		public void setHighlighted(boolean highlighted) {
			setBackground(highlighted ? Color.PINK : UIManager.getColor("TextField.background"));
		}
	}

	private final KeyBinding binding;
	private final Runnable onChange;
	private final List<ModifierField> fields = new ArrayList<>();

	public PageItem(KeyBinding binding, Runnable onChange) {
		super(new FlowLayout(FlowLayout.LEADING));
		this.binding = binding;
		this.onChange = onChange;
		add(new JLabel(binding.getLabel() != null ? binding.getLabel().toString() : ""));
		List<Flaggable> modifiers = binding.getModifiers();
		if (modifiers != null) {
			for (Flaggable modifier : modifiers) {
				ModifierField field = new ModifierField(modifier.getLabel());
				field.addActionListener(e -> changed());
				fields.add(field);
				add(field);
			}
		}
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}

	public KeyBinding getBinding() {
		return binding;
	}

	/** The fields of the row, to be checked for duplicates. */
	public List<Candidate> getCandidates() {
		return Collections.unmodifiableList(new ArrayList<>(fields));
	}

	/** Whether every field holds modifiers that can be read. */
	public boolean isInputValid() {
		for (ModifierField field : fields) {
			String text = field.getText().trim();
			if (!text.isEmpty() && KeyBinding.parseModifiers(text).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Whether every field is filled. */
	public boolean isComplete() {
		for (ModifierField field : fields) {
			if (field.getText().isBlank()) {
				return false;
			}
		}
		return true;
	}

	/** Sets the modifiers of the binding from their text; true when the text could be read. */
	public boolean apply(String text) {
		List<ModifierMask> parsed = text != null ? KeyBinding.parseModifiers(text) : null;
		if (parsed == null || parsed.isEmpty() || binding.getModifiers() == null) {
			return false;
		}
		binding.getModifiers().clear();
		binding.getModifiers().addAll(parsed);
		for (int i = 0; i < fields.size() && i < parsed.size(); i++) {
			fields.get(i).setText(parsed.get(i).getLabel());
		}
		changed();
		return true;
	}
}
