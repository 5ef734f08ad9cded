package unnamed;

public class ClBuffer {
}
