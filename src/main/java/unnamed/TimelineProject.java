package unnamed;

import java.util.List;

/**
 * The planning shown in a timeline: its groups, and the refresh of one of its nodes once it was
 * changed.
 */
public interface TimelineProject {

	List<?> getGroups();

	void updateNode(CheckableNode node);
}
