package unnamed;

import geometry.Color3Float;
import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * The state of the transform gizmo while an element is moved or turned with it: the frame it is drawn
 * in, the handle picked, the points and the axis of the motion, the offset or angle reached, and the
 * transform that results. The gizmo in use is {@link #getInstance()}.
 */
public class GizmoState {

	/** Colors of the X, Y and Z axes of the gizmos. */
	public static final Color3Float AXIS_X = new Color3Float(1f, 0f, 0f);
	public static final Color3Float AXIS_Y = new Color3Float(0f, 1f, 0f);
	public static final Color3Float AXIS_Z = new Color3Float(0f, 0f, 1f);
	/** Same as {@link #AXIS_X}, {@link #AXIS_Y}, {@link #AXIS_Z}. */
	public static final Color3Float xColor = AXIS_X;
	public static final Color3Float yColor = AXIS_Y;
	public static final Color3Float zColor = AXIS_Z;
	/** Same as {@link #AXIS_X}, {@link #AXIS_Y}, {@link #AXIS_Z}, as handed to the handle builders. */
	public static final Color3Float handleLength = AXIS_X;
	public static final Color3Float arrowLength = AXIS_Y;
	public static final Color3Float endLength = AXIS_Z;

	private static final GizmoState instance = new GizmoState();

	/** Whether the gizmo takes motions. */
	public boolean enabled = true;
	/** The path key of the element moved (the coordinates the gizmo works in). */
	public PathKey path;
	/** The path key of the context of the motion. */
	public PathKey context;
	/** The path key of the element the handles are built for. */
	public PathKey target;
	/** Names of the handle picked, of the handle node picked and of the handle used. */
	public String pickName;
	public String pickedName;
	public String handleName;
	/** Where the pick rays of the two ends of the drag meet the plane of the motion. */
	public MutablePoint3d upperHit;
	public MutablePoint3d lowerHit;
	/** The offset of the translation reached. */
	public Vector3Double offset;
	/** The point the translation is anchored at, or null. */
	public MutablePoint3d anchor;
	/** The amount of the motion along its axis. */
	public double amount;
	/** The points of the rotation: its start, its end and its pivot. */
	public MutablePoint3d startPoint;
	public MutablePoint3d endPoint;
	public MutablePoint3d pivot;
	/** The axis and the angle of the rotation. */
	public Vector3Double axisVector;
	public double angle;

	private Frame2 frame;
	private Matrix4Double matrix;
	private MapScale result;
	private StateReader state;
	private RenderMode mode = RenderMode.DEFAULT;
	private SceneTool tool;
	private Document2 document;
	private ClickEvent event;

	public GizmoState() {
		Matrix4Double identity = new Matrix4Double();
		identity.setIdentity();
		this.matrix = identity;
		this.result = new MapScale(identity);
	}

	/** The gizmo in use. */
	public static GizmoState getInstance() {
		return instance;
	}

	/** The gizmo in use when it takes motions, else null. */
	public static GizmoState getActive() {
		return instance.enabled ? instance : null;
	}

	/** Starts a motion of the document with the tool, in the given mode, from the given click. */
	public void begin(RenderMode mode, SceneTool tool, Document2 document, ClickEvent event) {
		this.mode = mode != null ? mode : RenderMode.DEFAULT;
		this.tool = tool;
		this.document = document;
		this.event = event;
		this.path = document != null ? document.getPathKey() : null;
		this.context = path;
		this.offset = null;
		this.anchor = null;
		this.amount = 0.0;
		this.angle = 0.0;
		Matrix4Double identity = new Matrix4Double();
		identity.setIdentity();
		this.matrix = identity;
		this.result = new MapScale(identity);
		this.enabled = true;
	}

	/** Ends the motion. */
	public void end() {
		this.document = null;
		this.tool = null;
		this.event = null;
	}

	/** Records the transform the motion reached. */
	public void applyTransform(Matrix4Double transform) {
		if (transform != null) {
			this.result = new MapScale(transform);
		}
	}

	/** The transform the motion reached. */
	public MapScale getResult() {
		return result;
	}

	public Frame2 getFrame() {
		return frame;
	}

	public void setFrame(Frame2 frame) {
		this.frame = frame;
	}

	public Matrix4Double getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix4Double matrix) {
		this.matrix = matrix;
		applyTransform(matrix);
	}

	/** The path key of the context of the motion. */
	public PathKey getContext() {
		return context;
	}

	/** Records the state of the element when the motion started. */
	public void setState(StateReader state) {
		this.state = state;
	}

	public StateReader getState() {
		return state;
	}

	public RenderMode getMode() {
		return mode;
	}

	public SceneTool getTool() {
		return tool;
	}

	public Document2 getDocument() {
		return document;
	}

	public ClickEvent getEvent() {
		return event;
	}
}
