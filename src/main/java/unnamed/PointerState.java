package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.keys.Flaggable;
import app.keys.ModifierMask;
import geometry.Distanceable;
import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.Vector2Double;

import java.util.Optional;

public class PointerState {
    private boolean flagsHeld, secondaryHeld, tertiaryHeld;
    @TypeUseAnnotation Optional<MutablePoint2d> optionalPoint = Optional.empty();
    @TypeUseMarker MutablePoint2d point;

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        String[] texts = messages;
        builder.append(texts[1]);
        String marker = Viewport2.getMarker();
        builder.append(this.flagsHeld);
        builder.append(texts[3]);
        builder.append(this.secondaryHeld);
        builder.append(texts[2]);
        builder.append(this.tertiaryHeld);
        builder.append(texts[5]);
        if(this.point != null) {
            builder.append(this.point);
            if(marker == null) {
                builder.append(messages[4]);
            }
        } else {
            builder.append(messages[4]);
        }
        builder.append(messages[0]);
        builder.append(this.optionalPoint.toString());
        return builder.toString();
    }

    public void handleEvent(DataEvent ev) {
        switch(getEventTypeOrdinals()[ev.getFlags().ordinal()]) {
        case 12:
        case 13:
            if(!this.hasAnyFlag()) {
                this.point = null;
            }
            break;
        default:
            break;
        }
    }

    protected boolean hasAnyFlag() {
        if(!this.flagsHeld && !this.secondaryHeld && !this.tertiaryHeld) {
            return false;
        }
        return true;
    }

    protected boolean matchesState(Flaggable state) {
        if(state instanceof ModifierMask mask) {
            return this.matchesFlags(mask);
        }
        return false;
    }

    private boolean matchesFlags(ModifierMask mask) {
        if(this.flagsHeld != mask.hasButton(1)) {
            return false;
        } else if(this.secondaryHeld != mask.hasButton(2)) {
            return false;
        } else {
            return this.tertiaryHeld != mask.hasButton(3)?false:true;
        }
    }

    public void updatePointer(ClickEvent cev) {
        String marker = Viewport2.getMarker();
        this.point = new MutablePoint2d(cev.x, cev.y);
        switch(getMouseEventOrdinals()[cev.type.ordinal()]) {
        case 1:
            this.setFlags(cev, true);
            this.optionalPoint = Optional.of(this.point);
            if(marker == null) {
                break;
            }
            return;
        case 7:
            break;
        default:
            return;
        }
        this.setFlags(cev, false);
        if(!this.hasAnyFlag()) {
            this.optionalPoint = Optional.empty();
        }
    }

    private void setFlags(ClickEvent cev, boolean pressed) {
        if(cev.isSecondaryButton()) {
            this.secondaryHeld = pressed;
        }

        if(cev.isTertiaryButton()) {
            this.tertiaryHeld = pressed;
        }

        if(cev.isPrimaryButton()) {
            this.flagsHeld = pressed;
        }

    }

    public void reset() {
        this.flagsHeld = false;
        this.secondaryHeld = false;
        this.tertiaryHeld = false;
    }

    Vector2Double computeResult() {
        Optional current = this.optionalPoint;
        MutablePoint2d last = this.point;
        if(current.isPresent() && last != null) {
            return Geometry2.vectorBetween(last, (Distanceable) current.get());
        }
        return null;
    }

    public MutablePoint2i getPosition() {
        if(this.point != null) {
            return new MutablePoint2i((int)this.point.x, (int)this.point.y);
        } else {
            return null;
        }
    }

    private static final String[] messages;


    static {
        // Decodes the string table: a first group keyed with 79, then a second group keyed with 115
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0015';
        int offset = -1;
        int key = 79;
        boolean lastGroup = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while(true) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mix;
                switch(index % 7) {
                case 0:
                    mix = 93;
                    break;
                case 1:
                    mix = 90;
                    break;
                case 2:
                    mix = 85;
                    break;
                case 3:
                    mix = 60;
                    break;
                case 4:
                    mix = 41;
                    break;
                case 5:
                    mix = 107;
                    break;
                default:
                    mix = 1;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if(lastGroup) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0004';
            offset = -1;
            key = 115;
            lastGroup = true;
        }

        messages = decoded;
    }

    static int[] getEventTypeOrdinals() {
        try {
            int[] cached = eventTypeOrdinals;
            if(cached != null) {
                return cached;
            }
        } catch (NoSuchFieldError e) {
            throw passThrough(e);
        }
        int[] ordinals = new int[EventType4.values().length];
        try {
            ordinals[EventType4.EVT_TYPE_CALC_OK.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_CLOSE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_DEPTH_OK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_FADED_IN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_FINISHED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_FOV_CHANGE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_HISTORY_CHANGE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_IMAGE_OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_MOUSEPOS_CHANGE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_MOUSE_ENTER.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_MOUSE_LEAVE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_MOUSE_PRESSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_MOUSE_RELEASED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_NULL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_OPEN.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_ORIENT_CHANGE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[EventType4.EVT_TYPE_PICK.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        eventTypeOrdinals = ordinals;
        return ordinals;
    }

    static int[] getMouseEventOrdinals() {
        try {
            int[] cached = mouseEventOrdinals;
            if(cached != null) {
                return cached;
            }
        } catch (NoSuchFieldError e) {
            throw passThrough(e);
        }
        int[] ordinals = new int[MouseEventType.values().length];
        try {
            ordinals[MouseEventType.MOUSE_CLICKED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_DOUBLE_CLICKED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_DRAGGED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_MOVED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_PRESSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_RELEASED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MouseEventType.MOUSE_WHEEL_MOVED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        mouseEventOrdinals = ordinals;
        return ordinals;
    }

    private static NoSuchFieldError passThrough(NoSuchFieldError e) {
        return e;
    }

    private static volatile int[] eventTypeOrdinals;
    private static volatile int[] mouseEventOrdinals;
}
