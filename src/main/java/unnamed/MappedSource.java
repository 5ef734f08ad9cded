package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 An implementation of {@link CacheSource} that maps keys of one type into keys of another type and delegates calls to a
 parent {@link CacheSource} with the mapped keys.

 @param <TKeyNew> the <i>new</i> key type to be created by this {@link CacheSource}
 @param <TKeyOrigin> the <i>original</i> key type needed by the parent {@link CacheSource}
 */
record MappedSource<TKeyNew, TKeyOrigin>(
		@TypeUseAnnotation
		Function<TKeyNew, TKeyOrigin> keyMapper,
		@TypeUseAnnotation
		Class<TKeyNew> keyClass,
		@TypeUseAnnotation
		CacheSource<TKeyOrigin> delegate
) implements CacheSource<TKeyNew>
{

	/**
	 Creates a new {@link CacheSource} that maps the keys for its receiver.

	 @param keyMapper the {@link Function} used to transform keys of class {@code TKeyNew} to keys of class
	 {@code TKeyOrigin}.
	 @param keyClass the class of keys to be created by the instance.
	 @param delegate the parent {@link CacheSource} that calls are delegated to.
	 */
	MappedSource(
			@TypeUseAnnotation Function<TKeyNew, TKeyOrigin> keyMapper,
			@TypeUseAnnotation Class<TKeyNew> keyClass,
			@TypeUseAnnotation CacheSource<TKeyOrigin> delegate
	)
	{
		Objects.requireNonNull(keyMapper);
		Objects.requireNonNull(keyClass);
		Objects.requireNonNull(delegate);
		boolean c = AbstractCache.isDebug();
		this.keyMapper = keyMapper;
		this.keyClass = keyClass;
		this.delegate = delegate;
		if (Settings4.getCurrent() == null)
			AbstractCache.setDebug(!c);
	}

	private TKeyOrigin mapKey(TKeyNew key)
	{
		return keyMapper.apply(Objects.requireNonNull(key));
	}

	@Override
	public boolean isStreaming()
	{
		return delegate.isStreaming();
	}

	@Override
	public boolean isAllowed(@TypeUseAnnotation TKeyNew key)
	{
		return delegate.isAllowed(mapKey(key));
	}

	@Override
	public CompletableFuture<InputStream> fetchAsync(@TypeUseAnnotation TKeyNew key)
			throws InvalidKeyException2
	{
		return delegate.fetchAsync(mapKey(key));
	}

	@Override
	public Class<TKeyNew> keyType()
	{
		return keyClass;
	}

	@Override
	public String describeKey(@TypeUseAnnotation TKeyNew key)
	{
		return delegate.describeKey(mapKey(key));
	}

	/**
	 The {@link java.util.function.Function} for mapping keys of class {@code TKeyNew} instances
	 to {@code TKeyOrigin} instances.
	 @return the mapping function used by the receiver
	 */
	@TypeUseAnnotation
	public Function<TKeyNew, TKeyOrigin> keyMapper()
	{
		return keyMapper;
	}

	/**
	 The class of keys returned by the receiver.
	 @return the mapped key class
	 */
	@TypeUseAnnotation
	public Class<TKeyNew> keyClass()
	{
		return keyClass;
	}

	/**
	 The parent with keys of class {@code TKeyOrigin}.
	 @return the parent source
	 */
	@TypeUseAnnotation
	public CacheSource<TKeyOrigin> delegate()
	{
		return delegate;
	}

}
