package unnamed;

/**
 * The details of a feature of a licence of the online licensing service
 * ({@link ConnectionMode#getFeature}).
 */
public class FeatureDetail {
}
