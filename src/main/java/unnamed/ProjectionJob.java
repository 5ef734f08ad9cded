package unnamed;

/**
 * A projection to run: the pixel mapper of the panorama, the source its points come from, and the
 * most points to project (-1 for all).
 */
public class ProjectionJob {

	private final PixelMapper mapper;
	private final Object source;
	private final long limit;

	public ProjectionJob(PixelMapper mapper, Object source, long limit) {
		this.mapper = mapper;
		this.source = source;
		this.limit = limit;
	}

	public PixelMapper getMapper() {
		return mapper;
	}

	public Object getSource() {
		return source;
	}

	public long getLimit() {
		return limit;
	}
}
