package unnamed;

public class View3D {
}
