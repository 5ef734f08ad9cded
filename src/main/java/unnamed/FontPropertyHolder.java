/*
 * PropertyHolder subtype that adds no members and uses the inherited key-value store unchanged.
 */
package unnamed;

public class FontPropertyHolder extends PropertyHolder {
}
