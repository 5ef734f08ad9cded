package unnamed;

/**
 * How the files of stored blocks are named.
 */
public enum NamingKind {
}
