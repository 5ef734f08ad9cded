/*
 * Represents a missing line-check record holding one equipment string, complete when that string
 * has non-whitespace text.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Missing record
 */
public class LineCheckMissing implements LineCheckSpec {
	private Category state = Category.LINECHECK_STATE_MISSING;
	private String name;
	private int number;
	private int index = -1;
	private String equipment = "";

	public LineCheckMissing(String name, int number, String equipment) {
		this.name = name;
		this.number = number;

		if (Strings.isNotEmpty(equipment)) {
			this.equipment = equipment;
		}
	}

	@Override
	public Category getMode() {
		return this.state;
	}

	@Override
	public boolean isComplete() {
		// isNotBlank rejects whitespace the constructor let through: equipment "  " is stored but
		// isComplete returns false, while null or empty input stays the empty default.
		return Strings.isNotBlank(this.equipment);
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
