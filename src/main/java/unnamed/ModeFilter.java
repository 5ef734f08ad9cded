package unnamed;

import app.image.FilterType;

//====> ModeFilter 

public interface ModeFilter {
  public abstract boolean test(FilterType m);
}
//<==== ModeFilter
