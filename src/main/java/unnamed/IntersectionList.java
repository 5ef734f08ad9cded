package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings found at one bound.
 */
public class IntersectionList {
	public final List<IntersectionRecord> records = new ArrayList<IntersectionRecord>();
}
