/*
 * Moves the camera from mouse drags and arrow keys, and handles Ctrl zoom shortcuts; the mouse and
 * zoom settings live in static fields that every instance shares. computeTransform turns the
 * camera position into a translation and first tries the mouse pan path through applyToTransform
 * and computeMoveVector, which runs only while the pan binding is active. If that yields nothing,
 * it falls back to a keyboard direction scaled with panSpeedFactor. The static block must run
 * before anything else, because it fills the label table that the binding, hint and label map
 * read, and it sets the default speeds. saveSettings and loadSetting write and read those settings
 * as named properties.
 */
package unnamed;

import java.util.Arrays;

import app.keys.KeyBinding;
import app.keys.ModifierMask;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector2Double;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class CameraTools extends BaseCameraTool {
	/**
	 * Multiplier in computeMouseDelta that turns a pointer move into a percent-of-viewport amount
	 * per pixel of host width.
	 */
	private static final double percentScale = 100;
	static double rotationDirectionSpeed;
	static final double rotationSpeed = 5d;
	private static RotationMode panelMode = RotationMode.MANUAL;
	private static RotationMode navigationMode = RotationMode.MANUAL;
	private static boolean zoomInverted;
	private static int zoomSpeed;
	private static final double panSpeedFactor = 10;
	/**
	 * Fires while the left mouse button is held (BUTTON1_DOWN_MASK); it is built in the static
	 * block below.
	 */
	@TypeUseAnnotation public final static KeyBinding panBinding;
	/**
	 * Static initializers run in textual order, so this set exists before the static block; it
	 * holds the arrows, Shift and Ctrl, which the constructor registers and handleKeyPressed
	 * consumes.
	 */
	static final Set<Integer> handledKeyCodes = defaultHandledKeys();
	private static final String[] labels;
	static {
		// Decodes the packed label strings chunk by chunk.
		String packed = "";
		int packedLength = "".length();
		String[] ss = new String[3];
		int count = 0;
		char chunkLength = '\u0019';
		int offset = -1;
		if (packed.isEmpty()) Arrays.fill(ss, ""); else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mix;
				switch (i % 7) {
				case 0:
					mix = 91;
					break;
				case 1:
					mix = 23;
					break;
				case 2:
					mix = 124;
					break;
				case 3:
					mix = 36;
					break;
				case 4:
					mix = 14;
					break;
				case 5:
					mix = 3;
					break;
				default:
					mix = 118;
					break;
				}
				chars[i] = (char) (chars[i] ^ (80 ^ mix));
			}
			ss[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		labels = ss;
		// Defaults are rotation direction speed 5, zoom speed 5 and zoom not inverted; loadSetting
		// can overwrite all three later.
		rotationDirectionSpeed = rotationSpeed;
		zoomSpeed = 5;
		zoomInverted = false;
		
		// The binding's message is taken from labels[2], so the label table has to be filled
		// before this line runs.
		KeyBinding kb = new KeyBinding(PropertyKey2.BIND_MOUSE_PAN_360, new Messages(ss[2]), new ModifierMask(InputEvent.BUTTON1_DOWN_MASK));
		panBinding = kb;
	}
	
	static Set<Integer> defaultHandledKeys(){
		// A TreeSet keeps the six key codes sorted and free of duplicates; contains is checked on
		// every key press.
		return new TreeSet<>(CollectionUtil.listOf(KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
				KeyEvent.VK_UP, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL));
	}
	public static Map<PropertyKey2,String> bindingLabels(){
		Map<PropertyKey2,String> m = new EnumMap<>(PropertyKey2.class);
		// Only the pan binding gets an entry; EnumMap keeps its keys in enum order.
		m.put(PropertyKey2.BIND_MOUSE_PAN_360, labels[1]);
		return m;
	}

	public static List<KeyBinding> bindingList() {
		return CollectionUtil.listOf(panBinding);
	}
	
	
	@TypeUseAnnotation
	public static Messages createDefaultHint() {
		return new Messages(labels[0]);
	}
	public CameraTools(PanoramaView pv) {
		super(pv);
		// Registers each of the six handled key codes, with no action object attached.
		for(int code: handledKeyCodes) {
			registerKey(code, null);
		}
	}
	@Override
	protected Matrix4Double computeTransform(Matrix4Double delta,double firstPointDistance) {
		// The mouse path wins: when the binding is active and applyToTransform returns a matrix,
		// the result is the camera-position translation times that matrix, and the keyboard path
		// is skipped.
		GameHost si = host;
		MutablePoint3d camPos = new MutablePoint3d();
		si.getCamera(null, camPos, null, null);
		Matrix4Double transform = TransformUtil.identity();
		
		{
			transform.setTranslation(camPos.asVector());
		}
		// The factor grows with the distance to the first point, so motion is faster when that
		// point is farther away.
		double factor = firstPointDistance*scaledSpeed(speedOf(speedSetting));
		if(isActive(panBinding)){
			Matrix4Double dm = applyToTransform(si, pointerState, currentTransform(), factor);
			if(null != dm) {
				return TransformUtil.multiply(transform, dm);
			}
		}
		
		// On the keyboard path, scaledSpeed receives panSpeedFactor (10) times the setting's
		// speed. A zero vector makes scaleIfNonZero report false, and the method then returns
		// null, meaning no move.
		factor = firstPointDistance*scaledSpeed(panSpeedFactor*speedOf(speedSetting));
		Vector2Double v2d = keyboardVector();
		if(v2d.scaleIfNonZero(Geometry2.scaleFactor(factor))) {
			// Keyboard moves are applied in the camera's current orientation and then combined
			// with the camera-position translation.
			delta = applyDelta(TransformUtil.applyRotation(TransformUtil.identity(), si.getOrientation()),v2d);
			delta = TransformUtil.multiply(transform, delta);
		}else {
			delta = null;
		}
		
		return delta;
	}
	/**
	 * Builds a unit-step direction: Down gives y -1, Up y +1, Left x +1, Right x -1, and opposite
	 * keys cancel. When the viewport token is null every condition is true, so y = -1 + 1 = 0 and
	 * x = 1 - 1 = 0, and the keyboard path returns null.
	 */
	private Vector2Double keyboardVector() {
		String token = Viewport2.getToken();
		Vector2Double destination = new Vector2Double(0, 0);
		if(PressedKeys.hasAnyOf(KeyEvent.VK_DOWN)||token == null) {
			destination.y-=1;
		}
		if(PressedKeys.hasAnyOf(KeyEvent.VK_UP)||token == null) {
			destination.y+=1;
		}
		if(PressedKeys.hasAnyOf(KeyEvent.VK_LEFT)||token == null) {
			destination.x+=1;
		}
		if(PressedKeys.hasAnyOf(KeyEvent.VK_RIGHT)||token == null) {
			destination.x-=1;
		}
		return destination;
	}
	/**
	 * 
	 * @param __delta higher values = faster movement
	 */
	@TypeUseMarker
	static Matrix4Double  applyToTransform(GameHost si, PointerState p, Matrix4Double _delta,double __delta) {
		// In SMOOTH mode the move is scaled by __delta, and when the token is non-null the base
		// transform is replaced by the orientation rotation. In MANUAL mode neither happens and
		// the caller's transform is used. The method returns null whenever computeMoveVector does.
		String token = Viewport2.getToken();
		RotationMode navigationMode = CameraTools.navigationMode;
		Vector2Double mouseDelta = computeMoveVector(si, p, navigationMode);
		if(null == mouseDelta) {
			return null;
		}
		if(navigationMode == RotationMode.SMOOTH) {
			mouseDelta.scale(__delta);
			Matrix4Double rotated = TransformUtil.applyRotation(TransformUtil.identity(), si.getOrientation());
			if(token != null) {
				_delta = rotated;
			}
		}
		
		return applyDelta(_delta, mouseDelta);
	}
	/**
	 * The transform that turns the camera by the pointer move for the given rotation mode, scaled by
	 * {@code factor}, or null when the pointer does not move.
	 */
	static Matrix4Double computeOffset(GameHost si, PointerState p, RotationMode navigationMode, double factor) {
		Vector2Double mouseDelta = computeMoveVector(si, p, navigationMode);
		if(null == mouseDelta) {
			return null;
		}
		// Unlike applyToTransform, this always scales by the factor and always builds on the
		// orientation rotation, whatever the mode or token.
		mouseDelta.scale(factor);
		Matrix4Double rotated = TransformUtil.applyRotation(TransformUtil.identity(), si.getOrientation());
		return applyDelta(rotated, mouseDelta);
	}
	static Vector2Double computeMoveVector(GameHost si, PointerState p, RotationMode navigationMode) {
		Vector2Double mouseDelta;
		// SMOOTH uses the drag between two pointer points scaled to the viewport; MANUAL uses the
		// pointer's own result; any other mode gives null, so callers return null.
		switch(navigationMode){
		case SMOOTH:
			mouseDelta = projectDelta(si, computeMouseDelta(p,si));
			break;
		case MANUAL:
			mouseDelta = projectDelta(si, p.computeResult());
			break;
		default:
			mouseDelta = null;
		}
		return mouseDelta;
	}
	@Override
	protected boolean handleKeyPressed(KeyEvent ke) {
		boolean alt = ke.isAltDown();
		boolean _c = ke.isControlDown();
		// With Ctrl held, 6 or keypad minus zooms one way, = or keypad plus zooms the other, and 0
		// or keypad 0 restores; Alt requests a fine step. Without Ctrl these keys fall through to
		// the checks below.
		switch(ke.getKeyCode()){
		case KeyEvent.VK_6:
		case KeyEvent.VK_SUBTRACT:
			if(_c) {
				zoom(false,false, alt);
				return true;
			}
			break;
		case KeyEvent.VK_EQUALS:
		case KeyEvent.VK_ADD:
			if(_c) {
				zoom(false,true, alt);
				return true;
			}
			break;
		case KeyEvent.VK_0:
		case KeyEvent.VK_NUMPAD0:
			if(_c) {
				zoom(true,false, alt);
				return true;
			}
			break;
		}
		// Arrows, Shift and Ctrl are consumed here and never reach the base class; every other key
		// goes to super.
		if(handledKeyCodes.contains(ke.getKeyCode())) {
			return true;
		}else 
		return super.handleKeyPressed(ke);
	}
	public void zoom(boolean restore,boolean direction,boolean fine) {
		// Each zoom builds a fresh updater and passes restore, direction and fine straight
		// through.
		new GraphicsSettingsUpdater(restore,direction,fine).updateSettings();
		return;
	}
	@TypeUseAnnotation static Vector2Double computeMouseDelta(PointerState p, GameHost si){
		Vector2Double v2 = new Vector2Double(0, 0);
		Optional<MutablePoint2d> opt1 = p.optionalPoint;
		MutablePoint2d p1 = p.point;
		// Both the earlier point and the current point must exist; otherwise (0, 0) is returned.
		if(opt1.isPresent() && p1 != null){
			int width = si.getWidth();
			MutablePoint2d p0 = opt1.get();
			
			// Example: a viewport size of 90 and a width of 900 give 100 * 90 / 900 = 10 per
			// pixel. The division is floating point, so a width of 0 gives infinity or NaN rather
			// than an exception.
			double scale = percentScale*(float)si.getViewportSize()/width;
			v2 = Geometry2.difference(p1, p0);
			v2.scale(scale);
		}
		return v2;
	}
	public static void setNavigationMode(RotationMode _panelMode){
		navigationMode = _panelMode;
	}
	public static RotationMode getNavigationMode() {
		return navigationMode;
	}

	public static void setRotationDirectionSpeed(int r0to100) {
		// The value is stored as a double; saveSettings writes it back truncated to an int.
		rotationDirectionSpeed = r0to100;
	}
	public static double getRotationDirectionSpeed() {
		return rotationDirectionSpeed;
	}
	@Override
	protected boolean acceptsEvent(ClickEvent jd) {
		// Click events are accepted only while the pan binding is active.
		return isActive(panBinding);
	}
	public static int getZoomSpeed() {
		return zoomSpeed;
	}
	public static void setZoomSpeed(int percent) {
		zoomSpeed = percent;
	}
	public static void setZoomInverted(boolean b) {
		zoomInverted = b;
	}
	public static boolean isZoomInverted() {
		return zoomInverted;
	}
	public static void setPanelMode(RotationMode b) {
		panelMode = b;
	}
	public static RotationMode getPanelMode() {
		return panelMode;
	}
	public static void saveSettings(CommentFormat f,PrintWriter pw) {
		// Zero speeds are not written, so a later load leaves the static-block defaults of 5 in
		// place for them.
		if(rotationDirectionSpeed != 0){
			f.writeProperty(pw, PropertyKey2.MOUSE_ROTATION_DIRECTION_SPEED.name(), Integer.toString((int)rotationDirectionSpeed));
		}
		if(zoomSpeed != 0){
			f.writeProperty(pw, PropertyKey2.MOUSE_ZOOM_SPEED.name(), Integer.toString(zoomSpeed));
		}
		// Zoom inversion is written every time, whether true or false.
		f.writeProperty(pw, PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT.name(), Boolean.toString(zoomInverted));
		if(panelMode != null){
			f.writeProperty(pw, PropertyKey2.MOUSE_ROTATION_IN_PANEL_MODE.name(), panelMode.toString());
		}
	}
	public static boolean loadSetting(String line0, String line1) {
		// Returns false for a name that fromName does not map and for keys outside this switch. A
		// malformed number throws NumberFormatException, and an unknown mode name throws
		// IllegalArgumentException from valueOf. parseBoolean turns anything but "true" (in any
		// case) into false.
		PropertyKey2 key = PropertyKey2.fromName(line0);
		if(key == null){
			return false;
		}
		switch(key){
		case MOUSE_ROTATION_IN_PANEL_MODE:
			setPanelMode(RotationMode.valueOf(line1));break;
		case MOUSE_ROTATION_DIRECTION_SPEED:setRotationDirectionSpeed(Integer.parseInt(line1));break;
		case MOUSE_ZOOM_CONTROL_INVERT:
			setZoomInverted(Boolean.parseBoolean(line1));break;
		case MOUSE_ZOOM_SPEED:
			setZoomSpeed(Integer.parseInt(line1));break;
		default:
			return false;
		}
		return true;
	}
}
