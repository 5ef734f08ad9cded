/*
 * Narrows Reporter only by redeclaring logMessage with the marker annotation.
 */
package unnamed;

import annotations2.TypeUseMarker;

public interface LogSink extends Reporter {
    @Override
    void logMessage(@TypeUseMarker String message);
}
