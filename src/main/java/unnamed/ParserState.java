package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The state of a rule script being parsed: the tree of nodes read so far and the node that new
 * ones go into, the open blocks, and the errors found.
 */
public class ParserState {

	private final File file;
	private BranchNode root = new PredicateNode();
	private BranchNode scope = root;
	private final Deque<ScopeFrame> stack = new ArrayDeque<>();
	private final List<Exception> errors = new ArrayList<>();

	public ParserState(File file) {
		this.file = file;
	}

	/** The file the script is read from; null for a script read from text. */
	public File getFile() {
		return file;
	}

	/** The top node of the tree. */
	public BranchNode getRoot() {
		return root;
	}

	/** The node that new nodes go into. */
	public BranchNode getScope() {
		return scope;
	}

	/**
	 * Makes the node the one new nodes go into.
	 *
	 * @return false when the node is null (the scope is left as it is)
	 */
	public boolean setScope(BranchNode node) {
		if (node == null) {
			return false;
		}
		scope = node;
		return true;
	}

	public Deque<ScopeFrame> getStack() {
		return stack;
	}

	public void addError(Exception error) {
		errors.add(error);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/** The first error found, or null. */
	public Exception getError() {
		return errors.isEmpty() ? null : errors.get(0);
	}

	public List<Exception> getErrors() {
		return errors;
	}

	/** Whether every block opened has been closed and the new nodes go into the top node again. */
	public boolean isDone() {
		return stack.isEmpty() && scope == root;
	}

	/** Whether the script was read without errors and every block was closed. */
	public boolean isValid() {
		return !hasErrors() && stack.isEmpty();
	}

	/** Starts again with an empty tree, no open blocks and no errors. */
	public void reset() {
		root = new PredicateNode();
		scope = root;
		stack.clear();
		errors.clear();
	}
}
