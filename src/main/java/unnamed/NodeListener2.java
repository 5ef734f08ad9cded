/*
 * Listener for add, remove and update notifications about a property holder.
 */
package unnamed;

import java.util.EventListener;

public interface NodeListener2 extends EventListener {
void onAdd(PropertyHolder destination);
void onRemove(PropertyHolder destination);
void onUpdate(PropertyHolder destination);

}
