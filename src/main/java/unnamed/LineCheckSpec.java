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

   /** The file (or line) the check reports on, by which the reports are grouped: its name. */
   default String getFile() {
      return getName();
   }

   /** The number reported with the file: the count. */
   default int getLine() {
      return getCount();
   }
}
