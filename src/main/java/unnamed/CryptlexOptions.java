package unnamed;

/**
 * The options a licence of the online licensing service may carry ({@link ConnectionMode#getOption}).
 * The program names none of them.
 */
public enum CryptlexOptions {
}
