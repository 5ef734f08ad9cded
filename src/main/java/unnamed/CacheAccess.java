/*
 * Declares how callers read TData by key from a cache: blocking with checked exceptions, without
 * checked exceptions via getSafely, as a Future, or through a CacheListener handle bound to one
 * key.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public interface CacheAccess<TKey, TData>
    {
    @TypeUseAnnotation TData get(@TypeUseAnnotation TKey key) throws InvalidKeyException2, InterruptedException, ExecutionException, IOException;

    @TypeUseMarker
    TData getSafely(@TypeUseAnnotation TKey key, boolean checknull);

    @TypeUseAnnotation
    Future<TData> getAsync(@TypeUseAnnotation TKey key);

    @TypeUseAnnotation
    CacheListener<TData> request(@TypeUseAnnotation TKey key);
    }
