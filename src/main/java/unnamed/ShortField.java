/*
 * A field holding a short value: it converts its raw value through ColorFormat, writes and reads
 * that number through Kind's static helpers with byteLength() as the width, and reports a label
 * built once when the class loads. Copies go through the copy constructor, and every instance
 * shares the same interned label.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShortField
extends ValueField<Short> {
    private static final String LABEL;

    public ShortField(@TypeUseMarker Kind aBBWriter, @TypeUseAnnotation Accessor annotatablePATypes5, long l, long l2) {
        // A null accessor is replaced by a new ValueOption, so the superclass always receives a
        // non-null one; the two long arguments pass through unchanged.
        super(aBBWriter, annotatablePATypes5 == null ? new ValueOption() : annotatablePATypes5, l, l2);
    }

    public ShortField(@TypeUseAnnotation ShortField shortField) {
        super(shortField);
    }

    @Override
    public ShortField copy() {
        // Delegates to the copy constructor, so the copy holds whatever state ValueField's copy
        // constructor carries over.
        return new ShortField(this);
    }

    @Override
    public int byteLength() {
        return 8;
    }

    @Override
    public Short getValue() {
        // Passes 0 as the default to ColorFormat.asShort alongside the raw value.
        return ColorFormat.asShort(this.getRawValue(), (short)0);
    }

    @Override
    public boolean writeTo(DataOutputStream dataOutputStream) throws IOException {
        try {
            // Returns true only when Kind.writeNumber reports a count above zero, with
            // byteLength() given as the width.
            if (Kind.writeNumber(dataOutputStream, this.getValue().shortValue(), this.byteLength()) > 0) return true;
            return false;
        }
        catch (IOException iOException) {
            // passThrough hands back the same exception object, so callers see the original
            // IOException.
            throw ShortField.passThrough(iOException);
        }
    }

    @Override
    public boolean readFrom(CountingDataInputStream countingDataInputStream) throws IOException {
        // Reads a number of byteLength() width, boxes it as a Short, and returns setValue's
        // result, with false as its flag.
        return this.setValue(Short.valueOf(Kind.readNumber(countingDataInputStream, this.byteLength())), false);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    private static IOException passThrough(IOException iOException) {
        return iOException;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // Decodes the label in place; at most one char is decoded before the length check
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 3;
                    break;
                }
                case 1: {
                    mask = 94;
                    break;
                }
                case 2: {
                    mask = 18;
                    break;
                }
                case 3: {
                    mask = 23;
                    break;
                }
                case 4: {
                    mask = 73;
                    break;
                }
                case 5: {
                    mask = 102;
                    break;
                }
                default: {
                    mask = 83;
                }
            }
            // Each char is XORed with the key 49 combined with a mask chosen by its index modulo
            // 7, so the mask pattern repeats every seven chars, for example index 8 uses the same
            // mask as index 1.
            chars[index] = (char)(chars[index] ^ (49 ^ mask));
            index++;
        } while (index < length);
        LABEL = new String(chars).intern();
    }
}
