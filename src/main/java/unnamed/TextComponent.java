package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class TextComponent
    extends JTextField implements KeyFilter
{
  static Color highlightColor = null;
  static boolean filterEnabled = false;

  /**
   * Create a text component.
   */
  public TextComponent()
  {
    this.addFocusListener(new FocusHandler(this, this));

  }

  /**
   * Returns the shared {@code filterEnabled} flag for every key event.
   * @return the value of {@code filterEnabled}.
   */
  @Override
  public boolean matchesKey(final KeyEvent e)
  {
    return filterEnabled;
  }
}
