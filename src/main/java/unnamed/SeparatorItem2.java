package unnamed;

/**
 * A separator in the list of mouse setting presets; it applies no settings.
 */
public class SeparatorItem2 extends MenuItem2 {

	public SeparatorItem2(String name) {
		super(name, null);
	}
}
