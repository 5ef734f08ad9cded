/*
 * Minimal contract for anything that can open a new input stream.
 */
package app.image;

import java.io.IOException;
import java.io.InputStream;

interface StreamSupplier {

	InputStream openStream() throws IOException;
}
