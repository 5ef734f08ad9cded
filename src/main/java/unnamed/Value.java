package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a filter expression: a literal text, a binary node or a compound.
 */
public interface Value {

	/**
	 * whether this value is a literal
	 */
	boolean isLiteral();

	/**
	 * The opposite of {@link #isOperator()}
	 *
	 * @return {@code !isOperator()}
	 */
	public default boolean isOperand() {
		return !isOperator();
	}

	/**
	 * whether this value represents an operator
	 */
	boolean isOperator();
	
	/**
	 * Get the name of this value
	 *
	 * @return the name, may be {@code null}
	 */
	@TypeUseMarker String getName();	

	/**
	 * get the children
	 *
	 * @return null if not a list of children
	 */
	@TypeUseMarker List<Value> getChildren();

	/**
	 * Returns the texts of the children
	 *
	 * @return {@code null} if not possible
	 */
	List<String> getChildTexts();

	/**
	 * set this Value's text
	 *
	 * @param value the text
	 * @return false if the text was not accepted
	 */
	boolean setText(@TypeUseAnnotation String value);

	/**
	 * set this Value's children
	 *
	 * @param value the children
	 * @return false if the children were not accepted
	 */
	boolean setChildren(@TypeUseAnnotation List<Value> value);

	/**
	 * whether this value is empty
	 */
	boolean isEmpty();

	/**
	 * whether this value is a wildcard
	 */
	boolean isWildcard();

	/**
	 * @param value the new wildcard state
	 * @see #isWildcard()
	 */
	void setWildcard(boolean value);

	/**
	 * re-evaluates and returns the wildcard state
	 */
	boolean checkWildcard();
	
	/**
	 * whether this value is negated
	 */
	boolean isNegated();
	
	/**
	 * @return this value as a {@link NodeData}, or {@code null} if that is not possible
	 */
	public @TypeUseMarker NodeData asCompound();
	

	/**
	 * The text of the value
	 *
	 * @return the name by default
	 */
	default String getText() {
		return getName();
	}

	/**
	 * @return the text of the value
	 */
	default String asString() {
		return getText();
	}

	/**
	 * The texts the value is made of: the children's texts, or the text alone
	 */
	default List<String> getSegments() {
		List<String> texts = getChildTexts();
		if (texts != null) {
			return texts;
		}
		texts = new ArrayList<>(1);
		texts.add(getText());
		return texts;
	}

	/**
	 * The values the value is made of: the children, or the value alone
	 */
	default List<Value> getElements() {
		List<Value> elements = getChildren();
		if (elements != null) {
			return elements;
		}
		elements = new ArrayList<>(1);
		elements.add(this);
		return elements;
	}

	/**
	 * whether this value is a list of values
	 */
	default boolean isList() {
		return false;
	}

	/**
	 * whether this value is a single literal
	 */
	default boolean isSingle() {
		return isLiteral();
	}

	/**
	 * whether this value is a literal text
	 */
	default boolean isText() {
		return isLiteral();
	}

	/**
	 * whether this value is a path (a list separated by {@code /})
	 */
	default boolean isPath() {
		return false;
	}

	/**
	 * @return the function call this value is, or {@code null}
	 */
	default @TypeUseMarker NodeData getFunction() {
		return null;
	}
}
