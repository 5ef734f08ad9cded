package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The registry of the project profiles of the program ({@link BookRecord}s): the projects opened
 * with this installation, with their folders, the date they were used last and whether they are
 * enabled. The registry has a name (the project name given at the start) and a version (the
 * program's); it is read from the configuration folder and written as XML.
 */
public class ProfileRegistry {

	private final String version;
	private final String name;
	private final List<BookRecord> profiles = new ArrayList<>();
	private String shortName = "";
	private boolean visible = true;
	private File file;

	public ProfileRegistry(String version, String name) {
		this.version = version == null ? "" : version;
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return name;
	}

	/** The version of the program the registry was made by. */
	public String getTag() {
		return version;
	}

	/** Whether the registry is shown to the user (it is, unless it could not be read). */
	public boolean isVisible() {
		return visible;
	}

	/** The name proposed for a new project. */
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName == null ? "" : shortName;
	}

	/** The name of the registry's file: the name and the version, separated as profile files are. */
	private String fileName() {
		return FileUtil.sanitize(name + "@" + version) + ".xml";
	}

	/** Reads the profiles of the registry from the configuration folder of the resolver. */
	public void loadEntry(PathResolver resolver) {
		file = resolver.getConfigDirectory().resolve(fileName()).toFile();
		profiles.clear();
		try {
			profiles.addAll(BookRecord.loadAll(file, null));
			visible = true;
		} catch (SAXException | IOException | ParserConfigurationException e) {
			Log.LOG.error(Log.format(e));
			visible = false;
		}
	}

	public List<BookRecord> getProfiles() {
		return profiles;
	}

	/** The profiles, the one used last first. */
	public List<BookRecord> getSortedProfiles() {
		List<BookRecord> sorted = new ArrayList<>(profiles);
		sorted.sort(Comparator.comparing(BookRecord::getDate, Comparator.nullsLast(Comparator.reverseOrder())));
		return sorted;
	}

	private BookRecord profileOf(Installation installation) {
		if (installation == null) {
			return null;
		}
		for (BookRecord profile : profiles) {
			if (profile.getLibrary() == installation
					|| Objects.equals(profile.getLocalPath(), installation.getTargetPath())) {
				return profile;
			}
		}
		return null;
	}

	/** The profile of a project for a session (null when the project has none). */
	public BookRecord findProfile(String sessionId, Installation installation) {
		BookRecord profile = profileOf(installation);
		if (profile != null && profile.getLibrary() == null) {
			profile.setLibrary(installation);
		}
		return profile;
	}

	/** The title of the profile of a project, or the project's name when it has none. */
	public String findProfile(Installation installation) {
		BookRecord profile = profileOf(installation);
		if (profile != null) {
			return profile.getTitle();
		}
		return installation == null ? "" : installation.getName();
	}

	/** The profile of a project, made from the resolver's folders when the project has none. */
	public BookRecord getOrCreateProfile(PathResolver resolver, Installation installation) {
		BookRecord profile = profileOf(installation);
		if (profile == null) {
			profile = BookRecord.fromRecord(installation, resolver);
			profile.setDateToNow();
			profiles.add(profile);
		}
		return profile;
	}

	/**
	 * Writes the registry to a folder: the profiles, the project of the session marked.
	 *
	 * @param current   the project of the session
	 * @param onlyShown whether only the enabled profiles are written
	 * @param sessionId the session the file is written for
	 * @param folder    the folder the file is written to
	 * @return the file written, or null when it could not be written
	 */
	public File exportXml(Installation current, boolean onlyShown, String sessionId, Path folder) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("registry");
			root.setAttribute("name", name);
			root.setAttribute("version", version);
			root.setAttribute("session", sessionId == null ? "" : sessionId);
			doc.appendChild(root);
			for (BookRecord profile : profiles) {
				if (onlyShown && !profile.isEnabled()) {
					continue;
				}
				Element element = doc.createElement("profile");
				element.setAttribute("title", String.valueOf(profile.getTitle()));
				element.setAttribute("prefix", String.valueOf(profile.getPrefix()));
				element.setAttribute("path", String.valueOf(profile.getLocalPath()));
				element.setAttribute("enabled", Boolean.toString(profile.isEnabled()));
				Date date = profile.getDate();
				element.setAttribute("date", date == null ? "" : Long.toString(date.getTime()));
				element.setAttribute("current", Boolean.toString(current != null && profile.getLibrary() == current));
				root.appendChild(element);
			}
			Files.createDirectories(folder);
			File target = folder.resolve(fileName()).toFile();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(target));
			return target;
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			Log.LOG.error(Log.format(e));
			return null;
		}
	}
}
