package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveHeader2Test {

	@TempDir
	Path dir;

	/** A short header with the extras flag: no extended part, the base folder and the relative path. */
	private static ArchiveHeader2 header(String base, String relative) {
		ByteBuffer buffer = BufferUtil.wrap(new byte[200]);
		buffer.putInt(1).putInt(28).putInt(2).putInt(0).putInt(0).putInt(0).putInt(0);
		buffer.putInt(1).putInt(0).putInt(20).putInt(0).putInt(0);
		buffer.put((base + "\0" + relative + "\0").getBytes(StandardCharsets.ISO_8859_1));
		return new ArchiveHeader2(null, buffer.flip());
	}

	@Test
	void theOutputPathStaysInsideTheBaseFolder() {
		assertEquals(dir.resolve("x"), header(dir.toString(), "x").resolveOutputPath());
		assertThrows(IllegalStateException.class, () -> header(dir.toString(), "../x").resolveOutputPath());
	}
}
