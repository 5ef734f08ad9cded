package unnamed;

/**
 * Property event subtype that adds no members.
 */
public class GroupEvent extends PropertyHolder {
}
