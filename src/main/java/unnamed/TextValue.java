package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class TextValue implements Value {

	@TypeUseMarker
	protected String value;
	protected boolean wildcard;

	/**
	 * As specified by {@link Value#setText(String)}, this value must be set. It cannot be {@code null}
	 */
	@Override
	public boolean setText(@TypeUseAnnotation String text) {
		if (text == null)	{
			return false;
		}
		this.value = text;
		this.checkWildcard();
		return true;
	}

	@Override
	public boolean checkWildcard() {
		boolean quick = ScriptParser.isDebugMode();
		if (CollectionUtil.isBlank(this.value)) {
			this.wildcard = false;
			if (!quick)
				this.wildcard = this.value.contains("*") || this.value.contains("?");
			return this.wildcard;
		} 
		this.wildcard = this.value.contains("*") || this.value.contains("?");
		return this.wildcard;
	}

	/**
	 * Returns true only when {@code other} is a {@link TextValue} with an equal text
	 *
	 * @param other the object to compare
	 * @return true when other is a TextValue with the same text
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TextValue)) 
			return false;
		return Objects.equals(this.value, ((TextValue) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.value);
	}

	/**
	 * Creates a new TextValue instance
	 *
	 * @param value the text, must not be {@code null}
	 */
	public TextValue(@TypeUseAnnotation String value) {
		this.setText(Objects.requireNonNull(value));
	}

	@Override
	public String toString() {
		return "\"" + this.value + "\"";
	}

	@Override
	public @TypeUseMarker NodeData asCompound() {
		ResourceKey key = NodeData.parseIdentifier(this.value);
		if (key == null) {
			return null;
		}
		return new NodeData(key);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the text
	 */
	@Override
	public String getName() {
		return this.value;
	}

	@Override
	public @TypeUseMarker List<Value> getChildren() {
		return null;
	}

	@Override
	public List<String> getChildTexts() {
		return null;
	}

	/**
	 * sets the wildcard state directly
	 *
	 * @param value the new wildcard state
	 */
	@Override
	public void setWildcard(boolean value) {
		this.wildcard = value;
	}

	@Override
	public boolean isNegated() {
		return false;
	}

	/**
	 * no-op. this cannot have children.
	 * always fails
	 *
	 * @return false
	 */
	@Override
	public boolean setChildren(@TypeUseAnnotation List<Value> value) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return this.value.isEmpty();
	}

	/**
	 * always returns {@code true}
	 *
	 * @return true
	 */
	@Override
	public boolean isLiteral() {
		return true;
	}

	/**
	 * always returns {@code false} on {@link TextValue}s
	 */
	@Override
	public boolean isOperator() {
		return false;
	}

	@Override
	public boolean isWildcard() {
		return this.wildcard;
	}

	/** The text. */
	public String getText() {
		return this.value;
	}

	public String asString() {
		return this.value;
	}

	/** The text as the only segment. */
	public List<String> getSegments() {
		List<String> segments = new ArrayList<>(1);
		segments.add(this.value);
		return segments;
	}

	/** This value as the only element. */
	public List<Value> getElements() {
		List<Value> elements = new ArrayList<>(1);
		elements.add(this);
		return elements;
	}

	public boolean isList() {
		return false;
	}

	public boolean isSingle() {
		return true;
	}

	public boolean isText() {
		return true;
	}

	public boolean isPath() {
		return false;
	}

	/** A text calls no function. */
	public NodeData getFunction() {
		return null;
	}
}
