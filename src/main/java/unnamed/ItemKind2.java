package unnamed;

import java.awt.event.ActionListener;

/**
 * The kinds of the entries of the notification tray, each a template that makes its entry from
 * the arguments handed to {@link EventDispatcher#createFromArgs(Object...)}:
 * <ul>
 * <li>{@link #MESSAGE}: a title;</li>
 * <li>{@link #MESSAGEWITHACTION}: a text and the listener of the entry's action;</li>
 * <li>{@link #PROGRESSBAR}: a title and a progress (percent, negative for none);</li>
 * <li>{@link #SUBSCRIPTIONNOTIFICATION}: the event and the file of a subscription.</li>
 * </ul>
 * {@link #FULL_LIST} and {@link #SELECT_INDEX} are the kinds of the events of item tables (a new
 * list, a selected row); they make no tray entry.
 */
public enum ItemKind2 implements ItemTemplate {
	MESSAGE,
	MESSAGEWITHACTION,
	PROGRESSBAR,
	SUBSCRIPTIONNOTIFICATION,
	FULL_LIST,
	SELECT_INDEX;

	@Override
	public boolean tryExecute(Object... params) {
		switch (this) {
		case MESSAGE:
			return params.length == 1 && params[0] instanceof String;
		case MESSAGEWITHACTION:
			return params.length == 2 && params[0] instanceof String && params[1] instanceof ActionListener;
		case PROGRESSBAR:
			return params.length == 2 && params[0] instanceof String && (params[1] == null || params[1] instanceof Float);
		case SUBSCRIPTIONNOTIFICATION:
			return params.length == 2 && params[0] instanceof EventType2 && params[1] instanceof FileEntry2;
		default:
			return false;
		}
	}

	@Override
	public Reporter execute(EventDispatcher eventDispatcher, Object... params) {
		if (!tryExecute(params)) {
			throw new IllegalArgumentException(name());
		}
		switch (this) {
		case MESSAGE: {
			MessageListPanel entry = new MessageListPanel(eventDispatcher);
			entry.setTitle((String) params[0]);
			return entry;
		}
		case MESSAGEWITHACTION: {
			ItemPanel entry = new ItemPanel(eventDispatcher);
			entry.logLine((String) params[0]);
			entry.addActionListener((ActionListener) params[1]);
			return entry;
		}
		case PROGRESSBAR: {
			ProgressRowPanel entry = new ProgressRowPanel(eventDispatcher);
			entry.setTitle((String) params[0]);
			entry.setProgress(params[1] == null ? Float.valueOf(-1f) : (Float) params[1]);
			return entry;
		}
		default:
			return eventDispatcher.createFromTemplate((EventType2) params[0], (FileEntry2) params[1]);
		}
	}
}
