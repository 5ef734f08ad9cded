package unnamed;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.ImageTexture;

/**
 * The surface a scan's panorama is shown on: a sphere cut into ring shapes, one per tile of the
 * panorama (twice as many columns as rows), of which the shapes nearest the pointer are shown.
 */
public class Session extends Surface {

	/** Texture shown on shapes in debug state. */
	public static final ImageTexture DEBUG_TEXTURE = ImageTexture.getShared();

	/** Listener of masks that are not there: it gives the empty texture. */
	public static final CacheListener<TextureCache> DEFAULT_LISTENER = new CacheListener<>() {
		@Override
		public TextureCache load() {
			return TextureCache.EMPTY;
		}

		@Override
		public CompletableFuture<TextureCache> getAsync() {
			return CompletableFuture.completedFuture(TextureCache.EMPTY);
		}

		@Override
		public TextureCache getSafely(boolean warnings) {
			return TextureCache.EMPTY;
		}

		@Override
		public TextureCache getIfPresent() {
			return TextureCache.EMPTY;
		}

		@Override
		public void removeListener() {
		}

		@Override
		public boolean isCached() {
			return true;
		}

		@Override
		public boolean isAllowed() {
			return false;
		}

		@Override
		public TextureCache store(TextureCache value) {
			return TextureCache.EMPTY;
		}

		@Override
		public boolean hasListener() {
			return false;
		}
	};

	/** Shapes shown at most at once, without and with a 3D target. */
	private static int limit2D = 32;
	private static int limit3D = 16;

	private final @TypeUseAnnotation Container2 container;
	private final @TypeUseAnnotation DisplayMode2 layout;
	private final float radius;
	private final Map<TextKind, CacheListener<TextureCache>> masks = new DefaultingMap(this, TextKind.class);
	private @TypeUseMarker AbstractAnimatedShape[][] cells;

	public Session(@TypeUseAnnotation Container2 container, @TypeUseAnnotation DisplayMode2 layout, float radius) {
		this.container = Objects.requireNonNull(container);
		this.layout = Objects.requireNonNull(layout);
		this.radius = radius;
	}

	/**
	 * How many shapes may be shown at once.
	 */
	public static int limitFor(boolean threeD) {
		return threeD ? limit3D : limit2D;
	}

	/**
	 * Same as {@link #limitFor(boolean)}.
	 */
	public static int maxFor(boolean threeD) {
		return limitFor(threeD);
	}

	public static void setMaxFor(boolean threeD, int limit) {
		if (threeD) {
			limit3D = limit;
		} else {
			limit2D = limit;
		}
	}

	public Container2 getContainer() {
		return container;
	}

	/**
	 * The listeners of the masks drawn over the shapes; a kind without one gives the empty texture.
	 */
	public Map<TextKind, CacheListener<TextureCache>> getMasks() {
		return masks;
	}

	/**
	 * Whether the scan's images come from a special source.
	 */
	public boolean hasSpecialSource() {
		return container.hasSpecialSource();
	}

	/**
	 * The shapes by column and row of the panorama's tiles, made on first use.
	 */
	public synchronized AbstractAnimatedShape[][] getCells() {
		if (cells == null) {
			int rows = container.getViewer().getTileRows();
			int columns = 2 * rows;
			AbstractAnimatedShape[][] made = new AbstractAnimatedShape[columns][rows];
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					made[column][row] = RingShape.create(this, column, row, rows, radius, layout, container);
				}
			}
			cells = made;
		}
		return cells;
	}
}
