/*
 * An Accessor that exposes no property keys and only a title, which the static block builds once
 * and interns.
 */
package unnamed;

import java.util.stream.Stream;

public class EmptyOption implements Accessor
{
	private static final String title;
	static
	{
		// the title is stored XOR-encoded
		final char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do
		{
			final int r = i % 7;
			chars[ i ] = ( char )( chars[ i ] ^ 31 ^ ( r == 0 ? 73 : r == 1 ? 80 : r == 2 ? 33 : r == 3 ? 64 : r == 4 ? 79 : r == 5 ? 7 : 84 ) );
			i += 1;
		}
		while( i < chars.length );
		title = new String( chars ).intern();
	}

	@Override
	public Stream<PropertyKey3> keys()
	{
		// An empty stream tells callers this accessor has nothing to enumerate.
		return Stream.empty();
	}

	@Override
	public String getTitle()
	{
		return title;
	}
}
