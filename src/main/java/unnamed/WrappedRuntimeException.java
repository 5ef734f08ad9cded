/*
 * Turns a failure into an unchecked exception holding three non-null parts: a message, a separate
 * cause, and the failure as an Exception, with an Error held inside a RuntimeErrorException. wrap
 * chooses the constructor from the thrown type. supplier turns a Loader2 lookup into a Supplier
 * that rethrows load failures through wrap. logTo writes the parts to a log4j Logger, using info
 * level only for cancellations.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

public class WrappedRuntimeException extends RuntimeException {

	public void logTo(final @TypeUseAnnotation Logger log) {
		// A cancellation is a CancellationException as the failure or as its direct cause; deeper
		// causes are not examined.
		if (isCancellation()) {
			log.info(strings[4], message);
			return;
		}
		log.error(strings[2]);
		log.error(strings[6], message);
		log.error(strings[1], failure);
		log.error(strings[0], Log.format(cause, strings[7]));
	}

	private boolean isCancellation() {
		// failure is never null here, since both constructors reject a null failure.
		return failure instanceof CancellationException || failure.getCause() instanceof CancellationException;
	}

	public static <TKey, TData> Supplier<TData> supplier(final @TypeUseAnnotation Loader2<TKey, ?, TData> c, final TKey k, Throwable cause) {
		return () -> {
			try {
				return c.load(k, null);
			} catch (final InterruptedException e) {
				// Re-setting the interrupt flag lets code after the Supplier see the interrupt,
				// since the Supplier returns null instead of throwing.
				Thread.currentThread().interrupt();
				return null;
			} catch (final ExecutionException | IOException e) {
				// The failure type is chosen from the supplier's cause argument, which is also
				// stored as the cause.
				throw wrap(c.toString() + strings[5] //
						+ k.toString(), cause, cause);
			}
		};
	}

	private static final long serialVersionUID = 5323222760649590505L;

	@TypeUseAnnotation
	public final Throwable cause;
	@TypeUseAnnotation
	public final Exception failure;
	@TypeUseAnnotation
	private final String message;

	WrappedRuntimeException(final @TypeUseAnnotation String message, final @TypeUseAnnotation Throwable cause,
			final @TypeUseAnnotation Exception failure) {
		// The superclass gets no message, so the text lives only in the private message field that
		// logTo prints.
		super();
		this.failure = Objects.requireNonNull(failure);
		this.cause = Objects.requireNonNull(cause);
		this.message = Objects.requireNonNull(message);
	}

	WrappedRuntimeException(final @TypeUseAnnotation String message, final @TypeUseAnnotation Throwable cause,
			final @TypeUseAnnotation Error failure) {
		// Holding an Error inside RuntimeErrorException keeps failure typed as Exception, with the
		// Error's own message as its text.
		this(message, cause, new RuntimeErrorException(failure, failure.getMessage()));
	}

	public static RuntimeException wrap(final @TypeUseAnnotation String message, Throwable t, final @TypeUseAnnotation Throwable c) {
		if (t instanceof final Error e) {
			return new WrappedRuntimeException(message, c, e);
		} else if (t instanceof final Exception e) {
			return new WrappedRuntimeException(message, c, e);
		} else {
			// neither an Error nor an Exception
			return new WrappedRuntimeException(message, c, //
					new UnsupportedOperationException(strings[3], t));
		}
	}

	private static final String[] strings;
	static {
		final int[] mask = { 106, 89, 85, 68, 52, 59, 56 };
		final String[] decoded = new String[8];
		int count = 0;
		String blob = "";
		int chunkLength = 2;
		int key = 48;
		boolean secondBlob = false;
		int pos = -1;
		// Each chunk is followed by the length of the next one; the second blob uses another key.
		if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= key ^ mask[j % 7];
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blob.length()) {
				chunkLength = blob.charAt(pos);
			} else if (!secondBlob) {
				blob = "";
				chunkLength = 5;
				key = 102;
				pos = -1;
				secondBlob = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

}
