/*
 * Accepts only the STANDARD and FOREIGN filter types; every other type, and null, is rejected.
 */
package app.image;

import unnamed.ModeFilter;

class BasicTypeFilter implements ModeFilter {

	@Override
	public boolean test(FilterType filter) {
		return filter==FilterType.STANDARD || filter==FilterType.FOREIGN ? true: false;
	}

}
