/*
 * Keyframe of a rigid motion: a rotation matrix and a rotation origin, plus the axis, angle,
 * translation and duration that lead to another keyframe. planTransition and planReverseTransition
 * derive an axis-angle and the translation that keeps the origin fixed. animateTo and animateFrom
 * store these in position, scale and offset, with a speed-based duration for relative moves, and
 * applyTo hands them to an ActionTarget. Flags, duration, rotation and origin are saved to and
 * read from JSON under keys taken from a string table built at class load.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import geometry.Vector3Float;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.jogamp.vecmath.AxisAngle4d;

public class TransformKeyframe implements JsonSerializable
{
    public static final int MIN_DURATION = 1;
    public static final int DEGREES_PER_SECOND = 30; // angle speed in degrees/second
    private Matrix4 rotation;
    private int duration = 0;   // duration in milliseconds
    private boolean relative;
    private boolean clamped = false;
    /**
     * After animateTo or animateFrom this holds the rotation axis, not a location.
     */
    private Vector3Float position;
    private MutablePoint3f origin;
    /**
     * After animateTo or animateFrom this holds the rotation angle in radians.
     */
    private double scale;
    /**
     * Translation that goes with the rotation so that the origin stays in place.
     */
    private Vector3Float offset;
    private boolean enabled;
    private boolean active;
    /**
     * Sixteen JSON keys and messages looked up by index; filled in the static block below.
     */
    private static final String[] STRINGS;

    static
    {
        // the encoded table is made of two parts of length-prefixed entries
        String[] strings = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 22;
        int seed = 26;
        boolean lastPart = false;
        int position = -1;
        // Without source data every slot is filled directly and the decoding loop is skipped;
        // otherwise each run is XOR-ed with the seed combined with a seven-step mask cycle.
        if (data.isEmpty()) Arrays.fill(strings, ""); else while (true)
        {
            // position starts at -1 and is bumped here, so the first run begins at index 0 and
            // each later run skips its length prefix.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            }
            while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += partLength;
            // The char right after a run gives the next run's length; a char with value 5, for
            // example, makes the next run five chars long.
            if (position < dataLength)
            {
                partLength = data.charAt(position);
            }
            else if (!lastPart)
            {
                // At the end of the first part, switch to the second part with its own first
                // length of 13 and seed of 12, restarting just before index 0.
                lastPart = true;
                data = "";
                dataLength = data.length();
                partLength = 13;
                seed = 12;
                position = -1;
            }
            else
            {
                break;
            }
        }
        STRINGS = strings;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
    public void enable()
    {
        enabled = true;
    }
    public boolean isActive()
    {
        return active;
    }
    public void activate()
    {
        active = true;
    }

    /**
     * Rotation, origin and the vector fields stay null until they are set or read.
     */
    public TransformKeyframe()
    {
    }

    public TransformKeyframe(JsonObject init)
    {
        readFrom(init);
    }

    public void setRotation(@TypeUseAnnotation Matrix4 rotation)
    {
        this.rotation = new Matrix4(rotation);
    }

    public Matrix4 getRotation()
    {
        return rotation;
    }

    public MutablePoint3f getOrigin()
    {
        return origin;
    }

    public void setOrigin(@TypeUseAnnotation MutablePoint3f origin)
    {
        this.origin = new MutablePoint3f(origin);
    }

    public void setPosition(@TypeUseAnnotation Vector3Float position)
    {
        this.position = new Vector3Float(position);
    }

    public void setScale(double scale)
    {
        this.scale = scale;
    }

    public void setOffset(@TypeUseAnnotation Vector3Float offset)
    {
        this.offset = new Vector3Float(offset);
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public boolean isRelative()
    {
        return relative;
    }

    public boolean isClamped()
    {
        return clamped;
    }

    public void setClamped(boolean clamped)
    {
        this.clamped = clamped;
    }

    /**
     * Multiplies this rotation by the inverse of the destination's, applies the product to a copy
     * of the destination origin and returns the origin minus its image as the offset, paired with
     * the axis-angle from TransformUtil.axisAngleBetween of the destination and this rotation, in
     * that order. A missing destination rotation is replaced by TransformUtil.newMatrix.
     */
    public Pair<AxisAngle4d, Vector3Float> planTransition(@TypeUseAnnotation TransformKeyframe destFrame)
    {
        Matrix4 destRotation = destFrame.getRotation();
        if (destRotation == null)
        {
            destRotation = TransformUtil.newMatrix();
        }
        Matrix4 negInit = TransformUtil.inverse(destRotation);
        Matrix4 matRot = TransformUtil.multiply(new Matrix4[]{rotation, negInit});
        MutablePoint3f destOrigin = destFrame.getOrigin();
        MutablePoint3f matOriginDest = new MutablePoint3f(destOrigin);
        matRot.transform(matOriginDest);
        Vector3Float offset = Geometry2.subtract(destOrigin, matOriginDest);
        AxisAngle4d axisAngle = TransformUtil.axisAngleBetween(destRotation, rotation);
        // Clamped frames take the other way round, but only above 0.01 degrees: flipping an angle
        // near 0 would turn a no-op into a turn of almost 360 degrees.
        if (clamped && Math.abs(axisAngle.getAngle()) > Geometry2.toRadians(0.01))
        {
            reverseAxisAngle(axisAngle);
        }
        return new Pair<>(axisAngle, offset);
    }

    /**
     * Mirror of planTransition: it inverts this rotation instead of the destination's and measures
     * the offset from this keyframe's own origin.
     */
    public Pair<AxisAngle4d, Vector3Float> planReverseTransition(@TypeUseAnnotation TransformKeyframe destFrame)
    {
        Matrix4 destRotation = destFrame.getRotation();
        if (destRotation == null)
        {
            destRotation = TransformUtil.newMatrix();
        }
        Matrix4 negInit = TransformUtil.inverse(rotation);
        Matrix4 matRot = TransformUtil.multiply(new Matrix4[]{destRotation, negInit});
        MutablePoint3f srcOrigin = getOrigin();
        MutablePoint3f matOriginDest = new MutablePoint3f(srcOrigin);
        matRot.transform(matOriginDest);
        Vector3Float offset = Geometry2.subtract(srcOrigin, matOriginDest);
        AxisAngle4d axisAngle = TransformUtil.axisAngleBetween(rotation, destRotation);
        if (clamped && Math.abs(axisAngle.getAngle()) > Geometry2.toRadians(0.01))
        {
            reverseAxisAngle(axisAngle);
        }
        return new Pair<>(axisAngle, offset);
    }

    /**
     * The same rotation taken the other way: negate the axis and use 2π minus the angle, so 90
     * degrees about +z becomes 270 degrees about -z.
     */
    private void reverseAxisAngle(@TypeUseAnnotation AxisAngle4d axisAngle)
    {
        double angle = 2 * Math.PI - axisAngle.getAngle();
        axisAngle.set(-axisAngle.x, -axisAngle.y, -axisAngle.z, angle);
    }

    public void animateTo(@TypeUseAnnotation TransformKeyframe destFrame, boolean relative)
    {
        this.relative = relative;
        Pair<AxisAngle4d, Vector3Float> transition = planTransition(destFrame);
        AxisAngle4d axisAngle = transition.getKey();
        Vector3Float translation = transition.getValue();
        if (relative)
        {
            // Relative moves take their duration from the slower part, with translation at 1 unit
            // per second and rotation at DEGREES_PER_SECOND: a length of 2 and 90 degrees give
            // max(2, 3) seconds, or 3000 ms. Non-relative moves keep the duration already set.
            duration = (int)(1000 * Math.max(translation.length() / 1.0, Geometry2.toDegrees(axisAngle.angle) / DEGREES_PER_SECOND));
        }
        // The axis goes into position and the angle into scale, and applyTo passes both on as they
        // are.
        Vector3Double axis = new Vector3Double(axisAngle.x, axisAngle.y, axisAngle.z);
        setPosition(new Vector3Float(axis));
        setScale(axisAngle.getAngle());
        setOffset(translation);
    }

    /**
     * Same as animateTo, but planned with planReverseTransition.
     */
    public void animateFrom(@TypeUseAnnotation TransformKeyframe destFrame, boolean relative)
    {
        this.relative = relative;
        Pair<AxisAngle4d, Vector3Float> transition = planReverseTransition(destFrame);
        AxisAngle4d axisAngle = transition.getKey();
        Vector3Float translation = transition.getValue();
        if (relative)
        {
            duration = (int)(1000 * Math.max(translation.length() / 1.0, Geometry2.toDegrees(axisAngle.angle) / DEGREES_PER_SECOND));
        }
        Vector3Double axis = new Vector3Double(axisAngle.x, axisAngle.y, axisAngle.z);
        setPosition(new Vector3Float(axis));
        setScale(axisAngle.getAngle());
        setOffset(translation);
    }

    public void applyTo(@TypeUseAnnotation ActionTarget actionTarget, MutablePoint3f originScreen, int canvasWidth)
    {
        // offset, scale and position hold the transition only after animateTo or animateFrom has
        // run.
        actionTarget.applyTransform(canvasWidth, offset, scale, position,
                originScreen, duration, "");
    }

    @Override
    public boolean writeTo(JsonObjectBuilder output)
    {
        // Flags and duration are always written; the rotation only when enabled and the origin
        // only when active. The method always returns false.
        output.add(STRINGS[13], isEnabled())
                .add(STRINGS[6], isActive())
                .add(STRINGS[15], isClamped())
                .add(STRINGS[12], getDuration())
                .add(STRINGS[0], isRelative());
        if (isEnabled())
        {
            String result = TransformUtil.format(CoordinateSystemUtil.wrapMatrix4fInv(getRotation()));
            output.add(STRINGS[3], result);
        }
        if (isActive())
        {
            output.add(STRINGS[4], toJsonArray(CoordinateSystemUtil.transformedCopyOfVectorF(getOrigin())));
        }
        return false;
    }

    public static JsonArray toJsonArray(MutablePoint3f value)
    {
        // Writes x, y and z as a three-element array, the shape vectorFromJson accepts.
        return Json.createArrayBuilder()
                .add(value.x)
                .add(value.y)
                .add(value.z).build();
    }

    @Override
    public boolean readFrom(JsonObject input)
    {
        // getBoolean and getInt have no default here, so a missing flag or duration key makes the
        // JSON library throw.
        enabled = input.getBoolean(STRINGS[2]);
        active = input.getBoolean(STRINGS[5]);
        setClamped(input.getBoolean(STRINGS[10]));
        setDuration(input.getInt(STRINGS[14]));
        relative = input.getBoolean(STRINGS[8]);
        if (input.containsKey(STRINGS[11]))
        {
            Matrix4 mat = TransformUtil.newMatrix();
            // The rotation text holds one matrix row per line; each line is split by a separator
            // from the table before TransformUtil.parseRow fills that row.
            for (String line: input.getJsonString(STRINGS[3]).getString().split("\n"))
            {
                TransformUtil.parseRow(line.split(STRINGS[7]), mat);
            }
            setRotation(CoordinateSystemUtil.wrapMatrix4f(mat));
        }
        if (input.containsKey(STRINGS[9]))
        {
            setOrigin(CoordinateSystemUtil.mirroredCopyOfVectorF(vectorFromJson(input.getJsonArray(STRINGS[4]))));
        }
        return false;
    }

    public static MutablePoint3f vectorFromJson(JsonArray input)
    {
        // Only arrays of exactly three numbers are accepted, and each number goes through
        // BigDecimal to float; any other size throws IllegalArgumentException.
        if (input.size() == 3)
        {
            return new MutablePoint3f(input.getJsonNumber(0).bigDecimalValue().floatValue(),
                    input.getJsonNumber(1).bigDecimalValue().floatValue(),
                    input.getJsonNumber(2).bigDecimalValue().floatValue());
        }
        else
        {
            throw new IllegalArgumentException(STRINGS[1]);
        }
    }
}
