package app.image;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import image.ImageBuffer;
import unnamed.SpatialTile;

/**
 * Holds the OpenCL image buffer of a spatial tile.
 */
public class FileImage extends Holder<ImageBuffer> {

	private final @TypeUseAnnotation SpatialTile tile;
	private final @TypeUseAnnotation ProgressForwarder<Path> key;

	protected FileImage(@TypeUseAnnotation ResourceCache cache, @TypeUseAnnotation SpatialTile tile) {
		super(ImageBuffer.class, cache);
		this.tile = Objects.requireNonNull(tile);
		this.key = ProgressForwarder.of(tile.getKey());
	}

	static FileImage create(@TypeUseAnnotation SpatialTile tile) {
		return new FileImage(ResourceCache.stats, tile);
	}

	/**
	 * The buffer, made now if it was not made yet; null when it could not be made.
	 */
	public @TypeUseMarker ImageBuffer getImageBuffer() {
		return getValue();
	}

	public SpatialTile getTile() {
		return tile;
	}

	@Override
	protected ImageBuffer loadImage() throws IOException {
		return new ImageBuffer();
	}

	@Override
	protected <G> boolean isSameAs(Holder<G> other) {
		return other instanceof FileImage && key.equals(((FileImage) other).key);
	}

	@Override
	public ProgressForwarder<Path> getSource() {
		return key;
	}

	@Override
	public Entries<?> getEntries() {
		return key;
	}

	@Override
	public long estimateSize(boolean fast) {
		return isLoaded() ? key.getRange().getLength() : 0;
	}

	@Override
	public boolean exists(boolean refresh) {
		Path file = key.getValue();
		return file != null && file.toFile().exists();
	}

	@Override
	public StorageType getStorageType() {
		return StorageType.FILE;
	}
}
