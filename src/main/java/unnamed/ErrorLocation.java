package unnamed;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint2i;

import java.util.Objects;

/**
 * Provides the data necessary to display a syntax error to the
 * user in some meaningful way.
 */
public class ErrorLocation {

	/** the {@link Level}. this should always be nonnull (default to {@link Level#UNDEFINED}) */
	protected @TypeUseAnnotation Level level = Level.UNDEFINED;

	/** the location (x,y) in the source document */
	protected @TypeUseAnnotation MutablePoint2i position;	// (column,line)

	/**
	 * Creates a new ErrorLocation instance
	 *
	 * @param level the {@link Level} for the error, which must be nonnull
	 * @param line the line, -1 when unknown
	 * @param column the column, -1 when unknown
	 */
	public ErrorLocation(@TypeUseAnnotation Level level, int line, int column) {
		this.level = Objects.requireNonNull(level);
		this.position = new MutablePoint2i(column, line);
	}

	/**
	 * Creates a new ErrorLocation instance
	 *
	 * @param level the {@link Level} for the error
	 * @param position the location, x being the column and y the line
	 */
	public ErrorLocation(@TypeUseAnnotation Level level, MutablePoint2i position) {
		this(level, position.y, position.x);
	}
	
	/**
	 * Creates a new ErrorLocation instance with unknown location
	 *
	 * @param level the {@link Level} for the error
	 */
	public ErrorLocation(@TypeUseAnnotation Level level) {
		this(level, -1, -1);
	}

	/**
	 * @param level the {@link Level} for the error
	 * @param line the line
	 */
	public ErrorLocation(@TypeUseAnnotation Level level, int line) {
		this(level, line, -1);
	}
	
	/**
	 * Returns the {@link #position line number}
	 * 
	 * @return the line
	 */
	public int getLine() {
		return position.y;
	}
	
	/**
	 * Returns the {@link #position column}
	 *
	 * @return the column
	 */
	public int getColumn() {
		return position.x;
	}

	/**
	 * @return the {@link #level}
	 */
	public @TypeUseAnnotation Level getLevel() {
		return level;
	}

	private static final String format;
	static {
		String string = "";
		char[] scrambled = string.toCharArray();
		int n = scrambled.length;
		int i = 0;
		if (n > 0) do {
			int kb;
			switch (i % 7) {
			    case 0:
			        kb = 28; break;
			    case 1:
			        kb = 77; break;
			    case 2:
			        kb = 107; break;
			    case 3:
			        kb = 121; break;
			    case 4:
			        kb = 110; break;
			    case 5:
			        kb = 18; break;
			    default:
			        kb = 102;
			}
			scrambled[i] = (char) (scrambled[i] ^ (112 ^ kb));
			i++;
		} while (i < n);
		String str2Intern = new String(scrambled).intern();
		format = str2Intern;
	}	

	/**
	 * A string representation with level and line, useful in logging.
	 */
	@Override
	public String toString() {
		return String.format(format, level.getName(), getLine());
	}

	/**
	 * Provides this error as a {@link StackTraceElement}
	 *
	 * @return a stack trace element carrying the line
	 */
	public StackTraceElement toStackTraceElement() {
		return new StackTraceElement("", "", "", position.y);
	}

}
