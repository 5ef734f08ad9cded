/*
 * Binds a ButtonFactory value to a button built by the widget's model. createComponent makes the
 * button, enables it only in ENABLED access mode and makes clicks reset the binding to its
 * default, which is the model itself. apply attaches a factory to that button, and refreshState
 * re-reads the raw value as a factory.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ButtonComponentBinding extends ValueBinding<ButtonFactory> {
    private AbstractButton button;
    private ButtonFactory model;

    protected ButtonComponentBinding(ButtonParameterWidget widget) {
        super(widget);
        this.model = widget.model;
    }

    @Override
    protected AbstractButton createComponent() {
        // The button field is set only here, and apply and handleAction both use it, so
        // createComponent has to run before either of them.
        this.button = this.model.createButton();
        this.button.addActionListener(this::handleAction);
        this.button.setEnabled(this.context.getAccessMode() == AccessMode.ENABLED);
        return this.button;
    }

    @Override
    public AbstractButton getComponent() {
        return (AbstractButton) super.getComponent();
    }

    @Override
    protected void apply(ButtonFactory factory) {
        if (factory != null) {
            factory.attach(this.button);
        }

    }

    @Override
    protected ButtonFactory fetchValue() {
        Object raw = this.getRawValue();
        // A raw value of any other type, or null, gives null, and apply then does nothing.
        return raw instanceof ButtonFactory ? (ButtonFactory)raw : null;
    }

    @Override
    @Deprecated
    protected void refreshState(TypedValue2 value) {
        super.refreshState(value);
        this.updateValue(this.fetchValue());
    }

    @Override
    public ButtonFactory defaultValue() {
        return this.model;
    }

    /**
     * Events from other sources are ignored; a click on this button calls resetToDefault, whose
     * default here is the model.
     */
    private void handleAction(ActionEvent event) {
        if (event.getSource() == this.button) {
            this.resetToDefault();
        }

    }

    @Override
    protected String getToolTipText() {
        // The model's tooltip is used when there is a model and its tooltip is not empty by
        // CollectionUtil.isEmpty; otherwise the superclass text applies.
        return this.model != null && !CollectionUtil.isEmpty(this.model.tooltip) ? this.model.tooltip.toString() : super.getToolTipText();
    }
}
