package unnamed;

public enum ProductType {
}
