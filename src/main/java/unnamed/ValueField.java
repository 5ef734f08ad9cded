package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A typed field of a binary record: its value is held by an {@link Accessor} (a {@link ValueOption} for a free
 * field), and it is written to and read from a record stream at its place in the record.
 *
 * @param <T> the type of the value
 */
public abstract class ValueField<T> {
	/** The kind of the record the field belongs to. */
	protected final Kind kind;
	/** What holds the value. */
	protected final Accessor holder;
	/** The place of the field in the record. */
	protected final long offset;
	/** The identifier of the field in the record. */
	protected final long id;

	protected ValueField(Kind kind, Accessor holder, long offset, long id) {
		this.kind = kind;
		this.holder = holder;
		this.offset = offset;
		this.id = id;
	}

	/** A field of the same kind and place that holds a copy of the other field's value. */
	protected ValueField(ValueField<T> other) {
		this(other.kind, new ValueOption<>(other.getRawValue()), other.offset, other.id);
	}

	/** The value as it is held. */
	protected final Object getRawValue() {
		return holder.getValue(null);
	}

	/**
	 * Sets the value; with {@code notify} set the holder's observers are told.
	 *
	 * @return whether the value was taken
	 */
	public boolean setValue(Object value, boolean notify) {
		return holder.setValue(null, value, notify);
	}

	/** A copy of the field with a copy of its value. */
	public abstract ValueField<T> copy();

	/** The number of bytes of the field in the record. */
	public abstract int byteLength();

	/** The value. */
	public abstract T getValue();

	/**
	 * Writes the value to the record stream.
	 *
	 * @return whether anything was written
	 */
	public abstract boolean writeTo(DataOutputStream out) throws IOException;

	/**
	 * Reads the value from the record stream.
	 *
	 * @return whether the value read was taken
	 */
	public abstract boolean readFrom(CountingDataInputStream in) throws IOException;

	/** The caption of the field. */
	public abstract String getLabel();
}
