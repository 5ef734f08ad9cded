package unnamed;

import java.util.Arrays;

public class PickRecord {
	public PickKind kind = PickKind.NONE;
	public int index = -1;
	public PickLayer layer = PickLayer.NONE;
	public Object value = null;

	private static final         String[]   labels;

	static {
		// labels are stored masked; every entry after the first is preceded by its length
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		char entryLength = '\u0002';
		int pos = -1;
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			decoded[count++] = unmask(data.substring(pos, pos + entryLength).toCharArray(), 44);
			if ((pos += entryLength) < length) {
				entryLength = data.charAt(pos);
				continue;
			}
			break;
		}
		labels = decoded;
	}

	private static String unmask(char[] chars, int mask) {
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 7) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 65;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 125;
				break;
			case 4:
				key = 127;
				break;
			case 5:
				key = 21;
				break;
			default:
				key = 61;
				break;
			}
			chars[n] = (char) (chars[n] ^ (mask ^ key));
		}
		return new String(chars).intern();
	}
	
	public PickRecord() {
	}

	public PickRecord(PickKind kind, Object value, PickLayer layer) {
		this.kind = kind;
		this.layer = layer;
		switch(kind) {
		case DETAIL:
			this.value = value;
			break;
		case EDGE:
		case FACE:
		case VERTEX:
			this.index = (Integer) value;
			break;
		}
	}

	public String toString() {
		String strKind = kind.toString();
		String strIndex = Integer.toString(index);
		String strValue = value != null ? " " + value.toString() : "";
		String strLayer = layer.toString();
		return strKind + labels[0] + strIndex + strValue + labels[1] + strLayer;
	}

	public boolean matches(PickRecord other) {
		if (this.kind != other.kind) return false;
		if (this.index != other.index) return false;
		if (this.layer != other.layer) return false;
		if (this.value != other.value) return false;
		return true;
	}
}
