/*
 * Each time the MainFrame4 window becomes the active window, including every time focus returns to
 * it, asks it to refresh its views.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RefreshOnActivateListener
        extends WindowAdapter
{
    RefreshOnActivateListener(MainFrame4 host) {
        owner = host;
    }

    @Override
    public void windowActivated(WindowEvent event) {
        owner.refreshViews();
    }

    final MainFrame4 owner;
}
