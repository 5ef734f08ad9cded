package unnamed;

public class SetProgressTask {
}
