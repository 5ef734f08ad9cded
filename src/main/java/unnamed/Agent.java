package unnamed;

public class Agent {
}
