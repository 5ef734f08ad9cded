package unnamed;

public class ClSession {
}
