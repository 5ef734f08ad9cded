package unnamed;

public class DetailView3D {
}
