package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import annotations2.RuntimeRetainedMarker;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A compound value identified by a {@link ResourceKey}, with ordered children; or a record of a
 * collection (a name, a label and a value under a parent), made with the record constructor.
 */
public class NodeData extends CompoundBase {

	/** the node identifier */
	protected @TypeUseAnnotation ResourceKey identifier;

	private String name = "";
	private String label = "";
	String value = "";
	ParentRef parent;
	private static final String SEPARATOR = ";";
	private static final String NEWLINE = "\n";
	private static String headers[];

	/**
	 * @param identifier the node identifier
	 */
	NodeData(@TypeUseAnnotation ResourceKey identifier) {
		this(identifier, new ArrayList<>());
	}

	/**
	 * @param identifier the node identifier
	 * @param children the children
	 */
	NodeData(@TypeUseAnnotation ResourceKey identifier, List<Value> children) {
		super(children, ',');
		this.identifier = Objects.requireNonNull(identifier);
		if (this.isWildcard()) {
			AppLog.LOG.error(errorPrefix + this.toString());
		}
	}

	/**
	 * A record named {@code name} under {@code parent}.
	 */
	public NodeData(String name, String label, String value, ParentRef parent) {
		super(new ArrayList<>(), ';');
		this.name = name;
		this.label = label;
		this.value = value;
		this.parent = parent;
	}

	public Object lookupValue(String text) {
		return DescriptorLookup.resolve(text, this);
	}

	@RuntimeRetainedMarker
	public Object lookupText(String text) {
		Object obj = lookupValue(text);
		if (obj == null) obj = new String("");
		return obj.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	@RuntimeRetainedMarker
	public String getLabel() {
		return label;
	}

	@RuntimeRetainedMarker
	public String getValue() {
		return value;
	}

	@RuntimeRetainedMarker
	public String getParentName() {
		return parent.getName();
	}

	@RuntimeRetainedMarker
	public String getParentId() {
		return parent.getId();
	}

	public ParentRef getParent() {
		return parent;
	}

	/** The record as a line: name, parent id, parent name, label and value, each followed by the separator. */
	public String serialize() {
		String buf = this.name;
		buf += SEPARATOR;
		buf += getParentId();
		buf += SEPARATOR;
		buf += getParentName();
		buf += SEPARATOR;
		buf += label;
		buf += SEPARATOR;
		buf += this.value;
		buf += SEPARATOR;
		buf += NEWLINE;
		return buf;
	}

	public boolean writeTo(DataOutputStream dos) {
		try {
			dos.writeBytes(serialize());
		} catch (Exception e) {
			Log.LOG.error(Log.getStackTrace(e));
		}
		return true;
	}

	public static void setHeaders(String[] values) {
		headers = values;
	}

	public static String[] getHeaders() {
		String[] retVal = null;
		retVal = headers;
		return retVal;
	}

	/**
	 * Returns true only when both the identifier and children are empty
	 *
	 * @return whether name and children are empty
	 * @see unnamed.CompoundBase#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return (this.getName() == null) && super.isEmpty();
	}

	/**
	 * The function registered under {@code keyword}: a value function, or else a statement.
	 *
	 * @return the function, or {@code null} if none has that name
	 */
	public static FunctionType lookup(String keyword) {
		FunctionType function = ValueFunction.fromName(keyword);
		return function != null ? function : NodeFunction.fromName(keyword);
	}

	/**
	 * Replaces the children by the arguments of the function call.
	 */
	public void setArguments(List<Value> arguments) {
		this.setChildren(arguments);
	}

	/** The function's arguments (the children). */
	@Override
	public List<Value> getElements() {
		return this.getChildren();
	}

	/** The name of the function. */
	@Override
	public String getText() {
		return this.getName();
	}

	/** A compound with an identifier is a function call: itself. */
	@Override
	public NodeData getFunction() {
		return this;
	}

	/** The statement kind the identifier names, or null when it names none. */
	public EventType3 getEventType() {
		return identifier instanceof EventType3 ? (EventType3) identifier : null;
	}

	/**
	 * @return the {@link #identifier}
	 */
	public ResourceKey getIdentifier() {
		return identifier;
	}

	/**
	 * @return the name of the identifier, or the record's name without identifier
	 */
	@Override
	@RuntimeRetainedMarker
	public @TypeUseMarker String getName() {
		return (this.getIdentifier() == null) ? name : this.getIdentifier().getName();
	}

	/**
	 * returns true when {@code other} equals this instance and has an equal identifier
	 *
	 * @param other cast to {@link NodeData} once the superclass check passes
	 * @return true when other equals this instance
	 * @see unnamed.CompoundBase#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (super.equals(other) && Objects.equals(this.getIdentifier(), ((NodeData) other).getIdentifier())) {
			return true;
		}
		return false;
	}

	/**
	 * always false
	 *
	 * @return false
	 * @see unnamed.CompoundBase#isOperator()
	 */
	@Override
	public boolean isOperator() {
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), identifier);
	}

	/**
	 * returns identifier and children
	 * @see unnamed.CompoundBase#toString()
	 */
	@Override
	public String toString() {
		boolean quick = ScriptParser.isDebugMode();
		List<String> children = new ArrayList<>(this.getChildren().size());
		Iterator<Value> it = this.getChildren().iterator();
		boolean check = quick;
		while (true) {
			if (check) {
				if (!it.hasNext()) {
					return this.getName() + CollectionUtil.join(children, Character.toString(delimiter));
				}
				check = false;
				continue;
			}
			children.add(it.next().toString());
			check = true;
		}
	}

	/**
	 * Parses {@code probablyIdentifier} as a {@link ValueFunction} or else as an {@link EventType3}
	 *
	 * @param probablyIdentifier the string to parse
	 * @return the parsed identifier, or {@code null} if neither applies
	 */
	public static @TypeUseMarker ResourceKey parseIdentifier(String probablyIdentifier) {
		ValueFunction constant;
		if ((constant = ValueFunction.fromName(probablyIdentifier)) != null) {
			return constant;
		}
		return EventType3.parse(probablyIdentifier);
	}

	private static final String errorPrefix;
	static {
		errorPrefix = getStrings();
	}
	
	private static String getStrings() {
		String string = "";
		char[] scrambled = string.toCharArray();
		int n = scrambled.length;
		int i = 0;
		if (scrambled.length > 0) do {
			int kb;
			switch (i % 7) {
			    case 0:
			        kb = 125; break;
			    case 1:
			        kb = 109; break;
			    case 2:
			        kb = 79; break;
			    case 3:
			        kb = 10; break;
			    case 4:
			        kb = 9; break;
			    case 5:
			        kb = 124; break;
			    default:
			        kb = 104;
			}
			scrambled[i] = (char) (scrambled[i] ^ (2 ^ kb));
			i++;
		} while (i < n);
		String str2Intern = new String(scrambled).intern();
		return str2Intern;
	}

	/**
	 * Returns this instance as an {@link NodeData} (itself)
	 */
	@Override
	public NodeData asCompound() {
		return this;
	}

}
