package unnamed;

public class ElementItem {
}
