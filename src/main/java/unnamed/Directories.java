package unnamed;

public class Directories {
}
