package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class DataHeaderTest {

	private static DataHeader readBack(DataHeader header, int trailer) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		assertEquals(header.write(out), bytes.size());
		out.writeInt(trailer);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		DataHeader read = new DataHeader(in);
		assertEquals(trailer, in.readInt());
		return read;
	}

	@Test
	void aHeaderReadFromAStreamKeepsItsType() throws IOException {
		assertEquals(ElementKind.PART, readBack(new DataHeader(ElementKind.PART, 3, NumberFormat2.GENERIC, "a"), 7).getType());
	}

	@Test
	void aHeaderReadFromAStreamKeepsItsLabelAndWhatFollows() throws IOException {
		DataHeader read = readBack(new DataHeader(ElementKind.PART, 3, NumberFormat2.GENERIC, "label"), 7);
		assertEquals("label", read.getLabel());
		assertEquals(3, read.getSize());
	}

	@Test
	void aHeaderWithoutLabelIsWrittenAndReadBack() throws IOException {
		assertEquals(NumberFormat2.FLOATING, readBack(new DataHeader(ElementKind.BREP, 1, NumberFormat2.FLOATING), 7).getKind());
	}
}
