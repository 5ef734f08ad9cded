package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A value of a rule script made of ordered children, written with a delimiter between them.
 * Subclasses give the name (see {@link NodeData}).
 */
public abstract class CompoundBase implements Value {

	/** the children, in script order */
	protected final List<Value> children;

	/** the character written between the children */
	protected final char delimiter;

	/** whether one of the children is a wildcard */
	protected boolean wildcard;

	/** whether the compound is negated */
	protected boolean negated;

	/**
	 * @param children the children (null for none)
	 * @param delimiter the character written between the children
	 */
	protected CompoundBase(@TypeUseAnnotation List<Value> children, char delimiter) {
		this.children = new ArrayList<>();
		if (children != null) {
			this.children.addAll(children);
		}
		this.delimiter = delimiter;
		this.checkWildcard();
	}

	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * always false: a compound is not a literal
	 */
	@Override
	public boolean isLiteral() {
		return false;
	}

	@Override
	public boolean isOperator() {
		return false;
	}

	@Override
	public @TypeUseMarker List<Value> getChildren() {
		return children;
	}

	/**
	 * @return the texts of the children
	 */
	@Override
	public List<String> getChildTexts() {
		List<String> texts = new ArrayList<>(children.size());
		for (Value child : children) {
			texts.add(child == null ? "" : child.getText());
		}
		return texts;
	}

	/**
	 * A compound has no text of its own: refused
	 *
	 * @return false
	 */
	@Override
	public boolean setText(@TypeUseAnnotation String value) {
		return false;
	}

	@Override
	public boolean setChildren(@TypeUseAnnotation List<Value> value) {
		if (value == null) {
			return false;
		}
		this.children.clear();
		this.children.addAll(value);
		this.checkWildcard();
		return true;
	}

	/**
	 * @return whether the compound has no children
	 */
	@Override
	public boolean isEmpty() {
		return children.isEmpty();
	}

	@Override
	public boolean isWildcard() {
		return wildcard;
	}

	@Override
	public void setWildcard(boolean value) {
		this.wildcard = value;
	}

	/**
	 * A compound is a wildcard when one of its children is.
	 */
	@Override
	public boolean checkWildcard() {
		wildcard = false;
		for (Value child : children) {
			if (child != null && child.isWildcard()) {
				wildcard = true;
				break;
			}
		}
		return wildcard;
	}

	@Override
	public boolean isNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	/**
	 * true when {@code other} is a compound of the same class with equal children and delimiter
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		CompoundBase compound = (CompoundBase) other;
		return delimiter == compound.delimiter && negated == compound.negated
				&& Objects.equals(children, compound.children);
	}

	@Override
	public int hashCode() {
		return Objects.hash(children, delimiter, negated);
	}

	/**
	 * the name followed by the children, separated by the delimiter
	 */
	@Override
	public String toString() {
		return getName() + CollectionUtil.join(children, Character.toString(delimiter));
	}
}
