package unnamed;

/**
 * The memory the program needs (its largest heap, in gigabytes) for each level of the graphics
 * settings.
 */
public enum MemoryTier {
	VERYLOW(0.5F),
	LOW(1F),
	MEDIUM(2F),
	HIGH(4F);

	private final float requiredMemoryGb;

	MemoryTier(float requiredMemoryGb) {
		this.requiredMemoryGb = requiredMemoryGb;
	}

	public float getRequiredMemoryGb() {
		return requiredMemoryGb;
	}
}
