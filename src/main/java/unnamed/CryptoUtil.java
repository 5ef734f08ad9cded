package unnamed;

public class CryptoUtil {
}
