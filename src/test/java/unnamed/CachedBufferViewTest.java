package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CachedBufferViewTest {

	private static CachedBufferView view() {
		return new CachedBufferView() {
			@Override
			protected boolean applyChange(PanoramaView view, boolean active) {
				return false;
			}

			@Override
			public String getTypeName() {
				return "";
			}

			@Override
			public String getLabel() {
				return "";
			}

			@Override
			public String getHelpText() {
				return "";
			}

			@Override
			public String getShortName() {
				return "";
			}
		};
	}

	/** A second owner that doesn't wait is refused and leaves the buffers with the first one. */
	@Test
	void acquireWithoutWaitingLeavesTheBuffersWithTheirOwner() {
		CachedBufferView view = view();
		Object first = new Object();
		assertTrue(view.acquire(false, false, first));
		view.syncBusy();
		assertFalse(view.acquire(false, false, new Object()));
		assertSame(first, view.getOwner());
		assertTrue(view.isBusy());
	}
}
