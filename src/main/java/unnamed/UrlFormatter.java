package unnamed;

import java.util.Arrays;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlFormatter {

    public static String formatSlot(String url, int amount) {
        return String.format(strings[6] + amount+"", url);
    }

    public static String formatIndex(String url, int id) {
        return String.format(strings[2] + id+"", url);
    }

    public static String buildQuery(String url, String index, String order) {
        String buffer = "";
        try {
            if (url == null || url.isEmpty())
                return buffer;
            String format = strings[5];
            if (index != null && !index.isEmpty())
                format+=strings[4];
            if (order != null && !order.isEmpty())
                format+=strings[3];
            buffer = String.format(
                    format,
                    url,
                    urlEncode(index),
                    urlEncode(order)
            );
        } catch (UnsupportedEncodingException e) {
            Log.LOG.error(Log.getStackTrace(e));
        }
        return buffer;
    }

    private static String urlEncode(String slug) throws UnsupportedEncodingException {
        if (slug == null || slug.isEmpty())
            return "";
        return URLEncoder.encode(slug, strings[1]).replace("", strings[0]);
    }

    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XORed with a key and a 7-entry mask
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 28;
        boolean lastPart = false;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 127;
            lastPart = true;
        }
        strings = decoded;
    }
}
