/*
 * Pairs a cache with one key; construction fails fast with a NullPointerException if either is
 * null.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.Objects;

record KeyedData<TKey, TData>(
        @TypeUseAnnotation AbstractCache<TKey, TData> source,
        @TypeUseAnnotation TKey key)
{
    KeyedData
    {
        Objects.requireNonNull(source);
        Objects.requireNonNull(key);
    }
}
