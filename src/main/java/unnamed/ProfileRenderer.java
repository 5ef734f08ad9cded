package unnamed;

public class ProfileRenderer {
}
