package unnamed;

public interface TreeSource {
}
