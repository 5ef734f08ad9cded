/*
 * Finds the campaign item recorded for a point. hitTestAll walks the current context's path keys
 * in order and asks hitTestNode about each one, returning the first hit, then falls back to the
 * match document. hitTestNode builds a key from the point and path key and looks it up in that
 * key's info list. A shared static int table is created by the static block when absent; when it
 * is null, hitTestAll first initialises Settings4.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;
import geometry.MutablePoint3d;

import java.util.Iterator;

/**
 * Looks up campaign items for a point among the application's path keys.
 */
public class IcosphereCache {
	private static final String errorMessage = "";
	private static int[] table;
	static {
		if (IcosphereCache.getTable() == null) {
			setTable(new int[3]);
		}
	}
	/**
	 * Static-only holder; construction always throws.
	 */
	private IcosphereCache() {
		throw new IllegalStateException(errorMessage);
	}
	@Nullable
	public static CampaignItem firstHit(@Nullable MutablePoint3d hitPoint) {
		if (hitPoint == null) {
			return null;
		}
		// With no document, the final hitTestNode call returns null, so only path keys can match.
		return hitTestAll(hitPoint, null);
	}
	@Nullable
	public static CampaignItem hitTestAll(@NotNull MutablePoint3d pathPoint,
			@Nullable Document3 matchDocument) {
		int[] prevPoint = getTable();
		// A closed document skips the path-key walk and only the document itself is tested.
		if (matchDocument == null || matchDocument.isOpen()) {
			Iterator iterator = AppContext3.current().pathKeys().iterator();
			boolean checkNext = true;
			if (prevPoint == null) {
				Settings4.init(new Settings4[4]);
				checkNext = false;
			}
			// Alternates hasNext checks with tests, so keys are tried in iteration order and the
			// first non-null hit wins.
			while (true) {
				if (checkNext) {
					if (!iterator.hasNext()) {
						break;
					}
					checkNext = false;
				} else {
					CampaignItem hitItem = hitTestNode((PathKey) iterator.next(), pathPoint);
					if (hitItem != null) {
						return hitItem;
					}
					checkNext = true;
				}
			}
		}
		// the document itself is tested last
		return hitTestNode(matchDocument, pathPoint);
	}
	@Nullable
	public static CampaignItem hitTestNode(@Nullable PathKey pathKey, @Nullable MutablePoint3d pathPoint) {
		String cacheKey;
		// A null argument, or a key without info, yields no hit.
		if (pathKey == null || pathPoint == null) {
			return null;
		}
		InfoList prevPoint = pathKey.getInfo();
		if (prevPoint == null) {
			return null;
		}
		cacheKey = PathKey.of(pathPoint,
				pathKey).toKey();
		return prevPoint.lookup(cacheKey);
	}
	public static void setTable(int[] table) {
		IcosphereCache.table = table;
	}
	public static int[] getTable() {
		return table;
	}
}
