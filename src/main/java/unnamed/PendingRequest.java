/*
 * Binds one non-null key to one AbstractCache and forwards each CacheListener call to that cache
 * with the key. load, getAsync and getSafely first register this object as a listener on the key's
 * cache slot, then delegate; removeListener and hasListener look the slot up again on every call.
 * Raw types are used, so values come back as Object.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class PendingRequest implements CacheListener
    {
    final @TypeUseAnnotation Object key;
    final AbstractCache cache;

    PendingRequest(@TypeUseAnnotation AbstractCache cache, Object key)
        {
        this.cache = cache;
        // requireNonNull throws NullPointerException here for a null key, so every forwarded call
        // has a key.
        this.key = Objects.requireNonNull(key);
        }
    
    public boolean isOwnedBy(AbstractCache<?, ?> cache)
        {
        // Compares by identity, so a distinct cache instance returns false even if equal.
        return this.cache == cache;
        }

    @Override
    public Object load() throws InvalidKeyException2, InterruptedException, ExecutionException, IOException
        {
        // The registration result is ignored, so load goes on to fetch even if addListener
        // answered FAIL.
        this.registerListener();
        return this.cache.get(this.key, this);
        }
    
    @Override
    public CompletableFuture getAsync()
        {
        this.registerListener();
        return this.cache.getAsync(this.key);
        }

    @Override
    public Object getSafely(boolean checknull)
        {
        this.registerListener();
        return this.cache.getSafely(this.key, checknull);
        }
    
    private boolean registerListener()
        {
        CacheSlot slot = this.cache.findSlot(this.key);
        // True unless the slot's addListener answers AddResult.FAIL.
        return slot.addListener(this) != AddResult.FAIL;
        }

    @Override
    public @TypeUseMarker Object getIfPresent()
        {
        return this.cache.getIfPresent(this.key);
        }

    @Override
    public void removeListener()
        {
        CacheSlot slot = this.cache.findSlot(this.key);
        // A missing slot is skipped, so removal after the slot is gone does nothing.
        if (slot != null)
            {
            slot.removeListener(this);
            }
        }

    @Override
    public boolean isCached()
        {
        return this.cache.isCached(this.key);
        }

    @Override
    public boolean isAllowed()
        {
        return this.cache.isAllowed(this.key);
        }

    @Override
    public Object store(Object value)
        {
        return this.cache.store(this.key, value, this);
        }

    @Override
    public String toString()
        {
        return this.cache.describeKey(this.key);
        }
    
    @Override
    public boolean hasListener()
        {
        CacheSlot slot = this.cache.findSlot(this.key);
        return slot.hasListener(this);
        }
    }
