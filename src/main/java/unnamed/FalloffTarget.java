/*
 * Maps a distance to a falloff value from 0 to MAX_SIZE-1, and collects candidates for a target.
 * Once more than 1000 candidates have been added, it schedules an error log. computeFalloff is
 * static and depends on no instance state, while addItem and reportOverflow share the inherited
 * items collection.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

public class FalloffTarget extends BaseTarget {

	public static final int MAX_SIZE = 1024;
	private static final int MAX_DISTANCE = 200, MIN_DISTANCE = 5;

	public FalloffTarget(@TypeUseAnnotation Owner2 owner) {
		super(owner);
	}

	/**
	 * Falls linearly from MAX_SIZE-1 at MIN_DISTANCE toward 0 at MAX_DISTANCE and is truncated to
	 * int; distance 105 gives (1 - 100/195) * 1023 ≈ 498.4, so 498. Distances of 5 or less,
	 * negatives included, give 1023, and 200 or more give 0.
	 */
	public static int computeFalloff(BoundingBox2 target, int distance, @SuppressWarnings("unused") Viewport viewport) {
		if (distance >= FalloffTarget.MAX_DISTANCE) {
			return 0;
		} else if (distance <= FalloffTarget.MIN_DISTANCE) {
			return MAX_SIZE-1;
		} else {
			return (int)Math.min((1.0-((distance-FalloffTarget.MIN_DISTANCE)/(double)(FalloffTarget.MAX_DISTANCE-FalloffTarget.MIN_DISTANCE)))*(MAX_SIZE-1), MAX_SIZE-1);
		}
	}

	@TypeUseMarker protected BoundingBox2 target;

	@Override
	public @TypeUseMarker BoundingBox2 getTarget() {
		return this.target;
	}

	@Override
	public void addItem(Candidate candidate) {
		super.addItem(candidate);
		// The check runs after the super call, so the add that pushes the size past 1000 triggers
		// scheduling, and every later add calls updateTimedTask again.
		if (items.size() > 1000) {
			PickDispatcher.updateTimedTask(this::reportOverflow, 1_000_000_000L, 1_000L);
		}
	}

	/**
	 * Logs at error level the current item count and the target, placed after the two message
	 * table entries.
	 */
	private void reportOverflow() {
		Log.LOG.error(FalloffTarget.messages[0] + items.size() + FalloffTarget.messages[1] + this.getTarget());
	}

	private static final String[] messages;

	static {
		// the message table is stored masked and unmasked once here
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 55;
		int pos = -1;
		// Chunks start at length 55; each character is XORed with 118 ^ a mask picked by index
		// modulo 7, and the character after a chunk gives the next chunk's length until the string
		// is used up.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 93;
						break;
				}
				chars[index] = (char) (chars[index] ^ (118 ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = decoded;
	}
}
