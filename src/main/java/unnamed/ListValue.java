package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A value of a rule script that is a list of values, written with a separator between them
 * (a list separated by {@code /} is a path).
 */
public class ListValue implements Value {

	private final List<Value> elements = new ArrayList<>();
	private char separator = ',';
	private boolean wildcard;

	public ListValue() {
	}

	/** The list of the texts (none for null). */
	public ListValue(char separator, List<String> texts) {
		this.separator = separator;
		if (texts != null) {
			for (String text : texts) {
				elements.add(new TextValue(text == null ? "" : text));
			}
		}
		checkWildcard();
	}

	public ListValue(char separator, String[] texts) {
		this(separator, texts == null ? null : Arrays.asList(texts));
	}

	/** The value as a list: itself when it is one, else the list holding it. */
	public static ListValue wrap(Value value) {
		if (value instanceof ListValue) {
			return (ListValue) value;
		}
		ListValue list = new ListValue();
		if (value != null) {
			list.add(value);
		}
		return list;
	}

	public void add(Value value) {
		elements.add(value);
		checkWildcard();
	}

	public Value get(int index) {
		return elements.get(index);
	}

	public void set(int index, Value value) {
		elements.set(index, value);
		checkWildcard();
	}

	public Value remove(int index) {
		Value removed = elements.remove(index);
		checkWildcard();
		return removed;
	}

	public int size() {
		return elements.size();
	}

	/** The last element, or null when the list is empty. */
	public Value getLast() {
		return elements.isEmpty() ? null : elements.get(elements.size() - 1);
	}

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	/** The texts of the elements joined by the separator. */
	public String getText() {
		return String.join(String.valueOf(separator), getSegments());
	}

	public String asString() {
		return getText();
	}

	/** The texts of the elements. */
	public List<String> getSegments() {
		List<String> texts = new ArrayList<>(elements.size());
		for (Value element : elements) {
			texts.add(element == null ? "" : element.getText());
		}
		return texts;
	}

	public List<Value> getElements() {
		return elements;
	}

	public boolean isList() {
		return true;
	}

	public boolean isSingle() {
		return false;
	}

	public boolean isText() {
		return false;
	}

	/** Whether the list is a path: separated by {@code /}. */
	public boolean isPath() {
		return separator == '/';
	}

	/** A list calls no function. */
	public NodeData getFunction() {
		return null;
	}

	@Override
	public boolean isLiteral() {
		return false;
	}

	@Override
	public boolean isOperator() {
		return false;
	}

	@Override
	public String getName() {
		return getText();
	}

	@Override
	public List<Value> getChildren() {
		return elements;
	}

	@Override
	public List<String> getChildTexts() {
		return getSegments();
	}

	/** A list has no text of its own: refused. */
	@Override
	public boolean setText(String value) {
		return false;
	}

	@Override
	public boolean setChildren(List<Value> value) {
		if (value == null) {
			return false;
		}
		elements.clear();
		elements.addAll(value);
		checkWildcard();
		return true;
	}

	/** Whether the list has no element, or only empty ones. */
	@Override
	public boolean isEmpty() {
		for (Value element : elements) {
			if (element != null && !element.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isWildcard() {
		return wildcard;
	}

	@Override
	public void setWildcard(boolean value) {
		this.wildcard = value;
	}

	/** A list is a wildcard when one of its elements is. */
	@Override
	public boolean checkWildcard() {
		wildcard = false;
		for (Value element : elements) {
			if (element != null && element.isWildcard()) {
				wildcard = true;
				break;
			}
		}
		return wildcard;
	}

	@Override
	public boolean isNegated() {
		return false;
	}

	@Override
	public NodeData asCompound() {
		return null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ListValue && elements.equals(((ListValue) other).elements)
				&& separator == ((ListValue) other).separator;
	}

	@Override
	public int hashCode() {
		return elements.hashCode() * 31 + separator;
	}

	@Override
	public String toString() {
		return "[" + getText() + "]";
	}
}
