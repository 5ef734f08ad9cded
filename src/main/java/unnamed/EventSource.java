/*
 * Observable that hands each published PickState to every registered observer as the update
 * argument.
 */
package unnamed;

import java.util.Observable;

final class EventSource extends Observable
{
    final SelectionManager owner;

    EventSource(final SelectionManager owner)
    {
        super();
        this.owner = owner;
    }

    void publish(final PickState event)
    {
        setChanged();
        notifyObservers(event);
    }

    /**
     * True when at least one observer is registered.
     */
    public boolean hasObservers()
    {
        if(super.countObservers()>0)
        {
            return true;
        }
        return false;
    }
}
