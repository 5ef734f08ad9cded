package unnamed;

import geometry.Matrix4;

/**
 * Applies display effects to documents.
 */
public final class EffectUtils {

	private EffectUtils() {
	}

	/**
	 * Scales the transform of the document by {@code scale} and moves it by ({@code offsetX},
	 * {@code offsetY}) in its plane, then reports {@code progress} on the task. Documents that cannot be
	 * transformed are left as they are.
	 */
	public static void applyEffect(Document2 document, float scale, double offsetX, double offsetY, ProgressTask task,
			float progress, boolean notify) {
		if (document == null || !document.isTransformable()) {
			return;
		}
		Matrix4 transform = document.getTransform();
		if (transform == null) {
			return;
		}
		Matrix4 effect = new Matrix4();
		effect.setIdentity();
		effect.setScale(scale);
		effect.m03 = (float) offsetX;
		effect.m13 = (float) offsetY;
		transform.mul(effect, transform);
		if (notify && task != null) {
			task.getStorage().setProgress(progress);
		}
	}
}
