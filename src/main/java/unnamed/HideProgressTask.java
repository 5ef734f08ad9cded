package unnamed;

public class HideProgressTask {
}
