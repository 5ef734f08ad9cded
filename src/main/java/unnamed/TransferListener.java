package unnamed;

import java.util.EventListener;

/**
 * Observer notified when a {@link TransferEvent} is dispatched.
 * 
 */
public interface TransferListener extends EventListener {

    /**
     * Handles the given transfer event.
     * 
     * @param event the occurred event
     */
    void onTransfer(TransferEvent event);

}
