package unnamed;

import annotations2.TypeUseMarker;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter that accepts everything and is compatible with every other filter.
 */
class AcceptAllFilter implements Filter, FilenameFilter {
	/**
	 * Accepting every candidate makes this a neutral filter that changes nothing when combined
	 * with others.
	 */
	@Override
	public boolean matches(@TypeUseMarker Object candidate) {
		return true;
	}

	/**
	 * Reports itself compatible with any filter, null included, so it never blocks combination.
	 */
	@Override
	public boolean isCompatibleWith(@TypeUseMarker Filter other) {
		return true;
	}

	/** Accepts every file of a file dialog. */
	@Override
	public boolean accept(File dir, String name) {
		return true;
	}
}
