package unnamed;

public class ValidationDialog {
}
