package unnamed;

public class SceneController {
}
