package unnamed;

public class ReferenceTree2 {
}
