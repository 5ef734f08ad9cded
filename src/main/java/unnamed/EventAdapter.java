/*
 * Gives each of the eight EventSink callbacks an empty default body, so an implementer overrides
 * only the events it handles and silently ignores the rest.
 */
package unnamed;

public interface EventAdapter extends EventSink {

    @Override
    default void onLifecycle(ConnectionPair ev) {
    }

    @Override
    default void onAction(Event2 ev) {
    }

    @Override
    default void onBegin(Event2 ev) {
    }

    @Override
    default void onEnd(Event2 ev) {
    }

    @Override
    default void onChange(Event2 ev) {
    }

    @Override
    default void onClose(Event2 ev) {
    }

    @Override
    default void onSelect(Event2 ev) {
    }

    @Override
    default void onRelease(Event2 ev) {
    }

}
