package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class HistogramTest {

	/** Pixels 0, 0, 100 and 200 by value: the zeros left out, 100 and 200 in their own bins. */
	@Test
	void byteHistogramCountsPixelsByTheirUnsignedValueWithoutZeros() {
		int[] bins = Histogram.byteHistogram(new byte[] { 0, 0, 100, (byte) 200 }, 2, 2, false);
		assertEquals(1, bins[100]);
		assertEquals(1, bins[200]);
		assertEquals(2, IntStream.of(bins).sum(), "the zero pixels are not counted");
	}
}
