package unnamed;

import annotations2.RuntimeRetainedMarker;
import geometry.Vector2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Itinerary implements MenuProvider {
    private static final int MINUTES_PER_DAY = 1440;
    private static final int SECONDS_PER_DAY = 86400;
    private String title = "";

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private boolean visible = false;

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getValue(String tokenKey) {
        return DescriptorLookup.resolve(tokenKey, this);
    }

    @RuntimeRetainedMarker
    public Object resolveNull(String variableName) {
        Object value = getValue(variableName);
        if (value == null) {
            return new String("");
        }
        return value.toString();
    }

    private String note = "";
    private Calendar start;
    private Calendar end;

    @RuntimeRetainedMarker
    public String getNote() {
        return this.note;
    }

    public void setNote(String displayText) {
        this.note = displayText;
    }

    @RuntimeRetainedMarker
    public String getPlaceholder() {
        return "";
    }

    public String resolveText() {
        return "";
    }

    @RuntimeRetainedMarker
    public String getBlankFor(String key) {
        return "";
    }

    @RuntimeRetainedMarker
    public String getEmptyFor(String key) {
        return "";
    }

    public Calendar getStart() {
        return this.start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getEnd() {
        return this.end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public String formatStart(String format) {
        return DateTimeUtils.formatWithPattern(this.start.getTime(), format);
    }

    public String formatEnd(String format) {
        return DateTimeUtils.formatWithPattern(this.end.getTime(), format);
    }

    public double getDuration() {
        long startTime = this.start.getTimeInMillis();
        long endTime = this.end.getTimeInMillis();
        return ((endTime - startTime) / 60000L) / 1440.0D;
    }

    public String getDurationText() {
        return "" + getDuration();
    }

    @RuntimeRetainedMarker
    public String getDurationLabel() {
        return FormUtils.formatDuration((long) getDuration());
    }

    private ArrayList<ScheduleTask> days = new ArrayList<>();

    public ArrayList<ScheduleTask> getDays() {
        return this.days;
    }

    @RuntimeRetainedMarker
    public String getFirstDay() {
        return (this.days != null && this.days.size() >= 1) ? this.days.get(0).getName() : "";
    }

    @RuntimeRetainedMarker
    public String getSecondDay() {
        return (this.days != null && this.days.size() >= 2) ? this.days.get(1).getName() : "";
    }

    private ArrayList<GroupNode> events = new ArrayList<>();

    public ArrayList<GroupNode> getEvents() {
        return this.events;
    }

    @RuntimeRetainedMarker
    public String getFirstEvent() {
        return (this.events != null && this.events.size() >= 1) ? this.events.get(0).getModel().getDisplayName() : "";
    }

    @RuntimeRetainedMarker
    public String getSecondEvent() {
        return (this.events != null && this.events.size() >= 2) ? this.events.get(1).getModel().getDisplayName() : "";
    }

    public boolean addEvent(GroupNode event) {
        if (!this.events.contains(event)) {
            this.events.add(event);
            return true;
        }
        return false;
    }

    public boolean removeEvent(GroupNode event) {
        if (this.events.contains(event)) {
            this.events.remove(event);
            return true;
        }
        return false;
    }

    public boolean addDay(ScheduleTask day) {
        if (!this.days.contains(day)) {
            this.days.add(day);
            return true;
        }
        return false;
    }

    public boolean removeDay(ScheduleTask day) {
        if (this.days.contains(day)) {
            this.days.remove(day);
            return true;
        }
        return false;
    }


    public boolean draw(boolean pick, Vector2 viewportOffset, Graphics2D graphics, Calendar current, Theme theme, SettingsA options, int overdueDays) {
        boolean drawn = false;
        for (int i = 0; i < this.days.size(); i++) {
            if (this.days.get(i)
                    .drawRange(pick, viewportOffset, graphics, this, options, current, theme, overdueDays, this.start, this.end)) {
                drawn = true;
                ArrayList<Itinerary> list = options.items;
                if (list == null) {
                    list = new ArrayList<>();
                    options.items = list;
                }
                list.add(this);
            }
        }
        return drawn;
    }


    public String describe() {
        String[] lookup = getLookup();
        String desc = strings[13] + this.note + strings[7];
        desc = desc + strings[9];
        desc = desc + strings[8] + getFirstDay() + strings[12];
        desc = desc + strings[2] + getSecondDay() + strings[0];
        desc = desc + strings[10];
        desc = desc + strings[2] + getFirstEvent() + strings[0];
        desc = desc + strings[2] + getSecondEvent() + strings[0];
        desc = desc + strings[14];
        desc = desc + strings[5] + DateTimeUtils.formatWithPattern(this.start.getTime(), strings[11]) +
                strings[6] + DateTimeUtils.formatWithPattern(this.end.getTime(), strings[3]) + strings[0];

        desc = desc + strings[1] + getDuration() + strings[0];
        if (lookup != null) {
            FlowGuard.setInstances(new FlowGuard[3]);
        }
        return desc;
    }

    public static List<Itinerary> findOverlaps(ScheduleTask day1, ScheduleTask day2) {
        List<Itinerary> list = null;
        for (int i = 0; i < day1.getChildren().size(); i++) {
            GroupNode planEvent1 = day1.getChildren().get(i);
            for (int j = 0; j < day2.getChildren().size(); j++) {
                GroupNode planEvent2 = day2.getChildren().get(j);
                if (planEvent1 == planEvent2 || planEvent1.getModel().matches(planEvent2.getModel().getKey())) {
                    Itinerary itinerary = new Itinerary();
                    day1.setSelected(true);
                    day2.setSelected(true);
                    itinerary.addDay(day1);
                    itinerary.addDay(day2);
                    itinerary.addEvent(planEvent1);
                    itinerary.addEvent(planEvent2);
                    itinerary.setStart(day2.getStart());
                    long min = Math.min(day1.getEnd().getTimeInMillis(), day2.getEnd().getTimeInMillis());
                    Calendar end = Calendar.getInstance();
                    end.setTimeInMillis(min);
                    itinerary.setEnd(end);
                    if (list == null)
                        list = new ArrayList<>();
                    list.add(itinerary);
                }
            }
        }
        return list;
    }

    public static List<Itinerary> findAllOverlaps(List<ScheduleTask> list) {

        List<Itinerary> itineraries = new ArrayList<>();
        for (ScheduleTask day : list)
            day.setSelected(false);
        List<ScheduleTask> activeDays = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ScheduleTask day = list.get(i);
            long currentTime = day.getStart().getTimeInMillis();
            List<ScheduleTask> expiredItineraries = new ArrayList<>();
            for (ScheduleTask entry : activeDays) {
                if (currentTime > entry.getEnd().getTimeInMillis())
                    expiredItineraries.add(entry);
            }
            for (ScheduleTask forRemoval : expiredItineraries)
                activeDays.remove(forRemoval);
            for (ScheduleTask entry : activeDays) {
                List<Itinerary> overlaps = findOverlaps(entry, day);
                if (overlaps != null && overlaps.size() > 0)
                    itineraries.addAll(overlaps);
            }
            activeDays.add(day);
        }
        int itineraryCount = 0;
        for (Itinerary itinerary : itineraries) {
            itinerary.setNote(strings[4] + itineraryCount + "");
            itineraryCount++;
        }
        if (FlowGuard.getInstances() == null) {
            setLookup(new String[3]);
        }
        return itineraries;
    }

    public static void setLookup(String[] lookup) {
        Itinerary.lookup = lookup;
    }

    public static String[] getLookup() {
        return lookup;
    }

    private static String[] lookup;
    private static final String[] strings;

    // decodes the string table from two length-prefixed blocks
    static {
        String[] decoded = new String[15];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        setLookup((String[]) null);
        char segmentLength = '\u0004';
        int position = -1;
        int key = 101;
        boolean secondBlock = false;
        if (source.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < sourceLength) {
                segmentLength = source.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            source = "";
            sourceLength = "".length();
            segmentLength = '\u0018';
            position = -1;
            key = 61;
            secondBlock = true;
        }
        strings = decoded;
    }
}
