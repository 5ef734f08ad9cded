package unnamed;

public class CompositeLayer {
}
