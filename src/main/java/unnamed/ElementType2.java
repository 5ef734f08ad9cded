package unnamed;

import java.io.File;

import geometry.Matrix4Double;

/**
 * A handler of a file format: the extensions it knows, whether it reads and writes files of a
 * kind, the reader of a document of the format and the export of a document to it. Handlers are
 * registered in a {@link Storage}.
 */
public interface ElementType2 {

	/** The handler of no format. */
	ElementType2 DEFAULT = new NullHandler();

	/** The messages of the handlers that have none of their own. */
	Messages MESSAGES = Messages.DEFAULT;

	/** The name of the format. */
	String getLabel();

	/** The messages of the handler. */
	Messages getSource();

	/** The extensions of the format. */
	FileExtension[] getOptions();

	/** The title of the format, as shown in dialogs. */
	String getTitle();

	/** The storage the handler belongs to. */
	Storage getKind();

	/** Whether documents of the format are kept only while the program runs. */
	boolean isVolatile();

	/** Whether documents of the format can only be read. */
	boolean isReadOnly();

	/** Whether the handler reads files of the kind. */
	boolean acceptsInput(Change info);

	/** Whether the handler writes files of the kind. */
	boolean acceptsOutput(Change info);

	/**
	 * Reads the document's file.
	 *
	 * @return the item read, or null when nothing could be read
	 */
	Item3 createReader(Document4 document);

	/**
	 * Writes the document to the file, transformed by the transform (null for none).
	 *
	 * @return whether the file was written; what went wrong is added to the results
	 */
	boolean exportTo(File target, Document2 document, GroupedLog results, Matrix4Double transform);

	/** Whether the handler can be used. */
	boolean isEnabled();

	/** Whether the handler can be used now (same as {@link #isEnabled()}). */
	default boolean isAvailable() {
		return isEnabled();
	}

	/** The kinds of file of the format. */
	default Change[] getTypes() {
		return getOptions();
	}
}
