package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jogamp.java3d.Behavior;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnBehaviorPost;
import org.jogamp.java3d.WakeupOnElapsedFrames;
import org.jogamp.vecmath.Point3d;

/**
 * A surface drawn as many shapes under one branch group, of which a pick chooses the ones to show
 * (see {@link SelectionTask}): the shapes chosen are added one by one, then {@link #finish} ends
 * the pick. Shapes whose texture arrived fade in while they are registered (see
 * {@link AbstractAnimatedShape#startFade()}); the surface's own behavior drives the fading, frame
 * by frame.
 */
public abstract class Surface {

	/** Whether shapes fade in when their texture arrives; otherwise they appear at once. */
	public static boolean animated = true;

	/** Whether surfaces are shown inverted; kept with the settings. */
	public static boolean inverted = false;

	/** The most hidden shapes a surface keeps attached to its branch group; kept with the settings. */
	public static int count = 64;

	/** The mode a surface is in while it is not inverted, and the one flag sets start with. */
	public static final boolean DEFAULT_MODE = true;

	/** The highest number of shapes shown at once that the settings offer. */
	public static final int MIN = 64;

	/** Id posted to the fading behavior when a shape starts to fade in. */
	private static final int FADE_POST = 1;

	/** The group the shapes of the surface hang under. */
	public final BranchGroup branchGroup = new BranchGroup();

	/** The canvas the shader appearances of the shapes are made for. */
	public Canvas3D shaderKey;

	/** A detachable group for each shape that was ever shown. */
	private final Map<AbstractAnimatedShape, BranchGroup> holders = new HashMap<>();

	/** The shapes attached to the branch group, the longest attached first. */
	private final Set<AbstractAnimatedShape> attached = new LinkedHashSet<>();

	/** The shapes chosen by the pick under way. */
	private final Set<AbstractAnimatedShape> picked = new LinkedHashSet<>();

	/** The shapes fading in. */
	private final Set<AbstractAnimatedShape> fading = new LinkedHashSet<>();

	private final Fader fader = new Fader();

	protected Surface() {
		branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
		branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
		branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		fader.setSchedulingBounds(new BoundingSphere(new Point3d(), Double.POSITIVE_INFINITY));
		branchGroup.addChild(fader);
	}

	/** Whether the surface is in its default mode: it is unless surfaces are shown inverted. */
	public boolean isDefaultMode() {
		return inverted ? !DEFAULT_MODE : DEFAULT_MODE;
	}

	/** The shapes attached to the surface, shown or not. */
	public synchronized List<AbstractAnimatedShape> getShapes() {
		return new ArrayList<>(attached);
	}

	/** Adds a shape chosen by the pick under way, attaching it to the branch group when it is not. */
	public synchronized void addShape(AbstractAnimatedShape shape) {
		picked.add(shape);
		if (attached.remove(shape)) {
			attached.add(shape);
			return;
		}
		BranchGroup holder = holders.get(shape);
		if (holder == null) {
			holder = new BranchGroup();
			holder.setCapability(BranchGroup.ALLOW_DETACH);
			holder.addChild(shape.transformGroup);
			holders.put(shape, holder);
		}
		branchGroup.addChild(holder);
		attached.add(shape);
	}

	/**
	 * Ends the pick under way: of the shapes it did not choose, those attached the longest are
	 * detached until at most {@link #count} of them are left; with redraw the host draws again.
	 */
	public void finish(GameHost host, boolean redraw) {
		synchronized (this) {
			int hidden = 0;
			for (AbstractAnimatedShape shape : attached) {
				if (!picked.contains(shape)) {
					hidden++;
				}
			}
			Iterator<AbstractAnimatedShape> it = attached.iterator();
			while (hidden > Math.max(0, count) && it.hasNext()) {
				AbstractAnimatedShape shape = it.next();
				if (picked.contains(shape)) {
					continue;
				}
				holders.get(shape).detach();
				fading.remove(shape);
				it.remove();
				hidden--;
			}
			picked.clear();
		}
		if (redraw && host != null) {
			host.redraw();
		}
	}

	/** Lets the shape fade in, frame by frame, until it is fully shown. */
	public void register(AbstractAnimatedShape shape) {
		synchronized (this) {
			fading.add(shape);
		}
		if (fader.isLive()) {
			fader.postId(FADE_POST);
		}
	}

	/** Steps the fading shapes; those fully shown leave the set. @return whether any are left. */
	private synchronized boolean stepFading(long now) {
		fading.removeIf(shape -> shape.update(now));
		return !fading.isEmpty();
	}

	private synchronized boolean isFading() {
		return !fading.isEmpty();
	}

	/** Wakes at every frame while shapes fade in, else when a shape is registered. */
	private final class Fader extends Behavior {

		@Override
		public void initialize() {
			wakeupOn(isFading() ? new WakeupOnElapsedFrames(0) : new WakeupOnBehaviorPost(this, FADE_POST));
		}

		@Override
		public void processStimulus(Iterator<WakeupCriterion> criteria) {
			boolean more = stepFading(System.currentTimeMillis());
			wakeupOn(more ? new WakeupOnElapsedFrames(0) : new WakeupOnBehaviorPost(this, FADE_POST));
		}
	}
}
