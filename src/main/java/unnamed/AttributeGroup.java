package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of attributes (stations, cameras) found together, for example near a picked point.
 */
public class AttributeGroup {

	private final List<Attribute> attributes = new ArrayList<>();

	public AttributeGroup() {
	}

	public AttributeGroup(List<Attribute> attributes) {
		if (attributes != null) {
			this.attributes.addAll(attributes);
		}
	}

	public void add(Attribute attribute) {
		if (attribute != null && !attributes.contains(attribute)) {
			attributes.add(attribute);
		}
	}

	public List<Attribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	public boolean isEmpty() {
		return attributes.isEmpty();
	}
}
