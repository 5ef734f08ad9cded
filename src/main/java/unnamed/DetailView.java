package unnamed;

public class DetailView {
}
