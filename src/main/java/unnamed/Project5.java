package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A project of routes: the routes (accounts) of the project and their categories, and the trees
 * that show them.
 */
public class Project5 {

	/** State shared by the projects; see {@link Settings4}. */
	private static Settings4[] settings;
	/** The registries of the files a project reads; none unless set. */
	private static Registry2[] registries;

	private final List<Account> routes = new ArrayList<>();
	private final List<Category3> categories = new ArrayList<>();
	private final List<Object> dirty = new ArrayList<>();

	public static Settings4[] getSettings() {
		return settings;
	}

	public static void setSettings(Settings4[] value) {
		settings = value;
	}

	public static Registry2[] registries() {
		return registries;
	}

	public static void setRegistries(Registry2[] value) {
		registries = value;
	}

	/** The tracker of the focus of the project's editors. */
	public FocusTracker getFocusTracker() {
		return FocusTracker.getInstance();
	}

	public List<Account> getRoutes() {
		return routes;
	}

	/** A new route, not yet added to the project. */
	public Account newRoute() {
		return new Account("");
	}

	public void addRoute(Account route) {
		if (route != null && !routes.contains(route)) {
			routes.add(route);
		}
	}

	/** Keeps {@code route} in the project and marks it to be shown again. */
	public void saveRoute(Account route) {
		addRoute(route);
		dirty.add(route);
	}

	/** The route named {@code name}; null when there is none. */
	public Account lookupAccount(String name) {
		for (Account route : routes) {
			if (route.toString().equals(name)) {
				return route;
			}
		}
		return null;
	}

	public List<Category3> getCategories() {
		return categories;
	}

	/** The category named {@code name}; null when there is none. */
	public Category3 lookupCategory(String name) {
		for (Category3 category : categories) {
			if (category.toString().equals(name)) {
				return category;
			}
		}
		return null;
	}

	/** Marks the group to be shown again. */
	public void refreshGroup(Object group) {
		if (group != null && !dirty.contains(group)) {
			dirty.add(group);
		}
	}

	/** Marks the node to be shown again. */
	public void refreshNode(Object node) {
		refreshGroup(node);
	}

	/** The objects marked to be shown again since the last call; the marks are cleared. */
	public List<Object> takeDirty() {
		List<Object> list = new ArrayList<>(dirty);
		dirty.clear();
		return list;
	}
}
