package unnamed;

/**
 * The kind of file with no extension: its dotted extension is empty, not a lone dot.
 */
public class BlankExtension extends FileExtension {

	public BlankExtension(String name) {
		super(name);
	}

	@Override
	public String getDottedExtension() {
		return getExtension().isEmpty() ? "" : super.getDottedExtension();
	}
}
