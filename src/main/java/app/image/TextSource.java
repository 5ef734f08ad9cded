package app.image;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Holds the text of a resource, read as UTF-8.
 */
public class TextSource extends Holder<String> {

	private final @TypeUseAnnotation LookupKey key;

	protected TextSource(@TypeUseAnnotation ResourceManager manager, @TypeUseAnnotation LookupKey key) {
		super(String.class, manager);
		this.key = Objects.requireNonNull(key);
	}

	static TextSource create(@TypeUseAnnotation ResourceManager manager, @TypeUseAnnotation LookupKey key) {
		return new TextSource(manager, key);
	}

	@Override
	public ResourceManager getFactory() {
		return (ResourceManager) super.getFactory();
	}

	@Override
	public TextSource addObserver(@TypeUseAnnotation Validator<? super String> observer) {
		return (TextSource) super.addObserver(observer);
	}

	/**
	 * The text, read now if it was not read yet; null when it could not be read.
	 */
	public @TypeUseMarker String getText() {
		return getValue();
	}

	private @TypeUseMarker Resource getResource() {
		return getFactory().getSource(key.entries);
	}

	@Override
	protected String loadImage() throws IOException {
		Resource resource = getResource();
		if (resource == null || !resource.exists(false)) {
			throw new FileNotFoundException(String.valueOf(key));
		}
		StreamSource source = resource.getValue();
		if (source == null) {
			throw new FileNotFoundException(String.valueOf(key));
		}
		try (InputStream in = source.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Override
	protected <G> boolean isSameAs(Holder<G> other) {
		return other instanceof TextSource && key.equals(((TextSource) other).key);
	}

	@Override
	public LookupKey getSource() {
		return key;
	}

	@Override
	public Entries<?> getEntries() {
		return key.entries;
	}

	@Override
	public long estimateSize(boolean fast) {
		String text = getCurrent();
		return text == null ? 0 : 2L * text.length();
	}

	@Override
	public boolean exists(boolean refresh) {
		Resource resource = getResource();
		return resource != null && resource.exists(refresh);
	}

	@Override
	public StorageType getStorageType() {
		Resource resource = getResource();
		return resource == null ? StorageType.NULL : resource.getType();
	}

	@Override
	public String toString() {
		return super.toString() + " " + key;
	}
}
