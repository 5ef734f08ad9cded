/*
 * Pairs a watch key with its path; the constructor rejects null for either one.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.Objects;

public record WatchedPath(
        @TypeUseAnnotation WatchKey key,
        @TypeUseAnnotation Path path)
{
    public WatchedPath
    {
        Objects.requireNonNull(key);
        Objects.requireNonNull(path);
    }
}
