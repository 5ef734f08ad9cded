package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DateTimeUtils {

    public static final String DATE_PATTERN_A;
    public static final String DATE_PATTERN_B;
    public static final String DATE_PATTERN_C;
    public static final String DATE_PATTERN_D;
    public static final String DATE_PATTERN_E;
    public static final String DATE_PATTERN_F;
    public static final String DATE_PATTERN_G;
    public static final String DATE_PATTERN_H;
    public static final String[] DATE_PATTERNS;

    protected static String defaultPattern;

    public static String getDefaultPattern() {
        return defaultPattern;
    }

    public static String formatNowWith(String pattern) {
        return createFormat(pattern)
                .format(new Date());
    }

    /**
     * Converts a String (tried against each of DATE_PATTERNS), a Date or a Long to a Date.
     * Returns null for an empty or unparsable String and for any other input.
     */
    @TypeUseMarker
    public static Date toDate(@TypeUseMarker Object data) {
        if (data instanceof String) {
            final String dateString = (String) data;
            String pattern = "";
            if (dateString.isEmpty()) {
                return null;
            }
            for (String pat : DATE_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pat);
                try {
                    return format.parse(dateString);
                } catch (ParseException e) {
                    pattern = e.getMessage();
                }
            }
            Log.LOG.error(pattern);
            return null;
        }
        if (data instanceof Date) {
            return (Date) data;
        }
        if (data instanceof Long) {
            return new Date((long) data);
        }
        return null;
    }

    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    public static SimpleDateFormat createFormatB() {
        return new SimpleDateFormat(DATE_PATTERN_D);
    }

    public static SimpleDateFormat createFormatC() {
        return new SimpleDateFormat(DATE_PATTERN_C);
    }

    public static SimpleDateFormat createFormatD() {
        return new SimpleDateFormat(DATE_PATTERN_A);
    }

    public static SimpleDateFormat createFormatE() {
        return new SimpleDateFormat(STRINGS[11]);

    }

    public static String formatToday() {
        return formatDate(new Date());
    }

    public static String formatDefaultA() {
        return formatNowWith(STRINGS[6]);
    }

    public static String formatDefaultB() {
        return formatNowWith(DATE_PATTERN_D);
    }

    public static String formatDefaultC() {
        return formatNowWith(DATE_PATTERN_E);
    }

    public static String formatDefaultD() {
        return formatNowWith(DATE_PATTERN_C);
    }

    public static SimpleDateFormat createDefaultFormat() {
        return new SimpleDateFormat(getDefaultPattern());
    }

    public static String formatDate(Date date) {
        return createDefaultFormat().format(date);
    }

    private DateTimeUtils() {
    }

    public static String formatNow() {
        return formatCurrentWith(getDefaultPattern());
    }

    public static String formatCurrentWith(String pattern) {
        return formatWithPattern(getCurrentDate(), pattern);
    }

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    public static String formatWithPattern(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses the date with the given pattern; logs and returns null when it cannot be parsed.
     */
    public static Date parseDate(String date, String pattern) {
        DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            Log.LOG.error(STRINGS[21] + date + STRINGS[23] + pattern + "");
        }
        return parsedDate;
    }

    public static double daysBetween(Date first, Date second) {
        long diff = second.getTime() - first.getTime();
        return diff / (1000.0 * 60 * 60 * 24);
    }

    public static String formatDuration(long seconds) {
        String format1 = STRINGS[18];
        String format2 = STRINGS[14];
        String format3 = STRINGS[13];
        if (seconds < 0) {
            seconds = 0;
        }
        long milliseconds = seconds * 1000;
        String value = "";
        if (seconds < 86400L) {
            value = DurationFormatUtils.formatDuration(milliseconds, format1, true);
            return value;
        }
        if (seconds >= 172800L) {
            value = DurationFormatUtils.formatDuration(milliseconds, format3, true);
        } else {
            value = DurationFormatUtils.formatDuration(milliseconds, format2, true);
        }
        return value;
    }


    public static String formatRoundedDuration(long duration) {
        return formatDuration(roundSeconds(duration));
    }

    /**
     * long[] {days, hours, minutes, seconds}
     */
    public static long[] splitDuration(long duration) {
        long seconds = duration >= 60 ? (duration % 60) : duration;
        long minutes = (duration /= 60) >= 60 ? (duration % 60) : duration;
        long hours = (duration /= 60) >= 24 ? (duration % 24) : duration;
        long[] time = {duration /= 24, hours, minutes, seconds};
        return time;
    }

    public static String formatParts(long[] parts) {
        String[] types = {STRINGS[24], STRINGS[4], STRINGS[0], STRINGS[20]};
        StringBuilder b = new StringBuilder(100);
        for (int i = 0; i < types.length; i++) {
            if (parts[i] > 0) {
                b.append(" " + parts[i] + types[i] + pluralSuffix(parts[i]));
            }
        }
        if (b.length() == 0) {
            b.append(STRINGS[10]);
        }
        return b.toString();
    }

    public static String pluralSuffix(long part) {
        if (part == 1) {
            return "";
        } else {
            return "";
        }
    }

    public static String formatSplitDuration(long duration) {
        return formatParts(splitRoundedSeconds(duration));
    }

    public static String formatSeconds(long millis) {
        return formatParts(splitDuration((long) (millis / 1000f)));
    }

    public static long roundSeconds(long seconds) {
        return Math.round(Log.toSeconds(seconds));
    }


    public static long[] splitRoundedSeconds(long seconds) {
        return splitDuration(roundSeconds(seconds) + 0L);
    }

    public static String elapsedText(long start, long end) {
        long elapsed = end - start;
        int milliSeconds = (int) (elapsed * 1e-6);
        return milliSeconds + "" + (elapsed - 1e6 * milliSeconds);
    }

    public static String formatTimeAgo(long timeInMilliseconds) {
        // shifted back by a further hour
        var intervalTime = new Date(getCurrentMillis() - timeInMilliseconds - 3600000L);
        var formatter = DateFormat.getTimeInstance();
        return formatter.format(intervalTime);

    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        DateTimeFormatter fromFormat = DateTimeFormatter.ofPattern(fromPattern);
        DateTimeFormatter toFormat = DateTimeFormatter.ofPattern(toPattern);
        try {
            TemporalAccessor temporal = fromFormat.parse(date);
            return toFormat.format(temporal);
        } catch (DateTimeParseException e) {
            Log.LOG.error(STRINGS[16], fromPattern, date);
            return "";
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table: two blocks of length-prefixed segments, each XOR-ed with its own key
    static {
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0007';
        int position = -1;
        int key = 86;
        boolean secondBlock = false;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '&';
            position = -1;
            key = 25;
            secondBlock = true;
        }
        STRINGS = decoded;
        DATE_PATTERN_A = STRINGS[3];
        DATE_PATTERN_G = STRINGS[22];
        DATE_PATTERN_C = STRINGS[5];
        DATE_PATTERN_E = STRINGS[19];
        DATE_PATTERN_B = STRINGS[12];
        DATE_PATTERN_F = STRINGS[15];
        DATE_PATTERN_H = STRINGS[17];
        DATE_PATTERN_D = STRINGS[1];
        DATE_PATTERNS = new String[]{STRINGS[8], STRINGS[2], STRINGS[9], STRINGS[3], STRINGS[7]};
        defaultPattern = STRINGS[1];
    }

}
