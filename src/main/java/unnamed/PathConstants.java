package unnamed;

public class PathConstants {
}
