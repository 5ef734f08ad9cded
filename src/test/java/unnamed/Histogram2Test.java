package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class Histogram2Test {

	/**
	 * Four buckets of 10 each, bars 5 px wide, thresholds of 15 from both sides: the sums pass them at the second
	 * bucket from the left and the second from the right, whose outer columns are marked red.
	 */
	@Test
	void theThresholdMarkersSitAtTheBucketWhereTheSumPassesThem() {
		Histogram2 histogram = new Histogram2(4, null);
		histogram.accumulate(List.of(point(0.1), point(0.3), point(0.6), point(0.9)));
		BufferedImage image = histogram.renderHistogram(100, null, true, 5, 1.0, 15, 15, false);
		int red = Color.RED.getRGB();
		assertEquals(List.of(red, red), List.of(image.getRGB(5, 50), image.getRGB(14, 50)), "the left and right markers");
		assertNotEquals(red, image.getRGB(6, 50));
		assertNotEquals(red, image.getRGB(13, 50));
	}

	/** A tile of size 10 at the given fraction of the range. */
	private static SamplePoint point(double fraction) {
		return new SamplePoint(new SpatialTile(new BoundingBox2()) {
			@Override
			public double getSize() {
				return 10;
			}
		}, fraction, 1);
	}
}
