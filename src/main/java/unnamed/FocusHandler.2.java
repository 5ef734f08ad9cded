package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class FocusHandler implements FocusListener {
    final TextComponent owner;
    private final JTextField field;

    FocusHandler(final TextComponent owner, final JTextField field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        TextComponent.filterEnabled = true;
        AppContext.getKeyDispatcher().addKeyFilter((KeyFilter) field);
        owner.selectAll();
        TextComponent.highlightColor = owner.getBackground();
        owner.setBackground(Palette.HIGHLIGHT);
    }

    @Override
    public void focusLost(final FocusEvent e) {
        if (!e.isTemporary()) {
            AppContext.getKeyDispatcher().removeKeyFilter((KeyFilter) field);
            TextComponent.filterEnabled = false;
            owner.setBackground(TextComponent.highlightColor);

            SwingUtilities.invokeLater(new FocusRequester(field));
        }
    }
}
