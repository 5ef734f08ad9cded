package image;

import app.benchmark.CLConstants;
import app.benchmark.ClArray;
import app.benchmark.ClContext;
import app.benchmark.OpenClException;

import com.jogamp.opencl.CLMemory;

import java.nio.FloatBuffer;
import java.util.Iterator;

import unnamed.Log;
import unnamed.Point2;
import unnamed.SpatialTile;

/**
 * The points of an octree tile in an OpenCL buffer of the shared context: four floats per point,
 * x, y, z and its weight.
 */
public class ImageBuffer {

	private SpatialTile tile;

	/** The tile whose points the next {@link #build()} puts in the buffer. */
	public void bind(SpatialTile tile) {
		this.tile = tile;
	}

	/** A new buffer of the bound tile's points; null without a tile or when it cannot be created. */
	public ClArray<FloatBuffer> build() {
		if (tile == null) {
			return null;
		}
		int count = (int) Math.max(0, tile.getCount());
		try {
			ClArray<FloatBuffer> array = ClContext.getInstance().createBuffer(Math.max(1, count), CLConstants.CL_FLOAT, 4,
					CLMemory.Mem.READ_ONLY);
			FloatBuffer floats = array.getBuffer();
			floats.rewind();
			Iterator<Point2> points = tile.iteratorAt(1);
			for (int i = 0; i < count && points.hasNext(); i++) {
				Point2 p = points.next();
				floats.put(p.getFloatX()).put(p.getFloatY()).put(p.getFloatZ()).put(p.getWeight());
			}
			floats.rewind();
			return array;
		} catch (OpenClException e) {
			Log.LOG.error(Log.stackTrace(e));
			return null;
		}
	}
}
