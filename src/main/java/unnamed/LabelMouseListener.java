package unnamed;

public class LabelMouseListener {
}
