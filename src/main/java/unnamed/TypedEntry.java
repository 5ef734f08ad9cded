package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * An extension to {@link FileEntry4} which adds a type identifier.
 */
public class TypedEntry extends FileEntry4 {

	@TypeUseAnnotation
	Kind type;

	/**
	 * Creates a new entry with null range and the given <code>type</code>.
	 * 
	 * @param t the type; {@code null} means {@link Kind#UNDEFINED}
	 */
	public TypedEntry(@TypeUseMarker Kind t) {
		// Delegates with a range of 0 to 0, so the type still goes through setType's null
		// handling.
		this(t, 0, 0);
	}

	/**
	 * Creates a new entry with the given range and <code>type</code>.
	 * 
	 * @param t the type; {@code null} means {@link Kind#UNDEFINED}
	 * @param from start of the range
	 * @param to end of the range
	 */
	public TypedEntry(@TypeUseMarker Kind t, long from, long to) {
		super(from, to);

		// Routing through setType guarantees the stored type is never null after construction.
		setType(t);
	}

	/**
	 * Creates a new entry from the given <code>range</code> and <code>type</code>.
	 * 
	 * @param t the type
	 * @param range the range
	 */
	public TypedEntry(Kind t, @TypeUseAnnotation Range2 range) {
		// Reads range eagerly, so a null range throws a NullPointerException before any field is
		// set.
		this(t, range.getMin(), range.getMax());
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 *            another instance of {@code TypedEntry}
	 */
	public TypedEntry(TypedEntry other) {
		super(other);

		// Copies the field directly and skips setType, which is fine because the source already
		// holds a non-null type.
		this.type = other.type;
	}

	@Override
	public TypedEntry duplicate() {
		return new TypedEntry(this);
	}

	/**
	 * Sets the type of this entry; {@code null} is stored as
	 * {@link Kind#UNDEFINED}.
	 * 
	 * @param t the type
	 * @return always {@code true}
	 */
	public boolean setType(@TypeUseMarker Kind t) {
		this.type = (t == null) ? Kind.UNDEFINED : t;

		// Returns true unconditionally; callers cannot use the result to detect a rejected type.
		return true;
	}

	@Override
	@TypeUseAnnotation
	public Kind getKind() {
		// Never null for instances built through the constructors, since those all either
		// normalise or copy a normalised type.
		return type;
	}

	public int getLevel() {
		return 0;
	}

}
