/*
 * A field holding a string value: it converts its raw value through ColorFormat, writes and reads
 * it through Kind's string helpers, and reports a label built once when the class loads. Copies go
 * through the copy constructor, and every instance shares the same interned label.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.DataOutputStream;
import java.io.IOException;

public class StringField
extends ValueField<String> {
    private static final String LABEL;

    public StringField(@TypeUseMarker Kind aBBWriter, @TypeUseAnnotation Accessor annotatablePATypes5, long l, long l2) {
        // A null accessor is replaced by a new ValueOption, so the superclass always receives a
        // non-null one; the two long arguments pass through unchanged.
        super(aBBWriter, annotatablePATypes5 == null ? new ValueOption() : annotatablePATypes5, l, l2);
    }

    public StringField(@TypeUseAnnotation StringField stringField) {
        super(stringField);
    }

    @Override
    public StringField copy() {
        // Delegates to the copy constructor, so the copy holds whatever state ValueField's copy
        // constructor carries over.
        return new StringField(this);
    }

    @Override
    public int byteLength() {
        return 8;
    }

    @Override
    @TypeUseAnnotation
    public String getValue() {
        // Unlike the numeric fields, no default value is passed; the raw value goes to
        // ColorFormat.asString on its own.
        return ColorFormat.asString(this.getRawValue());
    }

    @Override
    public boolean writeTo(DataOutputStream dataOutputStream) throws IOException {
        try {
            // Returns true only when Kind.writeString reports a count above zero; byteLength() is
            // not used here, and the false flag is passed through.
            if (Kind.writeString(dataOutputStream, this.getValue(), false) > 0) return true;
            return false;
        }
        catch (IOException iOException) {
            // passThrough hands back the same exception object, so callers see the original
            // IOException.
            throw StringField.passThrough(iOException);
        }
    }

    @Override
    public boolean readFrom(CountingDataInputStream countingDataInputStream) throws IOException {
        // Reads the string through Kind.readString and returns setValue's result, with false as
        // its flag.
        return this.setValue(Kind.readString(countingDataInputStream), false);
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
                    mask = 78;
                    break;
                }
                case 1: {
                    mask = 78;
                    break;
                }
                case 2: {
                    mask = 11;
                    break;
                }
                case 3: {
                    mask = 87;
                    break;
                }
                case 4: {
                    mask = 37;
                    break;
                }
                case 5: {
                    mask = 49;
                    break;
                }
                default: {
                    mask = 105;
                }
            }
            // Each char is XORed with the key 8 combined with a mask chosen by its index modulo 7,
            // so the mask pattern repeats every seven chars, for example index 7 uses the same
            // mask as index 0.
            chars[index] = (char)(chars[index] ^ (8 ^ mask));
            index++;
        } while (index < length);
        LABEL = new String(chars).intern();
    }
}
