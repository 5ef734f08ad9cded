/*
 * Models a file-check header entry that holds a file name, a count and a list of rule names, and
 * judges itself complete only when those names fit the CheckRule constants. isComplete first calls
 * allRulesPresent to confirm every required rule is named. It then walks the names in order,
 * requiring each one to be a valid CheckRule constant and each required one to sit at its own
 * ordinal position. Failures are logged through Log.LOG with messages from the STRINGS table.
 */
package unnamed;

import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileCheckEntry implements LineCheckSpec {

	private Category mode;

	private String name;

	private int count;

	private String[] ruleNames;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = ')';
		int pos = -1;
		int key = 89;
		boolean secondBlock = false;

		// A non-empty table is read as length-prefixed parts. Each character is XORed with the key
		// combined with a mask chosen by its position modulo seven. A second table, with its own
		// key and first part length, follows the first.
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 94;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}

			if (secondBlock) {
				break;
			}

			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = ':';
			pos = -1;
			key = 122;
		}

		STRINGS = decoded;
	}

	public FileCheckEntry(String file, int count, String[] ruleNames) {
		// The mode is fixed here, so ReportWriter files every instance under FILECHECK_HEADER.
		mode = Category.FILECHECK_HEADER;
		this.ruleNames = null;
		name = file;
		this.count = count;
		this.ruleNames = ruleNames;
	}

	@Override
	public Category getMode() {
		return mode;
	}

	@Override
	public boolean isComplete() {
		Settings4[] settings = Category.getSettings();

		if (!allRulesPresent()) {
			Log.LOG.error(STRINGS[1]);
			return false;
		}

		// with settings present the first element is taken before the bounds check
		boolean skipCheck = settings != null;
		// Only required rules are tied to a position. For example, if required rule A has ordinal
		// 0, the names {A, B} pass, but {B, A} fail at index 1.
		for (int i = 0; skipCheck || i < ruleNames.length; i++, skipCheck = false) {
			try {
				CheckRule rule = CheckRule.valueOf(ruleNames[i]);
				if (rule == null) {
					return false;
				}

				if (rule.ordinal() != i && rule.isRequired()) {
					return false;
				}
			} catch (Exception e) {
				Log.LOG.error(STRINGS[0], ruleNames[i]);
				return false;
			}
		}

		return true;
	}

	private boolean allRulesPresent() {
		Settings4[] settings = Category.getSettings();
		CheckRule[] rules = CheckRule.values();
		// A null or empty list, or one longer than the number of CheckRule constants, falls
		// through to the error below.
		if (!CollectionUtil.isEmpty(ruleNames) && ruleNames.length <= rules.length) {
			Set<String> valid = new HashSet<>();

			boolean skipCheck = settings != null;
			for (int i = 0; skipCheck || i < rules.length; i++, skipCheck = false) {
				CheckRule rule = rules[i];
				if (rule.isRequired()) {
					valid.add(rule.name());
				}
			}

			// This is a quick count check before the set comparison. For example, with required
			// rules {A, B}, the names {A} fail here because 1 < 2.
			if (ruleNames.length < valid.size()) {
				Log.LOG.error(STRINGS[3], ruleNames.length, valid.size());
				return false;
			}

			// The set drops duplicates, so the names {A, A} pass the length check above for
			// required {A, B} but fail containsAll.
			Set<String> present = new HashSet<>(Arrays.asList(ruleNames));
			return present.containsAll(valid);
		}

		Log.LOG.error(STRINGS[2]);
		return false;
	}

	@Override
	public Map<String, EventListener> getAttributes() {
		// A new empty map is built on each call, so changes to it are not kept.
		return new HashMap<>();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getCount() {
		return count;
	}

}
