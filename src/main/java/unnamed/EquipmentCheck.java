/*
 * Registers one equipment check under its registry's per-category key map and judges completeness
 * by whether its last registered key was new. The mode is fixed and the name is the registry's.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Equipment check.
 */
class EquipmentCheck implements LineCheckSpec {
	private Category state = Category.EQUIPMENTCHECK_DUPLICATED;
	private int number;
	private int slot = -1;
	Integer previous = null;
	final CheckRegistry registry;

	public EquipmentCheck(CheckRegistry registry, int number, String category, String code, String display) {
		Settings4[] settings = Category.getSettings();
		this.registry = registry;
		this.number = number;

		Map<String, Integer> indexes = registry.indexes.computeIfAbsent(category, key -> new HashMap<>());
		if (Strings.isNotEmpty(code)) {
			// put returns the number already stored for the key: with {"X"=1} stored, check 2 with
			// code "X" gets previous 1 and is incomplete; the display put below overwrites
			// previous.
			previous = indexes.put(code, number);
			if (settings == null)
				return;
		}
		if (Strings.isNotEmpty(display)) {
			previous = indexes.put(display, number);
		}
	}

	@Override
	public Category getMode() {
		return this.state;
	}

	@Override
	public boolean isComplete() {
		return this.previous == null;
	}

	@Override
	public Map<String, EventListener> getAttributes() {
		return new HashMap<>();
	}

	@Override
	public String getName() {
		return this.registry.name;
	}

	@Override
	public int getCount() {
		return this.number;
	}
}
