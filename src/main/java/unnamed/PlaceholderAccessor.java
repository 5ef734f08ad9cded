package unnamed;

import java.util.stream.Stream;

/**
 * An {@link Accessor} that stands in for another one, which may be missing: it shows the properties of its
 * target, or none while there is no target.
 */
public class PlaceholderAccessor implements Accessor {
	private final Accessor target;

	public PlaceholderAccessor(Accessor target) {
		this.target = target;
	}

	@Override
	public Stream<PropertyKey3> keys() {
		return target == null ? Stream.empty() : target.keys();
	}

	@Override
	public String getTitle() {
		return target == null ? "" : target.getTitle();
	}

	@Override
	public Object getValue(PropertyKey3 key) {
		return target == null ? null : target.getValue(key);
	}

	@Override
	public boolean setValue(PropertyKey3 key, Object value, boolean notify) {
		return target != null && target.setValue(key, value, notify);
	}

	@Override
	public AccessMode getAccess(PropertyKey3 key, Object value) {
		return target == null ? AccessMode.HIDDEN : target.getAccess(key, value);
	}
}
