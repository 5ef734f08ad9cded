package unnamed;

import java.nio.file.Path;
import java.util.EventListener;

/**
 * Rewrites a path typed into a {@link PathSelectionPanel}, e.g. to make it absolute.
 */
@FunctionalInterface
public interface PathResolver2 extends EventListener {
    Path resolve(Path path);
}
