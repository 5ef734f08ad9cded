package unnamed;

public class SpatialMath {
}
