/*
 * Repaints the range slider whenever it gains or loses focus, so its focus appearance stays
 * current.
 */
package unnamed;

import java.awt.event.FocusEvent;

class RepaintFocusListener
        extends java.awt.event.FocusAdapter
{
    RepaintFocusListener(RangeSlider owner)
    {
        this.owner = owner;
    }

    public void focusGained(FocusEvent e) {
        this.owner.repaint();
    }

    public void focusLost(FocusEvent e) {
        this.owner.repaint();
    }

    final RangeSlider owner;
}
