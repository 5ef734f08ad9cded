package unnamed;

public enum CryptlexOptions {
}
