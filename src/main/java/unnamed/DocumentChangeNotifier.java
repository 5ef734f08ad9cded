/*
 * Forwards every insert, remove or attribute change on a text document to one ChangeListener as a
 * ChangeEvent whose source is the text component. Two counters merge bursts of updates: each
 * document event raises updateCount, and a notifier fires only while notifiedCount lags behind it.
 * Notification either runs at once inside the document callback or is deferred to the Swing event
 * thread.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class DocumentChangeNotifier implements DocumentListener
{
    private final ChangeListener listener;
    private final JTextComponent component;
    private final boolean immediate;
    /**
     * Compared only for equality, never reset; the stored count from the last delivery tells a
     * late runnable whether anything new arrived.
     */
    private int updateCount;
    private int notifiedCount;
    
    DocumentChangeNotifier(final ChangeListener l, final JTextComponent c, final boolean b)
    {
        this.listener = l;
        this.component = c;
        this.immediate = b;
        
        this.updateCount = 0;
        this.notifiedCount = 0;
    }
    
    @Override
    public void insertUpdate(final DocumentEvent de)
    {
        this.changedUpdate(de);
    }
    
    @Override
    public void removeUpdate(final DocumentEvent de)
    {
        this.changedUpdate(de);
    }
    
    @Override
    public void changedUpdate(final DocumentEvent de)
    {
        final String flag = ComponentBinder.getFlag();
        
        ++updateCount;
        
        final ChangeListener l = this.listener;
        final JTextComponent c = this.component;
        
        // Example: two edits queue two runnables with updateCount at 2; the first sets
        // notifiedCount to 2 and fires, the second finds them equal and does nothing.
        final Runnable notifier = () ->
        {
            if (notifiedCount != updateCount)
            {
                notifiedCount = updateCount;
                l.stateChanged(new ChangeEvent(c));
            }
        };
        
        // In immediate mode the notifier runs synchronously; when the flag is null the method
        // returns without queueing a deferred run.
        if (this.immediate)
        {
            notifier.run();
            if (flag == null)
            {
                return;
            }
        }
        SwingUtilities.invokeLater(notifier);
    }
}
