package unnamed;

import java.io.File;

/**
 * Where a project comes from: its backup folder, whether it may be changed, and its locale, region
 * and platform.
 */
public class SourceSpec {

	private final File backup;
	private final boolean readOnly;
	private final String locale;
	private final String region;
	private final String platform;

	public SourceSpec(File backup, boolean readOnly, String locale, String region, String platform) {
		this.backup = backup;
		this.readOnly = readOnly;
		this.locale = locale;
		this.region = region;
		this.platform = platform;
	}

	public File getBackup() {
		return backup;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getLocale() {
		return locale;
	}

	public String getRegion() {
		return region;
	}

	public String getPlatform() {
		return platform;
	}
}
