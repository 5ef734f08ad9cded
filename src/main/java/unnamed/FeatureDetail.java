package unnamed;

public class FeatureDetail {
}
