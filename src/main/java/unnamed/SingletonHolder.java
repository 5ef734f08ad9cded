package unnamed;

import annotations2.TypeUseAnnotation;

/**
 * Initialization of the singleton.
 * 
 */
class SingletonHolder {

    /**
     * Only this class can create the token passed to the manager, so nobody else can build a
     * SelectionManager the same way.
     */
    private SingletonHolder() {
	// Private constructor to prevent instantiation
    }

    /** The instance. */
    @TypeUseAnnotation
    static final SelectionManager instance = new SelectionManager(new SingletonHolder());
}
