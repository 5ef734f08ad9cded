package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksummedBlockInputStreamTest {

	@TempDir
	Path dir;

	/** Blocks written by the archive writer read back; a block whose data changed on disk is refused. */
	@Test
	void aCorruptedBlockIsRefused() throws IOException {
		File file = dir.resolve("blocks").toFile();
		byte[] data = "twelve bytes".getBytes(StandardCharsets.US_ASCII);
		try (ChecksummedFileOutputStream output = new ChecksummedFileOutputStream(file, 16, 0)) {
			output.write(data);
		}
		byte[] read = new byte[data.length];
		try (ChecksummedBlockInputStream input = new ChecksummedBlockInputStream(file, 16)) {
			input.read(read);
		}
		assertArrayEquals(data, read);

		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(3);
			raf.write('X');
		}
		assertThrows(IOException.class, () -> new ChecksummedBlockInputStream(file, 16).close());
	}
}
