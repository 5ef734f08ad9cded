package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Manages focus events for TextComponent.
 */
class FocusHandler implements FocusListener{
   final TextComponent owner;
   private final JTextField field;

   /**
    * Creates a new FocusHandler.
    *
    * @param owner The TextComponent using this FocusHandler
    * @param field The component's child text field
    */
   FocusHandler(final TextComponent owner, final JTextField field){
      this.owner = owner;
      this.field = field;
   }

   /**
    * Asks for key events on the text field, selects the text and highlights the background.
    */
   @Override
   public void focusGained(final FocusEvent fe){
      // The static flag and saved background are shared by every TextComponent, so only one field
      // is tracked at a time.
      owner.selectAll();
      if (!TextComponent.filterEnabled){
         TextComponent.filterEnabled = true;
         AppContext.getKeyManager().addKeyFilter((KeyFilter)field);
         // The current background is kept so focus loss can restore it.
         TextComponent.highlightColor = owner.getBackground();
         owner.setBackground(Palette.HIGHLIGHT);
      }
   }

   /**
    * Stops key events on the text field and restores the saved background.
    */
   @Override
   public void focusLost(final FocusEvent fe){
      // Temporary losses keep the key filter and highlight in place, so briefly switching windows
      // leaves the field active.
      if (!fe.isTemporary()){
         AppContext.getKeyManager().removeKeyFilter((KeyFilter)field);
         TextComponent.filterEnabled = false;
         owner.setBackground(TextComponent.highlightColor);
         // The focus request is queued so it runs after the current focus event finishes.
         SwingUtilities.invokeLater(new FocusRequester(field));
      }
   }
}
