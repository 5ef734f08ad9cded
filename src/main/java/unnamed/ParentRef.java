package unnamed;

/**
 * The parent of records of a collection: its id and its name.
 */
public class ParentRef implements MenuProvider {

	private final String id;
	private final String name;

	public ParentRef(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
