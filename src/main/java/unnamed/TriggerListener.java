/*
 * Event listener with a single callback for a trigger.
 */
package unnamed;

import java.util.EventListener;

public interface TriggerListener extends EventListener {
    void onTrigger();
}
