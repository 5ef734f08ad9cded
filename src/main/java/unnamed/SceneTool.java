package unnamed;

import java.util.Arrays;

import geometry.LocalPoint;
import geometry.MapScale;
import geometry.MutablePoint3f;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.Ray3d;
import geometry.Vector3Double;
import geometry.Tuple3Distance;

import annotations2.TypeUseAnnotation;

import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;

public abstract class SceneTool {

    private static final String legacyKey;
    private static final String[] strings;
    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = ' ';
        int position = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else outer: while (true) {
            int key = 84;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        int currentLimit = limit;
                        if (currentLimit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            key = 62;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mixKey = chunkKey;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char[] out = target;
                        int outIndex = at;
                        int outKey = mixKey;
                        char current = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 98;
                                break;
                            case 1:
                                salt = 109;
                                break;
                            case 2:
                                salt = 63;
                                break;
                            case 3:
                                salt = 104;
                                break;
                            case 4:
                                salt = 35;
                                break;
                            case 5:
                                salt = 31;
                                break;
                            default:
                                salt = 86;
                                break;
                        }
                        out[outIndex] = (char) (current ^ (outKey ^ salt));
                        index++;
                        if (chunkKey != 0) {
                            decoding = 1;
                            break;
                        }
                        mixKey = chunkKey;
                        target = buffer;
                        at = chunkKey;
                    }
                }
            }
        }
        strings = decoded;
        legacyKey = SceneTool.strings[4];
    }

    private Frame2 accumulated = new Frame2();
    private Map<GameHost, Float> pixelScales = new HashMap();
    protected boolean axis0Enabled;
    protected boolean axis1Enabled;
    protected boolean axis2Enabled;
    protected static boolean legacyMode;

    public static void setLegacyMode(boolean legacy) {
        legacyMode = legacy;
        AppContext app = AppContext.getInstance();
        app.repaintViews();
    }

    public static boolean isLegacyMode() { return legacyMode; }

    public SceneTool() {
        axis0Enabled = true;
        axis1Enabled = true;
        axis2Enabled = true;
    }

    public void resetAxes() {
        axis0Enabled = true;
        axis1Enabled = true;
        axis2Enabled = true;
    }

    public void setAxis0Enabled(boolean enabled) { axis0Enabled = enabled; }
    public void setAxis1Enabled(boolean enabled) { axis1Enabled = enabled; }
    public void setAxis2Enabled(boolean enabled) { axis2Enabled = enabled; }

    public Frame2 getAccumulated() {
        return accumulated;
    }

    public float getPixelScale(GameHost host) {
        if (pixelScales.containsKey(host)) {
            return pixelScales.get(host);
        }

        return (float) Config.defaultPixelScale;
    }

    public void addTransform(Frame2 frame, float pixelScale, GameHost host) {
        accumulated.combine(frame);
        if (host != null) {
            pixelScales.put(host, pixelScale);
        }
    }

    public Frame2 buildTransform(Document2 document, Tuple3Distance pos, GameHost host, RenderMode mode) {
        if (document == null) {
            return null;
        }

        if (!document.isEditable()) {
            return null;
        }

        if (!document.isModeEnabled(mode, host)) {
            return null;
        }

        GizmoState state = GizmoState.getInstance();
        if (state == null) {
            Log.LOG.debug(strings[0]);
            return null;
        }

        double pixelScale = computeScale(document.getTargetFrame().toLocal(pos.getPoint()), host, 0.3);

        Frame2 frame = createTransform(document, pos, host);
        addTransform(frame, (float) pixelScale, host);

        return frame;
    }

    public static Frame2 createTransform(@TypeUseAnnotation Document2 document, Tuple3Distance pos, GameHost host) {
        PathKey pathKey = null;
        Frame2 frame = null;
        if (!legacyMode) {
            pathKey = (PathKey) document.getTargetFrame();
            frame = SelectionManager.wrapHandle(pathKey);
        } else {
            Frame2 unwrapped = document.getFrame();
            frame = new Frame2(unwrapped != null ? unwrapped : Frame2.DEFAULT);
        }

        if (pos != null) {
            frame.setTranslation((Tuple3d) pos.getPoint());
        }

        return frame;
    }

    // Scales the factor by the smaller view dimension relative to the host's scale at the point.
    private double computeScale(LocalPoint point, GameHost host, double factor) {
        double width = host.getPixelWidth();
        double height = host.getPixelHeight();
        return factor * (width > height ? height : width) / host.getScaleAt(point, null);
    }

    public BranchGroup createBranchGroup(Document2 document, GameHost host, RenderMode mode, Object modeData) {
        if (document == null || !document.isModeEnabled(mode, host)) return null;

        MutablePoint3f pos = document.getPosition();
        if (pos == null) return null;

        Frame2 transform = buildTransform(document, pos, host, mode);
        if (transform == null) return null;

        return createBranchGroupFor(document, transform, host, mode, modeData);
    }

    public BranchGroup createBranchGroupFor(@TypeUseAnnotation Document2 document, @TypeUseAnnotation Frame2 transform, GameHost host, RenderMode mode, Object modeData) {
        if (!document.isModeEnabled(mode, host)) return null;

        boolean axes0Enabled = document.isAxisEnabled(mode, 0, host);
        boolean axes1Enabled = document.isAxisEnabled(mode, 1, host);
        boolean axes2Enabled = document.isAxisEnabled(mode, 2, host);
        if (!axes0Enabled && !axes1Enabled && !axes2Enabled) return null;

        BranchGroup result = null;

        switch(mode) {
            case TRANSLATE: {
                boolean [] axes = new boolean [] { axes0Enabled, axes1Enabled, axes2Enabled };
                double theta = Geometry2.toRadians(10.0);
                double dot = Math.cos(theta);
                Ray3d ray = host.getViewRay();

                // Hide axes that point almost straight along the view ray
                if (axes[0] && Geometry2.isAligned(ray, transform.xAxis(), dot, true)) {
                    axes[0] = false;
                }

                if (axes[1] && Geometry2.isAligned(ray, transform.yAxis(), dot, true)) {
                    axes[1] = false;
                }

                if (axes[2] && Geometry2.isAligned(ray, transform.zAxis(), dot, true)) {
                    axes[2] = false;
                }

                float pixelScale = getPixelScale(host);

                result = AxisGizmo.buildAxes(transform, pixelScale, GizmoState.handleLength, GizmoState.arrowLength, GizmoState.endLength,
                    axes[0], axes[1], axes[2], false, false, false, modeData, host);
                result.setUserData(document);
                break;
            }
            case ROTATE: {
                boolean [] axes = new boolean [] { axes0Enabled, axes1Enabled, axes2Enabled };
                float pixelScale = getPixelScale(host);

                result = AxisHandles.buildHandles(transform, pixelScale, GizmoState.handleLength, GizmoState.arrowLength, GizmoState.endLength,
                    axes[0], axes[1], axes[2], modeData, host);
                result.setUserData(document);
                break;
            }
            default:
                break;
        }

        return result;
    }

    public static void dispatchAction(Document2 document, String action,
            GameHost host, int startX, int startY, int pointX, int pointY) {
        if (document == null) return;
        AppContext app = AppContext.getInstance();
        if (app == null) return;

        GizmoState state = GizmoState.getInstance();
        if (state == null) {
            return;
        }

        ConstraintHelper sp = ConstraintHelper.getInstance();
        RenderMode mode = sp.mode;
        MutablePoint2d p = new MutablePoint2d(pointX, pointY);

        MutablePoint2d origin2 = new MutablePoint2d(startX, startY);

        boolean useAxes0 = document.isAxisEnabled(mode, 0, host);
        boolean useAxes1 = document.isAxisEnabled(mode, 1, host);
        boolean useAxes2 = document.isAxisEnabled(mode, 2, host);

        MapScale result = null;
        if (!action.equals(strings[2]) && !action.equals(strings[1]) && !action.equals(strings[3])) {
            return;
        }

        SceneTool tool = app.getSceneTool();
        if (tool == null) return;

        tool.dispatchEvent(document, mode, sp.getFrame());
        global:
        {
            Matrix4Double shape = tool.buildShape(state, host, origin2, p, useAxes0, useAxes1, useAxes2);
            result = shape != null ? new MapScale(shape) : null;
            if (result == null) break global;

            applyResult(document, result, false);
        }
    }

    public static void applyResult(Document2 document, MapScale result, boolean tracking) {
        if (result == null || document == null) return;

        GizmoState state = GizmoState.getInstance();
        if (state == null) return;
        document.applyTransform(state.getContext(), result);

        if (tracking) document.refresh();
    }

    public static void applyResultAndRecord(Document2 document, MapScale result, boolean tracking) {
        if (result == null || document == null) return;

        GizmoState state = GizmoState.getInstance();
        if (state == null) return;

        StateReader add = document.getStateReader();
        add.apply(result);
        state.setState(add);
        document.applyTransform(state.getContext(), TransformUtil.identity());

        if (tracking) document.refresh();
    }

    public void dispatchEvent(Document2 document, RenderMode mode, ClickEvent event) {
        AppContext app = AppContext.getInstance();
        if (app == null) return;

        GizmoState state = GizmoState.getInstance();
        if (state == null) {
            return;
        }

        state.begin(mode, this, document, event);
    }

    // The base tool produces no shape; subclasses may override.
    public Matrix4Double buildShape(GizmoState state, GameHost host, MutablePoint2d origin, MutablePoint2d p,
            boolean useAxes0, boolean useAxes1, boolean useAxes2) {

        return null;
    }

    public abstract void updateTarget(Document2 document, Vector3Double ray, double dist, GizmoState state);

    public abstract RangeSpec createNode(Frame2 frame, PathKey target, float pixelScale, GameHost host,
            MutablePoint2d screenOrigin, MutablePoint2d P, boolean useAxes0, boolean useAxes1, boolean useAxes2);


    public static void processInteraction(
            @TypeUseAnnotation Document2 target,
            @TypeUseAnnotation ClickEvent event
    ) {
        AppContext app = AppContext.getInstance();
        if (app == null) return;

        GizmoState state = GizmoState.getInstance();
        if (state == null) return;

        SceneTool tool = app.getSceneTool();
        if (tool == null) return;

        GameHost host = event.source != null ? event.source.getHost() : null;
        if (host == null) return;

        MutablePoint2d screenOrigin = new MutablePoint2d(event.x, event.y);
        tool.dispatchEvent(target, ConstraintHelper.getCurrentMode(), event);

        Frame2 transform = state.getFrame();
        boolean axes[] = new boolean[3];
        axes[0] = target.isAxisEnabled(ConstraintHelper.getCurrentMode(), 0, host);
        axes[1] = target.isAxisEnabled(ConstraintHelper.getCurrentMode(), 1, host);
        axes[2] = target.isAxisEnabled(ConstraintHelper.getCurrentMode(), 2, host);
        if (!axes[0] && !axes[1] && !axes[2]) return;

        float pixelScale = tool.getPixelScale(host);
        RangeSpec result = tool.createNode(transform, state.target, pixelScale, host,
            screenOrigin, screenOrigin, axes[0], axes[1], axes[2]);
        if (result != null) {
            state.handleName = result.name();
            host.getViewport().updateView();
        }
    }

    protected static final float SIZE_FACTOR = 3.0F;
    protected static final double DEG_TO_RAD2 = 0.017453292519943295;
    protected static final double cosOneDegree = Math.cos(DEG_TO_RAD2);
}
