package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A compound value identified by a {@link ResourceKey}, with ordered children.
 */
public class NodeData extends CompoundBase {

	/** the node identifier */
	protected @TypeUseAnnotation ResourceKey identifier;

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
	 * @return the {@link #identifier}
	 */
	public ResourceKey getIdentifier() {
		return identifier;
	}

	/**
	 * @return the name of the identifier, or {@code null} without identifier
	 */
	@Override
	public @TypeUseMarker String getName() {
		return (this.getIdentifier() == null) ? null : this.getIdentifier().getName();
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
		boolean quick = ScriptParser.flowFlag();
		List<String> children = new ArrayList<>(this.getChildren().size());
		Iterator<Value> it = this.getChildren().iterator();
		boolean check = quick;
		while (true) {
			if (check) {
				if (!it.hasNext()) {
					return this.getName() + JoinUtil.join(children, Character.toString(delimiter), "", "");
				}
				check = false;
				continue;
			}
			children.add(it.next().toString());
			check = true;
		}
	}

	/**
	 * Parses {@code probablyIdentifier} as a {@link KeywordIdentifier} or else as an {@link EventType3}
	 *
	 * @param probablyIdentifier the string to parse
	 * @return the parsed identifier, or {@code null} if neither applies
	 */
	public static @TypeUseMarker ResourceKey parseIdentifier(String probablyIdentifier) {
		KeywordIdentifier constant;
		if ((constant = KeywordIdentifier.parse(probablyIdentifier)) != null) {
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
		do {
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
