package unnamed;

public class ProcessUtil {
}
