/*
 * Reports itself as never active, and its enter and exit hooks are empty, so switching to or from
 * it changes no viewport state. The key, press, release and drag handlers each return false.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Input handler that ignores all events.
 */
class NullInteraction extends BaseInputHandler {

    NullInteraction(Viewport2 parent) {
        super(parent);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected boolean handleKey(KeyEvent evt) {
        return false;
    }

    @Override
    protected boolean handlePress(ClickEvent evt) {
        return false;
    }

    @Override
    protected boolean handleRelease(ClickEvent evt) {
        return false;
    }

    @Override
    protected boolean handleDrag(ClickEvent evt) {
        return false;
    }
}
