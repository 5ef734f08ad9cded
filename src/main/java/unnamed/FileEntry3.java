package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Path plus traversal options and a name list; the list starts empty, never null.
 */
public class FileEntry3 {
   public Path path;
   public boolean recursive;
   public boolean followLinks;
   public List<String> names = new ArrayList();
   /** Whether the report filter is applied. */
   public boolean active;
   /** Whether the kept files are left out of the report. */
   public boolean excludeKept;
}
