/*
 * Keeps a block's Snapshot either as a live object or as a deflated serialized byte array, and
 * tracks how often and when it was last touched. compress moves the live data into the byte array,
 * and loadData hands back the live data or else rebuilds it from the bytes or from scratch. A spin
 * lock on an AtomicBoolean hands out ScopeGuard objects to callers that need the block
 * exclusively. The block and its visited children can be written out as files, with one line per
 * file in an index.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;

public class SpillableBlock extends BaseBlock {

	/**
	 * Bounds are left null here; only the protected constructor takes them.
	 */
	public SpillableBlock(@TypeUseAnnotation Owner2 parent) {
		this(null, parent);
	}

	protected SpillableBlock(
		@TypeUseMarker BoundingBox2 bounds,
		@TypeUseAnnotation Owner2 parent
	) {
		super(bounds, parent);
	}

	/**
	 * The new block has neither an owner nor bounds.
	 */
	public static SpillableBlock create() {
		return new SpillableBlock(null);
	}

	public int getAccessCount() {
		return accessCount; }

	public double getLastAccessTime() {
		return lastAccessTime; }

	public File getFile() {
		// directory must be set through setDirectory before this is called, since resolving
		// against a null field throws NullPointerException.
		return directory.resolve(getName() + StorageKind.BLOCK.getSuffix()).toFile();
	}

	/**
	 * acquire and tryAcquire set this flag with compareAndSet, so only one caller can flip it from
	 * false to true.
	 */
	AtomicBoolean locked = new AtomicBoolean();

	private int accessCount = 0;
	/**
	 * Starts at construction time, in epoch milliseconds stored as a double.
	 */
	private double lastAccessTime = System.currentTimeMillis();

	/**
	 * After the first attempt, polls every millisecond until compareAndSet wins. An interrupt ends
	 * the wait and is rethrown, so no guard is created.
	 */
	public ScopeGuard acquire() throws InterruptedException {
		boolean gotFree = false;
		InterruptedException fail = null;
		var seed = Node3.getSeed();
		// without a seed the lock is tried at once, otherwise only after a first pause
		if (seed == null)
			gotFree = locked.compareAndSet(false, true);
		while(!gotFree) {
			try {
				Thread.sleep(1);
				gotFree = locked.compareAndSet(false, true);
			}
			catch(InterruptedException e) {
				fail = e;
				break;
			}
		}

		if (fail != null)
			throw fail;

		return new ScopeGuard(this);
	}

	/**
	 * Makes a single attempt and fails at once with LockException when the flag is already set.
	 */
	public ScopeGuard tryAcquire() throws LockException {
		if (locked.compareAndSet(false, true))
			return new ScopeGuard(this);
		throw new LockException();
	}

	/**
	 * Returns the owner in the given slot; if the slot holds no spillable block,
	 * a new owner is created and put there first.
	 */
	public Owner2 resolveSlot(byte slot) {
		// Holding the slots' lock keeps the check and the put together for every caller that locks
		// the same object.
		synchronized (getSlots().lock) {
			if (getSlots().get(slot).getBlock() instanceof SpillableBlock)
				return getSlots().get(slot);
			else {
				// Re-reading the slot after the put returns exactly what the slots now store.
				var p = getOwnerFactory().create(getSlots().key(slot));
				getSlots().put(p, slot);
				return getSlots().get(slot);
			}
		}
	}

	/**
	 * Synchronized so that concurrent adds do not lose updates; totalBytes is widened to long
	 * before the sum.
	 */
	public synchronized void addStats(int hits, int totalBytes) {
		this.hits += hits;
		this.totalBytes += (long) totalBytes;
	}

	@SneakyThrows
	public long copyToStream(
		StringBuilder index,
		OutputStream blocks,
		long offset,
		String identity,
		String useSlots,
		ProgressModel callback
	) {
		var seed = Node3.getSeed();
		var file = getFile();
		// File.length is 0 for a missing file, so that case returns 0 and writes nothing.
		var fileSize = (int)file.length();
		if (file.exists()) {
			try(
				var in = new FileInputStream(file)
			) {
				long started = System.currentTimeMillis();
				// Times the whole copy for the callback, then records an index line such as "b7
				// 100 42" for name b7, offset 100 and size 42.
				IOUtils.copy(in, blocks);
				long finished = System.currentTimeMillis();
				callback.addSums(finished - started, fileSize);
				index.append(getName() + " " + offset + " " + fileSize + "\n");
			}
			catch (FileNotFoundException e) {
				Log.LOG.debug(Log.describe(e));
			} catch (IOException e) {
				Log.LOG.debug(Log.describe(e));
			}
		}
		return fileSize;
	}

	@SneakyThrows
	public static void storeFile(
		FileOutputStream index,
		String useSlots,
	  String identity,
		int x, int y,
		NamingKind kind,
		int sz,
		String name
	) {
		var fileName = BaseBlock.makeName(sz, name, kind, x, y, false);

		try {
			var dumpSrc = useSlots + "" + name + identity;
			var inv = new FileInputStream(dumpSrc);
			// available() is taken before copying and is recorded in the index as the dump's size.
			var available = inv.available();
			var dumpDst = new BufferedInputStream(inv);

			var nodesSource = new File(useSlots + strings[1]);
			// When the first path under useSlots is not an existing directory, the directories of
			// the second path are created.
			if (!(nodesSource.exists() && nodesSource.isDirectory())) {
				var config = new File(useSlots + strings[2]);
				config.mkdirs();
			}

			FileOutputStream gap = null;
			dumpSrc = useSlots + strings[2] + fileName + identity;
			var z = new File(dumpSrc);
			// Opened in append mode, so every dump is added to the end of the same file.
			gap = new FileOutputStream(z, true);


			try {
				if (!z.exists()) z.createNewFile();
			}
			catch(FileNotFoundException e) { throw e; }

			// The length before the copy is the offset where this dump starts: with 500 bytes
			// already there, the line reads "name 500 size".
			long to = z.length();
			var hash = String.valueOf(to);

			IOUtils.copy(inv, gap);
			gap.close();

			index.write((name +" "+ hash+" "+ available+  "\n").getBytes());
			index.flush();
		}
		catch (FileNotFoundException e) {
			Log.LOG.debug(Log.describe(e));
		} catch (IOException e) {
			Log.LOG.debug(Log.describe(e));
		}
	}

	public int store(
		FileOutputStream index,
		String useSlots,
		String identity,
		int x, int y,
		NamingKind kind,
		int sz
	) {
		// Writes this block's own dump with getId as the size argument, then recurses into each
		// visited child.
		storeFile(index, useSlots, identity, x, y, kind, getId(), getName());
		var accSz = new Counter(sz);

		visit(s -> {
			accSz.reset();
			accSz.add(((SpillableBlock)s).store(index, useSlots, identity, x, y, kind, accSz.value()));
		});
		return accSz.value();
	}

	private Path directory;

	public void setDirectory(Path path) {
		this.directory = path;
	}

	/**
	 * The same access bookkeeping as setData, but without synchronization.
	 */
	public void touch() {
		lastAccessTime = System.currentTimeMillis();
		++accessCount;
	}

	public synchronized int setData(Snapshot data) throws IOException {
		lastAccessTime = System.currentTimeMillis();
		++accessCount;
		// compressed is left as it is; loadData prefers this new object while it is set.
		this.data = data;
		return 0;
	}

	private Snapshot data;
	/**
	 * Deflated, serialized form of a Snapshot, written by compress.
	 */
	private byte[] compressed;

	public synchronized Snapshot loadData() {
		// The live snapshot is handed over and cleared, so a second call falls back to the
		// compressed bytes, which are kept and can be read again.
		var keep = data;
		data = null;

		if (keep != null)
			return keep;

		if (compressed != null)
			try {
				var obj = new ObjectInputStream(new InflaterInputStream(
					new ByteArrayInputStream(compressed)
				)).readObject();

				// An object of another type, like a read failure, falls through to a new snapshot.
				if (obj instanceof Snapshot)
					return (Snapshot) obj;
			}
			catch (ClassNotFoundException | IOException e) {
				Log.LOG.error(strings[3]);
				Log.LOG.error(Log.describe(e));
			}

		int side = getSideLength();
		// Holds one entry per cell of a cube; a side of 16 gives 4096.
		var res = new Snapshot(side * side * side);

		return res;
	}

	@Override
	public String toString() {
		return strings[0] + getName();
	}

	private static final int cycleLength = 7;

	private static final String[] strings;

	static {
		// decodes the string table: each blob is a run of length-prefixed chunks,
		// XORed with the blob's key and a repeating seven-step mask
		String[] decoded = new String[4];
		int count = 0;
		String[] blobs = { "", "" };
		int[] keys = { 37, 52 };
		int[] firstLengths = { 5, 13 };
		for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
			String blob = blobs[blobIndex];
			int chunkLength = firstLengths[blobIndex];
			int pos = -1;
			if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
				pos++;
				char[] chunk = blob.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0: mask = 20; break;
						case 1: mask = 87; break;
						case 2: mask = 4; break;
						case 3: mask = 106; break;
						case 4: mask = 45; break;
						case 5: mask = 110; break;
						default: mask = 17; break;
					}
					chunk[j] = (char) (chunk[j] ^ (keys[blobIndex] ^ mask));
					j++;
				} while (j < chunk.length);
				decoded[count++] = new String(chunk).intern();
				pos += chunkLength;
				if (pos >= blob.length())
					break;
				// The char after each chunk gives the next chunk's length, and pos++ at the top of
				// the loop steps past it.
				chunkLength = blob.charAt(pos);
			}
		}
		strings = decoded;
	}

	public synchronized int compress() throws IOException {
		if (data == null)
			return 0;

		// The size is taken before data is cleared.
		int sz = data.getByteSize();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		var out = new ObjectOutputStream(new DeflaterOutputStream(stream));
		out.writeObject(data);
		// Closing finishes the deflater, without which the byte array would miss its tail.
		out.close();

		compressed = stream.toByteArray();
		data = null;

		// The bytes saved; a snapshot of 4096 bytes that compresses to 300 returns 3796. The
		// result is negative if compression grows the data.
		return sz - compressed.length;
	}

	public static SpillableBlock of(@TypeUseAnnotation Owner2 own) {
		// Throws ClassCastException when the owner's block is of another type.
		return (SpillableBlock) own.getBlock();
	}
}
