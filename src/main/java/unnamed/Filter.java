/*
 * Predicate over arbitrary objects that can also report whether it is compatible with another
 * Filter.
 */
package unnamed;

import annotations2.TypeUseMarker;

public interface Filter {
   boolean matches(@TypeUseMarker Object candidate);

   boolean isCompatibleWith(@TypeUseMarker Filter other);
}
