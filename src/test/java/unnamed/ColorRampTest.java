package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import geometry.Color3Float;

class ColorRampTest {

	@Test
	void placeholderOffsetsBuildARampWithSixStops() {
		Color3Float[] stops = new Color3Float[ColorRamp.MAX_STOPS];
		Arrays.fill(stops, new Color3Float(Color.BLACK));
		ColorRamp ramp = new ColorRamp(ColorRamp.PLACEHOLDER_OFFSETS, stops, false, 0, 0f, 1f);
		assertEquals(ColorRamp.MAX_STOPS, ramp.offsets().length);
	}
}
