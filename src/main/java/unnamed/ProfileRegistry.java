package unnamed;

public class ProfileRegistry {
}
