package unnamed;

import java.util.EventListener;

/**
 * Observer of the steps of a scan: it begins, pauses, resumes, is updated, ends or is cancelled.
 */
public interface Observer2 extends EventListener {

	void onBegin(TreeEvent event);

	void onPause(TreeEvent event);

	void onResume(TreeEvent event);

	void onUpdate(TreeEvent event);

	void onEnd(TreeEvent event);

	void onCancel(TreeEvent event);
}
