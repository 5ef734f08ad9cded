package unnamed;

import java.util.EventListener;

/**
 * Listens to the life of a task: opened (started again), updated (progress or status), entered
 * (resumed), exited (paused), done, failed (cancelled) and closed.
 */
public interface ContextSource extends EventListener {

	void onOpen(DragEvent event);

	void onClose(DragEvent event);

	void onUpdate(DragEvent event);

	void onDone(DragEvent event);

	void onEnter(DragEvent event);

	void onExit(DragEvent event);

	void onFail(DragEvent event);
}
