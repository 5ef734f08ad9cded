package unnamed;

public class RefreshKeyListener {
}
