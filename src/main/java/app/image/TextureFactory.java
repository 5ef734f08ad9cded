package app.image;

import java.nio.file.Path;
import java.util.Objects;

import org.jogamp.java3d.Texture;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Key of a texture: the load request of the image it is made from.
 */
public final class TextureFactory extends SourceKey {

	final @TypeUseAnnotation LoadRequest request;

	private TextureFactory(@TypeUseAnnotation LoadRequest request) {
		this.request = Objects.requireNonNull(request);
	}

	public static TextureFactory of(@TypeUseAnnotation LoadRequest request) {
		return new TextureFactory(request);
	}

	public static TextureFactory of(@TypeUseAnnotation Entries<?> entries, @TypeUseAnnotation MatchMode mode, @TypeUseMarker LoadOptions options) {
		return of(LoadRequest.of(entries, mode, options));
	}

	public static <K> TextureFactory of(@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K key) {
		return of(LoadRequest.of(factory, key));
	}

	public static TextureFactory of(@TypeUseAnnotation LocationType locationType, @TypeUseAnnotation Path path, @TypeUseMarker LoadOptions options) {
		return of(LoadRequest.of(locationType, path, MatchMode.ANY, options));
	}

	public LoadRequest getRequest() {
		return request;
	}

	@Override
	public Class<?> getType() {
		return Texture.class;
	}

	@Override
	public Factory<?> getFactory() {
		return request.getFactory();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof TextureFactory && request.equals(((TextureFactory) o).request));
	}

	@Override
	public int hashCode() {
		return request.hashCode() * 31 + 7;
	}

	@Override
	public String toString() {
		return request.toString();
	}
}
