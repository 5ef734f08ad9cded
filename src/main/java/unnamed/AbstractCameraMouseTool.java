package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.keys.KeyBinding;
import app.keys.ModifierMask;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractCameraMouseTool extends BaseInputHandler
{
	private static final boolean debugFlag = false;
	private static final double unitScale = 1.0;
	public static final double halfScale = 0.5;
	protected static final Vector3Double pivotAxisX;
	protected static final Vector3Double pivotAxisY;
	static double panSpeed;
	@TypeUseAnnotation
	public static final KeyBinding pivotBinding;
	@TypeUseAnnotation
	public static final KeyBinding pickPivotBinding;
	@TypeUseAnnotation
	public static final KeyBinding stationBinding;
	@TypeUseAnnotation
	public static final KeyBinding panBinding;
	private static final Set<Integer> modifierKeys;
	private boolean invertZoom;
	static double rotationSpeed;
	private static float height;
	private static boolean zoomInverted;
	private static int zoomSpeed;
	private static final String[] strings;
	
	public static Map<PropertyKey2, String> getBindingNames()
	{
		EnumMap<PropertyKey2, String> names = new EnumMap<PropertyKey2, String>(
				PropertyKey2.class);
		
		names.put(PropertyKey2.BIND_MOUSE_PIVOT_ROTATE_3D,
				AbstractCameraMouseTool.strings[1]);
		
		names.put(PropertyKey2.BIND_MOUSE_PICK_PIVOT_ROTATE_3D,
				AbstractCameraMouseTool.strings[4]);
		
		names.put(PropertyKey2.BIND_MOUSE_STATION_ROTATE_3D,
				AbstractCameraMouseTool.strings[2]);
		
		names.put(PropertyKey2.BIND_MOUSE_PAN_3D, AbstractCameraMouseTool.strings[0]);
		
		return names;
	}
	
	@TypeUseAnnotation
	public static List<KeyBinding> getBindings()
	{
		return CollectionUtil.asList(pivotBinding, pickPivotBinding, stationBinding, panBinding);
	}
	
	@TypeUseAnnotation
	public static Messages getDefaultBinding()
	{
		return new Messages(AbstractCameraMouseTool.strings[6]);
	}
	
	static Set<Integer> createModifierKeys()
	{
		return new TreeSet<Integer>(CollectionUtil.<Integer> asList(
				KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
				KeyEvent.VK_UP, KeyEvent.VK_ADD, KeyEvent.VK_SUBTRACT,
				KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP));
	}
	
	boolean isInvertZoom()
	{
		return invertZoom;
	}
	
	AbstractCameraMouseTool(Viewport2 viewport,
			boolean invertZoom_)
	{
		super(viewport);
		invertZoom = invertZoom_;
		bindKeyVector(KeyEvent.VK_UP, Hint.FRONT.vector());
		bindKeyVector(KeyEvent.VK_KP_UP, Hint.FRONT.vector());
		bindKeyVector(KeyEvent.VK_DOWN, Hint.BACK.vector());
		bindKeyVector(KeyEvent.VK_KP_DOWN, Hint.BACK.vector());
		bindKeyVector(KeyEvent.VK_LEFT, Hint.LEFT.axisVector());
		bindKeyVector(KeyEvent.VK_KP_LEFT, Hint.LEFT.axisVector());
		bindKeyVector(KeyEvent.VK_RIGHT, Hint.RIGHT.axisVector());
		bindKeyVector(KeyEvent.VK_KP_RIGHT, Hint.RIGHT.axisVector());
		bindKeyModifier(KeyEvent.VK_CONTROL, Vector3Double.zeroVector());
		bindKeyModifier(KeyEvent.VK_SHIFT, Vector3Double.zeroVector());
	}
	
	@Override
	protected Matrix4Double computeMotion(Matrix4Double object, double time)
	{
		Matrix4Double rotation = computeRotation(time);
		Vector3Double direction = computeDirection(object);
		if (rotation == null)
		{
			if (direction.lengthSquared() == 0.0)
			{
				return null;
			}
			final Matrix4Double viewMatrix = dispatcher.getViewMatrix();
			rotation = TransformUtil.fromViewMatrix(viewMatrix);
		}
		direction.scale(scaledSpeed(panSpeed) * time);
		if (!CollectionUtil.isPresent(TransformUtil.translationOf(rotation)))
		{
			MutablePoint3d position = new MutablePoint3d();
			dispatcher.readPosition(null, position, null, null);
			direction.add(position);
		}
		object = TransformUtil.identity();
		TransformUtil.applyTranslation(object, (Tuple3Base) direction);
		final Matrix4Double[] transforms = new Matrix4Double[] { object, rotation };
		return TransformUtil.multiplyAll(transforms);
	}
	
	protected abstract Vector3Double computeDirection(Matrix4Double transform);
	
	@Override
	public boolean drawTool(final Graphics2D graphics,
			final ViewMode viewMode, final Viewport2 viewport)
	{
		this.isInvertZoom();
		return super.drawTool(graphics, viewMode, viewport);
	}
	
	@Override
	protected boolean handleKeyEvent(final KeyEvent event)
	{
		final int code = event.getKeyCode();
		boolean handled = this.isInvertZoom()
				&& CameraTools.handledKeyCodes.contains(code);
		if (!handled)
		{
			handled |= super.isKeyBound(code);
		}
		return handled || super.handleKeyEvent(event);
	}
	
	@TypeUseMarker
	protected final Matrix4Double computeRotation(final double value)
	{
		if (this.isInvertZoom())
		{
			if (!this.isBindingActive())
			{
				return null;
			}
			final double axisScale = this.axisScale(this
					.computeDirection(this.cameraView));
			return CameraTools.computeOffset(
					this.dispatcher, this.screenPoint,
					this.getRotationMode(), axisScale);
		}
		else
		{
			return this.computePivotOrPan(value,
					this.homeTransform);
		}
	}
	
	@TypeUseMarker
	private Matrix4Double computePivotOrPan(final double time,
			final Matrix4Double transform)
	{
		Matrix4Double result = null;
		if (this.isBindingActive())
		{
			final RotationMode navigationMode = CameraTools
					.getNavigationMode();
			final Vector2Double computeMoveVector = CameraTools
					.computeMoveVector(this.dispatcher, this.screenPoint,
							navigationMode);
			if (computeMoveVector == null)
			{
				return null;
			}
			final MutablePoint3d cameraTranslation = this.cameraView.getCamera()
					.getTranslation();
			result = this.computeTransform(time, transform, navigationMode,
					computeMoveVector, cameraTranslation);
		}
		else if (this.isBindingPressed(AbstractCameraMouseTool.panBinding))
		{
			result = this.computeFreePan(time, transform,
					this.screenPoint.computeResult());
		}
		else if (this.isBindingPressed(AbstractCameraMouseTool.stationBinding))
		{
			result = this.computeStationRotation(time);
		}
		return result;
	}
	
	private boolean isBindingActive()
	{
		final boolean bindingPressed = this
				.isBindingPressed(AbstractCameraMouseTool.pivotBinding);
		return bindingPressed
				|| this.isBindingPressed(AbstractCameraMouseTool.pickPivotBinding);
	}
	
	private Matrix4Double computeTransform(final double time,
			final Matrix4Double transform, final RotationMode mode,
			final Vector2Double moveVector, final MutablePoint3d pivot)
	{
		final String currentTag = Viewport2.currentTag();
		double scale;
		Matrix4Double viewMatrix;
		if (mode == RotationMode.MANUAL)
		{
			scale = this.axisScale(this.computeDirection(this.cameraView));
			viewMatrix = transform;
			if (currentTag == null)
			{
				scale = this.axisScale(this.computeDirection(this.cameraView));
				viewMatrix = this.dispatcher.getViewMatrix();
				scale *= time;
			}
		}
		else
		{
			scale = this.axisScale(this.computeDirection(this.cameraView));
			viewMatrix = this.dispatcher.getViewMatrix();
			scale *= time;
		}
		moveVector.scale(scale);
		return GameHost.translateAbout(viewMatrix, moveVector, pivot);
	}
	
	private Matrix4Double computeFreePan(final double time,
			final Matrix4Double transform, final Vector2Double offset)
	{
		final double viewDistance = this.dispatcher.getViewDistance();
		final double tangent = Math.tan(this.dispatcher.getFieldOfView()
				/ this.dispatcher.getPixelWidth());
		final Vector2Double scaleVector = Geometry2.scaleVector(offset,
				tangent * viewDistance);
		return GameHost.translateBy(transform, scaleVector.getXFloat(),
				scaleVector.getYFloat(), false);
	}
	
	private Matrix4Double computeStationRotation(final double time)
	{
		final Vector3Double computeDirection = this
				.computeDirection(this.cameraView);
		final double axisScale = this.axisScale(computeDirection) * time;
		final Matrix4Double computeOffset = CameraTools.computeOffset(
				this.dispatcher, this.screenPoint,
				this.getRotationMode(), axisScale);
		final MutablePoint3d translation = this.cameraView.getTranslation();
		final Matrix4Double identity = TransformUtil.identity();
		identity.setTranslation(translation.toVector3d());
		if (computeOffset != null)
		{
			final Matrix4Double[] transforms = new Matrix4Double[] { identity, computeOffset };
			return TransformUtil.multiplyAll(transforms);
		}
		return identity;
	}
	
	@Override
	protected boolean isDragBound(final ClickEvent event)
	{
		boolean bindingPressed = this
				.isBindingPressed(AbstractCameraMouseTool.pivotBinding);
		bindingPressed |= this
				.isBindingPressed(AbstractCameraMouseTool.pickPivotBinding);
		bindingPressed |= this
				.isBindingPressed(AbstractCameraMouseTool.stationBinding);
		return bindingPressed
				|| this.isBindingPressed(AbstractCameraMouseTool.panBinding);
	}
	
	public static int getRotationSpeed()
	{
		return (int) AbstractCameraMouseTool.rotationSpeed;
	}
	
	public static void setRotationSpeed(final int speed)
	{
		AbstractCameraMouseTool.rotationSpeed = speed;
	}
	
	public static boolean isRotationInverted()
	{
		return AbstractCameraMouseTool.rotationSpeed < 0.0;
	}
	
	public static boolean isZoomInverted()
	{
		return AbstractCameraMouseTool.zoomInverted;
	}
	
	public static void setZoomInverted(final boolean inverted)
	{
		AbstractCameraMouseTool.zoomInverted = inverted;
	}
	
	public static int getZoomSpeed()
	{
		return AbstractCameraMouseTool.zoomSpeed;
	}
	
	public static void setZoomSpeed(final int speed)
	{
		AbstractCameraMouseTool.zoomSpeed = speed;
	}
	
	/** The wheel of the 3D views follows the zoom settings of the 3D tools. */
	@Override
	protected int getWheelZoomSpeed()
	{
		return getZoomSpeed();
	}
	
	@Override
	protected boolean isWheelZoomInverted()
	{
		return isZoomInverted();
	}
	
	public static void setPanSpeed(final double speed)
	{
		AbstractCameraMouseTool.panSpeed = speed;
	}
	
	public static double getPanSpeed()
	{
		return AbstractCameraMouseTool.panSpeed;
	}
	
	public static float getHeight()
	{
		return AbstractCameraMouseTool.height;
	}
	
	public static void setHeight(final float meters)
	{
		AbstractCameraMouseTool.height = meters;
	}
	
	public static boolean setOption(final String key, final String value)
	{
		boolean handled = true;
		final PropertyKey2 fromName = PropertyKey2.fromName(key);
		if (fromName == null)
		{
			return false;
		}
		switch (fromName)
		{
			case LINEAR_SPEED_3D:
			{
				final double linearSpeed = Double.parseDouble(value);
				setPanSpeed(linearSpeed);
				break;
			}
			case HEIGHT_HUMAN_METERS:
			{
				final float heightMeters = Float.parseFloat(value);
				setHeight(heightMeters);
				break;
			}
			case MOUSE_ZOOM_SPEED_IN_3D:
			{
				final int zoomSpeedValue = Integer.parseInt(value);
				setZoomSpeed(zoomSpeedValue);
				break;
			}
			case MOUSE_ROTATION_DIRECTION_SPEED_IN_3D:
			{
				final int rotationSpeedValue = Integer.parseInt(value);
				setRotationSpeed(rotationSpeedValue);
				break;
			}
			case MOUSE_ZOOM_CONTROL_INVERT_IN_3D:
			{
				final boolean invert = Boolean.parseBoolean(value);
				setZoomInverted(invert);
				break;
			}
			default:
			{
				handled = false;
				break;
			}
		}
		return handled;
	}
	
	public static void saveSettings(final CommentFormat format,
			final PrintWriter writer)
	{
		if (getRotationSpeed() != 0)
		{
			format.writeEntry(writer,
					PropertyKey2.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D
							.name(), Integer.toString(getRotationSpeed()));
		}
		if (getZoomSpeed() != 0)
		{
			format.writeEntry(writer, PropertyKey2.MOUSE_ZOOM_SPEED_IN_3D.name(),
					Integer.toString(getZoomSpeed()));
		}
		if (getHeight() != 0.0f)
		{
			format.writeEntry(writer, PropertyKey2.HEIGHT_HUMAN_METERS.name(),
					Float.toString(getHeight()));
		}
		if (getPanSpeed() != 0.0)
		{
			format.writeEntry(writer, PropertyKey2.LINEAR_SPEED_3D.name(),
					Double.toString(getPanSpeed()));
		}
		format.writeEntry(writer, PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT_IN_3D
				.name(), Boolean.toString(isZoomInverted()));
	}
	
	static
	{
		final String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0007';
		int position = -1;
		// the first packed string is decoded with seed 60, the second with seed 1
		int seed = 60;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			final char[] chars = packed.substring(position,
					position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				final int mask;
				switch (index % 7)
				{
					case 0:
						mask = 119;
						break;
					case 1:
						mask = 21;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 72;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (seed == 1)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0017';
			position = -1;
			seed = 1;
		}
		strings = decoded;
		pivotAxisX = Geometry2.upVector();
		pivotAxisY = Geometry2.negate(AbstractCameraMouseTool.pivotAxisX);
		panSpeed = AbstractCameraMouseTool.halfScale;
		pivotBinding = new KeyBinding(PropertyKey2.BIND_MOUSE_PIVOT_ROTATE_3D,
				new Messages(AbstractCameraMouseTool.strings[8]),
				new ModifierMask(InputEvent.BUTTON1_DOWN_MASK));
		pickPivotBinding = new KeyBinding(PropertyKey2.BIND_MOUSE_PICK_PIVOT_ROTATE_3D,
				new Messages(AbstractCameraMouseTool.strings[5]),
				new ModifierMask(InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		stationBinding = new KeyBinding(PropertyKey2.BIND_MOUSE_STATION_ROTATE_3D,
				new Messages(AbstractCameraMouseTool.strings[3]),
				new ModifierMask(InputEvent.BUTTON3_DOWN_MASK));
		panBinding = new KeyBinding(PropertyKey2.BIND_MOUSE_PAN_3D,
				new Messages(AbstractCameraMouseTool.strings[7]),
				new ModifierMask(InputEvent.BUTTON2_DOWN_MASK));
		modifierKeys = createModifierKeys();
		rotationSpeed = 5.0;
		height = 1.75f;
		zoomInverted = false;
		zoomSpeed = 5;
	}
}
