/*
 * An Accessor holding one value of type T shared by every key, with no enumerable keys and a title
 * built once by the static block.
 */
package unnamed;

import java.util.stream.Stream;

public class ValueOption<T> implements Accessor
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
			chars[ i ] = ( char )( chars[ i ] ^ 113 ^ ( r == 0 ? 29 : r == 1 ? 76 : r == 2 ? 105 : r == 3 ? 105 : r == 4 ? 47 : r == 5 ? 44 : 2 ) );
			i += 1;
		}
		while( i < chars.length );
		title = new String( chars ).intern();
	}

	@Override
	public Stream<PropertyKey3> keys()
	{
		return Stream.empty();
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public T getValue( PropertyKey3 key )
	{
		// The key is ignored, so every key reads the same stored value.
		return value;
	}

	protected T value;

	public ValueOption()
	{
	}

	public ValueOption( T value )
	{
		this.value = value;
	}

	@Override
	public boolean setValue( PropertyKey3 key, Object value, boolean active )
	{
		try
		{
			// Any key and the active flag are ignored; an exception here is logged and reported as
			// false.
			this.value = ( T )value;
			return true;
		}
		catch( Exception e )
		{
			Log.LOG.error( Log.format( e ) );
			return false;
		}
	}
}
