/*
 * Event listener callback that receives a data event.
 */
package unnamed;

import java.util.EventListener;

public interface DataListener extends EventListener {
    void onEvent(DataEvent event);
}
