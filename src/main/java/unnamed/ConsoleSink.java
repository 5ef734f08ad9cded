package unnamed;

public class ConsoleSink {
}
