package unnamed;

/**
 * The context a document panel is made in; the panel's base class takes it.
 */
public class AppContext5 {
}
