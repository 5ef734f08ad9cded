/*
 * On focus gain, runs two given tasks one after the other on the event thread.
 */
package unnamed;

import java.awt.event.FocusEvent;

class RunnableFocusListener
        extends java.awt.event.FocusAdapter
{
    RunnableFocusListener(SettingsDialog3 owner, Runnable first, Runnable second)
    {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    public void focusGained(FocusEvent evt) {
        super.focusGained(evt);
        // first always runs before second, and if first throws, second is skipped.
        this.first.run();
        this.second.run();
    }

    private final Runnable first;
    final SettingsDialog3 owner; private final Runnable second;
}
