/*
 * Accepts every filter type except FOREIGN, PSEUDO, NOPOINT, SKIM and CLEANED; null is accepted
 * because it matches none of them.
 */
package app.image;

import unnamed.ModeFilter;

class ExcludedTypesFilter implements ModeFilter {

	@Override
	public boolean test(FilterType filter) {
		return filter!=FilterType.FOREIGN && filter!=FilterType.PSEUDO && filter!=FilterType.NOPOINT && filter!=FilterType.SKIM && filter!=FilterType.CLEANED;
	}

}
