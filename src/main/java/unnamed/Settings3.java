package unnamed;

/**
 * The settings a transform or toggle panel works on (given by the path resolver's defaults).
 */
public class Settings3 {
}
