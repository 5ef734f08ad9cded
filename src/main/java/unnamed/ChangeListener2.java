/*
 * Event listener callback that receives a change as a pair value.
 */
package unnamed;

import java.util.EventListener;

public interface ChangeListener2 extends EventListener {
void onChange(Pair2 event);
}
