package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A placeholder binding for Boolean values: apply ignores its argument, fetchValue and
 * defaultValue give false, and createComponent gives null. getComponent returns a new empty JLabel
 * on every call.
 */
public class BooleanLabelBinding extends ValueBinding<Boolean> {
   public BooleanLabelBinding(BooleanSource source) {
      super(source);
   }

   @Override
   protected void apply(Boolean value) {
   }

   @Override
   protected Boolean fetchValue() {
      return false;
   }

   @Override
   public Boolean defaultValue() {
      return false;
   }

   @Override
   protected JComponent createComponent() {
      return null;
   }

   @Override
   public JComponent getComponent() {
      return new JLabel();
   }
}
