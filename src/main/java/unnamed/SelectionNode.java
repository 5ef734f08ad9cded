/*
 * Async step that gathers one picked node and returns it as its result. It accepts any
 * NodeWrapper, which toNode turns into a PickState at the projected origin with mouse-click
 * policy, and any PickState that carries a node. Each drag passes the PickState to the inherited
 * add, logging any failure. compute returns the first history entry when it is a PickState, and
 * null otherwise. The step asks for a mouse listener.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.util.List;

public class SelectionNode extends AsyncStep {
	private static final String[] messages5;
	@Override
	public List<ComponentSpec> createItems() {
		// Offers a single PickState component, labelled with getLabel.
		return CollectionUtil.toList(new ComponentSpec[]{new ComponentSpec(PickState.class, getLabel(), null)});
	}
	@Override
	public Messages getLabel() {
		return new Messages(messages5[0]);
	}
	@Override
	public String getKey() {
		return "";
	}
	@Override
	public boolean canAccept(Object candidate) {
		// Any NodeWrapper is accepted without further checks, while a PickState is accepted only
		// when it has a node.
		if (candidate instanceof NodeWrapper) {
			return true;
		}
		if (candidate instanceof PickState) {
			PickState pickState = (PickState)candidate;
			if (pickState.getNode() != null) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected boolean needsMouseListener() {
		return true;
	}
	@Override
	protected boolean onDrag(PickState pickState) {
		try {
			// Any exception from the cast or from add is logged and swallowed, and the drag still
			// reports true.
			add((Behavior)pickState);
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
		}
		return true;
	}
	@TypeUseMarker
	public PickState getSelectedNode() {
		// Only history index 0 is read, so when there are several entries the earliest one is
		// returned.
		if (!history.isEmpty()) {
			Behavior first = history.get(0);
			if (first instanceof PickState) {
				return (PickState)first;
			}
		}
		return null;
	}
	@Override
	public Object compute() {
		PickState selected = getSelectedNode();
		if (selected != null) {
			Log.LOG.debug(messages5[1] + selected);
		}
		// Null when nothing has been picked or the first entry is not a PickState.
		return selected;
	}
	@Override
	public Behavior toNode(Object source) {
		if (source instanceof NodeWrapper) {
			NodeWrapper wrapper = (NodeWrapper)source;
			MutablePoint3d origin = wrapper.getOrigin().getPoint();
			// The wrapper's origin point is passed through its projector before it becomes the
			// pick position.
			MutablePoint3d projected = wrapper.getProjector().applyTo(origin, false);
			return new PickState(projected, PickPolicy.MOUSE_CLICK);
		}
		// Every other source type uses the base class conversion.
		return super.toNode(source);
	}
	
	static {
		// Two message slots, filled by the same chunk scheme as the other packed tables: a preset
		// first length, then one length char before each following chunk.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 26;
		int offset = -1;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else do {
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength).toCharArray(), 46);
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			}
		} while (offset < packedLength);
		messages5 = decoded;
	}
	
	// Decodes an obfuscated string constant with the given key.
	private static String decode(char[] chars, int key) {
		// Each char is XORed in place with key XOR a mask cycling by index mod 7, and the result
		// is interned.
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: {
				mask = 58;
				break;
			}
			case 1: {
				mask = 99;
				break;
			}
			case 2: {
				mask = 75;
				break;
			}
			case 3: {
				mask = 24;
				break;
			}
			case 4: {
				mask = 18;
				break;
			}
			case 5: {
				mask = 106;
				break;
			}
			default: {
				mask = 61;
				break;
			}
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
