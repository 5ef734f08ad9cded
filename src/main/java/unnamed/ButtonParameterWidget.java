/*
 * Form entry for a boolean option whose Swing control is either a button or a checkbox built with
 * its ButtonFactory model.
 */
package unnamed;

import javax.swing.AbstractButton;

public class ButtonParameterWidget extends BooleanOption {

    public ButtonFactory model;

    public ButtonParameterWidget(Messages i18n, PropertyKey3 key, Accessor context, ButtonFactory model, ActionGroup icon) {
        super(i18n, key, context, icon);
        this.model = model;
    }

    @Override
    public AbstractButton createComponent() {
        String[] d = ActionContext.getNames();
        AbstractButton m;
        // A BUTTON key keeps the button binding's component only while ActionContext.getNames()
        // returns null. When names are present, or for any other key type, the result is a
        // checkbox bound to model.
        switch (key.getType()) {
            case BUTTON:
                m = new ButtonComponentBinding(this).getComponent();
                if (d != null) {
                    break;
                }
                return m;
            default:
                break;
        }
        m = new BooleanCheckBoxField(this, model).getComponent();
        return m;
    }

}
