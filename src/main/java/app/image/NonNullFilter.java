/*
 * Accepts any filter type that is not null.
 */
package app.image;

import unnamed.ModeFilter;

class NonNullFilter implements ModeFilter {

	@Override
	public boolean test(FilterType filter) {
		return filter != null;
	}

}
