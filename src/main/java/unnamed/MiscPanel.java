package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The settings tab of the text option kept with the settings ({@link StringOption}): an editor of
 * its text, which takes every change at once.
 */
public class MiscPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea textArea = new JTextArea(12, 40);

	public MiscPanel() {
		super(new BorderLayout());
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		textArea.setText(StringOption.value);
		textArea.setCaretPosition(0);
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				StringOption.value = textArea.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				StringOption.value = textArea.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				StringOption.value = textArea.getText();
			}
		});
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}
}
