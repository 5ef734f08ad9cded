/*
 * Unchecked exception that tags a failure with the file and index involved, built either from a
 * message or from a wrapped cause.
 */
package unnamed;

import java.io.File;

class FileIndexException extends RuntimeException
{
    private File file;

    private int index;

    final FileRecordSource owner;

    public FileIndexException(final FileRecordSource owner, final String string, final File file2, final int index)
    {
        super(string);
        this.owner=owner;
        this.file=file2;
        this.index=index;
    }

    public FileIndexException(final FileRecordSource owner, final Exception e, final File file2, final int index)
    {
        // The wrapped exception becomes the cause, and the message comes from its toString.
        super(e);
        this.owner=owner;
        this.file=file2;
        this.index=index;
    }

}
