/*
 * Immutable source and target paths plus a flag for overwriting.
 */
package unnamed;

import java.nio.file.Path;

public record FileCopyPlan(
        Path source,
        Path target,
        boolean overwrite)
{}
