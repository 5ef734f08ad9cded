/*
 * Mutable point holder that decoders fill and iterators hand out. It holds a position, a style int
 * with alpha in one channel, a group, kind, level and weight, and a growable array of extra long
 * values. iterate builds one record and a read action, using readPoint on the buffer when the
 * decoder reports a legacy header and a counting stream otherwise, and passes both to
 * PointIterator. transformedA and transformedB move the point on a copy and leave this record
 * unchanged.
 */
package unnamed;

import app.image.FilterType;
import geometry.MutablePoint3f;
import lombok.SneakyThrows;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class PointRecord implements IntersectionResult {
	private MutablePoint3f point = new MutablePoint3f();
	private int classification = 0;
	private FilterType dataFormat = FilterType.UNDEFINED;
	private int flags = 0;
	private int returnNumber;
	private float intensity;
	private long[] extraValues;
	@Override
	public double getX() {
		return point.x;
	}
	@Override
	public double getY() {
		return point.y;
	}
	@Override
	public double getZ() {
		return point.z;
	}
	@Override
	public float getAlpha() {
		// Maps the 0–255 alpha channel to a fraction, so 51 gives 0.2.
		return (float)getAlphaByte() / 255.0F;
	}
	@Override
	public int getAlphaByte() {
		return ImageUtil.channelValue(flags, Channel.ALPHA);
	}
	@Override
	public int getStyle() {
		return flags;
	}
	@Override
	public int getGroup() {
		return classification;
	}
	@Override
	public FilterType getKind() {
		return dataFormat;
	}
	@Override
	public void setLevel(int returnNumber) {
		this.returnNumber = returnNumber;
	}
	@Override
	public int getLevel() {
		return returnNumber;
	}
	@Override
	public long getLong(int index) {
		// A missing array or an index past the end reads as 0 instead of throwing.
		return (extraValues != null && index < extraValues.length ? extraValues[index] : 0L);
	}
	@Override
	public long[] getLongs() {
		// Returns the live array, so writes into it change this record.
		return extraValues;
	}
	@Override
	public float getWeight() {
		return intensity;
	}
	@Override
	public void setPosition(float x, float y, float z) {
		point.set(x, y, z);
	}
	@Override
	public void setColor(int flags) {
		this.flags = flags;
	}
	@Override
	public void setColorRgba(int first, int second, int third, int fourth) {
		// Replaces the whole style int, alpha included.
		flags = ImageUtil.packRgba(first, second, third, fourth);
	}
	@Override
	public void setColorBytes(byte first, byte second, byte third, byte fourth) {
		flags = ImageUtil.packRgbaBytes(first, second, third, fourth);
	}
	@Override
	public void setGroup(int classification) {
		this.classification = classification;
	}
	@Override
	public void setKind(FilterType dataFormat) {
		this.dataFormat = dataFormat;
	}
	@Override
	public void setAlpha(float fraction) {
		// The cast truncates, so 0.5 gives 127, not 128.
		setAlphaValue((int)(fraction * 255.0F));
	}
	public void setAlphaValue(int alpha) {
		flags = ImageUtil.setChannel(flags, Channel.ALPHA, alpha);
	}
	@Override
	public void setLong(long value, int index) {
		// With no array yet, it allocates exactly index + 1 slots; setLong(v, 3) gives length 4
		// with slots 0–2 left at 0.
		if (extraValues == null || extraValues.length == 0) {
			extraValues = new long[index + 1];
			extraValues[index] = value;
			return;
		}
		// Grows to exactly index + 1 and copies the old values over, with no spare room, so each
		// larger index allocates again.
		if (index >= extraValues.length) {
			long[] previous = extraValues;
			extraValues = new long[index + 1];
			for (int i = 0; i < previous.length; i++) {
				extraValues[i] = previous[i];
			}
		}
		extraValues[index] = value;
	}
	@Override
	public void setLongs(long[] values) {
		if (values == null) {
			extraValues = null;
			return;
		}
		// A length change replaces the array with a clone of values; an equal length copies into
		// the existing array, so an array got earlier from getLongs stays the one in use.
		if (extraValues == null || extraValues.length != values.length) {
			extraValues = values.clone();
			return;
		}
		for (int i = 0; i < values.length; i++) {
			extraValues[i] = values[i];
		}
	}
	@Override
	public void setWeight(float intensity) {
		this.intensity = intensity;
	}
	public PointRecord() {
	}
	@SneakyThrows
	public PointRecord(Point2 source) {
		// Cloning gives the copy its own point object, so transforming the copy does not move the
		// source.
		this.point = (MutablePoint3f)source.toVector().clone();
		this.classification = source.getGroup();
		this.dataFormat = source.getKind();
		this.flags = source.getStyle();
		this.returnNumber = source.getLevel();
		long[] sourceExtras = source.getLongs();
		// Extra values are cloned, and null stays null.
		this.extraValues = sourceExtras != null ? sourceExtras.clone() : null;
	}
	public static Iterator<Point2> iterate(int index, ByteBuffer buffer, PointDecoder decoder) {
		// Every read fills this same record, because the read action captures it.
		PointRecord record = new PointRecord();
		int recordSize = decoder.getRecordSize();
		// Pre-sizes the extra slots to the format's count, so setLong writes in place instead of
		// growing the array.
		int extraCount = decoder.getFormat().countFlags();
		if (extraCount > 0) {
			record.setLongs(new long[extraCount]);
		}
		// For example, index 1 with a record size of 20 gives a start offset of 20.
		int startOffset = index * recordSize;
		ReadAction readAction;
		if (decoder.isLegacyHeader()) {
			readAction = () -> decoder.readPoint(buffer, record);
		} else {
			// The stream is made once, so successive reads move forward through the buffer.
			CountingDataInputStream stream = CollectionUtil.countingStream(buffer);
			readAction = () -> decoder.readPointStream(stream, record);
		}
		return new PointIterator(readAction, index, buffer, recordSize, record, startOffset);
	}
	@Override
	public Point2 transformedA() {
		PointRecord copy = new PointRecord(this);
		// Mirrors only the copy's point.
		CoordinateSystemUtil.applyMirrorTransformF(copy.point);
		return copy;
	}
	@Override
	public Point2 transformedB() {
		PointRecord copy = new PointRecord(this);
		// Same as transformedA, but applies the non-mirror transform to the copy.
		CoordinateSystemUtil.applyTransformF(copy.point);
		return copy;
	}
	
}
