package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * A cache whose value for a key is the key itself, as the value type.
 */
final class IdentityCache<TKey, TData> extends BaseCache<TKey, TData> {

	private final @TypeUseAnnotation Class<? extends TData> valueType;

	IdentityCache(CacheRegistry host, Class<TKey> keyType, Class<TData> dataType, @TypeUseAnnotation Class<? extends TData> valueType) {
		super(host, keyType, dataType);
		this.valueType = valueType;
	}

	@Override
	public boolean isAllowed(@TypeUseMarker TKey key) {
		return valueType.isInstance(key);
	}

	@Override
	protected TData loadValue(TKey key) {
		return valueType.cast(key);
	}

	@Override
	protected String describeKey(@TypeUseAnnotation TKey key) {
		return String.valueOf(key);
	}
}
