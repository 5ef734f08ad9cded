package unnamed;

public class SourceSpec {
}
