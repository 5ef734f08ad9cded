package unnamed;

/**
 * Property event sent by the {@link FilterPanel}; made with no store, it carries an empty one.
 */
public class FilterEvent extends PropertyHolder {

	public FilterEvent(PropertyStore properties) {
		super(properties != null ? properties : new PropertyStore());
	}
}
