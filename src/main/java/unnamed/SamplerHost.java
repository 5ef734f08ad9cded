package unnamed;

/**
 * What runs a {@link Sampler}.
 */
public interface SamplerHost {
}
