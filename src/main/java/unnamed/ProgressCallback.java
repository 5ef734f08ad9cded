package unnamed;

import java.util.function.BiConsumer;

/**
 * Receives the progress of a task: the share done from 0 to 1 (null while it is unknown) and a
 * message (null for none).
 */
@FunctionalInterface
public interface ProgressCallback extends BiConsumer<Float, String> {
}
