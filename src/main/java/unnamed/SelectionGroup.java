package unnamed;

import java.nio.file.Path;
import java.util.List;

/**
 * A group of campaigns that the user loads and shows one by one, with the page (an external file)
 * shown in the site view while the group is the current one.
 */
public class SelectionGroup extends CampaignGroup {

	private Path file;

	public SelectionGroup(String name, List<Document3> campaigns, Path file) {
		super(name, CampaignType.AUTOLOAD, campaigns);
		this.file = file;
	}

	/** The page shown in the site view for the group; null when it has none. */
	public Path getFile() {
		return file;
	}

	public void setFile(Path file) {
		this.file = file;
	}
}
