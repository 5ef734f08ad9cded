package unnamed;

import app.image.FilterType;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

final public class FileSource implements PointSource
{
	private static final String[] strings;

	// Decodes the packed string table
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 54;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 41;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 36;
						break;
				}
				chars[index] = (char) (chars[index] ^ (101 ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	final File file;
	private final BinaryUtil source;
	private final String name;

	final int index;

	String prefix;

	final Function<String, Integer> resolver;

	FileSource(int index, Function<String, Integer> resolver, File file, BinaryUtil source, String name)
	{
		this.index = index;
		this.resolver = resolver;
		this.file = file;
		this.source = source;
		this.name = name;
	}

	@Override
	public long getCount()
	{
		return this.source.length();
	}

	@Override
	public CompletableFuture<Boolean> loadAsync()
	{
		return CompletableFuture.completedFuture(true);
	}

	@Override
	public Iterator<Point2> iteratorAt(int pointFormat)
	{
		IntersectionResult result = new MutableStyle();
		result.setKind(FilterType.UNDEFINED);

		Iterator<Point2> points = this.source.points().iterator();

		return new FileSourceIterator(this, result, points);
	}

	@Override
	public boolean hasCache()
	{
		return true;
	}

	@Override
	public boolean isFileAvailable()
	{
		return true;
	}

	@Override
	public String describe()
	{
		return strings[1] + this.prefix + strings[0] + this.name;
	}
}
