/*
 * Turns an InputStream into TData; IDENTITY returns the stream itself, unread and unclosed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
interface StreamReader<TData>
    {
    StreamReader<InputStream> IDENTITY = (InputStream s) -> s;
    
    TData read(InputStream stream) throws IOException;
    }
