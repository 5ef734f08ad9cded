/*
 * Renders point clouds on an OpenCL device into images. prepare loads the program and kernel,
 * checks the workspace and geometry, derives the pixel scale, and allocates a staging buffer, a
 * per-pixel mask buffer and two matrix buffers. render then builds a histogram and walks each
 * state's tree through a frustum filter and a point predicate; the predicate packs 20-byte points
 * into the staging buffer and sends them to the kernel through renderRegion whenever the buffer
 * fills and at the end of each state. renderMask and renderDifference run further kernels over
 * these buffers and the workspace's buffers, and renderDifference reads colours back into images.
 * Failures come back as Payload codes, except for point writes, which throw TaggedException
 * through the traversal; prepare must succeed before render.
 */
package unnamed;

import annotations2.NonNull;
import annotations2.NullUnknown;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import filter.NodeGeometry;
import filter.Project;
import filter.Workspace;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

import app.image.Frame2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.benchmark.CLConstants;
import app.benchmark.ClArray;
import app.benchmark.ClContext;
import app.benchmark.ClKernel;
import app.benchmark.OpenClException;

/**
 * Subclasses supply the active document, the default node index and the indexless flag; everything
 * else, including the device buffers shared between calls, lives here.
 */
public abstract class AbstractRenderer {
	/**
	 * These three values equal the literal arguments that convertMask passes to its kernel (3,
	 * 0.5, 0.9).
	 */
	private static final int CHANNELS = 3;
	private static final float THRESHOLD = 0.5f;
	private static final float WEIGHT = 0.9f;
	@NullUnknown
	private Matrix4Double transform;
	/**
	 * World-space size of one pixel, set by updateScale from the image width and the active
	 * geometry's bounds.
	 */
	private double scale;
	/**
	 * Starts at -10, which is neither a node index nor the -1 that renderDifference requires for
	 * indexless subclasses, so setIndex must run before renderDifference can pass its check.
	 */
	private int index = -10;
	/**
	 * Device buffers shared across prepare, render, renderMask and renderDifference;
	 * allocateBuffers releases them all.
	 */
	protected ClArray<FloatBuffer> pointBuffer;
	protected ClArray<ByteBuffer> maskBuffer;
	protected ClArray<ByteBuffer> imageBuffer;
	protected ClArray<FloatBuffer> depthBuffer;
	protected ClArray<FloatBuffer> colorBuffer;
	/**
	 * Used both to round the staging-buffer size in prepare and as a kernel argument in
	 * renderRegion, so the two must agree.
	 */
	protected int workGroupSize = 16;
	/**
	 * Layer taken from the workspace in setupItems; renderRegion refuses to run while it is
	 * negative.
	 */
	private int layer = 0;
	@NonNull
	private final ClContext context;
	protected ClKernel kernel;
	@NonNull
	private final Workspace workspace;
	private static final int DEFAULT_BUCKETS = 50;
	/**
	 * Render items exposed to callers through getItems.
	 */
	protected List<RenderItem> items = new ArrayList<>();
	/**
	 * Message and name texts looked up by fixed index throughout the class, for example the
	 * program, kernel names and log messages; the static block fills all 144 slots.
	 */
	private static final String[] STRINGS;

	static {
		// Each decoded chunk fills the next slot in order, so slot numbers depend on chunk order
		// across both blocks.
		String[] decoded = new String[144];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; every later chunk length is read from the character that
		// follows the previous chunk.
		int chunkLength = '\u001d';
		int offset = -1;
		int key = 32;
		boolean lastBlock = false;
		// each block holds length-prefixed chunks; every character is XORed with the block key and a rotating salt
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset++;
			// offset was advanced past the length character just before this, so the substring
			// starts at the chunk's first character.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int salt;
				switch (pos % 7) {
					case 0:
						salt = 32;
						break;
					case 1:
						salt = 70;
						break;
					case 2:
						salt = 34;
						break;
					case 3:
						salt = 58;
						break;
					case 4:
						salt = 40;
						break;
					case 5:
						salt = 20;
						break;
					default:
						salt = 59;
						break;
				}
				// The salt cycles through seven values by position modulo 7, and it is combined
				// with the block key before being XORed with the character.
				chars[pos] = (char) (chars[pos] ^ (key ^ salt));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moves offset onto the next length character; when that falls past the end of the
			// data, the block is finished.
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// After the first block, the loop switches to the second block with its own first
			// length and key; lastBlock stops the loop after that block.
			data = "";
			dataLength = data.length();
			chunkLength = '\u001f';
			offset = -1;
			key = 61;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	public ClContext context() {
		return this.context;
	}

	public Workspace workspace() {
		return this.workspace;
	}

	public double getScale() {
		return this.scale;
	}

	public @NullUnknown Matrix4Double getTransform() {
		return this.transform;
	}

	public void setTransform(@NullUnknown Matrix4Double transform) {
		this.transform = transform;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<RenderItem> getItems() {
		return this.items;
	}

	/**
	 * Both singletons must exist when a renderer is built; otherwise construction fails with a
	 * NullPointerException.
	 */
	protected AbstractRenderer() {
		this.context = Objects.requireNonNull(ClContext.getInstance());
		this.workspace = Objects.requireNonNull(Workspace.getInstance());
	}

	protected void reset() {
		allocateBuffers();
	}

	/**
	 * Each release result is stored back in its field. The image buffer goes through
	 * allocateImageBuffer so that a subclass overriding it changes how that buffer is handled here
	 * too.
	 */
	protected void allocateBuffers() {
		this.depthBuffer = context().release(this.depthBuffer);
		this.colorBuffer = context().release(this.colorBuffer);
		allocateImageBuffer();
		this.maskBuffer = context().release(this.maskBuffer);
		this.pointBuffer = context().release(this.pointBuffer);
	}

	protected void allocateImageBuffer() {
		this.imageBuffer = context().release(this.imageBuffer);
	}

	/**
	 * Readies the device for a render in a fixed order: program, kernel, workspace, geometry, then
	 * buffers. It returns a failure code at the first step that fails and the incoming result
	 * marked SUCCESS otherwise. The depth image is used only for its size.
	 */
	protected @NonNull ImageResult prepare(@NullUnknown Matrix4Double transform,
			@NonNull ImageResult result) {
		setTransform(transform);
		// Resets the context before any program or buffer is created, so nothing built below is
		// lost by a later reset in this call.
		if (ClContext.isResetRequired()) {
			context().reset();
		}

		Log.LOG.error(STRINGS[143] + CollectionUtil.formatSize(context().getAllocatedSize()));
		CLProgram program = context().loadProgram(STRINGS[140]);
		if (program == null) {
			Log.LOG.error(STRINGS[133]);
			return ImageResult.ofCode(Payload.COMPILE_FAILED);
		}

		this.kernel = context().createKernel(STRINGS[129]);
		if (this.kernel == null) {
			Log.LOG.error(STRINGS[25]);
			return ImageResult.ofCode(Payload.COMPILE_FAILED);
		}

		// Workspace initialisation and geometry loading both come before updateScale, which reads
		// the active geometry's bounds.
		if (!workspace().initialize())
			return ImageResult.ofCode(Payload.CREATE_BUFFERS);

		boolean geometryLoaded = workspace().prepareGeometry(workspace().getActiveGeometry());
		if (!geometryLoaded)
			return ImageResult.ofCode(Payload.CREATE_BUFFERS);

		BufferedImage depth = result.depth();
		if (depth == null) {
			Log.LOG.error(STRINGS[136]);
			return ImageResult.ofCode(Payload.UNPREPARED);
		}

		// The scale follows the image width alone; the height only feeds the pixel count for the
		// mask buffer.
		updateScale(depth.getWidth());
		int totalPixels = depth.getWidth() * depth.getHeight();
		if (totalPixels <= 0) {
			Log.LOG.error(STRINGS[69]);
			return ImageResult.ofCode(Payload.UNPREPARED);
		}

		// Each staged point takes 20 bytes: three floats for position and two ints for style and
		// alpha, matching writePoint and the divisor in renderPending.
		final int BYTES_PER_ENTRY = 20;
		// A quarter of the device's largest single allocation, capped at about 267.9 million
		// bytes. For example, a device allowing 1 GiB gives 268,435,456, which the cap lowers;
		// dividing by 20 then gives about 13.4 million entries, and dividing by the work group
		// size of 16 gives about 837 thousand groups before globalSize.
		int MAX_ALLOC = (int) Math.min(context().getDevice().getMaxMemAllocSize() / 4.0F, 2.6786182E08F);
		int fullEntries = MAX_ALLOC / BYTES_PER_ENTRY;
		// Multiplying the group count by the work group size on the next line makes the staging
		// buffer hold a whole number of groups.
		int workGroups = context().globalSize(this.kernel, fullEntries / this.workGroupSize);
		int pending = workGroups * this.workGroupSize;
		try {
			this.imageBuffer = context().createBuffer(pending,
					BYTES_PER_ENTRY, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
			// Seven floats (28 bytes) per output pixel.
			this.maskBuffer = context().createBuffer(totalPixels,
					Float.BYTES * 7, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
			Log.LOG.debug(STRINGS[0] + CollectionUtil.formatSize(context().getAllocatedSize()));
		} catch (Exception error) {
			Log.LOG.error(STRINGS[73] + error.getMessage()
					+ STRINGS[30] + totalPixels
					+ STRINGS[61] + MAX_ALLOC
					+ STRINGS[134] + pending
					+ STRINGS[53] + workGroups);
			Log.LOG.error(Log.stackTrace(error));
			return ImageResult.ofCode(Payload.CREATE_BUFFERS);
		}

		try {
			// Two 4x4 matrix buffers are created empty here and filled per state by applyMatrix:
			// the transform goes into depthBuffer and its inverse into colorBuffer.
			this.depthBuffer = context().createMatrixBuffer((Matrix4) null);
			this.colorBuffer = context().createMatrixBuffer((Matrix4) null);
		} catch (OpenClException error) {
			Log.LOG.error(STRINGS[81] + error.getMessage() + STRINGS[5]);
			Log.LOG.error(Log.stackTrace(error));
			return ImageResult.ofCode(Payload.CREATE_BUFFERS);
		}

		// Abort is checked only after all allocation, so an abort during setup still leaves the
		// buffers allocated.
		if (workspace().isAborted()) {
			return ImageResult.ofCode(Payload.ABORT);
		}
		return result.withCode(Payload.SUCCESS);
	}

	private Payload applyState(AppState state) {
		return applyTransform(state.getSourcePath(), state.getTransform());
	}

	/**
	 * Combines the workspace matrix, the path's own transform and this renderer's transform in
	 * that order, then uploads the result and its inverse. renderMask passes null as the workspace
	 * matrix.
	 */
	private Payload applyTransform(PathKey path, Matrix4Double workspaceTo) {
		Matrix4Double k = path.getTransform(false);
		Matrix4 t = new Matrix4(TransformUtil.multiply(new Matrix4Double[]{workspaceTo, k, getTransform()}));
		return applyMatrix(t);
	}

	/**
	 * Any failure, including a matrix that cannot be inverted, is logged with both matrices and
	 * the buffers, and reported as CREATE_BUFFERS rather than thrown.
	 */
	private Payload applyMatrix(Matrix4 t) {
		Matrix4 inverse = null;
		try {
			// The inverse is computed first, so a failed inversion writes neither buffer.
			inverse = TransformUtil.invert(t);
			context().writeMatrix(this.depthBuffer, t);
			context().writeMatrix(this.colorBuffer, inverse);
			if (!context().write(this.depthBuffer, false)) {
				throw new TaggedException(STRINGS[41], Payload.EXCEPTION);
			}
			if (!context().write(this.colorBuffer, false)) {
				throw new TaggedException(STRINGS[76], Payload.EXCEPTION);
			}
		} catch (Exception ex) {
			Log.LOG.error(STRINGS[15] + ex.getMessage()
					+ STRINGS[9] + getTransform() + STRINGS[49] + inverse
					+ STRINGS[66] + this.depthBuffer + STRINGS[48] + this.colorBuffer);
			Log.LOG.error(Log.stackTrace(ex));
			return Payload.CREATE_BUFFERS;
		}
		return Payload.SUCCESS;
	}

	/**
	 * Angular step of one pixel when the full 2π turn is spread across the given number of pixels,
	 * expressed as the chord 2·tan(π/pixels). For example, 1000 pixels gives about 0.0062832.
	 */
	public static float viewScale(int pixels) {
		return (float) (2 * Math.tan(6.283185307179586D / pixels / 2.0D));
	}

	/**
	 * Divides the per-pixel angle by the active geometry's bounds size when there is geometry. For
	 * example, 0.0062832 with a size of 10 gives about 0.00062832; without geometry the angle is
	 * kept as is.
	 */
	public double updateScale(int pixels) {
		this.scale = viewScale(pixels);
		NodeGeometry geometry = workspace().getActiveGeometry();
		if (geometry != null) {
			this.scale = getScale() / workspace().getBounds(geometry).getSize();
		}
		return getScale();
	}

	/**
	 * Chooses a culling strategy for a volume. Item2 volumes get a perspective frustum aimed at
	 * their bounds centre when the bounds fit in front of the viewer within about 162° each way,
	 * and a FallbackBehavior otherwise; other implicit functions always get FallbackBehavior;
	 * invalid bounds and anything else give null.
	 */
	protected static Mapper projectionFor(ImplicitFunction volume, MutablePoint3d position, double maxDepth) {
		if (volume instanceof Item2) {
			Item2 projection2 = (Item2) volume;
			BoundingBox2 box = projection2.getBounds();
			if (!BoundingBox2.isValid(box)) {
				return null;
			}
			MutablePoint3d base = box.getCenter();
			Matrix4Double t = projection2.getNodeKey().getTransform(false);
			MutablePoint3d transformedBase = new MutablePoint3d(base);
			if (t != null) {
				t.transform(transformedBase);
			}
			// The camera looks from the position toward the transformed centre, so the frustum is
			// centred on the volume.
			Vector3Double viewDirection = Geometry2.direction(position, transformedBase);
			Matrix4Double view = Geometry2.lookAt(position, Geometry2.up(), viewDirection);
			MutablePoint2d fov = new MutablePoint2d();
			// Field-of-view limit as a fraction of π: 0.9π is 162°.
			double threshold = 0.90D;

			for (MutablePoint3f corner : box.getCorners()) {
				if (t != null) {
					t.transform(corner);
				}
				view.transform(corner);
				Vector3Double p = new Vector3Double(corner);
				p.normalize();
				// After the view transform the visible side is negative z (the angles below use
				// -p.z), so a corner at z ≥ 0 is not in front of the camera and no frustum can
				// enclose the box.
				if (corner.z >= 0.0F) {
					Log.LOG.error(STRINGS[101]);
					return new FallbackBehavior(position, null, maxDepth);
				}
				// Horizontal and vertical angles of the corner off the view axis; doubling the
				// largest gives a symmetric field of view. For example, a corner 30° off-axis
				// horizontally needs fov.x of 60°.
				MutablePoint2d angle = new MutablePoint2d(Math.atan2(p.x, -p.z), Math.atan2(p.y, -p.z));
				fov.x = Math.max(fov.x, 2.0D * Math.abs(angle.x));
				fov.y = Math.max(fov.y, Math.min(Math.PI, 2.0D * Math.abs(angle.y)));
			}
			// A box wider or taller than 162° falls back instead of building a near-degenerate
			// frustum.
			if (fov.x > threshold * Math.PI) {
				return new FallbackBehavior(position, null, maxDepth);
			}

			if (fov.y > threshold * Math.PI) {
				return new FallbackBehavior(position, null, maxDepth);
			}
			Log.LOG.debug(String.format(STRINGS[102], fov.x * 180.0D / Math.PI,
					fov.y * 180.0D / Math.PI));
			// Half angles are passed with near and far planes of 0.1 and 600.
			PerspectiveFrustum frustum = new PerspectiveFrustum(position, viewDirection, Geometry2.up(),
					fov.x / 2.0D, fov.y / 2.0D, 0.1D, 600.0D);
			return new ImportanceBehavior(frustum, null, maxDepth, 0.0D, (tile) -> false, CullingMode.PROJECT_BB_BERNARD);
		}

		// Reached only for volumes that are not Item2 and are implicit functions; a null volume
		// fails this test and returns null.
		if (volume instanceof ImplicitFunction) {
			return new FallbackBehavior(position, null, maxDepth);
		}
		return null;
	}

	/**
	 * Runs the render kernel over the first pointCount staged points. A non-positive count
	 * succeeds with no work. The guards return at the first missing piece, giving ABORT for an
	 * aborted workspace and UNPREPARED for everything else, and report the message on the given
	 * channel.
	 */
	private synchronized Payload renderRegion(int pointCount, Dimension bufferSize, Log2 channel) {
		if (pointCount <= 0) {
			return Payload.SUCCESS;
		}
		Payload iterationStatus = Payload.UNPREPARED;
		String message = "";
		if (workspace() == null) {
			message = STRINGS[39];
		} else if (workspace().isAborted()) {
			message = STRINGS[132];
			iterationStatus = Payload.ABORT;
		} else if (bufferSize == null) {
			message = STRINGS[64];
		} else if (this.layer < 0) {
			message = STRINGS[74];
		} else if (this.kernel == null) {
			message = STRINGS[59];
		} else if (this.imageBuffer == null) {
			message = STRINGS[121];
		} else if (this.pointBuffer == null) {
			message = STRINGS[90];
		} else if (this.colorBuffer == null) {
			message = STRINGS[13];
		} else if (this.maskBuffer == null) {
			message = STRINGS[60];
		} else if (workspace().getTransformBuffer() == null) {
			message = STRINGS[108];
		} else if (workspace().getHistogramBuffer() == null) {
			message = STRINGS[77];
		} else if (workspace().getDepthBuffer() == null) {
			message = STRINGS[17];
		} else if (workspace().getOpacityBuffer() == null) {
			message = STRINGS[23];
		} else {
			iterationStatus = Payload.SUCCESS;
		}

		if (iterationStatus != Payload.SUCCESS) {
			channel.error(message);
			return iterationStatus;
		}

		// The incidence buffer is not among the guards, yet it is bound and its size is logged
		// below.
		ClArray transforms = workspace().getTransformBuffer();
		TaggedException error = null;
		try {
			// The previous enqueue at the end of this method is issued with false as its last
			// argument, so finishing here lets that run complete before the arguments are rebound
			// for the next batch.
			this.kernel.finish();
		} catch (Exception ex) {
			error = new TaggedException(STRINGS[51], Payload.OCL_KERNEL_ERROR, ex);
		}
		if (error == null) {
			try {
				this.kernel.rewind();
				int width = (int) bufferSize.getWidth();
				int height = (int) bufferSize.getHeight();
				// Arguments are bound by position, so this order of fifteen values must match the
				// kernel's parameter list exactly.
				this.kernel.putBuffer(this.imageBuffer).putInt(pointCount).putInt(this.workGroupSize)
						.putInt(width).putInt(height).putBuffer(this.pointBuffer).putBuffer(transforms)
						.putInt(this.layer).putInt(getIndex()).putBuffer(this.colorBuffer)
						.putBuffer(workspace().getHistogramBuffer())
						.putBuffer(this.maskBuffer).putBuffer(workspace().getDepthBuffer())
						.putBuffer(workspace().getOpacityBuffer())
						.putBuffer(workspace().getIncidenceBuffer());
			} catch (Exception ex) {
				error = new TaggedException(STRINGS[141], Payload.OCL_KERNEL_ERROR, ex);
			}
		}

		// Computed even after an error so that GW is set; it is used only when no error occurred.
		int GW = context().globalSize(this.kernel, pointCount);
		if (error == null) {
			try {
				// An abort between batches returns SKIPPED without uploading, unlike the ABORT
				// given by the guard above.
				if (workspace().isAborted()) {
					return Payload.SKIPPED;
				}

				if (!context().upload(this.imageBuffer))
					throw new Exception(STRINGS[130]);
				this.kernel.enqueue(0, GW, 0, false);
			} catch (Exception ex) {
				error = new TaggedException(STRINGS[124], Payload.OCL_KERNEL_ERROR, ex);
			}
		}

		// Every failure after the guards is reported once, with all buffer sizes, and its tagged
		// Payload is returned.
		if (error != null) {
			message = error.getMessage();
			channel.reportError(message + STRINGS[29] + this.imageBuffer.size()
					+ STRINGS[65] + pointCount
					+ STRINGS[82] + this.workGroupSize
					+ STRINGS[111] + bufferSize.getWidth()
					+ STRINGS[114] + bufferSize.getHeight()
					+ STRINGS[32] + this.pointBuffer.size()
					+ STRINGS[97] + workspace().getTransformBuffer().size()
					+ STRINGS[88] + this.layer
					+ STRINGS[115] + getIndex()
					+ STRINGS[33] + this.colorBuffer.size()
					+ STRINGS[95] + workspace().getHistogramBuffer().size()
					+ STRINGS[116] + this.maskBuffer.size()
					+ STRINGS[72] + workspace().getDepthBuffer().size()
					+ STRINGS[107] + workspace().getOpacityBuffer().size()
					+ STRINGS[103] + workspace().getIncidenceBuffer().size(), error);
			return error.getPayload();
		}

		return Payload.SUCCESS;
	}

	/**
	 * Builds the per-pixel mask from a camera frame. It checks the kernels and buffers, validates
	 * the frame and the histogram size, uploads the current document's transform, and then runs
	 * the mask kernel over half the pixels and the image kernel over all of them, both writing
	 * into a fresh pointBuffer sized one float per pixel. Each stage runs only when no earlier
	 * stage set an error.
	 */
	protected synchronized Payload renderMask(Frame2 frame, @NonNull Log2 progress) {
		ClKernel mask = context().createKernel(STRINGS[37]);
		ClKernel imageKernel = context().createKernel(STRINGS[118]);
		Payload iterationStatus = Payload.MASK;
		String message = "";
		if (workspace() == null) {
			message = STRINGS[47];
		} else if (workspace().isAborted()) {
			message = STRINGS[35];
			iterationStatus = Payload.ABORT;
		} else if (mask == null) {
			message = STRINGS[122];
		} else if (imageKernel == null) {
			message = STRINGS[131];
		} else if (this.depthBuffer == null) {
			message = STRINGS[24];
		} else if (workspace().getIncidenceBuffer() == null) {
			message = STRINGS[85];
		} else {
			iterationStatus = Payload.SUCCESS;
		}

		if (iterationStatus != Payload.SUCCESS) {
			Log.LOG.error(STRINGS[43] + message);
			return iterationStatus;
		}
		TaggedException error = null;
		if (frame == null) {
			progress.error(STRINGS[67]);
			return Payload.UNPREPARED;
		}
		if (!frame.isValid()) {
			progress.error(STRINGS[110]);
			return Payload.UNPREPARED;
		}

		int width = frame.getWidth();
		int height = frame.getHeight();
		int totalPixels = width * height;
		if (totalPixels <= 0) {
			progress.error(STRINGS[78]);
			return Payload.UNPREPARED;
		}
		// The mask kernel covers half the pixel count. For example, a 640x480 frame gives 307,200
		// pixels, and the mask kernel is sized from 153,600.
		int GW_small = context().globalSize(mask, totalPixels / 2);
		int GW_large = context().globalSize(imageKernel, totalPixels);
		// The old pointBuffer is released because it is replaced by a float-per-pixel buffer for
		// this frame.
		this.pointBuffer = context().release(this.pointBuffer);
		int count = AppContext3.instance().getItems().size();
		if (count == 0) {
			Log.LOG.error(STRINGS[142]);
		}
		// The histogram buffer must hold 33 entries per item per channel. For example, 2 items and
		// 3 channels need a capacity of 198; with no items the expected capacity is 0.
		if (workspace().getHistogramBuffer().getBuffer().capacity()
				!= count * workspace().getChannels().size() * 33) {
			progress.error(STRINGS[86]);
			return Payload.MASK;
		}
		// Writes the current document's matrices into depthBuffer and colorBuffer, which the mask
		// kernel reads; the returned status is not checked.
		applyTransform(currentDocument(), null);
		ClArray imageBuff = null;
		try {
			BufferedImage bmap = frame.getImage();
			imageBuff = context().createImageBuffer(bmap, CLMemory.Mem.READ_ONLY);
			this.pointBuffer = context().createDeviceBuffer(totalPixels, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
		} catch (Exception ex) {
			error = new TaggedException(STRINGS[36], Payload.CREATE_BUFFERS, ex);
		}
		if (error == null) {
			if (imageBuff == null) {
				error = new TaggedException(STRINGS[87], Payload.MASK);
			} else if (this.pointBuffer == null) {
				error = new TaggedException(STRINGS[44], Payload.MASK);
			}
		}
		if (error == null) {
			try {
				mask.rewind();
				// Positional arguments for the mask kernel; the image kernel then receives the
				// same pointBuffer, so it runs on the mask kernel's output.
				mask.putBuffer(this.pointBuffer).putBuffer(this.maskBuffer).putBuffer(imageBuff)
						.putBuffer(workspace().getIncidenceBuffer())
						.putBuffer(this.depthBuffer).putBuffer(workspace().getHistogramBuffer())
						.putInt(width).putInt(height);
				imageKernel.rewind();
				imageKernel.putBuffer(this.pointBuffer).putInt(width).putInt(height);
			} catch (Exception ex) {
				error = new TaggedException(STRINGS[89], Payload.MASK, ex);
			}
		}

		if (error == null) {
			try {
				mask.finish();
				// The incidence buffer is uploaded before the mask kernel runs because the kernel
				// reads it.
				if (!context().upload(workspace().getIncidenceBuffer())) {
					error = new TaggedException(STRINGS[11], Payload.OCL_KERNEL_ERROR);
				} else {
					mask.execute(0, GW_small, 0);
				}
			} catch (Exception ex) {
				error = new TaggedException(STRINGS[105], Payload.OCL_KERNEL_ERROR, ex);
			}
		}
		if (error == null) {
			try {
				imageKernel.finish();
				imageKernel.execute(0, GW_large, 0);
			} catch (Exception ex) {
				error = new TaggedException(STRINGS[52], Payload.OCL_KERNEL_ERROR, ex);
			}
		}

		// On failure the log lists every buffer size, showing a placeholder text for any buffer
		// that is null.
		if (error != null) {
			iterationStatus = error.getPayload();
			message = error.getMessage();
			String pointSize = (this.pointBuffer != null) ? String.valueOf(this.pointBuffer.size()) : STRINGS[19];
			String maskSize = (this.maskBuffer != null) ? String.valueOf(this.maskBuffer.size()) : STRINGS[83];
			String depthSize = (this.depthBuffer != null) ? String.valueOf(this.depthBuffer.size()) : STRINGS[83];
			String incidenceSize = (workspace().getIncidenceBuffer() != null)
					? String.valueOf(workspace().getIncidenceBuffer().size()) : STRINGS[83];
			String imageSize = (imageBuff != null) ? String.valueOf(imageBuff.size()) : STRINGS[83];
			long histogramSize = workspace().getHistogramBuffer().size();
			String stack = Log.stackTrace(error.getCause());
			progress.error(STRINGS[3] + message + STRINGS[135] + GW_large + STRINGS[96] + GW_small
					+ STRINGS[57] + pointSize + STRINGS[55] + maskSize + STRINGS[4] + depthSize
					+ STRINGS[58] + incidenceSize + STRINGS[20] + imageSize + STRINGS[123] + histogramSize
					+ STRINGS[119] + width + STRINGS[127] + height + STRINGS[31] + stack);
			context().release(this.pointBuffer);
		}
		Log.LOG.debug(STRINGS[40]);
		context().release(imageBuff);
		return iterationStatus;
	}

	@NonNull
	protected abstract Document3 currentDocument();

	/**
	 * Reads a float-per-pixel buffer back from the device and colours each value by class into an
	 * ARGB image. It stops quietly if the read fails.
	 */
	public void dumpBuffer(ClArray<FloatBuffer> buffer, Frame2 frame) {
		NotNullCheck.validate(frame.getImage(), STRINGS[79]);
		if (!context().read(buffer, true)) {
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Type 2 is BufferedImage.TYPE_INT_ARGB.
		BufferedImage img = new BufferedImage(width, height, 2);
		FloatBuffer fbff = buffer.getBuffer();
		// Pixel p maps to row p / width and column p % width. For example, with width 640, p =
		// 1300 is x = 20, y = 2.
		for (int p = 0; p < width * height; p++) {
			float value = fbff.get(p);
			int y = p / width;
			int x = p % width;
			// Classification order matters: zero, then the two infinities, then the signs, then
			// NaN, because NaN fails every comparison above it.
			if (value == 0.0F) {
				img.setRGB(x, y, Color.BLACK.getRGB());
				continue;
			}
			if (value == Float.POSITIVE_INFINITY) {
				img.setRGB(x, y, Color.CYAN.getRGB());
				continue;
			}
			if (value == Float.NEGATIVE_INFINITY) {
				img.setRGB(x, y, Color.RED.getRGB());
				continue;
			}
			if (value > 0.0F) {
				img.setRGB(x, y, Color.GREEN.getRGB());
				continue;
			}
			if (value < 0.0F) {
				img.setRGB(x, y, Color.YELLOW.getRGB());
				continue;
			}
			if (Float.isNaN(value)) {
				img.setRGB(x, y, Color.GRAY.getRGB());
				continue;
			}
			img.setRGB(x, y, Color.PINK.getRGB());
		}

		NotNullCheck.validate(img, STRINGS[93]);
	}

	/**
	 * Renders one item after a successful prepare. It builds the histogram, binds the staging
	 * buffer to a flush supplier, and walks every state of the item. It warns when more points
	 * were sent than the histogram counted, and returns ABORT if the workspace was aborted
	 * meanwhile.
	 */
	protected final synchronized ImageResult render(RenderItem item, @NonNull Log2 progress, long points,
			ImageResult result) {
		if (!result.isSuccess()) {
			return ImageResult.ofCode(Payload.UNPREPARED);
		}
		if (this.kernel == null) {
			context().reportState();
			progress.error(STRINGS[128]);
			return ImageResult.ofCode(Payload.COMPILE_FAILED);
		}

		// A histogram with no counted points only reports -1 progress; rendering still goes ahead.
		Histogram2 histogram = buildHistogram(item, points);
		if (histogram.getCumulativeCount() == 0L) {
			progress.accept(Float.valueOf(-1.0F), Messages.format(STRINGS[126], new Object[0]));
		}

		// The staging buffer is rewound so the first point is written at offset 0; renderPending
		// derives the point count from this position.
		ByteBuffer tmpBuffer2 = this.imageBuffer.getBuffer();
		tmpBuffer2.rewind();
		AtomicLong rendered = new AtomicLong(0L);
		// The AtomicLong keeps a running total across every flush of this render, for progress and
		// for the final count check.
		Supplier<Payload> renderPending = buildSupplier(result.depth(), progress, histogram, tmpBuffer2, rendered);
		Payload status = renderEntries(item, renderPending);
		if (status != Payload.SUCCESS) {
			return ImageResult.ofCode(status);
		}
		// Exceeding the histogram's count is only warned about; the render still succeeds.
		if (rendered.get() > histogram.getCumulativeCount()) {
			progress.warn(STRINGS[68] + rendered.get() + "" + histogram.getCumulativeCount());
		}
		status = workspace().isAborted() ? Payload.ABORT : Payload.SUCCESS;
		return result.withCode(status);
	}

	/**
	 * Wraps renderPending so that writers and renderEntries can flush the staging buffer without
	 * knowing the image and histogram.
	 */
	private final Supplier<Payload> buildSupplier(@NonNull BufferedImage depth, @NonNull Log2 progress,
			Histogram2 histogram, ByteBuffer tmpBuffer2, AtomicLong rendered) {
		return () -> {
			return renderPending(tmpBuffer2, rendered, histogram, progress, depth);
		};
	}

	/**
	 * Predicate for the tree traversal. Testing a node writes its accepted points into the staging
	 * buffer, and the result is false only once the workspace is aborted.
	 */
	private final Predicate<Node3> buildPredicate(ByteBuffer tmpBuffer2,
			Supplier<Payload> renderPending, Predicate<Point2> specificPredicate) {
		return (n) -> {
			return filterNode(specificPredicate, tmpBuffer2, renderPending, n);
		};
	}

	/**
	 * Appends one point as 20 bytes. When fewer than 20 bytes remain, it first flushes through
	 * renderPending, which rewinds the buffer. A failed flush aborts the workspace and throws,
	 * ending the traversal.
	 */
	private final void writePoint(ByteBuffer tmpBuffer2, Supplier<Payload> renderPending,
			Point2 p) {
		int idx = tmpBuffer2.position();
		// For example, in a 1000-byte buffer a point at position 990 triggers a flush, while one
		// at 980 fits exactly.
		if (tmpBuffer2.capacity() - idx < 20) {
			Payload pStatus = renderPending.get();
			if (pStatus != Payload.SUCCESS) {
				workspace().abort();
				throw new TaggedException((pStatus == Payload.ABORT) ? STRINGS[92] : (STRINGS[70] + pStatus), pStatus);
			}
		}
		try {
			// Position as three floats, then style and alpha as two ints, in the byte layout the
			// render kernel reads.
			tmpBuffer2.putFloat(p.getFloatX())
					.putFloat(p.getFloatY())
					.putFloat(p.getFloatZ())
					.putInt(p.getStyle())
					.putInt(p.getAlphaByte());
		} catch (Exception ex) {
			throw new TaggedException(STRINGS[117], Payload.CREATE_BUFFERS, ex);
		}
	}

	/**
	 * The frustum filter runs first, so the point-writing predicate never touches tiles outside
	 * the volume.
	 */
	private final Predicate<Node3> combinePredicates(Mapper frustumFilter, Predicate<Node3> criteriaPredicate) {
		return (node) -> {
			if (!frustumFilter.test(node)) {
				return false;
			}
			return criteriaPredicate.test(node);
		};
	}

	/**
	 * Renders each state in turn. It uploads the source and then the target transforms, traverses
	 * the tree with the combined filter, and flushes whatever remains staged. The first
	 * non-SUCCESS status stops the loop and is returned.
	 */
	private final Payload renderEntries(RenderItem item, Supplier<Payload> renderPending) {
		Payload localStatus;
		for (AppState state : item.getStates()) {
			// The item's filter is adapted to this state before any transform is written.
			Mapper volumeFilter = state.adaptFilter(item.getFilter());
			localStatus = applyState(state);
			if (localStatus != Payload.SUCCESS) {
				return localStatus;
			}

			// Writes into the same two matrix buffers as applyState just above, so the target-path
			// matrices are the ones on the device during the traversal.
			localStatus = applyTransform(state.getTargetPath(), item.getTransform());
			if (localStatus != Payload.SUCCESS) {
				return localStatus;
			}

			Predicate<Point2> statePredicate = state.pointFilter(null);
			Predicate<Node3> specificPredicate = buildPredicate(this.imageBuffer.getBuffer(), renderPending, statePredicate);
			Predicate<Node3> predicate = null;
			if (specificPredicate != null) {
				predicate = combinePredicates(volumeFilter, specificPredicate);
			}

			// buildPredicate always returns a lambda here, so this takes the traversal branch;
			// PROJECTION is returned only when a predicate is missing.
			Payload iterationStatus = (specificPredicate != null) && (predicate != null) ? state.traverse(predicate) : Payload.PROJECTION;
			if (iterationStatus == Payload.SUCCESS && workspace().isAborted()) {
				iterationStatus = Payload.ABORT;
			}
			if (iterationStatus != Payload.SUCCESS) {
				Log.LOG.error(STRINGS[2]);
				// A failed or aborted traversal releases every buffer, so prepare must run again
				// before the next render.
				allocateBuffers();
				return iterationStatus;
			}

			// Sends the points left over from this state before moving to the next, so no batch
			// mixes states and their transforms.
			localStatus = renderPending.get();
			if (localStatus != Payload.SUCCESS) {
				Log.LOG.error(STRINGS[139]);
				return localStatus;
			}
		}

		return Payload.SUCCESS;
	}

	/**
	 * Without selection, returns the context's full node list directly rather than a copy. With
	 * selection, gathers the render caches of the workspace nodes whose content is an
	 * ImportedCloudNode and skips all other nodes.
	 */
	protected final List<AppState> collectStates(boolean selectedOnly) {
		List<AppState> states;
		if (!selectedOnly) {
			states = AppContext3.instance().getNodes();
			return states;
		}

		states = new ArrayList<>();
		for (DocumentNode documentNode : workspace().getNodes()) {
			if (documentNode.getContent() instanceof ImportedCloudNode) {
				ImportedCloudNode cloudNode = (ImportedCloudNode) documentNode.getContent();
				states.add(cloudNode.getRenderCache());
			}
		}

		return states;
	}

	/**
	 * Loads a project into the workspace and records its layer. A non-negative nodeId is replaced
	 * by 0 when the current document differs from the one saved in the project's cache, or by
	 * defaultIndex() when they are the same object. A negative id is passed through without
	 * changing the index.
	 */
	private final Payload setupItems(Project project, int nodeId) {
		Document3 saved = project.getCloudNode().getRenderCache().getDocument();
		Document3 active = currentDocument();
		if (nodeId >= 0) {
			nodeId = (active != saved) ? 0 : defaultIndex();
			setIndex(nodeId);
		}

		// A failed load clears the layer to 0 and releases all buffers, so prepare must run again
		// before rendering.
		if (!workspace().loadProject(project, null, nodeId)) {
			this.layer = 0;
			allocateBuffers();
			return Payload.CREATE_BUFFERS;
		}
		this.layer = workspace().getLayer();
		if (this.layer < 0) {
			Log.LOG.error(STRINGS[137] + this.layer);
			return Payload.CREATE_BUFFERS;
		}
		return Payload.SUCCESS;
	}

	protected abstract int defaultIndex();

	/**
	 * Counts points per state into 50 buckets using the item's filter and finds the percentile
	 * that keeps at most points × bcount. For example, 1,000,000 points with a non-eye-based
	 * filter gives a limit of 50,000,000. It returns early without a percentile when nothing was
	 * counted.
	 */
	private static Histogram2 buildHistogram(RenderItem item, long points) {
		long renderStart = System.currentTimeMillis();
		Mapper filter = item.getFilter();
		// The eye-based mode allows 4 times the point budget and every other mode allows 50 times.
		int bcount = (filter.getBoundingMode() == CullingMode.EYE_BASED) ? 4 : 50;
		long pointLimit = points * bcount;
		List<AppState> states = item.getStates();
		Histogram2 histogram;
		histogram = new Histogram2(DEFAULT_BUCKETS, states);
		histogram.accumulate(filter);
		long collectEnd = System.currentTimeMillis();
		if (histogram.getCount() == 0L) {
			Log.LOG.error(STRINGS[7]);
			return histogram;
		}
		histogram.computePercentile(pointLimit);
		// Starts at 1 rather than 0 so the percentage below never divides by zero, even for empty
		// trees.
		double totalPoints = 1.0D;

		for (AppState state : states) {
			totalPoints += (double) state.getTree().getPointCount();
		}

		// For example, 2 million kept points out of 8 million total gives about 25%.
		double percent = 100.0F * histogram.getCumulativeCount() / totalPoints;
		Log.LOG.info(String.format(STRINGS[38],
				filter.getBoundingMode(), histogram.getCumulativeCount() / 1000000.0D, totalPoints / 1.0E6D, Double.valueOf(percent),
				histogram.getPercentile(), histogram.getCount() / 1000000.0D, collectEnd - renderStart));
		return histogram;
	}

	@Deprecated
	public abstract boolean isIndexless();

	/**
	 * Runs the difference kernel over the mask, point and depth buffers, writing four unsigned
	 * bytes per pixel into colour and blend buffers. It then reads these into the dump and diffuse
	 * images. Each stage runs only while the status is SUCCESS, and both temporary buffers are
	 * released at the end in every path that reaches them.
	 */
	protected final synchronized Payload renderDifference(BufferedImage dump, BufferedImage diffuse,
			@NonNull Log2 listener) {
		Payload iterationStatus = Payload.UNPREPARED;
		String message = "";
		if (workspace() == null) {
			message = STRINGS[26];
		} else if (workspace().isAborted()) {
			message = STRINGS[99];
			iterationStatus = Payload.ABORT;
		} else if (dump == null) {
			message = STRINGS[34];
		} else if (diffuse == null) {
			message = STRINGS[94];
		} else if (this.maskBuffer == null) {
			message = STRINGS[75];
		} else if (this.pointBuffer == null) {
			message = STRINGS[45];
		} else if (this.depthBuffer == null) {
			message = STRINGS[18];
		} else if (workspace().getDepthBuffer() == null) {
			message = STRINGS[56];
		} else if (workspace().getOpacityBuffer() == null) {
			message = STRINGS[12];
		} else if (isIndexless() != (getIndex() == -1)) {
			message = STRINGS[63] + getIndex();
		} else {
			iterationStatus = Payload.SUCCESS;
		}

		if (iterationStatus != Payload.SUCCESS) {
			listener.error(STRINGS[28] + message);
			return iterationStatus;
		}

		ClArray capturedColorsBuffer = null;
		ClArray capturedBlendBuffer = null;
		int width = dump.getWidth();
		int height = dump.getHeight();
		ClContext context = context();
		ClKernel kernel = context.createKernel(STRINGS[84]);
		if (kernel == null) {
			listener.error(STRINGS[46]);
			iterationStatus = Payload.COMPILE_FAILED;
		}

		// Pixel count taken from the dump image; the diffuse image is read back at the same buffer
		// size.
		int totalPixels = width * height;
		int GW = context().globalSize(kernel, totalPixels);
		try {
			capturedColorsBuffer = context().createVectorBuffer(totalPixels, CLConstants.CL_UCHAR, 4,
					new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
			capturedBlendBuffer = context().createVectorBuffer(totalPixels, CLConstants.CL_UCHAR, 4,
					new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
		} catch (Exception ex) {
			message = ex.getMessage();
			String stack = Log.stackTrace(ex);
			listener.error(STRINGS[109] + message + "\n" + stack);
			iterationStatus = Payload.CREATE_BUFFERS;
		}

		if (iterationStatus == Payload.SUCCESS) {
			try {
				listener.info(STRINGS[120]);
				kernel.rewind();
				kernel.putBuffer(capturedColorsBuffer).putBuffer(capturedBlendBuffer).putBuffer(this.maskBuffer)
						.putBuffer(this.pointBuffer).putBuffer(this.depthBuffer).putInt(width).putInt(height)
						.putBuffer(workspace().getDepthBuffer()).putBuffer(workspace().getOpacityBuffer())
						.putInt(getIndex());
				kernel.execute(0, GW, 0);
			} catch (Exception ex) {
				message = ex.getMessage();
				String stack = Log.stackTrace(ex);
				String details = STRINGS[42] + message + "\n" + stack
						+ STRINGS[112] + GW
						+ STRINGS[8] + capturedColorsBuffer.size()
						+ STRINGS[100] + capturedBlendBuffer.size()
						+ STRINGS[106] + this.maskBuffer.size()
						+ STRINGS[71] + this.pointBuffer.size()
						+ STRINGS[113] + this.depthBuffer.size()
						+ STRINGS[21] + width
						+ STRINGS[104] + height
						+ STRINGS[62] + workspace().getDepthBuffer().size()
						+ STRINGS[14] + workspace().getOpacityBuffer().size()
						+ STRINGS[54] + getIndex();
				listener.error(details + STRINGS[80]);
				listener.reportException(ex);
				iterationStatus = Payload.OCL_KERNEL_ERROR;
			}

		}
		if (iterationStatus == Payload.SUCCESS) {
			Log.LOG.debug(STRINGS[91]);
			try {
				if (dump == null) {
					Log.LOG.error(STRINGS[6]);
				}
				listener.info(STRINGS[125]);
				// The colour buffer goes into dump and the blend buffer into diffuse.
				context().readImage(dump, capturedColorsBuffer);
				context().readImage(diffuse, capturedBlendBuffer);
			} catch (Exception ex) {
				message = ex.getMessage();
				String stack = Log.stackTrace(ex);
				listener.error(STRINGS[27] + message + "\n" + stack);
				iterationStatus = Payload.DL_BUFFERS;
			}
		}
		// Released whether or not the kernel ran; buffers that were never created are passed as
		// null.
		context().release(capturedColorsBuffer);
		context().release(capturedBlendBuffer);
		return iterationStatus;
	}

	/**
	 * Reads the rendered colours into {@code irgb} and their blend into {@code depth}: the image with
	 * the colours, or null when the kernel could not run.
	 */
	protected BufferedImage postProcess(BufferedImage depth, BufferedImage irgb, @NonNull Log2 listener) {
		return renderDifference(irgb, depth, listener) == Payload.SUCCESS ? irgb : null;
	}

	/**
	 * Smooths a mask image on the device. It uploads the pixels, builds one byte flag per pixel (1
	 * where the pixel is non-zero), runs the kernel with width, height, 3, 0.5 and 0.9, and reads
	 * the result back into the same mask image. The result image and the int parameter are not
	 * used.
	 */
	private final void convertMask(BufferedImage result, BufferedImage mask, int i) {
		ClContext context = ClContext.getInstance();
		int width = mask.getWidth();
		int height = mask.getHeight();
		ClKernel kernel = context.createKernel(STRINGS[16]);
		int GW = context.globalSize(kernel, width * height);
		ClArray maskArrayBuffer = null;
		ClArray flagsBuffer = null;
		try {
			maskArrayBuffer = context().createPixelBuffer(mask, CLMemory.Mem.READ_WRITE);
			// The flag buffer is sized by the global work size rather than by the pixel count.
			flagsBuffer = context.createHostBuffer(GW, CLConstants.CL_CHAR, 1, CLMemory.Mem.READ_ONLY);
		} catch (Exception ex) {
			Log.LOG.error(STRINGS[50] + ex.getMessage() +
					"\n" + Log.stackTrace(ex));
			context().release(maskArrayBuffer);
			context().release(flagsBuffer);
			return;
		}

		IntBuffer buff = (IntBuffer) maskArrayBuffer.getBuffer();
		ByteBuffer out = (ByteBuffer) flagsBuffer.getBuffer();
		try {
			// One flag per int in the pixel buffer. For example, pixels 0, 0xFF00FF00, 0 produce
			// the flags 0, 1, 0.
			for (int count = 0; count < buff.capacity(); count++) {
				boolean tmp = (buff.get() != 0);
				out.put((byte) (tmp ? 1 : 0));
			}

			if (!context.write(flagsBuffer, false)) throw new Exception(STRINGS[10]);
		} catch (Exception ex) {
			Log.LOG.error(STRINGS[22] +
					ex.getMessage() + "\n" + Log.stackTrace(ex));
			return;
		}

		try {
			kernel.rewind();
			// Positional arguments: pixels, flags, width, height, then the values 3, 0.5 and 0.9.
			kernel.putBuffer(maskArrayBuffer).putBuffer(flagsBuffer).putInt(width).putInt(height).putInt(3)
					.putFloat(0.5F).putFloat(0.9F);
			kernel.execute(0, GW, 0);
			context().readImage(mask, maskArrayBuffer);
		} catch (Exception ex) {
			Log.LOG.error(STRINGS[1] +
					ex.getMessage() + "\n" + Log.stackTrace(ex));
			return;
		}

		context().release(flagsBuffer);
		context().release(maskArrayBuffer);
	}

	/**
	 * Flushes the staging buffer. It returns ABORT if the workspace was aborted and SUCCESS when
	 * nothing is staged. Otherwise it rewinds the buffer for reuse, adds the batch to the running
	 * total, reports progress, and runs renderRegion at the image's size.
	 */
	private Payload renderPending(ByteBuffer tmpBuffer2, AtomicLong rendered,
			Histogram2 histogram, Log2 progress, BufferedImage result) {
		if (workspace().isAborted()) {
			return Payload.ABORT;
		}
		int position = tmpBuffer2.position();
		if (position == 0) {
			return Payload.SUCCESS;
		}
		// Whole 20-byte points written so far. For example, position 2000 gives 100 points.
		int pointCount = position / 20;
		tmpBuffer2.rewind();
		long renderedTotal = rendered.addAndGet(pointCount);
		Log.LOG.debug(STRINGS[98] + pointCount);
		// Progress is the running total as a percentage of the histogram's count, clamped to
		// 0–100. For example, 500 of 2000 points reports 25.
		progress.accept(
				Float.valueOf(CollectionUtil.clamp(100.0F * renderedTotal / histogram.getCumulativeCount(), 0.0F, 100.0F)),
				renderedTotal + Messages.format(STRINGS[138], new Object[0]));
		return renderRegion(pointCount,
				new Dimension(result.getWidth(), result.getHeight()),
				progress);
	}

	/**
	 * Writes the tile's points to the staging buffer, either all of them or only those passing the
	 * state's point filter, then invalidates the tile. It returns false once the workspace is
	 * aborted.
	 */
	private boolean filterNode(Predicate<Point2> predicate, ByteBuffer tmpBuffer2,
			Supplier<Payload> renderPending, Node3 node) {
		SpatialTile tile = (SpatialTile) node;
		// Without a point filter every point in the tile is written.
		if (predicate == null) {
			Iterator points = tile.iterator();
			while (points.hasNext()) {
				Point2 p = (Point2) points.next();
				writePoint(tmpBuffer2, renderPending, p);
			}
		} else {
			Iterator points = tile.iterator();
			while (points.hasNext()) {
				Point2 p = (Point2) points.next();
				if (predicate.test(p)) {
					writePoint(tmpBuffer2, renderPending, p);
				}
			}
		}

		// The tile is invalidated after all its points are copied, since the staging buffer now
		// holds the data.
		tile.invalidate();
		if (workspace().isAborted()) {
			return false;
		}
		return true;
	}
}
