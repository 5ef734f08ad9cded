/*
 * Binds a Boolean value to a Swing check box. `createComponent` builds the button, wires
 * `onAction` to store each click and enables it only in `ENABLED` access mode. `apply` pushes
 * values into the button, and `refreshState` re-reads the raw value through `fetchValue`. `apply`,
 * `onAction` and `defaultValue` all use `checkBox`, which is only set in `createComponent`, so
 * that method must run first.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class BooleanCheckBoxField extends ValueBinding<Boolean> {
    private AbstractButton checkBox;
    public ButtonFactory option;

    protected BooleanCheckBoxField(BooleanSource parent, ButtonFactory option) {
        super(parent);
        this.option = option;
    }

    @Override
    protected AbstractButton createComponent() {
        // Without items, the factory builds the button only when `count` is positive; otherwise a
        // plain `JCheckBox` gets the label text, or empty text when the label is null.
        if (CollectionUtil.isEmpty((Collection) this.option.items)) {
            boolean in = this.option.count.intValue() > 0;
            if (in) {
                this.checkBox = this.option.createButton();
            } else {
                String value = this.option.label != null ? this.option.label.toString() : "";
                this.checkBox = new JCheckBox(value);
            }
        } else {
            this.checkBox = this.option.createButton();
        }

        this.checkBox.addActionListener(this::onAction);
        // Disable the button if edit mode is not enabled
        this.checkBox.setEnabled(this.context.getAccessMode() == AccessMode.ENABLED);
        return this.checkBox;
    }

    @Override
    public AbstractButton getComponent() {
        return (AbstractButton) super.getComponent();
    }

    @Override
    public void apply(Boolean selected) {
        // A null value leaves the box unselected.
        this.checkBox.setSelected(selected != null && selected);
    }

    @Override
    protected Boolean fetchValue() {
        Object rawValue = this.getRawValue();
        // Any non-Boolean raw value reads as null.
        return rawValue instanceof Boolean ? (Boolean) rawValue : null;
    }

    @Override
    @Deprecated
    protected void refreshState(TypedValue2 value) {
        super.refreshState(value);
        Boolean val = this.fetchValue();
        this.updateValue(val);
    }

    private void onAction(ActionEvent e) {
        if (e.getSource() == this.checkBox) {
            // Outside `ENABLED` mode a click is undone, so false is stored.
            if (this.getContext().getAccessMode() != AccessMode.ENABLED) {
                this.checkBox.setSelected(false);
            }
            this.storeValue(this.checkBox.isSelected());
        }
    }

    @Override
    public Boolean defaultValue() {
        return this.checkBox.isSelected();
    }

    @Override
    protected String getToolTipText() {
        // The option's tooltip wins only when present and non-empty.
        if (this.option != null && !CollectionUtil.isEmpty(this.option.tooltip)) {
            return this.option.tooltip.toString();
        }
        return super.getToolTipText();
    }
}
