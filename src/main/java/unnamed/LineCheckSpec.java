package unnamed;

import java.util.EventListener;
import java.util.Map;

/**
 * Read-only description of a line check: mode, completeness, name, count and attributes.
 */
public interface LineCheckSpec {
   Category getMode();

   boolean isComplete();

   String getName();

   int getCount();

   Map<String, EventListener> getAttributes();
}
