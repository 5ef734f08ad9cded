package unnamed;

public interface Viewable {
}
