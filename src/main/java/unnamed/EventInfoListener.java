/*
 * Declares one callback receiving an EventInfo; with a single abstract method it can be written as
 * a lambda.
 */
package unnamed;

import java.util.EventListener;

public interface EventInfoListener extends EventListener
    {
    public void onEvent(EventInfo event);
    }
