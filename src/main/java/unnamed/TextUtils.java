package unnamed;

import java.util.Arrays;

import annotations2.ClassRetainedMarker;
import annotations2.NotNull;
import annotations2.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TextUtils {
    private static final String[] decodedStrings;
    public static final String EMPTY = "";
    // State that switches the helpers below to their alternate paths when it is zero
    private static int mode;

    protected TextUtils() {}

    public static String[] splitOnce(String str, String sep, boolean returnRemainder) {
        int width = computeWidth();
        String[] result = {"", ""};
        if (CollectionUtil.isEmpty(str)) {
            return result;
        }
        result[0] = str;
        if (!CollectionUtil.isEmpty(sep)) {
            int sepIndex = str.indexOf(sep, 0);
            if (sepIndex != -1) {
                result[0] = str.substring(0, sepIndex);
                result[1] = str.substring(sepIndex);
                if (returnRemainder) {
                    if (sepIndex + sep.length() < str.length() && width == 0) {
                        result[1] = str.substring(sepIndex + sep.length());
                    } else {
                        result[1] = "";
                    }
                }
            }
        }
        return result;
    }

    public static String[] splitOnceIgnoreCase(String str, String sep, boolean returnRemainder) {
        int width = computeWidth();
        String[] result = {"", ""};
        if (CollectionUtil.isEmpty(str)) {
            return result;
        }
        String llcStr = str.toLowerCase();
        result[0] = str;
        if (!CollectionUtil.isEmpty(sep)) {
            int sepIndex = llcStr.indexOf(sep.toLowerCase(), 0);
            if (sepIndex != -1) {
                result[0] = str.substring(0, sepIndex);
                result[1] = str.substring(sepIndex);
                if (returnRemainder) {
                    if (sepIndex + sep.length() < str.length() && width == 0) {
                        result[1] = str.substring(sepIndex + sep.length());
                    } else {
                        result[1] = "";
                    }
                }
            }
        }
        return result;
    }

    public static String cleanText(String text) {
        String t;
        if (CollectionUtil.isEmpty(text)) {
            return decodedStrings[5];
        }
        text = text.trim();
        if (!text.contains(" ")) {
            t = text;
        } else if (text.startsWith("") && text.endsWith("")) {
            t = text;
        } else {
            if (text.contains("")) {
                text = text.replace(decodedStrings[1], "").replace("", decodedStrings[11]);
            }
            if (!text.startsWith("") || !text.endsWith("")) {
                text = "" + text + "";
            }
            t = text;
        }
        return t;
    }

    public static String buildWrapper(String string, boolean wrapTags) {
        int width = computeWidth();
        String leader = AppConfig.linePrefix;
        StringBuilder sb = new StringBuilder();
        sb.append(decodedStrings[4]);
        sb.append(leader + decodedStrings[7]);
        if (wrapTags) {
            sb.append(leader + decodedStrings[9]);
        }
        sb.append(string);
        if (wrapTags) {
            sb.append(decodedStrings[6]);
        }
        sb.append(leader + decodedStrings[0]);
        sb.append(leader + decodedStrings[8]);
        String ret = sb.toString();
        if (width != 0) {
            Settings4.apply(new Settings4[1]);
        }
        return ret;
    }

    @ClassRetainedMarker
    public static String uniqueName(@Nullable String name, Set<String> existingSet) {
        int _mode = getMode();
        if (CollectionUtil.isEmpty(name)) {
            name = "";
        }
        AtomicInteger atomicInt = new AtomicInteger(1);
        String coreName = stripTrailingNumber(name, atomicInt);
        int count = atomicInt.get();
        String tempName = name;
        // In mode 0 the first candidate is numbered before any lookup
        if (_mode == 0) {
            tempName = String.format(decodedStrings[3], coreName, Integer.valueOf(count));
            count++;
        }
        while (existingSet.contains(tempName)) {
            tempName = String.format(decodedStrings[3], coreName, Integer.valueOf(count));
            count++;
        }
        if (Settings4.current() == null) {
            ++_mode;
            setMode(_mode);
        }
        return tempName;
    }

    @ClassRetainedMarker
    @Nullable
    public static String stripTrailingNumber(@NotNull String name, @Nullable AtomicInteger suffixAtomic) {
        int width = computeWidth();
        String tempName = name;
        if (tempName == null) {
            return null;
        }
        int endNum = tempName.length();
        if (width != 0) {
            endNum--;
        }
        while (endNum > 0 && Character.isDigit(tempName.charAt(endNum - 1))) {
            endNum--;
        }
        String part = tempName.substring(endNum);
        if (endNum == tempName.length()) {
            return tempName;
        }
        if (suffixAtomic != null) {
            suffixAtomic.set(new Integer(part));
        }
        return tempName.substring(0, endNum);
    }

    public static String stripLeading(String str, char stripMe) {
        return StringUtils.stripStart(str, String.valueOf(stripMe));
    }

    public static List<String> trimAll(List<String> ListWithWhitespace) {
        int width = computeWidth();
        List<String> noWhitespace = new ArrayList<>(ListWithWhitespace.size());
        int i = 0;
        // In mode 0 the first element is taken before the size check
        if (width != 0) {
            noWhitespace.add(ListWithWhitespace.get(i).trim());
            i++;
        }
        for (; i < ListWithWhitespace.size(); i++) {
            noWhitespace.add(ListWithWhitespace.get(i).trim());
        }
        return noWhitespace;
    }

    public static String lastSegment(@NotNull String str, @NotNull char sep) {
        String ret;
        String[] split = splitByChar(str, sep);
        if (split.length == 0) {
            ret = str;
        } else {
            ret = split[split.length - 1];
        }
        return ret;
    }

    public static String substringBeforeSeparator(@NotNull String string, @NotNull String sep) {
        String str;
        if (string.contains(sep)) {
            String[] split = string.split(Pattern.quote(sep), -1);
            str = split[0].trim();
        } else {
            str = string;
        }
        return str;
    }

    public static String[] splitByChar(String buf, char c) {
        return splitWithLimit(buf, c, 0);
    }

    public static String[] splitWithLimit(String buf, char c, int max) {
        List<String> parts = new ArrayList<>();
        int pos = 0;
        for (int i = 0; i < buf.length(); i++) {
            if (buf.charAt(i) == c) {
                parts.add(buf.substring(pos, i));
                pos = i + 1;
                if ((max > 0) && ((max - 1) == parts.size())) {
                    break;
                }
            }
        }
        parts.add(buf.substring(pos));
        int size = parts.size() - 1;
        if (max >= 0 && !parts.isEmpty() && parts.get(size).isEmpty()) {
            parts.remove(size);
        }
        return parts.toArray(new String[0]);
    }

    public static String abbreviateMiddle(String str, int maxWidth) {
        String ret = str;
        if (str == null) {
            ret = decodedStrings[2];
        } else {
            int strLen = ret.length();
            if (maxWidth < strLen) {
                int halfWidth = Math.max(0, (maxWidth / 2) - 2);
                ret = ret.substring(0, halfWidth) + decodedStrings[10] + ret.substring(strLen - halfWidth, strLen);
            }
        }
        return ret;
    }

    public static int utf8Length(CharSequence sequence) {
        int count = 0;
        int i = 0;
        int modeValue = getMode();
        int length = sequence.length();
        // In mode 0 the first character is read before the bounds check
        boolean skipCheck = modeValue == 0;
        while (skipCheck || i < length) {
            skipCheck = false;
            char ch = sequence.charAt(i);
            measure: {
                if (ch <= 127) {
                    count++;
                    if (modeValue != 0) {
                        break measure;
                    }
                }
                if (ch <= 2047) {
                    count += 2;
                    if (modeValue != 0) {
                        break measure;
                    }
                }
                if (Character.isHighSurrogate(ch)) {
                    count += 4;
                    i++;
                    if (modeValue == 0) {
                        count += 3;
                    }
                } else {
                    count += 3;
                }
            }
            i++;
        }
        return count;
    }

    public static String indent(int length) {
        return indentSpaces(length, 2);
    }

    public static String indentSpaces(int indent, int portion) {
        String value;
        if (indent == 0) {
            value = "";
        } else {
            value = " ".repeat(indent * portion);
        }
        return value;
    }

    public static String newlineIndent(int indentTimes) {
        String result = "";
        if (indentTimes != 0) {
            result = "\n" + indentSpaces(indentTimes, 2);
        }
        return result;
    }

    public static boolean writeFile(@NotNull String text, @NotNull File file) {
        try (PrintStream printStream = new PrintStream(new FileOutputStream(file))) {
            printStream.print(text);
            return true;
        } catch (FileNotFoundException e) {
            Log.LOG.error(Log.describe(e));
            return false;
        }
    }

    public static void setMode(int mode2) {
        mode = mode2;
    }

    public static int getMode() {
        return mode;
    }

    public static int computeWidth() {
        int ret;
        if (getMode() == 0) {
            ret = 10;
        } else {
            ret = 0;
        }
        return ret;
    }

    // Decodes the packed string table: two packed blocks of length-prefixed chunks, each XOR-masked
    static {
        String[] tempbuf = new String[12];
        int temp = 0;
        setMode(13);
        String sig = "";
        int sigLength = "".length();
        char chunkLength = '\u0007';
        int col = -1;
        int key = 80;
        boolean lastBlock = false;
        if (sig.isEmpty()) Arrays.fill(tempbuf, ""); else while (true) {
            col++;
            char[] chars = sig.substring(col, col + chunkLength).toCharArray();
            int iteration = 0;
            do {
                int mask;
                switch (iteration % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[iteration] = (char) (chars[iteration] ^ (key ^ mask));
                iteration++;
            } while (iteration < chars.length);
            tempbuf[temp++] = new String(chars).intern();
            if ((col += chunkLength) < sigLength) {
                chunkLength = sig.charAt(col);
                continue;
            }
            if (lastBlock) {
                break;
            }
            sig = "";
            sigLength = "".length();
            chunkLength = '\u0003';
            col = -1;
            key = 119;
            lastBlock = true;
        }
        decodedStrings = tempbuf;
    }
}
