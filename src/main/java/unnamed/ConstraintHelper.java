package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Group;

/**
 * Class used to assist in translating constraint changes into other actions
 */
public class ConstraintHelper {

	public static final PropertyStore store = new PropertyStore();
	public static final String AXIS_X_KEY, AXIS_Y_KEY, AXIS_Z_KEY, PLANE_XY_KEY, PLANE_YZ_KEY, PLANE_XZ_KEY;

	private boolean zLocked = false;
	private boolean yLocked = false;
	private boolean xLocked = false;
	public int primaryIndex = 0;
	public int secondaryIndex = 0;
	public boolean snapEnabled = false;
	public RenderMode mode = RenderMode.DEFAULT;
	public boolean hovered = false, highlighted = false, selectedFlag = false;
	public boolean modified = false;
	private boolean constrainedZ = false;
	private boolean constrainedY = false;
	private boolean constrainedX = false;
	private MutablePoint3d origin;
	private ClickEvent frame;
	private boolean inverted = false;
	private PropertyStore tempStore = new PropertyStore();
	private Object userData = null;      //This is a user-assigned object for storing temporary user data state when performing operations
	private Item2 target;
	private boolean pending = false;

	private boolean handleVisible;
	private FilteredOverlay handle;
	private List<TransferListener> listeners = new CopyOnWriteArrayList<>();
	private static ConstraintHelper instance;

	/**
	 * @return The origin
	 */
	public MutablePoint3d getOrigin() {
		return origin;
	}

	/**
	 * @param origin The Origin to set
	 */
	public void setOrigin(MutablePoint3d origin) {
		this.origin = origin;
	}

	/**
	 * @param cf The Frame to set
	 */
	public void setFrame(@TypeUseAnnotation ClickEvent cf) {
		this.frame = cf;
	}

	/**
	 * @return The frame
	 */
	public ClickEvent getFrame() {
		return frame;
	}

	public void addListener(TransferListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TransferListener listener) {
		if(!listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);
	}

	/**
	 * @param state the change state to notify the listener of
	 */
	public void notifyListeners(@TypeUseAnnotation ConstraintState state) {
		TransferEvent event = new TransferEvent(this, state);
		for(TransferListener listener : listeners) {
			listener.onTransfer(event);
		}
	}

	public boolean isHandleVisible() {
		return handleVisible;
	}

	/**
	 * Updates the current state of the helper
	 *
	 * @param visible    Whether to show the info handle
	 * @param viewMode   The current mode
	 * @param targetMode the alternative mode
	 */
	public void updateHandle(boolean visible, PathKey viewMode, PathKey targetMode) {
		if(handleVisible != visible) {
			AppContext.getOverlayManager().removeOverlay(handle);
		}

		handleVisible = visible;

		if(handleVisible && (handle == null || AppContext.getOverlayManager().getOverlay() != handle)) {
			String str = Messages.format(strings[14], targetMode.getLabel(), viewMode.getLabel());
			TextIcon handle = new TextIcon(str, 100, 15);
			handle.setBackgroundColor(Color.red.darker());
			this.handle = handle;
			AppContext.getOverlayManager().addOverlay(this.handle);
		}
	}

	public boolean isTransforming() {
		if(mode == null) {
			return false;
		}

		switch(mode) {
			case TRANSLATE:
			case ROTATE:
				return true;
			case DEFAULT:
			default:
				return false;
		}
	}

	/**
	 * Returns true if the helper is inverting
	 */
	public boolean isInverted() {
		return inverted;
	}

	/**
	 * Sets whether the helper is inverting
	 */
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * Returns whether the current document may be edited in the given view,
	 * or true if the X axis is locked.
	 */
	public boolean canEdit(@TypeUseAnnotation EditorView view) {
		Document2 document = getDefaultNode();
		boolean editable = false;
		if(document != null && hovered) {
			editable = canEdit(document, view);
		}
		if(!isXLocked() && !editable) {
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the given document may be edited in the given view
	 */
	public boolean canEdit(Document2 document, @TypeUseAnnotation EditorView view) {
		ViewSettings settings = view.getSettings();
		if(document != null && settings != null && settings.visible) {
			if(!view.contains(document)) {
				return false;
			}
			if(!settings.editable) {
				return false;
			}
			if(!(frame != null && frame.isActive() && !frame.isShiftDown() && !frame.isControlDown())) {
				return false;
			}
			boolean allowed;
			if(ModeUtil.isTransformMode(getMode())) {
				allowed = document.isTransformable();
			} else {
				allowed = document.isEditableIn(view, true, true);
			}
			if(allowed) {
				if(document instanceof Item2 && ((Item2) document).isPinned()) {
					if(getMode() == RenderMode.DEFAULT) {
						return true;
					}
				} else if(document.isEditable()) {
					return true;
				}
				if(getMode() != RenderMode.DEFAULT) {
					return true;
				}
				if(isZLocked()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns whether the helper is pending (an editor of a position holds it): elements are then
	 * neither picked nor dropped
	 */
	public boolean isPending() {
		return pending;
	}

	/**
	 * Sets the pending state
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * @return whether the X axis is locked
	 */
	public boolean isXLocked() {
		return xLocked;
	}

	/**
	 * @return whether the Y axis is locked
	 */
	public boolean isYLocked() {
		return yLocked;
	}

	/**
	 * @return whether the Z axis is locked
	 */
	public boolean isZLocked() {
		return zLocked;
	}

	/**
	 * Returns whether the X axis is constrained.
	 *
	 * @return true if the X axis is constrained, false otherwise
	 */
	public boolean isConstrainedX() {
		return constrainedX;
	}

	/**
	 * Returns whether the Y axis is constrained.
	 *
	 * @return true if the Y axis is constrained, false otherwise
	 */
	public boolean isConstrainedY() {
		return constrainedY;
	}

	/**
	 * Returns whether the Z axis is constrained.
	 *
	 * @return true if the Z axis is constrained, false otherwise
	 */
	public boolean isConstrainedZ() {
		return constrainedZ;
	}

	/**
	 * Sets whether the helper is locked in the x direction
	 *
	 * @param xLocked Whether it is locked
	 */
	public void setXLocked(boolean xLocked) {
		this.xLocked = xLocked;
	}

	/**
	 * Sets whether the helper is locked in the y direction
	 *
	 * @param yLocked Whether it is locked
	 */
	public void setYLocked(boolean yLocked) {
		this.yLocked = yLocked;
	}

	/**
	 * Sets whether the helper is locked in the z direction
	 *
	 * @param zLocked Whether it is locked
	 */
	public void setZLocked(boolean zLocked) {
		this.zLocked = zLocked;
	}

	/**
	 * Returns current helper axis constraints.
	 *
	 * @return 3 element boolean array showing helper axes, all false if all three are set
	 */
	public boolean[] getConstraintFlags() {
		boolean[] axes = new boolean[3];
		axes[0] = isConstrainedX();
		axes[1] = isConstrainedY();
		axes[2] = isConstrainedZ();

		if(axes[0] && axes[1] && axes[2]) {
			axes[0] = false;
			axes[1] = false;
			axes[2] = false;
		}

		return axes;
	}

	/**
	 * Sets whether the helper is constrained in the x direction
	 *
	 * @param constrained Whether it is constrained
	 */
	public void setConstrainedX(boolean constrained) {
		this.constrainedX = constrained;
		notifyListeners(ConstraintState.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
	}

	/**
	 * Sets whether the helper is constrained in the y direction
	 *
	 * @param constrained Whether it is constrained
	 */
	public void setConstrainedY(boolean constrained) {
		this.constrainedY = constrained;
		notifyListeners(ConstraintState.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
	}

	/**
	 * Sets whether the helper is constrained in the z direction
	 *
	 * @param constrained Whether it is constrained
	 */
	public void setConstrainedZ(boolean constrained) {
		this.constrainedZ = constrained;
		notifyListeners(ConstraintState.SUPER_CONSTRAINT_ON_AXIS_MODIFIED);
	}

	/**
	 * @return the target
	 */
	public Item2 getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(Item2 target) {
		this.target = target;
	}

	/**
	 * @return an object representing an arbitrary state in use during constraint operations
	 */
	public Object getUserData() {
		return userData;
	}

	/**
	 * @param data An object which can be used during constraint operations to store state data
	 */
	public void setUserData(Object data) {
		userData = data;
	}

	/**
	 * @return Gets the temporary user-assigned property store
	 */
	public PropertyStore getStore() {
		return tempStore;
	}

	/**
	 * @return the current document of the selection manager
	 */
	public Document2 getDefaultNode() {
		return SelectionManager.getCurrentDocument();
	}

	/**
	 * @return the mode
	 */
	public RenderMode getMode() {
		return CollectionUtil.mapOrDefault(this, (helper) -> helper.mode, RenderMode.DEFAULT);
	}

	/**
	 * @return the current instance
	 */
	@TypeUseAnnotation
	public static ConstraintHelper getInstance() {
		if(instance == null) {
			instance = new ConstraintHelper();
		}

		return instance;
	}

	/**
	 * Gets the renderer's current transform mode
	 */
	public static RenderMode getCurrentMode() {
		return getInstance().mode;
	}

	/**
	 * Creates a new helper.
	 */
	public ConstraintHelper() {
		Log.LOG.debug(strings[4]);
	}

	/**
	 * Resets the axis locks, the target, the user data, the temporary store and the info handle
	 */
	public void reset() {
		this.xLocked = false;
		this.yLocked = false;
		this.zLocked = false;
		this.target = null;
		this.userData = null;
		this.tempStore.clear();
		updateHandle(false, null, null);
	}

	/**
	 * Draws the direction line at the first or last point of the topology.
	 *
	 * @param d    the topology whose points are used
	 * @param type index of the point
	 * @param flag when set nothing is drawn
	 */
	public void drawEndHandles(Topology d, int type, boolean flag, Group group,
	                           Color color, GameHost host) {
		String id = strings[12];
		List<MutablePoint3f> list = d.getPoints(id, (Matrix4) null);
		if((type >= 0) && (type < list.size()) && !flag) {
			// Only the first and the last point get a direction line.
			if((type == 0) || (type == (list.size() - 1))) {
				String opId = strings[39];
				int offsetAt = type == 0 ? type : Math.max(0, list.size() - 2);
				Vector3Double vec = d.getDirection(opId, offsetAt, null);
				drawPointDirection(group, list.get(type), vec,
						AppearanceFactory.whiteColor, strings[11], host, "");
			}
		}
	}

	/**
	 * Draws the axis lines and plane markers recorded in the shared store.
	 *
	 * @param mat optional transform applied to the axes and points
	 */
	public static void drawStored(Group group, GameHost host,
	                              boolean genRotate, boolean rotate, String name, Color color, Matrix4 mat,
	                              PathKey handler) {
		if(store != null && store.size() != 0) {
			Frame2 frame = SelectionManager.getFrame(handler);
			Vector3Float f1 = frame.getXAxis();
			Vector3Float f2 = frame.getYAxis();
			Vector3Float f3 = frame.getZAxis();
			if(mat != null) {
				// Transform copies of the axes.
				f1 = new Vector3Float(f1);
				mat.transform(f1);
				f2 = new Vector3Float(f2);
				mat.transform(f2);
				f3 = new Vector3Float(f3);
				mat.transform(f3);
			}
			String outputStr = strings[38];
			for(int i = 0; i < store.size(); i++) {
				String key = (String) store.keyAt(i);
				outputStr += key + strings[34];
				if(key.equals(AXIS_X_KEY) || key.equals(AXIS_Y_KEY) || key.equals(AXIS_Z_KEY)) {
					MutablePoint3f p3 = (MutablePoint3f) store.getValue(key);
					if(p3 == null) {
						continue;
					}
					String axis1 = AXIS_X_KEY.equals(key) ? strings[22] : AXIS_Y_KEY
							.equals(key) ? strings[36] : strings[6];
					Vector3Float direction = AXIS_X_KEY.equals(key) ? f1
							: AXIS_Y_KEY.equals(key) ? f2 : f3;
					if(mat != null) {
						// Transform a copy of the stored point.
						MutablePoint3f newPos = new MutablePoint3f(p3);
						mat.transform(newPos);
						p3 = newPos;
					}
					drawPointAlong(group, p3, direction, color, axis1, host, name);
				} else if(key.equals(PLANE_XY_KEY) || key.equals(PLANE_YZ_KEY) || key.equals(PLANE_XZ_KEY)) {
					MutablePoint3f[] points = (MutablePoint3f[]) store.getValue(key);
					if(points == null) {
						continue;
					}
					// Retrieve the points and the plane axes
					String dir1 = PLANE_YZ_KEY.equals(key) ? strings[36] : PLANE_XY_KEY
							.equals(key) ? strings[1] : strings[1];
					String dir2 = PLANE_YZ_KEY.equals(key) ? strings[9] : PLANE_XY_KEY
							.equals(key) ? strings[36] : strings[9];
					Vector3Float l3f = PLANE_YZ_KEY.equals(key) ? f2 : PLANE_XY_KEY
							.equals(key) ? f1 : f1;
					Vector3Float down3f = PLANE_YZ_KEY.equals(key) ? f3 : PLANE_XY_KEY
							.equals(key) ? f2 : f3;
					MutablePoint3f start = points[0];
					MutablePoint3f end = points[1];
					if(mat != null) {
						// Transform copies of the stored points.
						start = new MutablePoint3f(points[0]);
						mat.transform(start);
						end = new MutablePoint3f(points[1]);
						mat.transform(end);
					}
					drawPlaneMarkerFromCoords(group, start.x, start.y, start.z, end
							.x, end.y, end.z, l3f.x, l3f.y, l3f.z,
							down3f.x, down3f.y, down3f.z, color, dir1, dir2, host, name);
				}
			}
		}
	}

	/**
	 * Draws a line through the point along the vector.
	 *
	 * @param point3d  the point on the line
	 * @param vector3d the direction of the line
	 * @param color    the line color
	 * @param axis     the item id of the line
	 * @param host     the host
	 * @param name     the group id
	 */
	public static void drawPointVector(Group group, MutablePoint3d point3d,
	                                   Vector3Double vector3d, Color color, String axis, ViewMode mode, GameHost host,
	                                   String name) {
		if(point3d == null || vector3d == null) {
			return;
		}
		drawLineSegment(group, point3d.x, point3d.y, point3d.z, vector3d.x, vector3d.y,
				vector3d.z, color, axis, host, name);
	}

	/**
	 * Draws a line through the point along the vector.
	 *
	 * @param position the point on the line
	 */
	public static void drawPointAlong(Group group, MutablePoint3f position,
	                                  Vector3Float vec, Color color, String name, GameHost host,
	                                  String id) {
		if(position == null || vec == null) {
			return;
		}
		drawLineSegment(group, position.x, position.y, position.z, vec.x, vec.y,
				vec.z, color, name, host, id);
	}

	/**
	 * Draws a line through the point along the vector.
	 */
	public static void drawPointFrame(Group group, MutablePoint3d point,
	                                  Vector3Float vec, Color color, String id, GameHost host,
	                                  String groupId) {
		if(point == null || vec == null) {
			return;
		}
		drawLineSegment(group, point.x, point.y, point.z, vec.x, vec.y, vec.z,
				color, id, host, groupId);
	}

	/**
	 * Draws a line through the point along the vector.
	 */
	public static void drawPointDirection(Group group, MutablePoint3f point,
	                                      Vector3Double direction, Color color, String id, GameHost host, String groupId) {
		if(point == null || direction == null) {
			return;
		}
		drawLineSegment(group, point.x, point.y, point.z, direction.x, direction.y,
				direction.z, color, id, host, groupId);
	}

	/**
	 * Draws a long line through (x1, y1, z1) along the direction (x2, y2, z2)
	 */
	public static void drawLineSegment(Group group, double x1, double y1,
	                                   double z1, double x2, double y2, double z2, Color color,
	                                   String name, GameHost host, String id) {
		double arrowLength = 1000.0;
		GroupFactory.addLine(group, x1 - arrowLength * x2, y1 - arrowLength * y2, z1 - arrowLength * z2,
				x1 + arrowLength * x2, y1 + arrowLength * y2, z1 + arrowLength * z2, color, name, false, 0,
				false, host, false, false, false, id);
	}

	/**
	 * Draws plane marker with the specified values
	 */
	public static void drawPlaneMarker(Group group, MutablePoint3f pivot,
	                                   MutablePoint3f point, Vector3Float along, Vector3Float upAxis,
	                                   Color color, String mode1, String mode2, GameHost host,
	                                   String id) {
		if(null == pivot || null == point || null == along || null == upAxis) {
			return;
		}
		// Draw primary axis line.
		drawPointAlong(group, pivot, along, color, mode1, host, id);
		// Draw secondary axis line.
		drawPointAlong(group, pivot, upAxis, color, mode2, host, id);
		// Project the pivot-to-point vector onto both axes.
		Vector3Float dirA = Geometry2.subtract(pivot, point);
		float factorA = (float) Geometry2.dot((Vector3Base) dirA, (Vector3Base) along);
		float factorB = (float) Geometry2.dot((Vector3Base) dirA, (Vector3Base) upAxis);
		MutablePoint3f interX = new MutablePoint3f(pivot.x + factorA * along.x, pivot.y + factorA
				* along.y, pivot.z + factorA * along.z);
		MutablePoint3f interY = new MutablePoint3f(pivot.x + factorB * upAxis.x, pivot.y + factorB
				* upAxis.y, pivot.z + factorB * upAxis.z);
		// Draw line from the point to the projection on the primary axis.
		double x1 = point.x;
		double y1 = point.y;
		double z1 = point.z;
		double x2 = interX.x;
		double y2 = interX.y;
		double z2 = interX.z;
		String itemId = strings[3];
		GroupFactory.addLine(group, x1, y1, z1, x2, y2, z2, color, itemId, false, 0,
				false, host, false, false, false, id);
		// Draw line from the point to the projection on the secondary axis.
		x1 = point.x;
		y1 = point.y;
		z1 = point.z;
		x2 = interY.x;
		y2 = interY.y;
		z2 = interY.z;
		itemId = strings[18];
		GroupFactory.addLine(group, x1, y1, z1, x2, y2, z2, color, itemId, false, 0,
				false, host, false, false, false, id);
		// Build the polygon corners.
		List<MutablePoint3f> vectors = new ArrayList<>();
		MutablePoint3f v0 = new MutablePoint3f(pivot);
		vectors.add(v0);
		vectors.add(interX);
		vectors.add(point);
		vectors.add(interY);
		// Draw the polygon.
		itemId = strings[42];
		GroupFactory
				.addPolygon(group, vectors, color, itemId, false, true, host, false, false, false, id);
	}

	/**
	 * Draws plane marker with the specified values.
	 */
	public static void drawPlaneMarkerFromCoords(Group group, double x1,
	                                             double y1, double z1, double x2, double y2, double z2, double xAxisX,
	                                             double xAxisY, double xAxisZ, double yAxisX, double yAxisY,
	                                             double yAxisZ, Color color, String mode1, String mode2,
	                                             GameHost host, String id) {
		// Draw primary axis line.
		drawLineSegment(group, x1, y1, z1, xAxisX, xAxisY, xAxisZ, color,
				mode1, host, id);
		// Draw secondary axis line.
		drawLineSegment(group, x1, y1, z1, yAxisX, yAxisY, yAxisZ, color,
				mode2, host, id);
		double xLength = Math.sqrt(xAxisX * xAxisX + xAxisY * xAxisY
				+ xAxisZ * xAxisZ);
		double yLength = Math.sqrt(yAxisX * yAxisX + yAxisY * yAxisY
				+ yAxisZ * yAxisZ);
		xAxisX /= xLength;
		xAxisY /= xLength;
		xAxisZ /= xLength;
		yAxisX /= yLength;
		yAxisY /= yLength;
		yAxisZ /= yLength;
		// Project the vector from the first to the second point onto both normalized axes.
		double xValX = x2 - x1;
		double xValY = y2 - y1;
		double xValZ = z2 - z1;
		double yValX = x2 - x1;
		double yValY = y2 - y1;
		double yValZ = z2 - z1;
		double dotProductPrimary = Geometry2.dotProduct(xValX, xValY, xValZ, xAxisX,
				xAxisY, xAxisZ);
		double dotProductSecondary = Geometry2.dotProduct(yValX, yValY, yValZ, yAxisX,
				yAxisY, yAxisZ);
		// Draw line from the second point to the projection on the primary axis.
		double pointX = x1 + (dotProductPrimary * xAxisX);
		double pointY = y1 + (dotProductPrimary * xAxisY);
		double pointZ = z1 + (dotProductPrimary * xAxisZ);
		String itemId = strings[18];
		GroupFactory.addLine(group, x2, y2, z2, pointX, pointY, pointZ, color, itemId,
				false, 0, false, host, false, false, false, id);
		// Draw line from the second point to the projection on the secondary axis.
		pointX = x1 + (dotProductSecondary * yAxisX);
		pointY = y1 + (dotProductSecondary * yAxisY);
		pointZ = z1 + (dotProductSecondary * yAxisZ);
		itemId = strings[18];
		GroupFactory.addLine(group, x2, y2, z2, pointX, pointY, pointZ, color, itemId,
				false, 0, false, host, false, false, false, id);
		// Build the polygon corners.
		List<MutablePoint3f> vectors = new ArrayList<>();
		vectors.add(new MutablePoint3f((float) x1, (float) y1, (float) z1));
		pointX = x1 + (dotProductPrimary * xAxisX);
		pointY = y1 + (dotProductPrimary * xAxisY);
		pointZ = z1 + (dotProductPrimary * xAxisZ);
		vectors.add(new MutablePoint3f((float) pointX, (float) pointY, (float) pointZ));
		vectors.add(new MutablePoint3f((float) x2, (float) y2, (float) z2));
		pointX = x1 + (dotProductSecondary * yAxisX);
		pointY = y1 + (dotProductSecondary * yAxisY);
		pointZ = z1 + (dotProductSecondary * yAxisZ);
		vectors.add(new MutablePoint3f((float) pointX, (float) pointY, (float) pointZ));
		// Draw the polygon.
		itemId = strings[15];
		GroupFactory
				.addPolygon(group, vectors, color, itemId, false, false, host, false, false, false, id);
	}

	/**
	 * Gets the intersection point using the constrained values, position, and
	 * render item.
	 *
	 * @param p0            point
	 * @param p1            point
	 * @param axis          vector
	 * @param handler       the item to base the frame on
	 * @param setupMode     whether to compute the end point from the opposite point
	 * @param oppositePoint the opposite end of the axis
	 * @return wrapper for ending points (target and offset)
	 */
	public MutablePoint3d[] computeConstrainedPoints(MutablePoint3f p0,
	                                                 MutablePoint3f p1, MutablePoint3d offset, Vector3Double axis,
	                                                 MutablePoint3d vertex, PathKey handler, boolean setupMode,
	                                                 MutablePoint3d oppositePoint) {
		Vector3Double point = new Vector3Double(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z); // axis distance vector
		Vector3Double direction = new Vector3Double(point);
		if(point.lengthSquared() != 0) {
			direction.normalize();
		} else {
			// Zero-length movement: fall back to the X direction.
			direction = new Vector3Double(1d, 0d, 0d);
		}
		Frame2 frame = SelectionManager.getFrame(handler);
		Vector3Float xAxis = frame.getXAxis();
		Vector3Float yAxis = frame.getYAxis();
		Vector3Float zAxis = frame.getZAxis();
		MutablePoint3d endPoint = null;
		MutablePoint3d initialPoint = null;
		if(offset != null) {
			initialPoint = Geometry2.projectOntoPlane(offset, p0, direction, false);
			if(Geometry2.separation(p0, initialPoint) != null) {
				// Inverting disables the axis locks.
				boolean reverseLock = isInverted();
				boolean keepXLock = reverseLock ? false : isConstrainedX();
				boolean keepYLock = reverseLock ? false : isConstrainedY();
				boolean keepZLock = reverseLock ? false : isConstrainedZ();
				if(keepXLock) {
					initialPoint = Geometry2.closestPoint(initialPoint, xAxis, p0,
							xAxis);
					store.put(AXIS_X_KEY, new MutablePoint3f(p0));
				} else if(keepYLock) {
					initialPoint = Geometry2.closestPoint(initialPoint, yAxis, p0,
							yAxis);
					store.put(AXIS_Y_KEY, new MutablePoint3f(p0));
				} else if(keepZLock) {
					initialPoint = Geometry2.closestPoint(initialPoint, zAxis, p0,
							zAxis);
					store.put(AXIS_Z_KEY, new MutablePoint3f(p0));
				}
			}
			// The end point is the initial point moved by the distance vector.
			endPoint = new MutablePoint3d(initialPoint.x + point.x, initialPoint.y
					+ point.y, initialPoint.z + point.z);
		} else {
			if(setupMode) {
				endPoint = Geometry2.closestPoint(p1, direction, Geometry2
						.closestPoint(p1, axis, oppositePoint, axis), direction);
			} else {
				endPoint = Geometry2.closestPoint(p1, direction, vertex, axis);
			}
			initialPoint = Geometry2.addScaled(endPoint, point, -1.0);
		}
		return new MutablePoint3d[] { endPoint, initialPoint };
	}

	/**
	 * Gets the intersection point using the constrained values, position, and
	 * render item
	 *
	 * @param p0    point
	 * @param p1    point
	 * @param model the model to base the frame on
	 * @return the point
	 */
	@Deprecated
	public MutablePoint3d computeConstrainedPoint(MutablePoint3f p0,
	                                              MutablePoint3f p1, PathKey model) {
		Frame2 frame = SelectionManager.getFrame(model);
		boolean lockX = isConstrainedX();
		boolean lockY = isConstrainedY();
		boolean lockZ = isConstrainedZ();
		boolean invert = isInverted();
		return constrainPoint(p0, p1, frame, lockX, lockY, lockZ, invert);
	}

	/**
	 * Implements the axial snapping.
	 *
	 * @param p0     point
	 * @param p1     point
	 * @param frame  the frame to base the axes on, otherwise orients to world
	 * @param lockX  whether the X axis is locked
	 * @param lockY  whether the Y axis is locked
	 * @param lockZ  whether the Z axis is locked
	 * @param invert whether the locks are ignored
	 */
	public static MutablePoint3d constrainPoint(MutablePoint3f p0,
	                                            MutablePoint3f p1, Frame2 frame, boolean lockX, boolean lockY,
	                                            boolean lockZ, boolean invert) {
		MutablePoint3f result = p0;
		Vector3Float xAxis = frame != null ? frame.getXAxis() : Geometry2.unitX();
		Vector3Float yAxis = frame != null ? frame.getYAxis() : Geometry2.unitY();
		Vector3Float zAxis = frame != null ? frame.getZAxis() : Geometry2.unitZ();
		Vector3Double ref = Geometry2.directionBetween(p1.x, p1.y, p1.z, p0.x, p0.y,
				p0.z);
		store.clear();
		boolean lockPlaneXY = false;
		boolean lockPlaneYZ = false;
		boolean lockPlaneXZ = false;
		if(ref != null) {
			// When inverting, all locks are ignored.
			if(invert) {
				lockX = false;
				lockY = false;
				lockZ = false;
			}
			// Two locked axes select a plane instead of a single axis.
			if(lockX && lockY) {
				lockPlaneXY = true;
				lockX = false;
				lockY = false;
				lockZ = false;
			}
			// Check to see if we are locking in two axes.
			if(lockX && lockZ) {
				lockPlaneXZ = true;
				lockX = false;
				lockY = false;
				lockZ = false;
			}
			// Check to see if we are locking in two axes.
			if(lockY && lockZ) {
				lockPlaneYZ = true;
				lockX = false;
				lockY = false;
				lockZ = false;
			}
			double epsilon = .1d;
			// Distances of the movement from each axis.
			double xInter = Geometry2.axisDistance(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z,
					xAxis.x, xAxis.y, xAxis.z);
			double yInter = Geometry2.axisDistance(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z,
					yAxis.x, yAxis.y, yAxis.z);
			double zInter = Geometry2.axisDistance(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z,
					zAxis.x, zAxis.y, zAxis.z);
			// Check to see if we left off in an axis lock.
			if(lockX) {
				MutablePoint3d intersection = Geometry2.closestPoint(p0,
						xAxis, p1, xAxis);
				result = intersection != null ? new MutablePoint3f(
						intersection) : null;
				store.put(strings[8], p1);
			} else if(lockY) {
				MutablePoint3d intersection = Geometry2.closestPoint(p0,
						yAxis, p1, yAxis);
				result = intersection != null ? new MutablePoint3f(
						intersection) : null;
				store.put(strings[10], p1);
			} else if(lockZ) {
				MutablePoint3d intersection = Geometry2.closestPoint(p0,
						zAxis, p1, zAxis);
				result = intersection != null ? new MutablePoint3f(
						intersection) : null;
				store.put(strings[30], p1);
			} else if(lockPlaneXY) {
				// Snap to an axis of the XY plane when close to it, otherwise to the plane.
				if(yInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, yAxis, p1, yAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_Y_KEY, p1);
				} else if(xInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, xAxis, p1, xAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_X_KEY, p1);
				} else {
					result = Geometry2.projectOntoPlane(p0, p1, zAxis, false);
					store.put(strings[0], new MutablePoint3f[] { p1,
							new MutablePoint3f(result) });
				}
			} else if(lockPlaneXZ) {
				// Snap to an axis of the XZ plane when close to it, otherwise to the plane.
				if(xInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, xAxis, p1, xAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_X_KEY, p1);
				} else if(zInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, zAxis, p1, zAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_Z_KEY, p1);
				} else {
					result = Geometry2.projectOntoPlane(p0, p1, yAxis, false);
					store.put(strings[35], new MutablePoint3f[] { p1,
							new MutablePoint3f(result) });
				}
			} else if(lockPlaneYZ) {
				// Snap to an axis of the YZ plane when close to it, otherwise to the plane.
				if(yInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, yAxis, p1, yAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_Y_KEY, p1);
				} else if(zInter < epsilon) {
					MutablePoint3d intersection = Geometry2.closestPoint(
							p0, zAxis, p1, zAxis);
					result = intersection != null ? new MutablePoint3f(
							intersection) : null;
					store.put(ConstraintHelper.AXIS_Z_KEY, p1);
				} else {
					result = Geometry2.projectOntoPlane(p0, p1, xAxis, false);
					store.put(strings[31], new MutablePoint3f[] { p1,
							new MutablePoint3f(result) });
				}
			}
		}
		return new MutablePoint3d(result);
	}

	/**
	 * @return Returns the variables as a string.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for(Field f : ConstraintHelper.class.getDeclaredFields()) {
			String value = getFieldValue(f.getName());
			if(null != value) {
				sb.append("\n");
				sb.append(f.getName());
				sb.append(strings[24]);
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * @param fieldName the name to look up
	 * @return the value for the name as a string, or null if the name is not known
	 */
	private String getFieldValue(final String fieldName) {
		if(fieldName == null) {
			return null;
		}
		if(fieldName.equals(strings[20])) {
			return Boolean.toString(yLocked);
		}
		if(fieldName.equals(strings[27])) {
			return Boolean.toString(snapEnabled);
		}
		if(fieldName.equals(strings[25])) {
			return Boolean.toString(zLocked);
		}
		if(fieldName.equals(strings[21])) {
			return Integer.toString(primaryIndex);
		}
		if(fieldName.equals(strings[23])) {
			return Integer.toString(secondaryIndex);
		}
		if(fieldName.equals(strings[37])) {
			return Boolean.toString(highlighted);
		}
		if(fieldName.equals(strings[5])) {
			return Boolean.toString(modified);
		}
		if(fieldName.equals(strings[16])) {
			return Boolean.toString(hovered);
		}
		if(fieldName.equals(strings[26])) {
			return frame != null ? frame.toString() : strings[7];
		}
		if(fieldName.equals(strings[2])) {
			return Boolean.toString(selectedFlag);
		}
		if(fieldName.equals(strings[41])) {
			return target != null ? target.toString() : strings[33];
		}
		if(fieldName.equals(strings[29])) {
			return Boolean.toString(xLocked);
		}
		return null;
	}

	private static final String[] strings;

	static {
		// Decodes the string table from two length-prefixed blocks.
		String[] s = new String[43];
		int count = 0;
		String data = "";
		int len = data.length();
		int bits = 13;
		int start = -1;
		int key = 30;
		boolean lastBlock = false;
		if (data.isEmpty()) Arrays.fill(s, ""); else while(true) {
			start++;
			char[] chars = data.substring(start, start + bits).toCharArray();
			int i = 0;
			do {
				int mask;
				switch(i % 7) {
					case 0:
						mask = 95;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 87;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while(i < chars.length);
			s[count++] = new String(chars).intern();
			start += bits;
			if(start < len) {
				bits = data.charAt(start);
				continue;
			}
			if(lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			len = data.length();
			bits = 14;
			start = -1;
			key = 96;
		}
		strings = s;
		AXIS_X_KEY = strings[28];
		AXIS_Y_KEY = strings[17];
		AXIS_Z_KEY = strings[13];
		PLANE_XY_KEY = strings[19];
		PLANE_YZ_KEY = strings[40];
		PLANE_XZ_KEY = strings[32];
	}
}
