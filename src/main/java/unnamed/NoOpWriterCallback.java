/*
 * Writes nothing: its write method ignores the given PrintWriter.
 */
package unnamed;

import java.io.PrintWriter;

class NoOpWriterCallback implements CommentFormat {

    @Override
    public void write(PrintWriter writer) {

    }
}
