package unnamed;

import java.util.Date;

public class EditSession {
	public Scheduler active = null;
	public Scheduler pending = null;
	public boolean started = false;
	public EditAction action = null;
	public Date timestamp = null;
	public AppContext host = null;

	public EditSession(AppContext host) {
		this.host = host;
	}

	public void reset() {
		active = null;
		pending = null;
		started = false;
		timestamp = null;
		action = null;
	}

	public boolean isComplete() {
		if (!started) {
			return false;
		}

		if (host == null) {
			return false;
		}

		if (active == null) {
			return false;
		}

		if (pending == null) {
			return false;
		}

		if (timestamp == null) {
			return false;
		}

		if (active.isDue(timestamp)) {
			return false;
		}

		if (pending.isDue(timestamp)) {
			return false;
		}

		if (!pending.canAccept(this)) {
			return false;
		}

		return true;
	}

	public boolean begin(EditAction action, Scheduler task, Date when) {
		started = false;

		if (task == null) {
			return false;
		}

		switch (action) {
		case CUT:
			if (!task.isPaused()) {
				return false;
			}
			break;
		default:
			break;
		}

		if (!task.isRunning()) {
			return false;
		}

		this.action = action;
		this.active = task;
		this.timestamp = when;
		return true;
	}

	public boolean isExpired(Date when) {
		return false;
	}
}
