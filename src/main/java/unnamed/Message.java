/*
 * A deprecated text message that logs each new text at debug level, framed by the two entries of a
 * static table.
 */
package unnamed;

@Deprecated
public class Message
extends DefaultTarget
{

    
    public Message(String text) {
        super(text);
        // The table is filled in the static block below, which runs once before the first
        // constructor call.
        Log.LOG.debug(messages[0] + text + messages[1]);
    }

    
    private static final String[] messages;
    static {
        final String[] decoded = new String[2];
        int count          = 0;
        String encoded     = "";
        int length         = encoded.length();
        char chunkLength   = 7;
        int key            = 112;
        int pos            = -1;
        // Otherwise the text is cut into chunks, each chunk's length taken from the char after the
        // previous chunk, and every char is XORed with the key and a constant that repeats every
        // seven positions.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index    = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 == 0 ? 14 : (index % 7 == 1 ? 8 : (index % 7 == 2 ? 46 : (index % 7 == 3 ? 25 : (index % 7 == 4 ? 80 : (index % 7 == 5 ? 86 : 52))))))));
                index = index + 1;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= length)
            {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        messages = decoded;
    }
       

}
