package unnamed;

public class Tolerance {
}
