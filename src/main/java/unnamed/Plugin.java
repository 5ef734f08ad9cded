package unnamed;

import java.io.File;
import java.util.List;

/**
 * A plug-in of the program: a class named in a plug-in JAR that the {@link PluginManager}
 * creates, gives its class loader and initializes; it may register formats and add menu entries.
 */
public interface Plugin {

	/** The identifier of the plug-in: the name of its class. */
	default String getId() {
		return getClass().getName();
	}

	/** Whether the plug-in can be registered. */
	default boolean isValid() {
		return getId() != null;
	}

	/** Whether the plug-in is initialized and can be used. */
	default boolean isEnabled() {
		return isInitialized();
	}

	/** Whether the plug-in reads the file. */
	boolean accepts(File file);

	/**
	 * Initializes the plug-in.
	 *
	 * @return whether it is ready for use
	 */
	boolean initialize(AppContext context, PluginManager manager);

	boolean isInitialized();

	/** Adds the plug-in's menu entries for the selected object to the list. */
	void collect(Object selectedObject, List<MenuEntry> actions);

	/** The version of the files the plug-in reads. */
	Version4 getInputOptions();

	/** The version of the files the plug-in writes. */
	Version4 getOutputOptions();

	/** Sets the class loader the plug-in was loaded with. */
	void setClassLoader(ClassLoader classLoader);
}
