package unnamed;

/**
 * A block of a rule script being parsed: its kind and the line it opened on.
 */
public class ScopeFrame {

	private final BlockKind kind;
	private final int line;

	public ScopeFrame(BlockKind kind, int line) {
		this.kind = kind;
		this.line = line;
	}

	public BlockKind getKind() {
		return kind;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		return kind + "@" + line;
	}
}
