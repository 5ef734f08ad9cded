/*
 * Supplies the game host setup to callers.
 */
package unnamed;

public interface SetupProvider {
	GameHost getSetup();

}
