package unnamed;

/**
 * The textures a ring shape draws with.
 */
public enum TextKind {
	/** Colour image. */
	TEXT_COLOR,
	/** Depth image. */
	TEXT_DEPTH,
	/** Mask over the image. */
	TEXT_MASK_Z,
	/** Colour of patched areas. */
	TEXT_PATCH_COLOR_Z,
	/** Depth of patched areas. */
	TEXT_PATCH_DEPTH_Z;
}
