/*
 * Base for change listeners whose onChange does nothing unless overridden.
 */
package unnamed;

public abstract class ChangeAdapter implements ChangeListener2 {
    @Override
    public void onChange(Pair2 event) {
    }

}
