package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Something that shows a text that can be read and set: a text field, a path chooser.
 */
public interface StringHolder extends Supplier<String>, Consumer<String> {
}
