package unnamed;

public class ReferenceSource {
}
