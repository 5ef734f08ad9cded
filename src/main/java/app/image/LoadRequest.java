package app.image;

import static unnamed.Log.LOG;

import java.awt.image.BufferedImage;
import java.util.Objects;

import annotations2.ClassRetainedMarker;
import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import unnamed.AnnotatedValue;
import unnamed.CollectionUtil;
import unnamed.ImageFormat;

/**
 * <p>Parameters necessary to retrieve an image, given some unique key.</p>
 *
 */
@Deprecated
public class  		LoadRequest extends SourceKey {

	public boolean isCacheable() {
		return cacheable;
	}

	public @ClassRetainedMarker LoadRequest asCacheable() {
		return new  LoadRequest(model, priority, transformation, true);
	}

	public static <K> LoadRequest of(
			@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K k) {
		return of(factory, k, MatchMode.ANY);
	}

	public static LoadRequest ofImage(@TypeUseAnnotation BufferedImage image) {
		return new  LoadRequest( image);
	}

	public static LoadRequest of(@TypeUseAnnotation Entries<?> inputs) {
		return of(inputs, MatchMode.ANY);
	}
	
	public static @TypeUseAnnotation LoadRequest
		of( @TypeUseAnnotation Entries<?> inputs, @TypeUseAnnotation MatchMode priority) {
		return of(inputs, priority, null);
	}

	public static @TypeUseAnnotation LoadRequest of( @TypeUseMarker Entries<?> inputs,
			@TypeUseAnnotation MatchMode priority,  @TypeUseMarker LoadOptions mods) {
		return create(inputs, priority, mods, false);
	}

	public static @TypeUseAnnotation LoadRequest create( @TypeUseMarker Entries<?> lr,
			@TypeUseAnnotation MatchMode priority,  @TypeUseMarker LoadOptions mods, boolean cacheable) {
		if (lr == null) {
			LOG.error(messages[1]);
			lr = FallbackEntries.MISSING;
		}
		if (lr.isTagged()) {
			if (mods != null) {
				LOG.warn(messages[3]);
			}
			// annotated inputs build the request themselves; the options are not passed on
			return ((AnnotatedValue) lr).withContext(priority);
		}
		return new  LoadRequest(lr, priority, mods, cacheable);
	}

	@Override
	protected  LoadRequest clone() {
		return new  LoadRequest(this);
	}

	final @TypeUseMarker LoadOptions transformation;
	/**
	 * The actual model.
	 */
	final @TypeUseAnnotation Entries<?> model;
	final @TypeUseAnnotation MatchMode priority;

	public static <K> @TypeUseAnnotation LoadRequest of(
			@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K key, @TypeUseAnnotation MatchMode priority) {
		return of(new Entries<K>(factory, key), priority, null);
	}

	public static <K> @TypeUseAnnotation LoadRequest of(
			@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K key, @TypeUseAnnotation MatchMode priority,
			@TypeUseMarker LoadOptions mods) {
		return of(new Entries<K>(factory, key), priority, mods);
	}

	protected LoadRequest( @TypeUseAnnotation Entries<?> model,
			MatchMode priority,  LoadOptions transformation,
					boolean cacheable) {
		this.model = model.unwrap();
		this.priority = Objects.requireNonNull(priority, messages[2]);
		this.transformation = transformation;
		this.cacheable = cacheable;
	}

	protected LoadRequest( @TypeUseAnnotation LoadRequest f) {
		this(f.model, f.priority, f.transformation, f.cacheable);
	}

	protected LoadRequest( @TypeUseAnnotation BufferedImage image) {
		this.priority = MatchMode.ANY;
		this.transformation = null;
		this.cacheable = false;
		this.model = new BufferedImageEntries(image);
	}

	@Override
	public  @TypeUseAnnotation Class<?> getType() {
		return BufferedImage.class;
	}

	@Override
	public boolean equals(Object other) {
		if(this==other) return true;
		
	if (other instanceof LoadRequest) {
				LoadRequest lri = (LoadRequest) other;
				return (CollectionUtil.equal(transformation, lri.transformation))
						&& (
								(CollectionUtil.equal(priority, lri.priority))
			&& (CollectionUtil.equal(cacheable, lri.cacheable)))
			&& (CollectionUtil.equal(model, lri.model));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(transformation, priority, cacheable, model);
	}
	
	final boolean cacheable;
	
	public @ClassRetainedMarker LoadRequest withOptions(ImageFormat...fmt) {
		LoadRequest req = new LoadRequest(model, priority, transformation,
				isCacheable());
		req.model.add(fmt);
		return req;
	}
	
	@Override
	public String toString() {
		String resource = model.toString();
		String type = priority.toString();
		String result = messages[5] + resource + messages[0]
				+ type;
		result+=messages[6]+cacheable;
		if (transformation != null)
			result += messages[4] + transformation.toString();
		return result;
	}

	public LoadRequest withDefaultPriority() {
		return LoadRequest.of(model, priority, null);
	}

	private static final String[] messages;
	static {
		String[] decoded = new String[7];
		int count = unpackMessages("", '\u000f', 80, decoded, 0);
		unpackMessages("", '\u0005', 2, decoded, count);
		messages = decoded;
	}

	// Splits a packed literal into XOR-masked chunks; each chunk after the
	// first is preceded by a char holding its length.
	private static int unpackMessages(String packed, int chunkLength, int xorBase, String[] out, int count) {
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return out.length; }
		while (true) {
			pos++;
			out[count++] = decodeMessage(packed.substring(pos, pos + chunkLength), xorBase);
			pos += chunkLength;
			if (pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
		}
	}

	private static String decodeMessage(String encoded, int xorBase) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 30;
					break;
			}
			chars[index] ^= xorBase ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public Factory<?> getFactory() {
		return model.factory;
	}
}
