/*
 * Property node that reads its renderer and settings from its holder and shows itself as a text
 * editor bound to this node.
 */
package unnamed;

import javax.swing.JComponent;

public class ChartParameterWidget extends PropertyNode {

    public Category2 getRenderer() {
        return getHolder().getRenderer();
    }

    public Category4 getSettings() {
        return getHolder().getSettings();
    }

    public ChartParameterWidget(Messages i18n, PropertyKey3 key, Accessor context, ActionGroup c) {
        super(i18n, key, context, c);
    }

    @Override
    public ValueBinding<?> createPanel() {
        return new TextEditor(this);
    }

    @Override
    public JComponent createComponent() {
        return createPanel().getComponent();
    }
}
