package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * The blocks of a rule script: the bracketed lists, the instantiation of a keyword, the
 * condition (with its {@code else} branches) and the loop. A word block is closed by
 * {@code end}; a bracketed one by its closing bracket.
 */
public enum BlockKind {
	UNDEFINED("", "", Names.NO_TOKEN, Names.NO_TOKEN, Collections.emptySet(), true),
	ARRAY("[", "]", '[', ']', Collections.emptySet(), true),
	PARENTHESIS("(", ")", '(', ')', Collections.emptySet(), true),
	INSTANTIATE("instantiate", Names.END, Names.NO_TOKEN, Names.NO_TOKEN, Collections.emptySet(), false),
	CONDITION(Mode.IF.getKeyword(), Names.END, Names.NO_TOKEN, Names.NO_TOKEN, Collections.singleton(Mode.ELSE.getKeyword()), false),
	LOOP("loop", Names.END, Names.NO_TOKEN, Names.NO_TOKEN, Collections.emptySet(), false);

	private final String keyword;
	private final String endKeyword;
	private final int openToken;
	private final int closeToken;
	private final Set<String> continuations;
	private final boolean hidden;

	BlockKind(String keyword, String endKeyword, int openToken, int closeToken, Set<String> continuations,
			boolean hidden) {
		this.keyword = keyword;
		this.endKeyword = endKeyword;
		this.openToken = openToken;
		this.closeToken = closeToken;
		this.continuations = continuations;
		this.hidden = hidden;
	}

	/** The word (or bracket) that opens the block. */
	public String getKeyword() {
		return keyword;
	}

	/** The word (or bracket) that closes the block. */
	public String getEndKeyword() {
		return endKeyword;
	}

	/** The token of the opening bracket. */
	public int getOpenToken() {
		return openToken;
	}

	/** The token of the closing bracket. */
	public int getCloseToken() {
		return closeToken;
	}

	/** The words that close the block and open the next branch of it. */
	public Set<String> getContinuations() {
		return continuations;
	}

	/** Whether entering and leaving the block is left out of the parser's log. */
	public boolean isHidden() {
		return hidden;
	}

	private static final class Names {
		static final String END = "end";
		/** The token of a block that has no brackets: no token of a tokenizer has it. */
		static final int NO_TOKEN = Integer.MIN_VALUE;
	}
}
