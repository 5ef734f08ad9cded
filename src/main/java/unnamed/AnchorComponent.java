package unnamed;

public interface AnchorComponent {
}
