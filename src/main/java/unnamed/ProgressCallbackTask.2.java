package unnamed;

import annotations2.TypeUseMarker;

/* A task that passes progress updates on to its storage, the progress panel and the log. */
	class ProgressCallbackTask extends ProgressTask
	{
		
		/* *** CONSTRUCTORS *** */
		ProgressCallbackTask(Document4 document, ProgressPanel panel) { super(panel); owner = document; }
		
		/* *** DEFAULT METHODS *** */
		@Override public void update(@TypeUseMarker Float p, @TypeUseMarker String message)
		{
			super.getStorage().accept(p, message);
			if (p != null && listener != null) listener.setProgressExact(p);
			if (message != null) BasePanel2.log(message);
		}
		
		/* *** INSTANCE VARIABLES *** */
		final Document4 owner;
	}
