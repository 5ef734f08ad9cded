/*
 * Gives every Action method except actionPerformed a do-nothing default, so an implementer
 * supplies only that one method. Values are never stored, property listeners are ignored, and the
 * default isEnabled reports false.
 */
package unnamed;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * No-op Action implementation. Override only the methods you need.
 */
@FunctionalInterface
interface NoOpAction6 extends Action {
   @Override
   default Object getValue(String key) { return null; }
   @Override
   default void putValue(String key, Object value) {}
   @Override
   default void setEnabled(boolean enabled) {}
   @Override
   default boolean isEnabled() { return false; }
   @Override
   default void addPropertyChangeListener(PropertyChangeListener listener) {}
   @Override
   default void removePropertyChangeListener(PropertyChangeListener listener) {}
}
