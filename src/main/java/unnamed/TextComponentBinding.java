/*
 * Exposes a text component's text as a string holder. accept sets the text while the owner is
 * marked busy. It then puts the caret at the end of the document in STRING_LOG mode and at the
 * start otherwise.
 */
package unnamed;

import javax.swing.text.JTextComponent;

class TextComponentBinding implements StringHolder {
   final StringEditor owner;
   private final JTextComponent component;

   TextComponentBinding(StringEditor owner, JTextComponent component) {
      this.owner = owner;
      this.component = component;
   }

   @Override
   public String get() {
      return this.component.getText();
   }

   @Override
   public void accept(String text) {
      this.owner.setBusy(true);
      this.component.setText(text);
      this.owner.setBusy(false);
      // For example, after setting ten characters, the caret goes to 10 in STRING_LOG mode and to
      // 0 in any other mode.
      int caret = this.owner.getMode() == PropertyType.STRING_LOG ? this.component.getDocument().getLength() : 0;
      this.component.setCaretPosition(caret);
   }
}
