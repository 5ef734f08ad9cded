/*
 * EnumMap whose get returns Session.DEFAULT_LISTENER instead of null for keys that are absent or
 * mapped to null.
 */
package unnamed;

import java.util.EnumMap;

class DefaultingMap extends EnumMap<TextKind, CacheListener<TextureCache>> {
	final Session owner;

	DefaultingMap(final Session owner, final Class kinds) {
		super(kinds);
		this.owner=owner;
	}

	@Override
	public CacheListener<TextureCache> get(final Object key) {
		final CacheListener<TextureCache> value=super.get(key);
		if(value!=null) {
			return value;
		}
		return Session.DEFAULT_LISTENER;
	}
}
