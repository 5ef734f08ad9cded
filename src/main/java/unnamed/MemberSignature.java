package unnamed;

import java.util.Arrays;

class MemberSignature {
    final String name;
    final String memberName;
    final boolean prefixed;
    boolean active;
    final String[] paramTypes;
    private final String signature;
    
    MemberSignature(final Class<?> cls, final String name, final boolean prefixed, final Class<?>[] params) {
        this(cls.getCanonicalName(), name, prefixed, params);
    }
    
    public void release() {
        this.active = false;
        if (DescriptorLookup.inactiveSignatures.size() < 100) {
            DescriptorLookup.inactiveSignatures.add(this);
        }
    }

    public void acquire() {
        this.active = true;
        if (DescriptorLookup.activeSignatures.size() < 100) {
            DescriptorLookup.activeSignatures.add(this);
        }
    }

    MemberSignature(final String className, final String name, final boolean prefixed, final Class<?>[] params) {
        this.active = false;
        this.name = className;
        this.memberName = name;
        this.prefixed = prefixed;
        final StringBuilder sb = new StringBuilder(200);
        this.paramTypes = new String[params.length];
        int i = 0;
        while (i < params.length) {
            final Class<?> p = params[i];
            this.paramTypes[i] = p.getSimpleName();
            ++i;
        }
        sb.append(((prefixed ? MemberSignature.strings[0] : "") + this.name + "" + name + ""));
        sb.append(String.join(MemberSignature.strings[1], this.paramTypes));
        sb.append("");
        this.signature = sb.toString();
    }
    
    @Override
    public String toString() {
        return this.signature;
    }
    
    public String getSignature() {
        return this.signature;
    }
    
    @Override
    public int hashCode() {
        return this.signature.hashCode();
    }
    
    public boolean sameAs(final MemberSignature ss) {
        return this.signature.equals(ss.signature);
    }
    
    public boolean equalsSignature(final String sig) {
        return this.signature.equals(sig);
    }
    
    private static final String[] strings;

    // Decodes the string table
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String encoded = "";
        final int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (17 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
