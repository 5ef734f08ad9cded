/*
 * Key filter that returns the boolean fixed at construction for every key event.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ConstantKeyFilter implements KeyFilter {

    private final boolean val;

    ConstantKeyFilter(boolean val) {
        this.val=val;
    }

    @Override
    public boolean matchesKey(KeyEvent event) {
        return val;
    }

}
