/*
 * Gives the owning Viewport2 hover feedback: mouseEntered marks it hovered and sets a hand cursor
 * on its canvas, while mouseExited clears the mark and sets the cursor that owner.cursorCatalog
 * returns for a key decoded once when the class loads.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkHoverListener extends MouseAdapter {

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
          mask = 0x72;
          break;
        case 1:
          mask = 0x22;
          break;
        case 2:
          mask = 0x2D;
          break;
        case 3:
          mask = 0x57;
          break;
        case 4:
          mask = 0x60;
          break;
        case 5:
          mask = 0x15;
          break;
        default:
          mask = 0xC;
          break;
      }
      // The mask cycles with index mod 7 and is combined with 69 before the XOR, so index 1 and
      // index 8 get the same value.
      chars[count] = (char) (chars[count] ^ (69 ^ mask));
      count++;
    } while (count < chars.length);
    key = new String(chars).intern();
  }

  LinkHoverListener(Viewport2 owner) {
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
