/*
 * Cache registered under the name OpenCL that maps progress-forwarder keys, built from a tile's
 * key, to file images, creating each image on first request.
 */
package app.image;

import java.util.concurrent.TimeUnit;

import annotations2.TypeUseAnnotation;
import unnamed.SpatialTile;

public class OpenClCache extends ResourceCache{

	private final @TypeUseAnnotation Cache<ProgressForwarder, FileImage> cache;
	
	protected OpenClCache() {
		super("OpenCL", defaultTimeout, TimeUnit.MILLISECONDS);
		cache= register(new Cache<>(ProgressForwarder.class, FileImage.class));
	}
	
	public FileImage getOrCreate(SpatialTile spatialTile) {
		// computeIfAbsent builds an image only when no entry exists yet, so later calls with tiles
		// of an equal key get the same image back.
		return cache.getMap().computeIfAbsent(ProgressForwarder.of(spatialTile.getKey()), x -> {
			return FileImage.create(spatialTile);
		});
	}

	@Override
	public long getAvailableMemory() {
		// A fixed value, 1 << 30 = 1,073,741,824, independent of the running system.
		return 1L<<30L;
	}

}
