/*
 * Keeps a block of transform floats per path and item, plus an item byte buffer, on an OpenCL
 * context, and rebuilds them lazily through two dirty flags. The change hooks (feature changes,
 * invalidation, added features, prepareUpdate) only set flags here before delegating. The work
 * happens in update, updateSelected and refresh: loadItemBuffers rebuilds the item buffer and
 * selection mask, then uploadItems sizes, fills and uploads the float buffer. Each block is built
 * by computeTransform and writeItem, and fillBuffer checks its size. A separate owner field with a
 * busy flag lets one caller at a time claim the view through acquire and give it up through
 * clearOwner.
 */
package unnamed;

import app.benchmark.CLConstants;
import app.benchmark.ClArray;
import app.benchmark.ClContext;

import annotations2.TypeUseMarker;

import com.jogamp.opencl.CLMemory.Mem;

import geometry.Matrix4;
import geometry.Matrix4Double;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import lombok.Getter;

/** Keeps per-item transform data of this view's features in OpenCL buffers.
 */
public abstract class CachedBufferView extends Flags
{
	/**
	 * Starts true so the first update or updateSelected fills and uploads the float buffer. It is
	 * cleared only by a successful upload in uploadItems.
	 */
	protected boolean dirty = true;
	/**
	 * Starts true so the first loadItemBuffers builds the item buffer. It stays set after any
	 * failure, so the next call tries again.
	 */
	protected boolean dirtyItems = true;

	/** For every path and item: inverse transform, transform and scale.
	 */
	@Getter
	protected ClArray<FloatBuffer> floatBuffer;

	/**
	 * Each item and path gets 33 floats, the total that writeItem puts: inverse matrix, matrix,
	 * then one scale float. fillBuffer rejects any fill whose float count differs.
	 */
	public final static int FLOATS_PER_ITEM = 33;

	@Getter
	protected ClArray<ByteBuffer> byteBuffer;

	protected List<AbstractFeature> items;

	/**
	 * Parallel to items by index: selected[i] says whether items.get(i) goes into updateSelected's
	 * upload. It comes from the same createItemBuffer call as byteBuffer.
	 */
	protected boolean[] selected;


	public void markDirty()
	{
		dirty = true;
	}

	public void markItemsDirty()
	{
		dirtyItems = true;
	}

	public void markAllDirty()
	{
		markItemsDirty();
		markDirty();
	}

	/**
	 * Mirrors only whether an owner is set at the time syncBusy runs. clearOwner resets it to
	 * false.
	 */
	protected AtomicBoolean busy = new AtomicBoolean(false);
	protected Object owner = null;

	protected ClContext context;

	private static final String[] STRINGS;

	/* Decodes the message table: two encoded blocks of length-prefixed chunks. */
	static
	{
		int[] masks = {126, 65, 106, 71, 97, 44, 92};
		String[] strings = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\n';
		int key = 118;
		int index = -1;
		boolean lastBlock = false;

		if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true)
		{
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();

			int j = 0;
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
				j++;
			}
			while (j < chars.length);

			strings[count++] = new String(chars).intern();

			index += chunkLength;

			if (index < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLength = '\u0019';
			index = -1;
			key = 9;
			lastBlock = true;
		}

		STRINGS = strings;
	}

	@Override
	public synchronized boolean init()
	{
		context = ClContext.getDefault();

		return super.init();
	}

	@Override
	public void postInit()
	{
		super.postInit();

		if (registry == null)
		{
			return;
		}

		// Skipped when no registry exists, so the view then gets no trigger handling.
		registry.register(new TriggerHandler(this));
	}

	/** Marks the buffers to be filled again before a refresh. */
	public void prepareUpdate()
	{
		markAllDirty();
	}

	protected boolean refresh()
	{
		return refreshAll();
	}

	protected boolean refreshAll()
	{
		markAllDirty();

		return updateSelected();
	}

	@Override
	public void addFeatures(List<AbstractFeature> list, boolean addFeature)
	{
		super.addFeatures(list, addFeature);

		if (addFeature)
		{
			markDirty();
		}
	}

	/**
	 * Hands the buffer to context.release and gives back its result, which callers store back into
	 * the field. With no context it returns null and releases nothing.
	 */
	public <T extends Buffer> ClArray<T> transfer(ClArray<T> clBuffer)
	{
		if (context == null)
		{
			return null;
		}

		return context.release(clBuffer);
	}

	protected CachedBufferView()
	{}

	public boolean updateSelected()
	{
		if (!loadItemBuffers())
		{
			return false;
		}

		// Collects the items whose index is set in the selection mask. A null mask uploads an
		// empty list.
		List<AbstractFeature> list = new ArrayList<>();

		if (selected != null)
		{
			for (int i = 0; i < selected.length; i++)
			{
				if (selected[i])
				{
					list.add(items.get(i));
				}
			}
		}

		return uploadItems(list);
	}

	@Override
	public boolean onFeatureChanged(AbstractFeature feature, ChangeKind3 changeKind)
	{
		// Flags are set before the superclass reacts, so any refresh it starts rebuilds both
		// buffers.
		markAllDirty();

		boolean result = super.onFeatureChanged(feature, changeKind);

		return result;
	}

	protected boolean loadItemBuffers()
	{
		if (!dirtyItems)
		{
			return true;
		}

		// Returns before releasing anything, so the old buffer and the dirty flag survive until
		// the context is ready.
		if (!context.isReady())
		{
			return false;
		}

		// The old item buffer is released before a new one replaces it.
		transfer(byteBuffer);

		items = getFeatureList();

		Pair<ClArray<ByteBuffer>, boolean[]> pair = ClContext.createItemBuffer(items);

		if (pair == null)
		{
			return false;
		}

		byteBuffer = pair.getKey();
		selected = pair.getValue();

		if (byteBuffer == null)
		{
			return false;
		}

		if (!context.upload(byteBuffer, false))
		{
			// A buffer that failed to upload is released at once and not kept.
			byteBuffer = transfer(byteBuffer);
			return false;
		}

		dirtyItems = false;

		return true;
	}

	@Override
	public void dispose()
	{
		floatBuffer = transfer(floatBuffer);
		byteBuffer = transfer(byteBuffer);

		super.dispose();
	}

	@Override
	public void invalidate()
	{
		markAllDirty();

		super.invalidate();
	}

	public boolean update()
	{
		if (!dirty)
		{
			return true;
		}

		return uploadItems(getFeatureList());
	}

	public boolean uploadItems(List<AbstractFeature> items)
	{
		if (!context.isReady())
		{
			return false;
		}

		// An empty list still sizes the buffer for one item, so the capacity stays above zero.
		int numItems = CollectionUtil.isEmpty(items) ? 1 : items.size();

		int planesNum = AppContext3.getInstance().getPaths().size();

		if (planesNum == 0)
		{
			Log.LOG.debug(STRINGS[3]);
		}

		// Example: 10 items and 3 paths need 10*3*33 = 990 floats. With no paths the product is 0
		// and max raises it to 1.
		int capacity = Math.max(1, numItems * planesNum * FLOATS_PER_ITEM);

		try
		{
			// The old buffer is reused when its size matches and only rewound, so filling starts
			// again at position 0.
			if (floatBuffer == null || floatBuffer.getCapacity() != capacity)
			{
				floatBuffer = transfer(floatBuffer);

				floatBuffer = context.createBuffer(capacity,
																CLConstants.CL_FLOAT,
																1,
																Mem.READ_ONLY);
			}
			else
			{
				floatBuffer.getBuffer().rewind();
			}
		}
		catch (Exception e)
		{
			Log.LOG.error(STRINGS[8] + e.getMessage() + "\n" + Log.stackTrace(e));
			transfer(floatBuffer);
			return false;
		}

		// This local shadows the field. The upload below uses this.floatBuffer, the ClArray around
		// it.
		FloatBuffer floatBuffer = this.floatBuffer.getBuffer();

		if (!fillBuffer(items, floatBuffer))
		{
			return false;
		}

		if (!context.upload(this.floatBuffer, false))
		{
			return false;
		}

		// Cleared only after fill and upload both succeed, so update does the work again after any
		// failure.
		dirty = false;

		return true;
	}

	private boolean fillBuffer(List<AbstractFeature> items, FloatBuffer floatBuffer)
	{
		int oldPosition = floatBuffer.position();

		List<PathKey> paths = AppContext3.getInstance().getPaths();

		// Paths form the outer loop, so the block for path p and item i starts at float
		// (p*items.size()+i)*33.
		for (PathKey path : paths)
		{
			for (AbstractFeature item : items)
			{
				writeItem(item.getParent(), item.getMatrix(), path, floatBuffer);
			}
		}

		int planesNum = paths.size();

		int position = floatBuffer.position() - oldPosition;

		// Measured from the position at entry, so only this fill is counted.
		if (position != items.size() * planesNum * FLOATS_PER_ITEM)
		{
			Log.LOG.error(STRINGS[9]);
			return false;
		}

		return true;
	}

	private void computeTransform(Item2 item, @TypeUseMarker Matrix4 parentRelativeTransform, Matrix4 globalTransform, Matrix4 invGlobalTransform)
	{
		// An annotation's inverse is built as its parent inverse, or identity, times its own
		// inverse transform. The forward matrix is then got by inverting it.
		if (item instanceof Annotation2)
		{
			Annotation2 annotation = (Annotation2) item;

			if (annotation.getParentInverse() != null)
			{
				invGlobalTransform.set(annotation.getParentInverse());
			}
			else
			{
				invGlobalTransform.setIdentity();
			}

			invGlobalTransform.mul(annotation.getInverseTransform());

			globalTransform.invert(invGlobalTransform);
		}
		else if (item instanceof Item2)
		{
			globalTransform.set(item.getTransform());
			invGlobalTransform.set(item.getInverseTransform());
		}
		else
		{
			Log.LOG.error(STRINGS[10] + item);
			// An item of neither kind falls back to identity matrices, so the item still fills its
			// full block.
			globalTransform.setIdentity();
			invGlobalTransform.setIdentity();
		}

		if (parentRelativeTransform != null)
		{
			// Combines parentRelativeTransform with the global matrix, then inverts the result
			// again so both matrices stay inverses of each other.
			globalTransform.mul(parentRelativeTransform, globalTransform);

			invGlobalTransform.invert(globalTransform);
		}
	}

	/**
	 * Writes the inverse transform, the transform and its scale of one item for one path.
	 */
	private void writeItem(Item2 item, @TypeUseMarker Matrix4 parentRelativeTransform, PathKey path, FloatBuffer outputBuffer)
	{
		// Fresh matrices on every call, since computeTransform writes into them.
		Matrix4 globalTransform = new Matrix4();
		Matrix4 invGlobalTransform = new Matrix4();

		computeTransform(item, parentRelativeTransform, globalTransform, invGlobalTransform);

		if (item == null)
		{
			Log.LOG.error(STRINGS[1]);
			return;
		}

		Document3 document3 = item.getDocument();

		Matrix4Double mapToImageSpace = AppContext3.getInstance().getDocumentToPathTransform(document3, path);

		if (mapToImageSpace != null)
		{
			// The document-to-path matrix is applied to the forward transform, and the
			// path-to-document matrix is multiplied on the other side of the inverse.
			globalTransform = TransformUtil.multiply(new Matrix4[]{new Matrix4(mapToImageSpace), globalTransform});

			Matrix4Double mapToDocSpace = AppContext3.getInstance().getPathToDocumentTransform(path, document3);

			invGlobalTransform = TransformUtil.multiply(new Matrix4[]{invGlobalTransform, new Matrix4(mapToDocSpace)});
		}

		Matrix4 mat = globalTransform;
		Matrix4 imat = invGlobalTransform;

		ClContext.writeMatrix(outputBuffer, imat);
		ClContext.writeMatrix(outputBuffer, mat);

		outputBuffer.put(mat.getScale());
	}

	public Object getOwner()
	{
		return owner;
	}

	protected boolean updateItems(List<AbstractFeature> items)
	{
		this.items.clear();

		if (!CollectionUtil.isEmpty(items))
		{
			this.items.addAll(items);
		}

		return refreshAll();
	}

	/**
	 * Tries to take ownership of the buffers for {@code newOwner}.
	 * <p>
	 * If {@code hard} is set and the buffers are owned, waits up to 20 seconds for the owner to be released.
	 *
	 * @return whether ownership was taken.
	 */
	public boolean acquire(boolean busySync, boolean hard, Object newOwner)
	{
		if (newOwner == null)
		{
			Log.LOG.error(STRINGS[6]);
			return false;
		}

		// A free view gives ownership at once. Only with hard set and a current owner does the
		// loop below wait.
		boolean wasFree = owner == null;

		boolean isOwned = false;

		if (hard && !wasFree)
		{
			Log.LOG.info(STRINGS[7]);

			if (busySync) syncBusy();

			long now = System.currentTimeMillis();

			while (true)
			{
				// Polls every 500 ms until owner becomes null. An interrupted sleep is logged and
				// polling goes on.
				if (owner == null)
				{
					Log.LOG.info(STRINGS[2]);
					isOwned = true;
					break;
				}
				else
				{
					try
					{
						Thread.sleep(500);
						Log.LOG.info(STRINGS[0]);
					}
					catch (InterruptedException e)
					{
						Log.LOG.error(STRINGS[5] + Log.stackTrace(e));
					}

					long milliSeconds = System.currentTimeMillis() - now;

					// After 20000 ms of waiting it gives up and returns false, leaving the current
					// owner in place.
					if (milliSeconds > 20000)
					{
						Log.LOG.info(STRINGS[4]);

						return isOwned;
					}
				}
			}
		}
		else
		{
			isOwned = wasFree;
		}

		if (isOwned)
		{
			// resetState clears the old owner and the busy flag before the new owner is stored.
			resetState();
			owner = newOwner;
		}

		return isOwned;
	}

	public void syncBusy()
	{

		if (isOwned())
		{
			busy.set(true);
		}
		else
		{
			busy.set(false);
		}
	}

	public boolean isBusy()
	{
		return busy.get();
	}

	public void clearOwner()
	{
		busy.set(false);
		owner = null;
	}

	public boolean isOwned()
	{
		if (owner == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void resetState()
	{
		clearOwner();
	}

	public void onStart()
	{}
}
