/*
 * Looks up equipment through Controller once, at construction, and reports the check complete when
 * an atom was found. The mode stays fixed whatever the lookup gives.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Locator check item
 */
public class LocatorCheck implements LineCheckSpec {

	private Category state = Category.LOCATORCHECK_NOT_FOUND;
	private String name;
	private int number;
	private int index = -1;
	private String equipment = "";
	private boolean found;
	private boolean enabled = true;

	public LocatorCheck(String name, int number, String equipment, Finder finder, boolean enabled) {
		// Runs the lookup through the four-argument constructor first, then replaces the default
		// enabled value of true.
		this(name, number, equipment, finder);
		this.enabled = enabled;
	}

	public LocatorCheck(String name, int number, String equipment, Finder finder) {
		this.name = name;
		this.number = number;

		AtomType atom = null;
		// Null or empty equipment skips the lookup, leaving atom null and found false.
		if (Strings.isNotEmpty(equipment)) {
			this.equipment = equipment;
			atom = Controller.findAtom(equipment, finder);
		}

		// Found
		this.found = atom != null;
	}

	@Override
	public Category getMode() {
		return this.state;
	}

	@Override
	public boolean isComplete() {
		return this.found;
	}

	@Override
	public Map<String, EventListener> getAttributes() {
		return new HashMap<>();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getCount() {
		return this.number;
	}

}
