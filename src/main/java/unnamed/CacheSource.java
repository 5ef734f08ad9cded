/*
 * Describes where a cache gets its raw data: each key can be checked with isAllowed and fetched as
 * a future InputStream, and keyType and describeKey report the key's class and text. Every
 * newCache default ends in createCache, which builds a StreamingCache when isStreaming is true and
 * a SimpleCache otherwise, handing over the reader that turns the stream into TData. mapKeys wraps
 * this source in a MappedSource that accepts another key type, converted by the given function.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface CacheSource<TKey>
    {
    boolean isStreaming();

    boolean isAllowed(@TypeUseAnnotation TKey key);

    CompletableFuture<InputStream> fetchAsync(@TypeUseAnnotation TKey key) throws InvalidKeyException2;

    Class<TKey> keyType();
    
    String describeKey(TKey key);
    
    default <TData> AbstractCache<TKey, TData> newCache(@TypeUseAnnotation StreamReader<TData> reader, @TypeUseAnnotation CacheRegistry registry, @TypeUseAnnotation Class<TData> dataclass)
        {
        return createCache(this, reader, registry, dataclass);
        }

    default <TData> AbstractCache<TKey, TData> newCache(@TypeUseAnnotation Function<InputStream, TData> function, @TypeUseAnnotation CacheRegistry registry, @TypeUseAnnotation Class<TData> dataclass)
        {
        // The Function is adapted to StreamReader by method reference; since apply declares no
        // checked exceptions, this reader never throws IOException.
        return createCache(this, function::apply, registry, dataclass);
        }

    default AbstractCache<TKey, InputStream> newCache()
        {
        // With no registry given, the shared CacheRegistry.INSTANCE is used and the stream itself
        // is the cached data.
        return this.newCache(CacheRegistry.INSTANCE);
        }

    default AbstractCache<TKey, InputStream> newCache(CacheRegistry registry)
        {
        return createCache(this, StreamReader.IDENTITY, registry, InputStream.class);
        }

    static <TKey, TData> AbstractCache<TKey, TData> createCache(@TypeUseAnnotation CacheSource<TKey> source, StreamReader<TData> reader, @TypeUseAnnotation CacheRegistry registry, @TypeUseAnnotation Class<TData> dataclass)
        {
        if (source.isStreaming())
            {
            return new StreamingCache<>(registry, source.keyType(), dataclass, source, reader);
            }
        else
            {
            return new SimpleCache<>(registry, source.keyType(), dataclass, source, reader);
            }
        }

    default <TKeyNew> CacheSource<TKeyNew> mapKeys(Function<TKeyNew, TKey> function, Class<TKeyNew> dataclass)
        {
        return new MappedSource<TKeyNew, TKey>(function, dataclass, this);
        }
    }
