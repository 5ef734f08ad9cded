package unnamed;

public class SamplerHost {
}
