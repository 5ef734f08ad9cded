package unnamed;

import java.util.EventListener;

/**
 * Generic listener interface for model events.
 */
public interface ModelListener extends EventListener {
    /**
     * Handles model creation.
     * 
     * @param event the event
     */
    void onAdded(Quad event);

    /**
     * Handles model deletion.
     * 
     * @param event the event
     */
    void onRemoved(Quad event);

    /**
     * Handles model update.
     * 
     * @param event the event
     */
    void onUpdated(Quad event);
}
