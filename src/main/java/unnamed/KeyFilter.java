/*
 * Key-event test with a factory for constant filters; by default a filter is active and rejects
 * click events.
 */
package unnamed;

import java.awt.event.KeyEvent;

public interface KeyFilter {
     boolean matchesKey(KeyEvent event);


    static KeyFilter fixed(boolean value) {
        return new ConstantKeyFilter(value);
    }
    public default boolean isActive2() {return true;}
    default boolean accepts(ClickEvent event) {return false;}}
