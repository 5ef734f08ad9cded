package unnamed;

/**
 * A view in which documents are edited: its settings, and the documents it shows.
 */
public interface EditorView {

	ViewSettings getSettings();

	/** Whether the view shows the document. */
	boolean contains(Document2 document);
}
