package unnamed;

/**
 * A component a session shows as one of its views.
 */
public interface ViewComponent {
}
