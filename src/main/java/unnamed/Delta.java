package unnamed;

public class Delta {
}
