package unnamed;

import java.nio.ByteBuffer;

/**
 * The description of the volume a stored path lies on: its size, the type of drive, its serial
 * number and its label. The buffer is left after the description.
 */
public class PathInfo {

	private final BufferUtil reader;
	private final int size;
	private final int driveType;
	private final int serialNumber;
	private final String label;

	public PathInfo(BufferUtil reader, ByteBuffer buffer) {
		this.reader = reader;
		int start = buffer.position();
		size = buffer.getInt();
		driveType = buffer.getInt();
		serialNumber = buffer.getInt();
		int labelOffset = buffer.getInt();
		String text = null;
		if (labelOffset > 0 && start + labelOffset < buffer.limit()) {
			buffer.position(start + labelOffset);
			text = BufferUtil.readString(buffer, false);
		}
		label = text;
		if (size > 0 && start + size <= buffer.limit()) {
			buffer.position(start + size);
		}
	}

	public BufferUtil getReader() {
		return reader;
	}

	public int getSize() {
		return size;
	}

	public int getDriveType() {
		return driveType;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	/** The label of the volume, or null. */
	public String getLabel() {
		return label;
	}
}
