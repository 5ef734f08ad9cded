/*
 * Progress task whose update stores the value and message, sends a non-null value to any listener
 * as exact progress, and appends a non-null message to storage.
 */
package unnamed;

import annotations2.TypeUseMarker;

class ProgressCallbackTask extends ProgressTask {

	final Document4 owner;

	ProgressCallbackTask(Document4 owner, ProgressPanel pan) {
		super(pan);
		this.owner = owner;
	}

	@Override
	public void update(@TypeUseMarker Float value, @TypeUseMarker String value2) {

		this.getStorage().accept(value, value2);
		if (value != null) {
			if (this.listener != null) {
				this.listener.setProgressExact(value);
			}
		}
		if (value2 != null) {

			this.storage.addMessage(value2);
		}

	}
}
