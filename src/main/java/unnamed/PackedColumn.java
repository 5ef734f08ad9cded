package unnamed;

import java.math.BigInteger;
import java.util.function.Supplier;

/**
 * The values of one column in one packet stored at an odd bit width: they are cut out of whole
 * words read one after the other. The bits left over at the end of a packet start the first value
 * of the next one.
 */
public class PackedColumn extends LazyColumn {

	/** Bits read from the last word that no value took yet. */
	int leftoverBits;
	private BigInteger register = BigInteger.ZERO;

	public PackedColumn(int bitWidth, Supplier<Number> wordReader, int valueCount, int wordBits,
			PackedColumn previous, double bias, double scale) {
		this(new State(bitWidth, wordReader, wordBits, previous), valueCount, bias, scale);
	}

	private PackedColumn(State state, int valueCount, double bias, double scale) {
		super(() -> state.take(bias, scale), valueCount);
		state.owner = this;
		if (state.previous != null) {
			register = state.previous.register;
			leftoverBits = state.previous.leftoverBits;
		}
	}

	/** Reads words as needed and takes the next {@code bitWidth} bits, lowest first. */
	private static final class State {
		final int bitWidth;
		final Supplier<Number> wordReader;
		final int wordBits;
		final PackedColumn previous;
		PackedColumn owner;

		State(int bitWidth, Supplier<Number> wordReader, int wordBits, PackedColumn previous) {
			this.bitWidth = bitWidth;
			this.wordReader = wordReader;
			this.wordBits = wordBits;
			this.previous = previous;
		}

		Number take(double bias, double scale) {
			while (owner.leftoverBits < bitWidth) {
				Number word = wordReader.get();
				BigInteger bits = (word instanceof BigInteger ? (BigInteger) word : BigInteger.valueOf(word.longValue()))
						.and(BigInteger.ONE.shiftLeft(wordBits).subtract(BigInteger.ONE));
				owner.register = owner.register.or(bits.shiftLeft(owner.leftoverBits));
				owner.leftoverBits += wordBits;
			}
			BigInteger mask = BigInteger.ONE.shiftLeft(bitWidth).subtract(BigInteger.ONE);
			long raw = owner.register.and(mask).longValue();
			owner.register = owner.register.shiftRight(bitWidth);
			owner.leftoverBits -= bitWidth;
			return (raw + bias) * scale;
		}
	}
}
