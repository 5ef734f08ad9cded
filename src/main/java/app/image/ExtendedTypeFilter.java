/*
 * Accepts STANDARD, FOREIGN and PSEUDO types; all others, including null, are rejected.
 */
package app.image;

import unnamed.ModeFilter;

class ExtendedTypeFilter implements ModeFilter {

	@Override
	public boolean test(FilterType filter) {
		return filter==FilterType.STANDARD || filter==FilterType.FOREIGN || filter==FilterType.PSEUDO ? true: false;
	}

}
