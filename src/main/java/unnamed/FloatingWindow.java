package unnamed;

public class FloatingWindow {
}
