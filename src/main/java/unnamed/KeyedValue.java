/*
 * Pairs a string key with a value reference; both must be non-null.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Objects;

record KeyedValue(
        @TypeUseAnnotation String key,
        @TypeUseAnnotation ValueRef value)
{
    KeyedValue
    {
        Objects.requireNonNull(value);
        Objects.requireNonNull(key);
    }
}
