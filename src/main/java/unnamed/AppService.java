package unnamed;

public class AppService {
}
