package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A node of a tree of blocks: it has eight slots, one per octant of its bounds, each holding a
 * child block or nothing, and counts the hits and bytes read through it.
 */
public abstract class BaseBlock {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	/** The edge of a block, in cells. */
	protected static final int SIDE_LENGTH = 16;

	protected final BoundingBox2 bounds;
	protected final Owner2 parent;
	private final int id = NEXT_ID.incrementAndGet();
	private final Slots slots = new Slots();
	protected int hits;
	protected long totalBytes;

	protected BaseBlock(BoundingBox2 bounds, Owner2 parent) {
		this.bounds = bounds;
		this.parent = parent;
	}

	/** The name of a stored block file: name, position and size, joined by underscores. */
	public static String makeName(int size, String name, NamingKind kind, int x, int y, boolean withSize) {
		StringBuilder result = new StringBuilder(name == null ? "" : name);
		result.append('_').append(x).append('_').append(y);
		if (withSize) {
			result.append('_').append(size);
		}
		if (kind != null) {
			result.append('_').append(kind.ordinal());
		}
		return result.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return Integer.toString(id);
	}

	public int getSideLength() {
		return SIDE_LENGTH;
	}

	public Slots getSlots() {
		return slots;
	}

	/** Makes the owners of new slots. */
	@FunctionalInterface
	public interface OwnerFactory {
		Owner2 create(Byte key);
	}

	/** Makes the owner of a new slot, holding a new spillable block. */
	public OwnerFactory getOwnerFactory() {
		return key -> new Slot();
	}

	/** Runs the action on the block of every filled slot. */
	public void visit(Consumer<BaseBlock> action) {
		for (byte i = 0; i < 8; i++) {
			Owner2 owner = slots.get(i);
			if (owner != null && owner.getBlock() != null) {
				action.accept(owner.getBlock());
			}
		}
	}

	/** The eight slots of a block. */
	public static final class Slots {
		/** Taken while the slots change. */
		public final Object lock = new Object();
		private final Owner2[] owners = new Owner2[8];

		Slots() {
			for (int i = 0; i < owners.length; i++) {
				owners[i] = EMPTY;
			}
		}

		public Owner2 get(byte slot) {
			return owners[slot & 7];
		}

		/** The key a new slot owner is made for: the slot's index. */
		public Byte key(byte slot) {
			return (byte) (slot & 7);
		}

		public void put(Owner2 owner, byte slot) {
			owners[slot & 7] = owner;
		}
	}

	/** The owner of a slot that holds nothing. */
	private static final Owner2 EMPTY = new Owner2() {
		@Override
		public BaseBlock getBlock() {
			return null;
		}

		@Override
		public BaseTarget getItemSet() {
			return null;
		}
	};

	/** A slot holding a new spillable block and the items kept for it. */
	private static final class Slot implements Owner2 {
		private final SpillableBlock block;
		private final BaseTarget items;

		Slot() {
			this.block = new SpillableBlock(this);
			this.items = new PlainItemSet(this);
		}

		@Override
		public BaseBlock getBlock() {
			return block;
		}

		@Override
		public BaseTarget getItemSet() {
			return items;
		}
	}
}
