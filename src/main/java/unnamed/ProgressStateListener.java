/*
 * Event-listener callback that receives an ExtendedStateHolder.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.EventListener;

public interface ProgressStateListener extends EventListener {
   void onEvent(@TypeUseAnnotation ExtendedStateHolder state);
}
