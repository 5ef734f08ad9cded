package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.MutablePoint2i;

class SlotTable
{
    final MutablePoint2i[] points = new MutablePoint2i[4];
    int offset = Integer.MIN_VALUE;

    String label = null;
    String alias = null;

    String code = null;
    String tag = null;
    String group = null;

    String hint = null;
    String note = null;

    private static final String logTag;

    static {
        // the string is stored XOR-encoded
        int[] mask = {85, 126, 97, 6, 81, 15, 91};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (2 ^ mask[i % 7]));
        }
        logTag = new String(chars).intern();
    }

    SlotTable() {
        boolean flag = Controller.getFlag();
        this.code = null;
        this.tag = null;
        this.group = null;
        this.hint = null;
        this.note = null;
        for (int ix = 0; ix < this.points.length; ix++) {
            this.points[ix] = new MutablePoint2i();
            this.points[ix].x = Integer.MIN_VALUE;
            this.points[ix].y = Integer.MIN_VALUE;
        }
        if (Settings4.getFlags() == null) {
            Controller.setFlag(!flag);
        }
    }

    public MutablePoint2i getPoint(int ix) {
        return this.points[ix];
    }
    public int getX(int ix) {
        return this.getPoint(ix).x;
    }
    public int getY(int ix) {
        return this.getPoint(ix).y;
    }

    public void setX(int ix, String value_str) {
        this.getPoint(ix).x = TokenizerFactory.parseInteger(value_str, Integer.MIN_VALUE).intValue();
    }
    public void setY(int ix, String value_str) {
        this.getPoint(ix).y = TokenizerFactory.parseInteger(value_str, Integer.MIN_VALUE).intValue();
    }

    public int getOffset() {
        return this.offset;
    }
    public void setOffset(String value_2) {
        this.offset = TokenizerFactory.parseInteger(value_2, Integer.MIN_VALUE).intValue();
    }

    public String getLabel() {
        return this.label;
    }
    public void setLabel(String label) {
        this.label = "".equals(label) ? null : label;
    }

    public String getAlias() {
        return this.alias;
    }
    public void setAlias(String alias) {
        this.alias = "".equals(alias) ? null : alias;
    }

    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code = "".equals(code) ? null : code;
    }

    public String getTag() {
        return this.tag;
    }
    public void setTag(String tag) {
        this.tag = "".equals(tag) ? null : tag;
    }

    public String getGroup() {
        return this.group;
    }
    public void setGroup(String group) {
        this.group = "".equals(group) ? null : group;
    }

    public String getDisplayName() {
        return this.getCode() != null ? this.getCode() : this.getTag();
    }

    public String getHint() {
        return this.hint;
    }
    public void setHint(String hint) {
        this.hint = CollectionUtil.isEmpty(hint) ? null : hint;
    }

    public String getNote() {
        return this.note;
    }
    public void setNote(String note) {
        this.note = CollectionUtil.isEmpty(note) ? null : note;
    }

    public Track buildTrack(boolean rotate, Attribute relinkEnabled, int trackWidth) {
        List<MutablePoint2i> ps = new ArrayList<MutablePoint2i>(this.points.length);
        for (MutablePoint2i point : this.points) {
            ps.add(new MutablePoint2i(point));
        }

        if (rotate) {
            // shift the x coordinates by the angle mapped onto the track width
            int shift = (int) (((double) trackWidth) * (180.0 + 180.0 * (relinkEnabled.getAngle() / 3.141592653589793)) / 360.0);
            if (shift < 0) {
                shift += trackWidth;
            }

            Log.LOG.info(logTag, relinkEnabled.getName(), Double.valueOf(((double) shift) / ((double) trackWidth)));

            for (int ix = 0; ix < ps.size(); ix++) {
                ps.get(ix).x = (this.points[ix].x + shift) % trackWidth;
            }
        }

        Track track = new Track();
        track.setPointsGrid(ps, trackWidth, relinkEnabled);
        return track;
    }
}
