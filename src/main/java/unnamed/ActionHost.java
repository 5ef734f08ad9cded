package unnamed;

/**
 * What the message action of an attribute belongs to ({@link ShowMessageAction}).
 */
public interface ActionHost {
}
