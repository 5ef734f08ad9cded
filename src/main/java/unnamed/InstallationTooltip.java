package unnamed;

/**
 * The tooltip of a project in the project dialogs: its name, code, folder, version and install
 * state, one per line.
 */
public final class InstallationTooltip {

	private InstallationTooltip() {
	}

	/** The tooltip of a project (HTML, one value per line). */
	public static String forInstallation(Installation project) {
		if (project == null) {
			return null;
		}
		StringBuilder text = new StringBuilder("<html>");
		text.append(escape(project.getName())).append("<br>");
		text.append(escape(project.getCode())).append("<br>");
		text.append(escape(String.valueOf(project.getTargetPath()))).append("<br>");
		text.append(escape(project.getVersion())).append("<br>");
		text.append(escape(project.getStatusText()));
		return text.append("</html>").toString();
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
