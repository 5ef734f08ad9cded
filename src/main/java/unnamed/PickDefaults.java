package unnamed;

public class PickDefaults {
}
