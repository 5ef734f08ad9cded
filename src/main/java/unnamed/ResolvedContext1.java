package unnamed;

public class ResolvedContext1 {
}
