/*
 * Records a translation name and count under RF_ALREADY_EXISTS_IN_DE. At construction it checks
 * whether originalItem already has an entry named patternClean, and the entry counts as complete
 * only when no such entry was found.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class RuleEntry implements LineCheckSpec {

	private Category mode;

	private String name;

	private int count;

	private int number;

	private String text;

	private boolean exists;

	public RuleEntry(String translationName, int count, String rule, String patternClean, Item3 originalItem) {
		Settings4[] settings = Category.getSettings();
		this.mode = Category.RF_ALREADY_EXISTS_IN_DE;
		this.number = -1;
		this.text = "";
		this.name = translationName;
		this.count = count;
		// A one-element array is used because the lambda can only capture effectively final
		// locals. Once a match is found, the flag skips the comparison for later entries.
		final boolean[] alreadyExists = new boolean[]{false};
		originalItem.forEachEntry(entry -> {
			if (!alreadyExists[0]) {
				if (patternClean.equals(entry.getName())) {
					alreadyExists[0] = true;
				}
			}
		});
		this.exists = alreadyExists[0];
		if (settings != null) {
			Settings4.setSettings(new Settings4[2]);
		}
	}

	@Override
	public Category getMode() {
		return this.mode;
	}

	@Override
	public boolean isComplete() {
		return !this.exists;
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
		return this.count;
	}
}
