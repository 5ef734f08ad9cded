package unnamed;

public class ResetProgressTask {
}
