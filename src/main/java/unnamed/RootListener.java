package unnamed;

public interface RootListener {
}
