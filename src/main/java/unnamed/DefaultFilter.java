/*
 * Filter that accepts only FileEntry4 objects whose getParent() is null, and counts every non-null
 * filter as compatible.
 */
package unnamed;

import annotations2.TypeUseMarker;

public class DefaultFilter implements Filter {
   @Override
   public boolean matches(@TypeUseMarker Object candidate) {
      // Objects of any other type, and null, fail the pattern match and are rejected.
      if (candidate instanceof FileEntry4 entry) {
         if (entry.getParent() == null) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean isCompatibleWith(@TypeUseMarker Filter other) {
      return other != null;
   }
}
