package unnamed;

public class ItemClickListener {
}
