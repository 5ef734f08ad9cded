package unnamed;

import java.util.Arrays;

/**
 * A version number of up to four parts (major, minor, patch, build), written with dots.
 */
public final class Version4 implements Comparable<Version4> {

	public final int major;
	public final int minor;
	public final int patch;
	public final int build;

	public Version4(int major, int minor) {
		this(major, minor, 0, 0);
	}

	public Version4(int major, int minor, int patch, int build) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
	}

	/**
	 * The version written in the text: up to four whole numbers separated by dots; the parts that
	 * are missing or are no number count as 0 (so a text that holds none gives 0.0).
	 */
	public static Version4 parse(String text) {
		int[] parts = new int[4];
		if (text != null) {
			String[] pieces = text.trim().split("\\.");
			for (int i = 0; i < pieces.length && i < parts.length; i++) {
				try {
					parts[i] = Integer.parseInt(pieces[i].trim());
				} catch (NumberFormatException e) {
					parts[i] = 0;
				}
			}
		}
		return new Version4(parts[0], parts[1], parts[2], parts[3]);
	}

	private int[] parts() {
		return new int[] { major, minor, patch, build };
	}

	@Override
	public int compareTo(Version4 other) {
		return Arrays.compare(parts(), other.parts());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Version4 && Arrays.equals(parts(), ((Version4) other).parts());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts());
	}

	@Override
	public String toString() {
		if (patch == 0 && build == 0) {
			return major + "." + minor;
		}
		return major + "." + minor + "." + patch + "." + build;
	}
}
