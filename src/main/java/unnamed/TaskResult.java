package unnamed;

import java.io.File;

/**
 * The outcome of an export task: its resolution, the file written, and the log of the task
 * with the summary, details and statistics taken from it.
 */
public class TaskResult {

	private final RuleManager.Output reporter = new RuleManager.Output();
	private Resolution status;
	private File file;
	private String details = "";
	private String statistics = "";

	/** The log of the task. */
	public Reporter getReporter() {
		return reporter;
	}

	public Resolution getStatus() {
		return status;
	}

	/** Same as {@link #getStatus()}. */
	public Resolution getResolution() {
		return status;
	}

	public void setStatus(Resolution status) {
		this.status = status;
	}

	/** The file written, or null. */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** What the task logged. */
	public String getSummary() {
		return reporter.getText();
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}
}
