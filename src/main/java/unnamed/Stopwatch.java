/*
 * Measures wall-clock milliseconds since a start time set at construction, and logs a warning
 * through Log when a lap reaches a given minimum. lap reports without moving the start, while
 * restart also resets the start to the lap time. A static level, shared by all instances, decides
 * the warn threshold.
 */
package unnamed;

import java.util.Arrays;

import annotations2.Nullable;

public class Stopwatch {

	protected long startTime;

	private static int level = 0;

	private static final String[] messages;

	static {
		// Fills the two messages that logSlow uses, working from packed.
		String[] decoded = new String[2];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 2;
		int pos = -1;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 52;
						break;
					case 1:
						key = 10;
						break;
					case 2:
						key = 44;
						break;
					case 3:
						key = 54;
						break;
					case 4:
						key = 98;
						break;
					case 5:
						key = 43;
						break;
					default:
						key = 80;
						break;
				}
				chars[i] = (char) (chars[i] ^ (60 ^ key));
			} while (++i < chars.length);
			decoded[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = decoded;
	}

	public Stopwatch() {
		startTime = System.currentTimeMillis();
	}

	public long lap(@Nullable String msg) {
		return lap(msg, 0L);
	}

	public long lap(@Nullable String msg, long minMillis) {
		// Returns the current time, not the elapsed time. With minMillis 0, any non-negative
		// elapsed time is logged.
		long newStartTime = System.currentTimeMillis();
		long diff = newStartTime - startTime;

		if (diff>=minMillis) {
			logSlow(diff, msg);
		}

		return newStartTime;
	}

	public long getElapsed() {
		return System.currentTimeMillis()-startTime;
	}

	public long elapsedMillis() {
		return getElapsed();
	}

	public long restart(@Nullable String msg) {
		return restart(msg, 0L);
	}

	public long restart(@Nullable String msg, long minMillis) {
		// The next lap is measured from this point.
		startTime = lap(msg, minMillis);
		return startTime;
	}

	protected void logSlow(long duration, @Nullable String msg) {
		// A null msg is replaced by messages[1]. The warning joins msg, messages[0] and the
		// formatted duration.
		if (msg==null) {
			msg = messages[1];
		}

		Log.LOG.warn(msg + messages[0] + Log.formatDuration(duration));
	}

	public static void setLevel(int level) {
		Stopwatch.level = level;
	}

	public static int getLevel() {
		return level;
	}

	public static int getWarnThreshold() {
		// Returns 30 when level is 0, otherwise 0.
		if (getLevel()!=0) {
			return 0;
		}

		return 30;
	}
}
