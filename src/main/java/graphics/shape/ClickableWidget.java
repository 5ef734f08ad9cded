/*
 * A button element, square or sized by its image paint, that hands clicks to an optional listener
 * and keeps a short-lived clicked flag for painting. Constructors fix the size, compute an event
 * mask from the given event types (mouse pressed and released by default) and, when messages are
 * given, build a StyledLabel in the shared default style. accepts sets clicked when a
 * MOUSE_CLICKED event reaches a non-null listener. reset, which CompositeWidget.render calls after
 * drawing each child, moves clicked into wasClicked and clears it, so isHovered and the pressed
 * paint hold for one frame after a click.
 */
package graphics.shape;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import unnamed.Messages;
import unnamed.ClickEvent;
import unnamed.KeyFilter;
import unnamed.Flag;
import unnamed.MouseEventType;
import unnamed.EventType4;
import unnamed.Settings4;

public class ClickableWidget extends Element2 implements KeyFilter {
   private static final ColorScheme defaultStyle;
   private int eventMask;
   private int width;
   private int height;
   private Consumer<Boolean> toggleListener;
   protected Consumer<ClickEvent> clickListener;
   private boolean armed;
   /**
    * Set by accepts after a handled click and cleared by reset.
    */
   private boolean clicked;
   /**
    * Keeps the clicked value from before the last reset, extending the hover state by one frame.
    */
   private boolean wasClicked;

   public ClickableWidget(int widthAndHeight) {
      this(widthAndHeight, null);
   }

   public ClickableWidget(int widthAndHeight, Messages messages) {
      this(widthAndHeight, messages, EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
   }

   public ClickableWidget(int widthAndHeight, Messages messages, EventType4... eventTypes) {
      this.eventMask = Flag.computeMask(eventTypes);
      this.width = widthAndHeight;
      this.height = widthAndHeight;
      if (messages != null) {
         this.info = new StyledLabel(messages, defaultStyle);
      }

   }

   /**
    * Size comes from the normal paint; the armed and click paints go into the bluePaint and
    * yellowPaint fields of Element2.
    */
   public ClickableWidget(ImagePaint paint, ImagePaint armedPaint, Paint clickPaint, Messages messages, EventType4... eventTypes) {
      this.eventMask = Flag.computeMask(eventTypes);
      this.greenPaint = paint;
      this.width = paint.getWidth();
      this.height = paint.getHeight();
      this.bluePaint = armedPaint;
      this.yellowPaint = clickPaint;
      if (messages != null) {
         this.info = new StyledLabel(messages, defaultStyle);
      }

      // With no active Settings4, the Element2 shared strings are replaced by a fresh three-slot
      // array.
      if (Settings4.getActive() == null) {
         Element2.setSharedStrings(new String[3]);
      }

   }

   @Deprecated
   public void setToggleListener(Consumer<Boolean> action) {
      this.toggleListener = action;
   }

   public void setClickListener(Consumer<ClickEvent> clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   protected boolean isReady() {
      return true;
   }

   @Override
   Paint getHoverPaint() {
      // While clicked, the pressed paint is shown in place of the hover paint.
      return this.clicked ? super.getPressedPaint() : super.getHoverPaint();
   }

   @Override
   protected void reset() {
      // Copy before clearing; the reverse order would always leave wasClicked false.
      this.wasClicked = this.clicked;
      this.clicked = false;
   }

   @Override
   protected int getEventTypes() {
      return this.eventMask;
   }

   @Override
   public int getHeight() {
      return this.height;
   }

   @Override
   public int getWidth() {
      return this.width;
   }

   /**
    * Selection is fixed: setSelected changes nothing and returns false, while isSelected is always
    * true, so a parent composite always draws this button.
    */
   @Override
   public boolean setSelected(boolean value) {
      return false;
   }

   @Override
   public boolean isSelected() {
      return true;
   }

   @Override
   public boolean matchesKey(KeyEvent event) {
      return false;
   }

   @Override
   boolean isHovered() {
      return this.clicked || this.wasClicked;
   }

   @Override
   public boolean accepts(ClickEvent event) {
      if (event.isConsumed()) {
         return false;
      } else {
         // The listener runs only for MOUSE_CLICKED and only when one is set; the result is
         // whatever handled state the event carries afterwards.
         if (event.type == MouseEventType.MOUSE_CLICKED && this.clickListener != null) {
            this.clickListener.accept(event);
            this.clicked = true;
         }

         return event.isHandled();
      }
   }

   public void setTheme(Messages messages) {
      String[] cache = Element2.getSharedStrings();
      // An existing label is relabelled and kept only when the shared strings are non-null; in
      // every other case a new StyledLabel replaces info.
      if (this.info != null) {
         this.info.setLabel(messages);
         if (cache == null) {
            return;
         }
      }

      this.info = new StyledLabel(messages, defaultStyle);
   }

   static {
      // the font name is stored XOR-encoded with a position-dependent key
      char[] chars = "".toCharArray();
      int index = 0;

      // The guard keeps a zero-length array from entering the do-while body, which would otherwise
      // run once and index past the end.
      if (chars.length > 0) do {
         int key;
         switch (index % 7) {
            case 0:
               key = 54;
               break;
            case 1:
               key = 38;
               break;
            case 2:
               key = 74;
               break;
            case 3:
               key = 67;
               break;
            case 4:
               key = 108;
               break;
            case 5:
               key = 125;
               break;
            default:
               key = 96;
               break;
         }

         chars[index] = (char)(chars[index] ^ (6 ^ key));
         index++;
      } while (index < chars.length);

      // One style shared by every label: light gray, black, black and a plain 15-point font named
      // by the chars array.
      defaultStyle = new ColorScheme(Color.LIGHT_GRAY, Color.BLACK, Color.BLACK, new Font(new String(chars).intern(), Font.PLAIN, 15));
   }
}
