/*
 * Contract for keyed items with a label, a key-match test, and visibility, lock, selection and
 * highlight flags. It also has a static helper that finds equal entries in a list.
 */
package app.keys;

import annotations2.TypeUseAnnotation;

import java.util.List;

public interface Flaggable {
	  public void clear();

	  public void setEnabled(boolean enabled);
	  public void setVisible(boolean visible);
	  public void setLocked(boolean locked);
	  public void setSelected(boolean selected);
	  public void setHighlighted(boolean highlighted);

	  public boolean isVisible();
	  public boolean isLocked();
	  public boolean isSelected();
	  public boolean isHighlighted();
	  public boolean isActive();
	  public boolean isHidden();

	  public @TypeUseAnnotation String getLabel();

	  public boolean matches(@TypeUseAnnotation String key);

	  /**
	   * Tests pairs i<j with equals, not matches, and stops at the first equal pair, so the cost
	   * grows with the square of the list size. An empty or one-element list returns false, and a
	   * null entry at an earlier index throws NullPointerException.
	   */
	  public static @TypeUseAnnotation boolean hasDuplicate(List<Flaggable> keys) {
	    for (int i = 0; i < keys.size(); i++)
	      for (int j = i + 1; j < keys.size(); j++)
	        if (keys.get(i).equals(keys.get(j)))
	          return true;
	    return false;
	  }
}
