package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColorPaletteTest {

	@Test
	void labelsListedOutOfOrderKeepTheirIndices(@TempDir Path dir) throws Exception {
		// the status key is a hidden string, so it is the empty key here
		Path file = Files.writeString(dir.resolve("palette.txt"),
				"=4\n2=Red\n0=Blue\n1=Green\nRed=255,0,0\nBlue=0,0,255\nGreen=0,255,0\n");
		ColorPalette palette = new ColorPalette(file.toString());
		assertEquals("Blue", palette.getName(0));
		assertEquals("Green", palette.getName(1));
		assertEquals("Red", palette.getName(2));
		assertEquals(Color.RED, palette.getColor(2));
	}
}
