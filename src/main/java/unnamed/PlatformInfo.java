package unnamed;

import java.io.File;
import java.util.List;

/**
 * The session as the tool bars see it: its settings, its event dispatcher, its views and their docking, the
 * data folder, and the edit modes of the session's host (the four modes, snapping, translating, rotating).
 */
public final class PlatformInfo {
	private static final PlatformInfo instance = new PlatformInfo();

	private final PropertyStore settings = new PropertyStore();

	/** The document types the loaders of the session hand to their parsers. */
	private Class<?>[] handlerTypes;

	private PlatformInfo() {
	}

	public static PlatformInfo getInstance() {
		return instance;
	}

	/** The setting {@code key} of the tool bars, or null. */
	public Object getSetting(String key) {
		return settings.get(key);
	}

	/** Sets the setting {@code key} of the tool bars. */
	public void setSetting(String key, Object value) {
		settings.put(key, value);
	}

	/** The document types registered by the loaders, or null before any is. */
	public Class<?>[] getHandlerTypes() {
		return handlerTypes;
	}

	public void setHandlerTypes(Class<?>[] types) {
		handlerTypes = types;
	}

	/** The event dispatcher of the session. */
	public static EventDispatcher getDispatcher() {
		return AppContext.getDispatcher();
	}

	/** The host of the current session, or null before one is shown. */
	private static ComponentHost host() {
		AppContext2 context = AppContext2.getCurrent();
		return context == null ? null : context.getHost();
	}

	/** The tabs of the session window's views. */
	public static List<ViewDockable> getTabs() {
		ComponentHost host = host();
		return host == null ? List.of() : host.getTabs();
	}

	/** Docks the given views in the session window. */
	public static void setDocked(List<ViewDockable> tabs) {
		ComponentHost host = host();
		if (host != null) {
			host.setDocked(tabs);
		}
	}

	/** The views of the session window. */
	public static List<ViewDockable> getViews() {
		ComponentHost host = host();
		return host == null ? List.of() : host.getViews();
	}

	/** The view {@code index} of the session window, or null. */
	public static ViewDockable getDockable(int index) {
		List<ViewDockable> views = getViews();
		return index >= 0 && index < views.size() ? views.get(index) : null;
	}

	/** Redraws all the views of the session. */
	public static void refreshViews() {
		AppContext.getInstance().refreshAll();
	}

	/** Shows the views split (on) or single (off). */
	public static void setViewMode(boolean split) {
		ComponentHost host = host();
		if (host != null) {
			host.setViewSplit(split);
		}
	}

	/** The platform the session runs on (its base station and the settings applied to it). */
	public static ComponentHost getPlatform() {
		return host();
	}

	/** The folder of the session's data. */
	public static File getDataDir() {
		return AppContext.getRootPath().toFile();
	}

	public static void selectFirstMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setFirstModeActive(true);
		}
	}

	public static void selectSecondMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setSecondModeActive(true);
		}
	}

	public static void selectThirdMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setThirdModeActive(true);
		}
	}

	public static void selectFourthMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setFourthModeActive(true);
		}
	}

	/** Switches snapping on or off. */
	public static void toggleSnap() {
		ConstraintHelper helper = ConstraintHelper.getInstance();
		helper.snapEnabled = !helper.snapEnabled;
	}

	public static void selectTranslateMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setRenderMode(RenderMode.TRANSLATE);
		}
	}

	public static void selectRotateMode() {
		ComponentHost host = host();
		if (host != null) {
			host.setRenderMode(RenderMode.ROTATE);
		}
	}
}
