package unnamed;

/**
 * The attributes shared by the elements of a tab of the element tables (see {@link Group5}), by name.
 */
public class Attributes2 extends PropertyStore {
}
