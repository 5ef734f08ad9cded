package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * A cache of the lock objects of monitor tokens.
 */
final class ObjectCache extends BaseCache<MonitorToken, Object> {

	ObjectCache(CacheRegistry host, Class<MonitorToken> keyType, Class<Object> dataType) {
		super(host, keyType, dataType);
	}

	@Override
	public boolean isAllowed(@TypeUseMarker MonitorToken key) {
		return key != null;
	}

	@Override
	protected Object loadValue(MonitorToken key) {
		return key.lock();
	}

	@Override
	protected boolean isSizeTracked() {
		return false;
	}

	@Override
	protected String describeKey(@TypeUseAnnotation MonitorToken key) {
		return String.valueOf(key);
	}
}
