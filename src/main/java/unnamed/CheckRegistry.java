/*
 * Names a registry and keeps per-category maps from key to check number, which each EquipmentCheck
 * created through it fills and reads for repeats.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Equipment check registry
 */
public class CheckRegistry {
	String name;
	Map<String, Map<String, Integer>> indexes;

	public CheckRegistry(String name) {
		this.name = name;
		this.indexes = new HashMap<>();
	}

	public LineCheckSpec createCheck(int index, String sdesType, String sdesCode, String gdesDisplay) {
		return new EquipmentCheck(this, index, sdesType, sdesCode, gdesDisplay);
	}

}
