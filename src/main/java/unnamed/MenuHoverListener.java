/*
 * Switches the owning Viewport2 between hovered and not hovered as the pointer enters and leaves:
 * entry shows a hand cursor on the canvas, and exit gives back the cursor that the owner's
 * cursorCatalog holds under a key prepared in the static block.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MenuHoverListener extends MouseAdapter {

  final Viewport2 owner;
  private static final String key;
  static {
    char[] chars = "".toCharArray();
    int count = 0;
    // XOR-decode the catalog key in place
    if (chars.length > 0) do {
      int mask;
      switch (count % 7) {
        case 0:
          mask = 0x47;
          break;
        case 1:
          mask = 0x71;
          break;
        case 2:
          mask = 0xE;
          break;
        case 3:
          mask = 0x3E;
          break;
        case 4:
          mask = 0x1B;
          break;
        case 5:
          mask = 0x26;
          break;
        default:
          mask = 0x24;
          break;
      }
      // Char i is XORed with 53 ^ mask, where the mask depends only on i mod 7, so the pattern
      // repeats every seven chars.
      chars[count] = (char) (chars[count] ^ (53 ^ mask));
      count++;
    } while (count < chars.length);
    key = new String(chars).intern();
  }

  MenuHoverListener(Viewport2 owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hovered = true;
    owner.canvas.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.hovered = false;
    owner.canvas.setCursor(owner.cursorCatalog.find(key).getCursor());
  }
}
