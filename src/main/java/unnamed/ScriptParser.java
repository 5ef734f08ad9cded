package unnamed;

import annotations2.NonNull;
import annotations2.Nullable;

import app.image.LocationType;
import app.image.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public class ScriptParser {
	public static @NonNull String trimPath(@Nullable String key) {
		return helper.getOrDefault(key);
	}

	public BranchNode getScope() {
		return getState().getScope();
	}

	public boolean addToContext(BranchNode node) {
		return context.setScope(node);
	}

	public @NonNull BranchNode takeScope() {
		return getState().getRoot();
	}

	public boolean isDone() {
		return getState().isDone();
	}

	protected boolean hasReaders() {
		return !readers.isEmpty();
	}

	protected @Nullable StreamTokenizer currentToken() {
		if (hasReaders()) {
			return readers.getLast();
		}
		return null;
	}

	protected int currentLine() {
		if (hasReaders()) {
			return currentToken().lineno();
		}
		return -1;
	}
	
	protected BlockKind takePendingKind() {
		BlockKind kind = this.pendingKind;
		this.pendingKind = BlockKind.UNDEFINED;
		return kind;
	}

	public @NonNull Map<String, Value> getVariables() {
		return variables;
	}

	public @NonNull Stream<Property> streamEntries() {
		return entries.stream();
	}

	public void clearEntries() {
		entries.clear();
	}

	public @NonNull ParserState getState() {
		return context;
	}

	protected @NonNull Deque<ScopeFrame> getStack() {
		return context.getStack();
	}

	protected void reportError(Exception ex) {
		context.addError(ex);
	}

	protected boolean hasFailure() {
		return context.hasErrors();
	}

	protected @Nullable Exception getFailure() {
		return context.getError();
	}

	public @NonNull Reporter getLog() {
		return log;
	}

	protected ScopeFrame enterScope(@NonNull BlockKind kind) {
		ScopeFrame frame = new ScopeFrame(kind, currentLine());
		getStack().addFirst(frame);
		if (verbosity > 2 && !frame.getKind().isHidden()) {
			log.debug(String.format(strings[3], currentLine(), getStack().size(),
					frame.getKind().getKeyword()));
		}
		return frame;
	}

	protected void exitScope() {
		ScopeFrame frame = getStack().removeFirst();
		if (verbosity > 2 && !frame.getKind().isHidden()) {
			log.debug(String.format(strings[5], currentLine(), getStack().size() + 1,
					frame.getKind().getKeyword()));
		}
	}

	public static final String SEPARATOR_TAG;

	private List<String> includedFiles = new ArrayList<>();
	protected @NonNull Deque<ScriptTokenizer> readers = new ArrayDeque<>();
	protected @NonNull ParserState context;
	private Deque<Value> resultStack = new ArrayDeque<>();
	private Deque<Value> valueStack = new ArrayDeque<>();
	private BlockKind pendingKind = BlockKind.UNDEFINED;
	protected int verbosity = 0;

	protected @NonNull Map<String, Value> variables = new HashMap<>();
	private @NonNull Set<Property> entries = new LinkedHashSet<>();

	private @NonNull String lastName = strings[50];
	private final static @NonNull PropertyBag2 helper;

	protected final @NonNull Reporter log;

	private static boolean debugMode;

	protected ScriptParser(@NonNull Reader reader, @Nullable File file,
			@NonNull Reporter log) {
		boolean b = isDebugMode();
		Objects.requireNonNull(reader);
		context = new ParserState(file);
		this.log = Objects.requireNonNull(log);
		addReader(reader);
		if (b) {
			Settings4.update(new Settings4[1]);
		}
	}

	public static @NonNull ScriptParser parseFile(@NonNull File file,
			@NonNull Reporter log) {
		ScriptParser script = null;
		log.info(strings[47] + file);
		try (Reader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), ConfigTable.CHARSET))) {
			script = parseReader(reader, file, log);
		} catch (Exception ex) {
			log.error(Log.toMessage(ex));
		}
		return script;
	}

	public static @Nullable ScriptParser openFile(File file,
			@NonNull Reporter log) {
		ScriptParser script = null;
		log.info(strings[45] + file);
		try (InputStream stream = Resource
				.openStream(LocationType.GENERIC, file.toPath())) {
			script = parseStream(stream, file, log);
		} catch (Exception ex) {
			log.error(Log.toMessage(ex));
		}
		return script;
	}

	public static ScriptParser parseStream(@NonNull InputStream stream,
			@Nullable File file, @NonNull Reporter log) {
		ScriptParser script = null;
		try (Reader reader = new BufferedReader(
				new InputStreamReader(stream, ConfigTable.CHARSET))) {
			script = parseReader(reader, file, log);
		} catch (Exception e) {
			log.error(Log.toMessage(e));
		}
		return script;
	}
	public static ScriptParser parseString(String input,
			@NonNull Reporter log) {
		ScriptParser script = null;
		try (Reader reader = new InputStreamReader(IOUtils.toInputStream(input))) {
			script = parseReader(reader, null, log);
		} catch (Exception x) {
			log.debug(Log.toMessage(x));
		}
		return script;
	}
	protected static @NonNull ScriptParser parseReader(@NonNull Reader reader,
			@Nullable File file, @NonNull Reporter log) {

		ScriptParser parser = new ScriptParser(reader, file, log);
		parser.verbosity = AppSettings.isVerbose() ? 2 : 1;
		try {
			parser.parseStatements();
		} catch (IOException e) {
			parser.getState().addError(e);
		}
		parser.closeReaders();
		return parser;
	}

	private ScriptTokenizer addReader(Reader reader) {
		ScriptTokenizer reader1 = TokenizerFactory.create(reader);
		readers.addLast(reader1);
		return reader1;
	}

	private ScriptTokenizer popReader() {
		ScriptTokenizer reader = readers.pollLast();
		reader.close();
		return reader;
	}

	protected void closeReaders() {
		boolean m = isDebugDisabled();
		if (!m) {
			popReader();
		}
		while (!readers.isEmpty()) {
			popReader();
		}
	}

	protected ParseResult parseStatements() throws IOException {
		initialize();
		boolean c = isDebugMode();
		advanceToken();
		while (true) {
			if (isEndOfInput()) {
				popReader();
				if (hasReaders()) {
					continue;
				}
				if (!c) {
					break;
				}
			}
			ParseResult result = parseStatement(null);
			if (result == ParseResult.FAILED) {
				if (hasFailure()) {
					break;
				}
				if (currentLine() == 1) {
					reportError(new ScriptException(String.format(strings[44],
							getState().getFile()), currentLine()));
					if (!c)
						break;
				}
				reportError(
						new ScriptException(String.format(strings[53]), currentLine()));
				if (!c)
					break;
			}
			if (result == ParseResult.UNHANDLED) {
				pushTokenText();
			}
			advanceToken();
			if (c) {
				break;
			}
		}
		if (verbosity > 2 && !resultStack.isEmpty()) {
			log.error(String.format(strings[10], resultStack));
		}
		return finishParse();
	}

	public void initialize() {
		getState().reset();
		helper.clear();
	}

	public void pushTokenText() {
		final boolean m = isDebugMode();
		if (isEndOfLine()) {
			return;
		}
		String s;
		if (currentToken().sval == null) {
			s = Character.toString((char) currentToken().ttype);
			log.warn(String.format(strings[30], currentLine(), s));
			if (m) {
				s = currentToken().sval;
				log.warn(String.format(strings[13], currentLine(), s));
			}
		}
		else {
			s = currentToken().sval;
			log.warn(String.format(strings[13], currentLine(), s));
		}
		resultStack.addLast(new TextValue(s));
	}

	protected int advanceToken() throws IOException {
		return currentToken().nextToken();
	}

	protected boolean isEndOfLine() {
		return currentToken().ttype == StreamTokenizer.TT_EOL;
	}

	protected boolean isEndOfInput() {
		return currentToken().ttype == StreamTokenizer.TT_EOF;
	}

	protected boolean isContent() {
		return !(isEndOfLine() || isEndOfInput());
	}

	private @Nullable String nextWord() throws IOException {
		advanceToken();
		return currentToken().sval;
	}

	protected ParseResult parseStatement(ScopeFrame current) throws IOException {
		if (currentToken().ttype != StreamTokenizer.TT_EOF
				&& currentToken().ttype != StreamTokenizer.TT_EOL) {
			final ParseResult result = parseQuoted();
			if (result != ParseResult.UNHANDLED) {
				return result;
			}
			String word = currentToken().sval;
			while (true) {
				final ParseResult n = parseByName(current, word);
				if (n != ParseResult.STEP_IN) {
					return n;
				}
				if (verbosity > 1) {
					log.debug(String.format(strings[65], currentLine(),
							getStack().size()));
				}
			} 
		}
		return ParseResult.UNHANDLED;
	}

	public ParseResult parseQuoted() {
		if (currentToken().ttype == '"' || "".equals(currentToken().sval)) {
			valueStack.addLast(new TextValue(currentToken().sval));
			return ParseResult.SUCCESS;
		}
		return ParseResult.UNHANDLED;
	}

	private ParseResult parseKind(BlockKind kind) throws IOException {
		final ScopeFrame current = enterScope(kind);
		final ParseResult result;
		switch (kind) {
			case ARRAY:
				result = parseGroup(current, kind);
				break;
			case PARENTHESIS:
				result = parseGroup(current, kind);
				break;
			case INSTANTIATE:
				result = parseKeywordStatement(current);
				break;
			case CONDITION:
				result = parseCondition(current);
				break;
			case LOOP:
				result = parseOptional(current);
				break;
			default:
				log.error(strings[15] + kind);
				result = ParseResult.FAILED;
				break;
		}
		if (result == ParseResult.FAILED) {
			return ParseResult.FAILED;
		}
		exitScope();
		return result;
	}

	private ParseResult parseAlternatives(ScopeFrame current,
			Supplier<ParseResult> supplier) throws IOException {
		boolean x = isDebugDisabled();
		while (true) {
			String text = nextWord();
			if (isEndOfLine() && x) {
				continue;
			}
			if (isEndOfInput()) {
				reportError(new ScriptException(String.format(strings[26], current.getKind().name()),
						currentLine()));
				return ParseResult.FAILED;
			}
			final ParseResult result = matchKeyword(text, current.getKind());
			if (result == ParseResult.SUCCESS) {
				return result;
			}
			if (result == ParseResult.STEP_IN) {
				return result;
			}
			final ParseResult n = parseStatement(current);
			if (n == ParseResult.FAILED) {
				return n;
			}
			final ParseResult n2 = supplier.get();
			if (n2 == ParseResult.FAILED) {
				return n;
			}
			if (n2 == ParseResult.UNHANDLED && n == ParseResult.UNHANDLED) {
				pushTokenText();
			}
		}
	}

	private ParseResult matchKeyword(String word, BlockKind kind)
			throws IOException {
		ParseResult result = ParseResult.UNHANDLED;
		final boolean x = isDebugDisabled();
		if (kind.getEndKeyword().equals(word)
				|| currentToken().ttype == kind.getCloseToken()) {
			result = ParseResult.SUCCESS;
		}
		else if (kind.getContinuations().contains(word)) {
			advanceToken();
			if (kind.getKeyword().equals(currentToken().sval) || !x) {
				result = ParseResult.SUCCESS;
			}
			else {
				result = ParseResult.STEP_IN;
			}
			this.pendingKind = kind;
			pushBackToken();
		}
		return result;
	}

	private void pushBackToken() {
		currentToken().pushBack();
	}

	private ParseResult parseByName(ScopeFrame current, String word)
			throws IOException {
		ParseResult result = ParseResult.UNHANDLED;
		final BlockKind kind = lookupKind(word);
		if (kind != BlockKind.UNDEFINED) {
			result = parseKind(kind);
		}
		if (result == ParseResult.STEP_IN) {
			return parseKind(kind);
		}
		if (result == ParseResult.UNHANDLED) {
			result = parseDispatch(current);
		}
		return result;
	}

	public BlockKind lookupKind(String word) {
		final BlockKind[] values = BlockKind.values();
		final int length = values.length;
		for (int i = 0; i < length; ++i) {
			final BlockKind k = values[i];
			if (k.getKeyword().length() == 1) {
				if (currentToken().ttype == k.getOpenToken()) {
					return k;
				}
			}
			else if (k.getKeyword().equals(word)) {
				return k;
			}
		}
		return BlockKind.UNDEFINED;
	}

	protected boolean commitScope(@NonNull BranchNode scope) {
		getScope().addChild(scope);
		return addToContext(scope);
	}

	protected boolean commitValue() {
		return addToContext(getScope().getParent());
	}

	public static @NonNull Value resolveValue(@Nullable Value value,
			@Nullable Accessor accessor) {
		return resolveValue(value, accessor, ChangeMode.DEFAULT);
	}

	public static @NonNull Value resolveValue(@Nullable Value value,
			@Nullable Accessor accessor, @NonNull Reporter log) {
		if (value == null) {
			return new TextValue("");
		}
		if (accessor == null || value.isList()) {
			return value;
		}
		final NodeData data = value.getFunction();
		if (data != null && !data.isEmpty()) {
			final String name = data.getText();
			final List<Value> args = data.getElements();
			final ValueFunction mode = ValueFunction.fromName(name);
			if (mode == null) {
				if (NodeFunction.fromName(name) == null) {
					log.error(String.format(strings[48], name));
				}
				return value;
			}
			switch (mode) {
				case GET_FLAG: {
					return resolveBaseName(args, log);
				}
				case NAME: {
					return resolveName(accessor, args, log);
				}
				case PATH: {
					return resolvePath(accessor, args, log);
				}
				case PROP: {
					return resolveProperty(accessor, args, log);
				}
				case PROP_ANCESTOR_IF_UNSET: {
					final boolean t = true;
					return resolveAncestorProperty(accessor, t, args);
				}
				case PROP_ANCESTOR: {
					return resolveAncestorProperty(accessor, false, args);
				}
				case PROP_PARENT: {
					return resolveParentProperty(accessor, args);
				}
				default: {
					log.error(String.format(strings[73], value));
					return value;
				}
			}
		}
		return value;
	}

	private static Value resolveName(Accessor accessor,
			List<Value> args, @NonNull Reporter log) {
		if (args.isEmpty()) {
			return readProperty(accessor, AttributeKey.NAME, log);
		}
		return null;
	}

	protected static @NonNull Value resolveProperty(Accessor accessor,
			List<Value> args, @NonNull Reporter log) {
		if (accessor == null) {
			log.error(String.format(strings[17], args));
			return new TextValue("");
		}
		if (args.size() < 1) {
			log.error(String.format(strings[31], args));
			return new TextValue("");
		}
		final String name = args.get(0).getText();
		final PropertyKey3 key = RuleManager.getInstance().findItem(name, accessor);
		if (key == null) {
			return new TextValue("");
		}
		return readProperty(accessor, key, log);
	}

	private static Value readProperty(Accessor accessor,
			PropertyKey3 key, @NonNull Reporter log) {
		boolean z = isDebugMode();
		if (key == null) {
			log.error(String.format(strings[16], key,
					accessor.getValue(AttributeKey.NAME)));
			return null;
		}
		String t;
		Object v = accessor.getValue(key);
		if (v == null) {
			t = "";
		}
		else {
			if (v instanceof String) {
				t = (String) v;
				if (z) {
					t = v.toString();
				}
			}
			else {
				t = v.toString();
			}
		}
		return new TextValue(t);
	}

	private static @NonNull Value resolvePath(Accessor accessor,
			List<Value> args, @NonNull Reporter log) {
		if (CollectionUtil.isEmpty(args)) {
			return new ListValue('/', new String[0]);
		}
		ActionKey key = null;
		if (args.isEmpty() || strings[1].equals(args.get(0).getText())) {
			key = ActionKey.PATH_NAME;
		}
		else if (strings[28].equals(args.get(0).getText())) {
			key = ActionKey.PATH_TYPE;
		}
		else {
			return new ListValue('/', new String[0]);
		}
		final Object v = accessor.getValue(key);
		List<String> t = null;
		if (v instanceof Path) {
			t = new ArrayList<>();
			final Iterator<Path> j = ((Path) v).iterator();
			while (j.hasNext()) {
				final Path path = j.next();
				t.add(path.toString());
			}
		}
		else if (v instanceof List) {
			try {
				t = (List<String>) v;
			} catch (Exception x2) {
				log.error(Log.toMessage(x2));
			}
		}
		else {
			final String text = String.valueOf(v);
			log.debug(strings[14] + text);
		}
		return new ListValue('/', t);
	}

	private static Value resolveAncestorProperty(Accessor accessor, boolean ifUnset,
			List<Value> args) {
		final TextValue result = new TextValue("");
		if (accessor instanceof AbstractTreeNode && args.size() >= 3) {
			int index = 0;
			final String name = args.get(index++).getText();
			final PropertyKey3 key = RuleManager.getInstance().findItem(name, accessor);
			if (key == null) {
				return result;
			}
			if (ifUnset) {
				final String value = accessor.formatValue(key);
				if (!CollectionUtil.isBlank(value)
						&& !strings[0].equals(value)) {
					result.setText(value);
					return result;
				}
			}
			final String name2 = args.get(index++).getText();
			final PropertyKey3 nextKey = RuleManager.getInstance().findItem(name2, accessor);
			if (nextKey == null) {
				return result;
			}
			final List<String> list = new ArrayList<>(args.size() - 1);
			for (int i = index; i < args.size(); ++i) {
				list.add(args.get(i).getText());
			}
			// walk up the ancestors until one matches one of the listed values
			AbstractTreeNode parent = (AbstractTreeNode) accessor;
			while (parent != null) {
				final String v = parent.getText(nextKey);
				if (list.contains(v)) {
					final String t = parent.getText(key);
					result.setText(t);
					return result;
				}
				parent = parent.getParent();
			}
			return result;
		}
		return result;
	}

	private static Value resolveParentProperty(Accessor accessor, List<Value> args) {
		final TextValue result = new TextValue("");
		if (accessor instanceof Item2 && args.size() >= 2) {
			final Item2 item = (Item2) accessor;
			final String name1 = args.get(0).getText();
			final PropertyKey3 key = RuleManager.getInstance().findItem(name1, accessor);
			if (key == null) {
				return result;
			}
			String value = item.getText(key);
			if (CollectionUtil.isBlank(value)) {
				final String name2 = args.get(1).getText();
				final PropertyKey3 key2 = RuleManager.getInstance().findItem(name2, accessor);
				if (key2 == null) {
					return result;
				}
				value = item.getOwner().getText(key2);
			}
			result.setText(value);
			return result;
		}
		return result;
	}

	private static @NonNull Value resolveBaseName(@NonNull List<Value> args,
			@NonNull Reporter log) {
		final boolean z = isDebugMode();
		String value;
		if (!args.isEmpty()) {
			final String ext = args.get(0).getText();
			value = helper.getOrDefault(ext);
			if (z) {
				log.error(strings[40]);
				value = "";
			}
		}
		else {
			log.error(strings[40]);
			value = "";
		}
		return new TextValue(value);
	}

	private ParseResult combineFilters(Deque<PredicateNode> filters) {
		if (verbosity > 1 && filters.size() > 1) {
			log.debug(String.format(strings[60], currentLine(), filters.size()));
		}
		if (filters.isEmpty()) {
			return ParseResult.FAILED;
		}
		PredicateNode base = filters.pollFirst();
		final BranchNode scope = base.getParent();
		// merge every following AND/OR node into the first one
		while (!filters.isEmpty()) {
			PredicateNode nxt = filters.pollFirst();
			final Predicate fa = base.getFilter();
			final Predicate fb = nxt.getFilter();
			Predicate combined;
			if (nxt.kind == Mode.AND) {
				combined = (target) -> {
					return fa.test(target) && fb.test(target);
				};
			}
			else {
				if (nxt.kind != Mode.OR) {
					final String modeName = String.valueOf(nxt.kind);
					reportError(new ScriptException(strings[56] + modeName, currentLine()));
					return ParseResult.FAILED;
				}
				combined = (target) -> {
					return fa.test(target) || fb.test(target);
				};
			}
			base.setFilter(combined);
			scope.removeChild(nxt);
		}
		return ParseResult.SUCCESS;
	}

	private ParseResult parseEquals(PredicateNode filter, boolean negate,
			Deque<Value> values, ScopeFrame current)
			throws IOException {
		final Comparison comparison = new Comparison(Operator.EQUALS,
				negate);
		parseOperands(comparison, values, current);
		final int line = currentLine();
		filter.setFilter((target) -> {
			final Comparison resolved = Comparison.resolve(comparison, target);
			boolean result2 = false;
			if (resolved == null) {
				return false;
			}
			if (!resolved.left.isPath() && !resolved.right.isPath()) {
				final Boolean a = CollectionUtil.equalValues(resolved.left,
						resolved.right);
				result2 = a;
			}
			else if (resolved.left.isPath() && resolved.right.isPath()) {
				log.error(String.format(strings[18], resolved.left,
						resolved.right));
				return false;
			}
			else {
				if (resolved.left.isPath()) {
					resolved.swap();
				}
				result2 = matchesPathFromEnd(resolved.left.getSegments(),
						resolved.right.getSegments());
			}
			if (negate) {
				result2 = !result2;
			}
			if (verbosity > 2) {
				resolved.logResult(result2, line);
			}
			return result2;
		});
		return ParseResult.SUCCESS;
	}

	private ParseResult parseOperator(PredicateNode filter,
			Deque<Value> values, ScopeFrame current) throws IOException {
		final String operatorWord = nextWord();
		if (operatorWord == null) {
			reportError(new ScriptException(strings[11], currentLine()));
			return ParseResult.FAILED;
		}
		final Operator operator = Operator.fromName(operatorWord);
		return dispatchOperator(operator, filter, values, true, current);
	}

	private ParseResult parseIn(PredicateNode filter, boolean negate,
			Deque<Value> values, ScopeFrame current) throws IOException {
		final Comparison in = new Comparison(Operator.IN,
				negate);
		final ParseResult result = parseOperands(in, values, current);
		if (result != ParseResult.SUCCESS) {
			return result;
		}
		in.swap();
		in.operator = Operator.CONTAINS;
		return applyContains(filter, negate, in);
	}

	private ParseResult parseContains(PredicateNode filter, boolean negate,
			Deque<Value> values, ScopeFrame current) throws IOException {
		final Comparison contains = new Comparison(Operator.CONTAINS,
				negate);
		parseOperands(contains, values, current);
		return applyContains(filter, negate, contains);
	}

	private ParseResult parseEndsWith(PredicateNode filter, boolean negate,
			Deque<Value> values, ScopeFrame current) throws IOException {
		final Comparison endsWith = new Comparison(Operator.ENDSWITH,
				negate);
		parseOperands(endsWith, values, current);
		return applyEndsWith(filter, negate, endsWith);
	}

	public ParseResult applyEndsWith(@NonNull PredicateNode filter, boolean negate,
			@NonNull Comparison comparison) {
		if (!comparison.isComplete()) {
			reportError(new ScriptException(String.format(strings[22],
					comparison), currentLine()));
			return ParseResult.FAILED;
		}
		final int line = currentLine();
		filter.setFilter((target) -> {
			try {
				return applyComparison(target, negate,
						comparison, line, (a, b) -> a.endsWith(b));
			} catch (Exception x) {
				this.log.error(Log.toMessage(x));
				return false;
			}
		});
		return ParseResult.SUCCESS;
	}

	public ParseResult applyContains(@NonNull PredicateNode filter, boolean negate,
			@NonNull Comparison comparison) {
		if (!comparison.isComplete()) {
			reportError(new ScriptException(String.format(strings[12],
					comparison), currentLine()));
			return ParseResult.FAILED;
		}
		final int line = currentLine();
		filter.setFilter((target) -> {
			try {
				return applyComparison(target, negate,
						comparison, line, (a, b) -> a.contains(b));
			} catch (Exception x) {
				this.log.error(Log.toMessage(x));
				return false;
			}
		});
		return ParseResult.SUCCESS;
	}

	public boolean applyComparison(Accessor a,
			boolean negate, Comparison comparison,
			int line, BiPredicate<String, String> comparator) {
		final boolean x = isDebugMode();
		final Comparison eq = Comparison.resolve(comparison, a);
		if (eq == null) {
			return false;
		}
		boolean result = false;
		while (!x) {
			if (eq.left.isList()) {
				result = evaluateComparison(eq, line);
			}
			else if (eq.left.isSingle()) {
				if (eq.right.isList()) {
					log.error(String.format(strings[64], eq, line));
					return false;
				}
				final Value va = eq.left;
				final Value vb = eq.right;
				result = comparator.test(va.getText(), vb.getText());
			}
			else {
				log.error(String.format(strings[68], eq, line));
				return false;
			}
			break;
		}
		if (negate) {
			result = !result;
		}
		if (verbosity > 2) {
			eq.logResult(result, line);
		}
		return result;
	}

	public boolean evaluateComparison(Comparison comparison, int line) {
		if (comparison.left.isPath()) {
			log.error(String.format(strings[62], comparison.left, line));
			return false;
		}
		boolean result;
		if (comparison.right.isSingle()) {
			result = comparison.left.getElements()
					.contains(comparison.right);
			return result;
		}
		if (comparison.right.isList()) {
			if (comparison.right.isPath()) {
				result = matchesPath(
						comparison.left.getSegments(),
						comparison.right.getSegments());
				return result;
			}
			result = (Collections.indexOfSubList(
					comparison.left.getElements(),
					comparison.right.getElements()) != -1);
			return result;
		}
		log.error(String.format(strings[21], comparison, line));
		return false;
	}

	public static boolean matchesPath(List<String> items,
			List<String> searches) {
		return matchPathSegments(items, searches, true, 0);
	}

	public static boolean matchesPathFromEnd(List<String> items,
			List<String> searches) {
		return matchPathSegments(items, searches, false, items.size());
	}

	public static boolean matchPathSegments(List<String> items,
			List<String> patterns, boolean hadWildcard,
			int gapsRequired) {
		int i = 0;
		int j = 0;
		while (i < patterns.size()) {
			final String pattern = patterns.get(i);
			if ("".equals(pattern)) {
				hadWildcard = true;
				++i;
			}
			else if ("".equals(pattern)) {
				++i;
				++j;
				if (j > items.size()) {
					return false;
				}
				continue;
			}
			if (j >= items.size()) {
				break;
			}
			if (Objects.equals(pattern, items.get(j))) {
				hadWildcard = false;
			}
			else if (!hadWildcard) {
				return false;
			}
			if (!hadWildcard) {
				++i;
			}
			++j;
		}
		if (!hadWildcard && j < gapsRequired || i != patterns.size()) {
			return false;
		}
		return true;
	}

	public ParseResult parseOperands(@NonNull Comparison comparison,
			Deque<Value> values, ScopeFrame current) throws IOException {
		final Value first = values.pollLast();
		if (first == null) {
			final Value last = resultStack.isEmpty() ? null : resultStack.getLast();
			final String text = String.valueOf(last);
			reportError(new ScriptException(strings[71] + text, currentLine()));
			return ParseResult.FAILED;
		}
		comparison.left = first;
		if (!valueStack.isEmpty()) {
			log.debug(strings[41] + valueStack);
		}
		advanceToken();
		final ParseResult result = parseStatement(current);
		if (result == ParseResult.SUCCESS && !valueStack.isEmpty()) {
			comparison.right = valueStack.pollLast();
			if (!valueStack.isEmpty()) {
				log.debug(strings[72] + valueStack);
			}
			log.debug(String.format(strings[4], currentLine(),
					comparison.getLeftText(), comparison.operator.getText(),
					comparison.getRightText()));
			return ParseResult.SUCCESS;
		}
		return result;
	}

	private ParseResult parseOptional(ScopeFrame current) throws IOException {
		return parseAlternatives(current, () -> ParseResult.UNHANDLED);
	}

	private ParseResult parseKeywordStatement(ScopeFrame current)
			throws IOException {
		final String keyword = nextWord();
		if (keyword == null) {
			final String text = BlockKind.INSTANTIATE.name();
			final String text2 = BlockKind.INSTANTIATE.getKeyword();
			reportError(new ScriptException(strings[61] + text + strings[67] + text2,
					currentLine()));
			return ParseResult.FAILED;
		}
		final PropertyFlag parsedKeyword = CollectionUtil.valueOf(PropertyFlag.class,
				keyword.toUpperCase(), PropertyFlag.UNDEFINED);
		ParseResult result = null;
		switch (parsedKeyword) {
			case ATTRIBUTE:
			case ATTRIBUT: {
				result = parseSeparated('=');
				break;
			}
			default: {
				break;
			}
		}
		if (result != null) {
			return result;
		}
		reportError(new ScriptException(strings[7] + keyword, currentLine()));
		return ParseResult.FAILED;
	}

	private ParseResult parseSeparated(char separator) throws IOException {
		final String keyword = nextWord();
		final boolean m = isDebugDisabled();
		final Property property = new Property(keyword);
		while (true) {
			String key = nextWord();
			if (isEndOfLine() && m) {
				continue;
			}
			if (isEndOfInput()) {
				reportError(new ScriptException(strings[29], currentLine()));
				return ParseResult.FAILED;
			}
			if (strings[54].equals(key) && m) {
				break;
			}
			final ListValue values = this.parseValues(separator);
			final boolean isMulti = values.size() > 1;
			PropertyFlag propertyFlag;
			if (isMulti) {
				propertyFlag = CollectionUtil.valueOf(PropertyFlag.class,
						values.get(0).getText().toUpperCase(),
						PropertyFlag.UNDEFINED);
			}
			else {
				propertyFlag = PropertyFlag.UNDEFINED;
			}
			if (!isMulti
					|| propertyFlag == PropertyFlag.UNDEFINED) {
				if (!hasFailure()) {
					reportError(new ScriptException(
							String.format(strings[37], values), currentLine()));
				}
				return ParseResult.FAILED;
			}
			final Value content = values.get(1);
			List<String> flagArgs;
			if (content.isText()) {
				flagArgs = new ArrayList<>(1);
				flagArgs.add(content.getText());
				if (!m) {
					flagArgs = content.getSegments();
				}
			}
			else {
				flagArgs = content.getSegments();
			}
			propertyFlag.apply(property, flagArgs);
			if (!m) {
				break;
			}
		}
		addProperty(property);
		return ParseResult.SUCCESS;
	}

	public AddResult addProperty(@Nullable Property e) {
		if (e == null) {
			return AddResult.FAIL;
		}
		final boolean added = entries.add(e);
		return added ? AddResult.SUCCESS : AddResult.SKIP;
	}

	public @Nullable Property getOrCreateProperty(@Nullable String name) {
		if (name == null) {
			return null;
		}
		Property e = findProperty(name);
		if (e != null) {
			return e;
		}
		e = new Property(name);
		e.setDisplayName(name);
		e.setDescription(name);
		e.setVisibilityMode(Visibility.COLLAPSED);
		addProperty(e);
		return e;
	}

	public @Nullable Property findProperty(
			@Nullable String name) {
		Iterator<Property> j = entries.iterator();
		while (j.hasNext()) {
			final Property e = j.next();
			if (e.matches(name)) {
				return e;
			}
		}
		return null;
	}

	private @NonNull ListValue parseValues(@NonNull char separator)
			throws IOException {
		final ListValue values = new ListValue();
		final String text = currentToken().sval;
		if (text == null) {
			reportError(new ScriptException(strings[69], currentLine()));
			return values;
		}
		values.add(new TextValue(text));
		advanceToken();
		if (currentToken().ttype != separator) {
			final String value = currentToken().sval;
			reportError(new ScriptException(strings[55] + value,
					currentLine()));
			return values;
		}
		String text2 = nextWord();
		if (currentToken().ttype == BlockKind.ARRAY.getOpenToken()) {
			parseKind(BlockKind.ARRAY);
			values.add(valueStack.pollLast());
			if (!valueStack.isEmpty()) {
				log.debug(strings[58] + valueStack);
			}
		}
		else {
			if (text2 == null) {
				reportError(new ScriptException(strings[70], currentLine()));
				return values;
			}
			values.add(new TextValue(text2));
		}
		if (verbosity > 2) {
			log.debug(String.format(strings[25], currentLine(),
					values.get(0), separator, values));
		}
		return values;
	}

	private ParseResult parseGroup(ScopeFrame current,
			BlockKind kind) throws IOException {
		if (currentToken().ttype != kind.getOpenToken()) {
			reportError(new ScriptException(strings[24], currentLine()));
			return ParseResult.FAILED;
		}
		final ListValue array = new ListValue();
		array.add(new TextValue(""));
		final ParseResult result = parseAlternatives(current, () -> {
			final boolean m = isDebugMode();
			final String text = currentToken().sval;
			if (!valueStack.isEmpty() && !this.includedFiles
					.contains(valueStack.getLast().getText())) {
				final int index = array.size() - 1;
				final Value last = valueStack.pollLast();
				array.set(index, last);
				if (!m) {
					return ParseResult.SUCCESS;
				}
			}
			if (text != null) {
				final Value last2 = array.getLast();
				if (last2 != null && !last2.isEmpty()) {
					this.reportError(new ScriptException(
							String.format(strings[43],
									array.getSeparator(), last2, text),
							currentLine()));
					return ParseResult.FAILED;
				}
				final int j = array.size() - 1;
				final Value ak = new TextValue(text);
				array.set(j, ak);
				if (!m) {
					return ParseResult.SUCCESS;
				}
			}
			if (currentToken().ttype == 44
					|| currentToken().ttype == 47) {
				Value last2 = array.getLast();
				if (last2 == null) {
					last2 = new TextValue("");
					array.set(array.size() - 1,
							last2);
				}
				array.add(new TextValue(""));
				final char sep = (char) currentToken().ttype;
				array.setSeparator(sep);
			}
			return ParseResult.SUCCESS;
		});
		if (array.get(0).isEmpty()) {
			array.remove(0);
		}
		if (result == ParseResult.SUCCESS) {
			Value full = null;
			if (!valueStack.isEmpty()) {
				log.debug(strings[2] + valueStack);
				full = ListValue.wrap(valueStack.pollLast());
				array.add(full);
			}
			valueStack.addLast(array);
			if (verbosity > 2) {
				log.debug(String.format(strings[46], currentLine(),
						array.toString()));
			}
		}
		return result;
	}

	private ParseResult parseCommandKeyword(String keyword, ScopeFrame current)
			throws IOException {
		final Command command = Command.fromName(keyword);
		if (command == Command.UNDEFINED) {
			return ParseResult.UNHANDLED;
		}
		return dispatchCommand(command);
	}
	private ParseResult parseDispatch(ScopeFrame current) throws IOException {
		String text = currentToken().sval;
		if (text == null) {
			return ParseResult.UNHANDLED;
		}
		ParseResult result = null;
		result = parseCommandKeyword(text, current);
		if (result != ParseResult.UNHANDLED) {
			return result;
		}
		result = parseVariable(text, current);
		if (result != ParseResult.UNHANDLED) {
			return result;
		}
		result = parseRegistered(text, current);
		if (result != ParseResult.UNHANDLED) {
			return result;
		}
		return result;
	}

	private ParseResult parseVariable(String name,
			ScopeFrame current) {
		final Value a = getVariables().get(name);
		if (a == null) {
			return ParseResult.UNHANDLED;
		}
		valueStack.addLast(a);
		if (verbosity > 2) {
			log.debug(String.format(strings[49], currentLine(),
					name, a));
		}
		return ParseResult.SUCCESS;
	}

	protected ParseResult parseCondition(ScopeFrame current) throws IOException {
		final Deque<PredicateNode> filters = new ArrayDeque<>();
		Mode initialMode;
		if (pendingKind == BlockKind.UNDEFINED) {
			initialMode = Mode.fromName(currentToken().sval);
		}
		else if (pendingKind == BlockKind.CONDITION) {
			takePendingKind();
			initialMode = Mode.ELSE;
		}
		else {
			log.error(strings[9] + pendingKind);
			return ParseResult.FAILED;
		}
		final PredicateNode first = new PredicateNode(getScope(), null,
				initialMode);
		filters.addLast(first);
		commitScope(first);
		final Deque<Value> values = new ArrayDeque<>();
		final ParseResult result = parseAlternatives(current, () -> {
			try {
				final boolean x = isDebugMode();
				final ParseResult n;
				if (!valueStack.isEmpty()) {
					values.addLast(valueStack.pollLast());
					n = ParseResult.SUCCESS;
					if (!x) {
						return n;
					}
				}
				final String text = currentToken().sval;
				final Operator key = Operator.fromName(text);
				ParseResult result3 = ParseResult.UNHANDLED;
				if (key != Operator.UNDEFINED) {
					result3 = this.dispatchOperator(key,
							filters.getLast(), values, false, current);
					if (!x) {
						return result3;
					}
				}
				final Mode mode = Mode.fromName(text);
				if (mode == Mode.OR || mode == Mode.AND) {
					final PredicateNode next = new PredicateNode(getScope(),
							null, mode);
					filters.addLast(next);
					result3 = ParseResult.SUCCESS;
				}
				return result3;
			} catch (IOException ex) {
				log.error(Log.toMessage(ex));
				return ParseResult.FAILED;
			}
		});
		ParseResult result2;
		if (result != ParseResult.FAILED) {
			commitValue();
			result2 = combineFilters(filters);
			if (result2 != ParseResult.SUCCESS) {
				return result2;
			}
		}
		return result;
	}

	private ParseResult dispatchOperator(Operator key,
			PredicateNode filter,
			Deque<Value> values,
			boolean currentNot, ScopeFrame current)
			throws IOException {
		ParseResult result = ParseResult.UNHANDLED;
		switch (key) {
			case EQUALS: {
				result = parseEquals(filter, currentNot, values, current);
				return result;
			}
			case IN: {
				result = parseIn(filter, currentNot, values, current);
				return result;
			}
			case CONTAINS: {
				result = parseContains(filter, currentNot,
						values, current);
				return result;
			}
			case NOT: {
				result = parseOperator(filter, values, current);
				return result;
			}
			case ENDSWITH: {
				result = parseEndsWith(filter, currentNot,
						values, current);
				return result;
			}
			case UNDEFINED: {
				return result;
			}
			default: {
				log.error(strings[6] + key);
				return result;
			}
		}
	}

	private ParseResult parseRegistered(String keyword, ScopeFrame current)
			throws IOException {
		final FunctionType registered = NodeData.lookup(keyword);
		if (registered == null) {
			return ParseResult.UNHANDLED;
		}
		final NodeData data = new NodeData(registered);
		ParseResult result = parseNextToken();
		if (result == ParseResult.FAILED) {
			return result;
		}
		if (registered.getArgumentCount() > 0) {
			List<Value> values = null;
			if (result != ParseResult.SUCCESS || valueStack.isEmpty()) {
				result = ParseResult.FAILED;
			}
			else {
				final Value next = valueStack.pollLast();
				values = next.getElements();
				if (registered.getArgumentCount() > values.size()) {
					result = ParseResult.FAILED;
				}
				data.setArguments(values);
			}
			if (result != ParseResult.SUCCESS) {
				reportError(new ScriptException(String.format(strings[27],
						registered.getArgumentCount(), data), currentLine()));
				return ParseResult.FAILED;
			}
		}
		if (verbosity > 1) {
			log.debug(String.format(strings[59], data));
		}
		if (registered instanceof NodeFunction) {
			return addRegistered(data);
		}
		if (registered instanceof ValueFunction) {
			return pushRegistered(data);
		}
		return ParseResult.UNHANDLED;
	}

	private ParseResult addRegistered(NodeData data) throws IOException {
		final BranchNode node = WrappedNode.create(getScope(), data);
		getScope().addChild(node);
		return ParseResult.SUCCESS;
	}

	private ParseResult pushRegistered(NodeData data) {
		valueStack.addLast(data);
		return ParseResult.SUCCESS;
	}

	public ParseResult parseNextToken() throws IOException {
		int kindToken = advanceToken();
		final ParseResult result = parseKindAt(kindToken);
		if (result == ParseResult.UNHANDLED) {
			currentToken().pushBack();
		}
		return result;
	}

	public BlockKind kindOf(int kindToken) {
		if (kindToken == BlockKind.ARRAY.getOpenToken()) {
			return BlockKind.ARRAY;
		}
		if (kindToken == BlockKind.PARENTHESIS.getOpenToken()) {
			return BlockKind.PARENTHESIS;
		}
		return BlockKind.UNDEFINED;
	}

	public ParseResult parseKindAt(int kind) throws IOException {
		final BlockKind kindFound = kindOf(kind);
		if (kindFound == BlockKind.UNDEFINED) {
			return ParseResult.UNHANDLED;
		}
		return parseKind(kindFound);
	}

	private ParseResult dispatchCommand(Command command) throws IOException {
		ParseResult result;
		switch (command) {
			case ALIAS: {
				result = parseAliasDefinition();
				return result;
			}
			case VERSION: {
				result = parseVersion();
				return result;
			}
			case IMPORT: {
				result = parseImport();
				return result;
			}
			default: {
				final String text = command.getKeyword();
				reportError(new ScriptException(strings[20] + text,
						currentLine()));
				result = ParseResult.FAILED;
				return result;
			}
		}
	}

	private ParseResult parseAliasDefinition() throws IOException {
		final String name = nextWord();
		if (name == null) {
			reportError(new ScriptException(strings[33], currentLine()));
			return ParseResult.FAILED;
		}
		if (Command.fromName(name) != Command.UNDEFINED) {
			reportError(
					new ScriptException(String.format(strings[34], name), currentLine()));
			return ParseResult.FAILED;
		}
		final ParseResult result = parseNextToken();
		if (result == ParseResult.FAILED) {
			return ParseResult.FAILED;
		}
		Value value;
		if (result == ParseResult.UNHANDLED) {
			value = readTokenValue();
			if (value.isEmpty()) {
				reportError(new ScriptException(
						String.format(strings[38], name), currentLine()));
				return ParseResult.FAILED;
			}
		}
		else {
			value = valueStack.pollLast();
			if (!valueStack.isEmpty()) {
				log.debug(strings[52] + valueStack);
			}
		}
		value = resolveValue(value, null);
		final Value existing = getVariables().put(name, value);
		if (existing != null) {
			log.warn(String.format(strings[32], currentLine(), name,
					value, existing));
		}
		else if (verbosity > 0) {
			log.debug(String.format(strings[66], currentLine(), name,
					value));
		}
		return ParseResult.SUCCESS;
	}

	public Value readTokenValue() throws IOException {
		final boolean z = isDebugMode();
		final List<String> words = TokenizerFactory.readWords(currentToken());
		Value value;
		if (words.size() == 1) {
			final String word = words.get(0);
			value = new TextValue(word);
			if (z) {
				value = new ListValue(' ', words);
			}
		}
		else {
			value = new ListValue(' ', words);
		}
		return value;
	}

	private ParseResult parseImport() {
		try {
			final String path = nextWord();
			if (CollectionUtil.isBlank(path)) {
				reportError(new ScriptException(strings[63], currentLine()));
				return ParseResult.FAILED;
			}
			includedFiles.add(path);
			Path file = Paths.get(path);
			if (!file.toFile().exists()) {
				file = context.getFile().toPath()
						.resolveSibling(file);
			}
			if (!file.toFile().exists()) {
				final String p = String.valueOf(file);
				reportError(new ScriptException(strings[74] + p, currentLine()));
				return ParseResult.FAILED;
			}
			log.info(String.format(strings[19], currentLine(), file));
			final Reader include = new BufferedReader(new InputStreamReader(
					new FileInputStream(file.toFile()), ConfigTable.CHARSET));
			addReader(include);
		} catch (IOException ex) {
			log.error(Log.toMessage(ex));
			return ParseResult.FAILED;
		}
		return ParseResult.SUCCESS;
	}

	private ParseResult parseVersion() throws IOException {
		final String name = nextWord();
		if (name == null) {
			reportError(new ScriptException(strings[8], currentLine()));
			return ParseResult.FAILED;
		}
		lastName = name;
		return ParseResult.SUCCESS;
	}

	private ParseResult finishParse() {
		if (!context.isValid()) {
			log.error(strings[23]);
			return ParseResult.FAILED;
		}
		loadRules();
		return ParseResult.SUCCESS;
	}

	public static boolean storeDefinition(@Nullable String key,
			@Nullable String value) {
		if (key == null || value == null) {
			return false;
		}
		Log.LOG.debug(strings[39] + key + strings[51]
				+ value);
		helper.put(key, value);
		return true;
	}

	public boolean loadRules() {
		final RuleManager rules = RuleManager.getInstance();
		if (!rules.isEnabled()) {
			return false;
		}
		final Consumer<BranchNode> consumer = (node) -> RuleManager.createFlagEntry((WrappedNode) node);
		if (rules.getDepth() > 1) {
			log.debug(strings[36]);
		}
		return takeScope().visitChildren(consumer, null);
	}
	
	private static final String[] strings;
	static {
		final String[] decoded = new String[75];
		int count = 0;
		String s = "";
		int n = s.length();
		char c = '\u0005';
		setDebugMode(false);
		int n2 = -1;
		int key = 54;
		boolean secondBlock = false;
		if (s.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			++n2;
			final char[] charArray = s.substring(n2, n2 + c).toCharArray();
			int n5 = 0;
			do {
				int n6;
				switch (n5 % 7) {
				case 0:
					n6 = 106;
					break;
				case 1:
					n6 = 63;
					break;
				case 2:
					n6 = 120;
					break;
				case 3:
					n6 = 96;
					break;
				case 4:
					n6 = 72;
					break;
				case 5:
					n6 = 121;
					break;
				default:
					n6 = 35;
					break;
				}
				charArray[n5] = (char) (charArray[n5] ^ (key ^ n6));
				++n5;
			} while (n5 < charArray.length);
			decoded[count++] = new String(charArray).intern();
			if ((n2 += c) < n) {
				c = s.charAt(n2);
				continue;
			}
			if (secondBlock) {
				break;
			}
			s = "";
			n = s.length();
			c = '%';
			n2 = -1;
			key = 78;
			secondBlock = true;
		}
		strings = decoded;
		SEPARATOR_TAG = ScriptParser.strings[35];
		DEFAULT_SEPARATOR = strings[57];
		ENCODING = ScriptParser.strings[42];
		helper = new PropertyBag2();
		}
	public static final String DEFAULT_SEPARATOR;
	public static final String ENCODING ;
	public static void setDebugMode(boolean value) {
		debugMode = value;
	}
	public static boolean isDebugMode() {
		return debugMode;
	}
	public static boolean isDebugDisabled() {
		return !isDebugMode();
	}
}
