package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Contains a binary {@link Operator} applied to two {@link Value}s
 */
class BinaryNode implements Value {

	/** the left operand of the binary operator */
	protected @TypeUseMarker Value left;

	/** the right operand of the binary operator */
	protected @TypeUseMarker Value right;

	/** the binary operator */
	protected @TypeUseAnnotation Operator op;

	/**
	 * whether the binary node is negated
	 */
	protected boolean negated;

	/** @return the text of the left operand */
	public String leftText() {
		return Objects.toString(left);
	}

	public String rightText() {
		return Objects.toString(right);
	}

	/**
	 * Returns true only when this node is fully populated with operator and operands
	 *
	 * @return whether operator and both operands are set
	 */
	public boolean isComplete() {
		return (this.op != Operator.UNDEFINED) &&
			(this.left != null) &&
			(this.right != null);
	}

	public void logDebug(Boolean matched, int index) {
		AppLog.LOG.debug(String.format(strings[1], index, this.toString(), matched.toString()));
	}
	/**
	 * @param binary the node to copy
	 * @param referent the accessor applied to the copy
	 * @return the copy, or {@code null} when {@code referent} is {@code null}
	 */
	public static @TypeUseMarker BinaryNode copyWith(BinaryNode binary, Accessor referent) {
		if (referent == null) {
			return null;
		}
		BinaryNode copy = new BinaryNode(binary);
		copy.apply(referent);		
		return copy;
	}
	
	public StepResult apply(Accessor referent) {
		this.left = ScriptParser.resolveValue(this.left, referent);
		this.right = ScriptParser.resolveValue(this.right, referent);
		return StepResult.SUCCESS;
	}
	
	/**
	 * Returns a readable string representation of the node
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format(strings[0], leftText(), negated ? strings[2] : "", op.getText(), rightText());
	}

	/**
	 * Creates a new BinaryNode instance
	 *
	 * @param op the binary operator; {@code null} means {@link Operator#UNDEFINED}
	 * @param negated whether the node is negated
	 */
	public BinaryNode(Operator op, boolean negated) {
		this.op = op == null ? Operator.UNDEFINED : op;
		this.negated = negated;
	}

	public BinaryNode(Operator op) {
		this(op, false);
	}

	/**
	 @param binaryNode the node to copy
	 */
	public BinaryNode(BinaryNode binaryNode) {
		this.op = binaryNode.op;
		this.negated = binaryNode.negated;
		this.left = binaryNode.left;
		this.right = binaryNode.right;
	}

	/**
	 * Swaps the first ("left") and second ("right") arguments to the binary operator
	 */
	public void swap() {
		Value temp = this.left;
		this.left = this.right;
		this.right = temp;
	}

	private static final String[] strings = getStrings();

	private static String[] getStrings() {
		String[] strings_ = new String[3];
		int i = 0;
		String string = "";
		if (string.isEmpty()) { Arrays.fill(strings_, ""); return strings_; }
		int strlen = string.length();
		char delim = '\n';
		int offset = -1;
		while (true) {
			++offset;
			char[] copy = string.substring(offset, offset + delim).toCharArray();
			int decodeLen = copy.length;
			int j = 0;
			do {
				int c;
				switch (j % 7) {
				case 0:
					c = 82;
					break;
				case 1:
					c = 82;
					break;
				case 2:
					c = 119;
					break;
				case 3:
					c = 46;
					break;
				case 4:
					c = 25;
					break;
				case 5:
					c = 58;
					break;
				default:
					c = 87;
				}
				copy[j] = (char) (copy[j] ^ (37 ^ c));
				++j;
			} while (j < decodeLen);
			String intern = new String(copy).intern();
			strings_[i++] = (intern);
			offset += delim;
			if (offset >= strlen) {
				break;
			}
			delim = string.charAt(offset);
		}

		return strings_;
	}

	/**
	 * @return the text of the binary operator
	 */
	@Override
	public String getName() {
		return op.getText();
	}

	/**
	 * {@inheritDoc}, i.e. left, op, right
	 *
	 * @return left, op, right
	 */
	@Override
	public List<Value> getChildren() {
		List<Value> children = new ArrayList<>(3);
		children.add(this.left);
		children.add(new TextValue(this.op.getText()));
		children.add(this.right);
		return children;
	}

	@Override
	public List<String> getChildTexts() {
		List<String> children = new ArrayList<>(3);
		children.add(this.left.toString());
		children.add(this.op.getText());
		children.add(this.right.toString());
		return children;
	}

	@Override
	public boolean setText(String arg) {
		Operator newOp = Operator.parse(arg);
		if (newOp == Operator.UNDEFINED) return false;
		this.op = newOp; 
		return true;
	}

	/**
	 * a binary node is never a literal
	 *
	 * @return false
	 */
	@Override
	public boolean isLiteral() {
		return false;
	}

	/**
	 * always fails (no-op) on BinaryNode
	 *
	 * @param value ignored
	 * @return false
	 */
	@Override
	public boolean setChildren(List<Value> value) {
		return false;
	}

	/**
	 * always false on BinaryNode
	 *
	 * @return false
	 */
	@Override
	public boolean isWildcard() {
		return false;
	}

	@Override
	public void setWildcard(boolean wc) {
	}

	@Override
	public boolean isNegated() {
		return negated;
	}

	/**
	 * always false on BinaryNode
	 *
	 * @return false
	 */
	@Override
	public boolean isOperator() {
		return false;
	}

	/**
	 * {@inheritDoc}: true when {@link #op} is undefined and there is neither a {@link #left}
	 * nor a {@link #right}.
	 *
	 * @return {@code (left == null) && (right == null) && (op == UNDEFINED)}
	 */
	@Override
	public boolean isEmpty() {
		return this.left == null && this.right == null && this.op == Operator.UNDEFINED;
	}

	@Override
	public boolean checkWildcard() {
		return false;
	}

	/**
	 * always null on this
	 *
	 * @return null
	 * @see unnamed.Value#asCompound()
	 */
	@Override
	public @TypeUseMarker NodeData asCompound() {
		return null;
	}


}
