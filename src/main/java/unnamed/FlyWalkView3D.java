package unnamed;

import java.util.Arrays;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

import app.benchmark.ToolMode;

import filter.Workspace;

import geometry.Color3Float;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import annotations2.RuntimeRetainedMarker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GraphicsContext3D;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A view in the 3D scene with a perspective camera.
 *
 */
public class FlyWalkView3D extends Viewport2 implements ActionListener, MenuProvider {

    /** Actions supported by this view. */
    private static final List<Tool> supportedActions;
    /** A reduced list of actions. */
    protected static final List<Tool> restrictedActions;

    private String name = "";

    private Color3Float lightColor = new Color3Float(1.0f, 1.0f, 1.0f);
    private int[] windowPosition = new int[2];
    private int windowWidth = 500;
    private int windowHeight = 500;
    private double[] cameraOffset = new double[]{2, 2, 2};

    List<MutablePoint3f> pendingShapes = new ArrayList<>();
    private PropertyStore options = new PropertyStore();
    private boolean enabled = false;
    private CameraPreset navigationMode;

    private final Consumer<ComponentStyle> eventHandler = this::onEvent;


    private static final String[] strings;

    static {
      String[] decoded = new String[40];
      int index = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0005';
      int pos = -1;
      int key = 64;
      boolean lastTable = false;
      // Each chunk is XOR-decoded; after the first chunk, the length of each chunk is read from the encoded text.
      if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
        pos++;
        String chunk = encoded.substring(pos, pos + chunkLength);
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
          char decryptedChar;
          switch (i % 7) {
            case 1:
              decryptedChar = 'm';
              break;
            case 2:
              decryptedChar = 'i';
              break;
            case 3:
              decryptedChar = '2';
              break;
            case 0:
              decryptedChar = 'O';
              break;
            case 4:
              decryptedChar = '?';
              break;
            case 5:
              decryptedChar = 'i';
              break;
            default:
              decryptedChar = 'M';
              break;
          }
          chars[i] ^= (key ^ decryptedChar);
          i++;
        } while (i < chars.length);
        String value = new String(chars).intern();
        decoded[index++] = value;
        pos += chunkLength;
        if (pos < encodedLength) {
          chunkLength = encoded.charAt(pos);
          continue;
        }
        if (lastTable)
          break;
        // The second table uses its own first chunk length and key.
        encoded = "";
        encodedLength = "".length();
        chunkLength = '\t';
        pos = -1;
        key = 2;
        lastTable = true;
      }
      strings = decoded;
      supportedActions = new ArrayList<>();
      supportedActions.add(Tool.MOVE_AROUND);
      supportedActions.add(Tool.MOVE_LEGACY);
      supportedActions.add(Tool.FLY_WALK);
      supportedActions.add(Tool.HUMAN_HEIGHT);
      supportedActions.add(Tool.PROJECTION_CAMERA);
      supportedActions.add(Tool.RESET_VIEW);
      supportedActions.add(Tool.SEPARATOR);
      supportedActions.add(Tool.DISPLAY_POINT_CLOUD);
      supportedActions.add(Tool.DISPLAY_STATIONS);
      supportedActions.add(Tool.DISPLAY_AUTOLOAD);
      restrictedActions = new ArrayList<>();
      restrictedActions.add(Tool.MOVE_AROUND);
      restrictedActions.add(Tool.MOVE_LEGACY);
      restrictedActions.add(Tool.PROJECTION_CAMERA);
    }

    public void setViewEnabled(boolean enabled) {
        this.enabled = enabled;
        if (isActiveView()) {
            canvas.refreshView(false);
        }
    }

    /**
     * Returns the flag set by {@link #setViewEnabled(boolean)}.
     */
    @Override
    public boolean isViewEnabled() {
        return enabled;
    }

    /**
     * Enables an option.
     * @param type the option key
     */
    public void enableOption(String type) {
        options.put(type, true);
    }

    @Override
    public String getViewName() {
        return name;
    }

    @Override
    public void setViewName(String name) {
        this.name = name != null ? name : "";
    }

    @Override
    @RuntimeRetainedMarker
    public String getTypeName() {
        return strings[28];
    }

    @Override
    public boolean isCompatibleWith(Viewport2 v) {
        if (Settings2.hideChat)
            if (isActiveView())
                if (super.isCompatibleWith(v) || v.getViewMode() == ViewMode.TOP_VIEW)
                    return true;
        return false;
    }

    @Override
    public BranchGroup buildBranchGroup(Viewport2 host, BranchGroup container) {
        if (host instanceof SceneView)
            return buildViewGraph((SceneView) host, container);
        return null;
    }

    /**
     * Builds the scene graph of the marker that shows this view inside the given host view,
     * or returns null when no marker is shown.
     */
    public BranchGroup buildViewGraph(SceneView host, BranchGroup container) {
        XmlSettings gl = host.getSettings();
        if (gl == null)
            return null;

        if (!isCompatibleWith(host))
            return null;

        boolean z = Settings2.hideChat;
        boolean showOrbitMarkerIfPerp = (getProjection() == Projection.ORTHOGRAPHIC)
          || isVisible()
          || (!isOrbiting());

        if (!z || !showOrbitMarkerIfPerp)
            return null;

        // marker length from the preferences, overridden by the host settings when set
        double a = app.getProperties().getDouble(strings[15], 25.0);

        if (gl.getMargin() != -1) {
            a = gl.getMargin();
        }

        Vector3Float f = Geometry2.getReferenceAxis();
        int width = getCanvas().getWidth();
        int height = getCanvas().getHeight();
        if (width == 0 || height == 0)
            return null;

        BranchGroup group = new BranchGroup();
        group.setCapability(BranchGroup.ALLOW_DETACH);

        Vector3Double dir = new Vector3Double();
        MutablePoint3d dpos = new MutablePoint3d();
        Vector3Double pnt = new Vector3Double();
        getCanvas().getCamera(dir, dpos, pnt, null);
        double D = getCanvas().getScale();
        
        Vector3Double vt = new Vector3Double(0, 0, a);
        vt.normalize();
        Vector3Double vb = Geometry2.perpendicular(f, vt);

        int parts = 180;
        double base = 0.5 * D;

        Color jcolor = Color.yellow;
        Color color = new Color(255, 255, 0);
        Appearance eca2 = GameHost.createAppearance(Colors.UNSELECTED, strings[33], "", false, null, jcolor, host.getCanvas(), true);
        Appearance eca3 = GameHost.createAppearance(Colors.UNSELECTED, strings[18], "", false, null, color, host.getCanvas(), true);
        Appearance eca = GameHost.createAppearance(Colors.UNSELECTED, "", "", false, null, jcolor, host.getCanvas(), false);

        MutablePoint3f p = new MutablePoint3f();
        MutablePoint3f[] shape = MeshBuilder.createRing(p, true, new Vector3Float(vt), new Vector3Float(vb), (float) base, (float) a, parts);
        if (shape == null)
            return null;

        Shape3D top = new Shape3D();
        Shape3D node = GeometryUtil.createShape(GeometryUtil.loadGeometry(strings[3]), eca3);
        TransformGroup container2 = new TransformGroup();
        container2.addChild(node);
        Transform3D rescale = new Transform3D();
        rescale.setScale(0.25);
        container2.setTransform(rescale);

        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

        gi.setCoordinates(shape);
        int[] visCount = new int[1];
        visCount[0] = shape.length;
        gi.setStripCounts(visCount);

        // triangulate the outline, add normals and build strips
        new Triangulator().triangulate(gi);
        new NormalGenerator().generateNormals(gi);
        new Stripifier().stripify(gi);

        top.addGeometry(gi.getGeometryArray());
        top.setAppearance(eca2);

        Shape3D pointers = new Shape3D(MeshBuilder.createOutline(shape, true, new Color3Float(jcolor), 0.0f));
        pointers.setAppearance(eca);

        Vector3Double srd = Geometry2.cross(pnt, dir);

        Frame2 fb = new Frame2();
        fb.setOrigin((Tuple3d) new MutablePoint3d(dpos.x, dpos.y + 100.0, dpos.z));
        fb.setOrientation(srd, pnt, false, false);

        Matrix4 gvm = fb.toMatrix();

        TransformGroup group2 = new TransformGroup();
        group2.setTransform(new Transform3D(gvm));

        group2.addChild(top);
        group2.addChild(pointers);
        group2.addChild(container2);
        group2.setUserData(this);
        group.setPickable(true);
        group.addChild(group2);


        if (cursorEnabled) {
            PickHandler fi = app.getPickHandler();
            MutablePoint3d lookDir = cursor.target.getPoint();
            if (cursor.target.isSet())
                group.addChild(fi.createMarker(jcolor, getCanvas().getPickTransform(null), lookDir));
        }
        return group;
    }

    private void onEvent(ComponentStyle style) {
        canvas.setColors(style.getForeground(), style.getBackground());
    }

    /**
     * Constructs a new fly/walkthrough view for the supplied scene.
     */
    public FlyWalkView3D(AppContext ne, PickMode defaultPickMode, boolean toh3D, String name) {
        super(ne, false, toh3D, ViewMode.VIEW3D);
        int state = ViewEventType.currentState();
        getCanvas().setNavigationEnabled(true);
        setStandalone(false);
        this.pickMode = defaultPickMode;
        this.name = name;
        
        // respect user preferences
        double INIT_VIEW_DISTANCE = 500;
        int width = 500;
        int height = 500;
        double aa = 1.6;
        
        PropertyStore dw = null;
        if(ne != null) {
        	dw = getApp().getProperties();
        } else {
        	dw = new PropertyStore();
        }
        if(dw.hasKey(strings[31]))
        	lightColor = dw.getTyped(strings[20], Color3Float.class);
        if(dw.hasKey(strings[23]))
        	windowPosition = dw.getTyped(strings[13], int[].class);
        if(dw.hasKey(strings[16]))
        	cameraOffset = dw.getTyped(strings[22], double[].class);
        if(dw.hasKey(strings[9]))
        	setDepthAdjust((Boolean)dw.getValue(strings[26]));
        windowWidth = dw.getInt(strings[7], width);
        windowHeight = dw.getInt(strings[27], height);
        INIT_VIEW_DISTANCE = dw.getDouble(strings[1], INIT_VIEW_DISTANCE);
        getCanvas().setViewDistance(INIT_VIEW_DISTANCE);
        aa = (double) dw.getTypedOr(strings[5], double.class, aa);
        getCanvas().setMoveSpeed(aa);
        getCanvas().setRotateSpeed(aa);
        getCanvas().setAnimating(false);

        // setup view configs
        setShowAxes(true);
        setShowGrid(true);
        setShowCompass(true);
        setShowToolbar(false);
        setCameraAction(ViewAction.CHANGE_CAMERA_POSITION);
        getCanvas().setFollowMode(false);
        getCanvas().setFollowMode(false);

        initLayout();
        
        setBounds(windowPosition[0], windowPosition[1], windowWidth, windowHeight);
        setNavigationMode(CameraPreset.FLY);

        if (Settings4.getActive() == null) {
            state++;
            ViewEventType.setState(state);
        }
    }

    @Override
    protected List<Tool> getActions() {
        return supportedActions;
    }

    private void initLayout() {
        getCanvas().setOverlayVisible(false);
        getCanvas().initialize();
        BorderLayout layout = new BorderLayout();
        setLayout(layout);
        add(strings[34].isEmpty() ? null : strings[34], getCanvas());
        if (getToolBar() != null)
        	getToolBar().setVisible(false);
        var style = AppConfig.getInstance().getStyle();
        style.addListener(eventHandler);
        this.onEvent(style);
        
        GL gl = null;
        try {
            gl = GLContext.getCurrentGL();
        } catch (GLException ignored) {
        }
        GraphicsContext3D gfxC3D = getCanvas().getGraphicsContext3D();
        Log.logContext(strings[30], gfxC3D, gl);
    }

    public void release() {
        AppConfig.getInstance().getStyle().removeListener(eventHandler);
    	setActiveView(false);
    }

    @Override
    public Vector3Double getUpVector() {
        return new Vector3Double(0, 1, 0);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    @Override
    protected boolean canHandle(ViewEventType type) {
        return (super.canHandle(type) || Workspace.getInstance().isBusy())
          | (!AppContext3.isReadOnly() && canvas.isToolActive(ToolMode.CLASHES.getKey()));
    }

    /**
     * Restores the view state stored in the given element.
     *
     * @param element the stored view element, may be null
     * @param m
     */
    public void loadFromXml(Element element, @TypeUseMarker ProgressTask m) {
        if (element == null)
            return;
        String gc = XmlUtil.readValue(element, strings[4]);
        if (gc != null)
            setActiveView(gc.equals(strings[24]));

        String orb = XmlUtil.readValue(element, strings[21]);
        if (orb != null)
            setDisplayMode(orb, true);

        String jdepth = XmlUtil.readValue(element, strings[38]);

        Vector3Double vf = null;
        if (jdepth != null) {
            String[] xyz = jdepth.split(" ");
            double x = -Double.parseDouble(xyz[0].trim());
            double y = Double.parseDouble(xyz[2].trim());
            double z = Double.parseDouble(xyz[1].trim());
            if (Math.abs(y) > 0.99) {
                y = 0.9f;
                z = Math.sqrt(1 - (y * y));
            }
            vf = new Vector3Double(x, y, z);
            vf.normalize();
        }

        String camInstPos = XmlUtil.readValue(element, strings[37]);

        MutablePoint3d ep = null;
        if (camInstPos != null) {
            String[] sp = camInstPos.split(" ");
            double x = -Double.parseDouble(sp[0].trim());
            double y = Double.parseDouble(sp[2].trim());
            double z = Double.parseDouble(sp[1].trim());
            ep = new MutablePoint3d(x, y, z);
        }

        if (ep != null && vf != null) {
            MutablePoint3d cwp = new MutablePoint3d(ep.x + vf.x, ep.y + vf.y, ep.z + vf.z);
            getCanvas().setCamera(ep, null, cwp, null, true, true);
        }


        String cp = XmlUtil.readValue(element, strings[11]);
        if (cp != null) {
            String[] sp = cp.split(" ");
            double x = -Double.parseDouble(sp[0].trim());
            double y = Double.parseDouble(sp[2].trim());
            double z = Double.parseDouble(sp[1].trim());
            getCanvas().setCenter(x, y, z, null);
        }

        String obf = XmlUtil.readValue(element, strings[19]);
        if (obf == null)
            return;

        try {
            float focali = (float) Double.parseDouble(obf.trim());

            getCanvas().setFocalDistance(focali);

        } catch (NumberFormatException ex) {
            Log.LOG.error(strings[29]);
            Log.LOG.error(Log.stackTrace(ex));
        }
    }

    public void saveToXml(Document doc, Element jelement) {
        int state = ViewEventType.currentState();
        Element e = doc.createElement(strings[10]);
        jelement.appendChild(e);

        Element info = doc.createElement(strings[0]);
		info.appendChild(doc.createTextNode(String.valueOf((viewId))));
		e.appendChild(info);

        if (getViewName() != null && !getViewName().equals("")) {
            info = doc.createElement(strings[8]);
            info.appendChild(doc.createTextNode(String.valueOf(getViewName())));
            e.appendChild(info);
        }

        String v;
        if (isActiveView()) {
            v = strings[2];
            if (state != 0) {
                Settings4.setAll(new Settings4[2]);
                v = strings[6];
            }
        } else
            v = strings[6];
        info = doc.createElement(strings[14]);
        info.appendChild(doc.createTextNode(v));
        e.appendChild(info);

        // store camera direction and position
        Vector3Double dir = new Vector3Double();
        Vector3Double up = new Vector3Double();
        MutablePoint3d dpos = new MutablePoint3d();
        getCanvas().getCamera(dir, dpos, up, null);

        float xx = (float) (Math.round(dir.x * 1000)) / 1000;
        float yy = (float) (Math.round(dir.y * 1000)) / 1000;
        float zz = (float) (Math.round(dir.z * 1000)) / 1000;

        if (Math.abs(zz) > 0.99) {
            zz = 0.9f;
            yy = (float) Math.sqrt(1 - (zz * zz));
        }

        String camDir = -xx + " " + zz + " " + yy;
        info = doc.createElement(strings[17]);
        info.appendChild(doc.createTextNode(camDir));
        e.appendChild(info);

        xx = (float) (Math.round(dpos.x * 1000)) / 1000;
        yy = (float) (Math.round(dpos.y * 1000)) / 1000;
        zz = (float) (Math.round(dpos.z * 1000)) / 1000;
        String camInstPos = -xx + " " + zz + " " + yy;

        info = doc.createElement(strings[39]);
        info.appendChild(doc.createTextNode(camInstPos));
        e.appendChild(info);

        // center point, when the canvas has one
        MutablePoint3d cp = getCanvas().getCenter((PathKey) null);
        if (cp != null) {
            xx = (float) (Math.round(cp.x * 1000)) / 1000;
            yy = (float) (Math.round(cp.y * 1000)) / 1000;
            zz = (float) (Math.round(cp.z * 1000)) / 1000;
            String camPos = -xx + " " + zz + " " + yy;
            info = doc.createElement(strings[35]);
            info.appendChild(doc.createTextNode(camPos));
            e.appendChild(info);
        }

        float fdist = (float) (Math.round(getCanvas().getFocalDistance() * 1000)) / 1000;
        info = doc.createElement(strings[12]);
        info.appendChild(doc.createTextNode(String.valueOf(fdist)));
        e.appendChild(info);

    }

    /**
     * Tests if the given option is enabled.
     * @param color2 the option key
     * @return true if the option is set
     */
    @Override
    public boolean hasOption(String color2) {
        if (options == null)
            return false;

        return options.getBoolean(color2, false);
    }

    /**
     * Returns the menu entries for the current mouse position, or null when no menu is available.
     */
    @Override
    public List<MenuEntry> pick(ClickContext context) {
        if (app == null) {
            return null;
        }
        MenuBuilder picker = app.getMenuBuilder();
        if(picker == null) {
        	return null;
        }
        return picker.buildContextMenu(context.withPoint(this.getMousePosition()));
    }

    /**
     * Returns true if the camera is in walk mode, instead of fly mode.
     */
    public boolean isWalking() {
        return navigationMode == CameraPreset.WALK;
    }

    /**
     * Toggles the camera mode between fly and walk.
     */
    public void toggleMode() {
        int state = ViewEventType.state();
        if (isWalking()) {
            setNavigationMode(CameraPreset.FLY);
            if (state == 0)
                return;
        }
        setNavigationMode(CameraPreset.WALK);
    }

    /**
     * Always returns false.
     */
    public boolean isNavigable() {
        return false;
    }

    public static boolean getGlobalFlag() {
        return Settings2.hideChat;
    }

    public static void setGlobalFlag(boolean g) {
        Settings2.hideChat = g;
        AppContext.forEachContext(ne ->
          {
              ne.forEachView(v -> {
                  ((Viewport2) v).handleEvent(EventType4.EVT_TYPE_ORIENT_CHANGE);
              }, true);
              AppConfig.getInstance().refresh();
          }
        );
    }

    public void applyMode() {
        int state = ViewEventType.currentState();
        canvas.setAnimating(false);
        this.cameraAction = ViewAction.CHANGE_CAMERA_POSITION;
        if (isWalking()) {
            super.applyNavigation(CameraPreset.WALK);
            if (state != 0)
                super.applyNavigation(CameraPreset.FLY);
        } else {
            super.applyNavigation(CameraPreset.FLY);
        }

        canvas.setFocalDistance((float) canvas.getDefaultFocalDistance());
        Vector3Double gravity = new Vector3Double();
        MutablePoint3d ep = new MutablePoint3d();
        canvas.getCamera(gravity, ep, null, null);
        MutablePoint3d cwp = Geometry2.offset(ep, gravity, canvas.getFocalDistance());
        canvas.setCenter(cwp.x, cwp.y, cwp.z, null);
        canvas.setState(getCanvas().getState());
        updateView();
    }

    public void setNavigationMode(CameraPreset mode) {
        if (mode == CameraPreset.FLY || mode == CameraPreset.WALK)
            this.navigationMode= mode;
        else {
            throw new UnsupportedOperationException(strings[36]);
        }
        applyMode();
    }

    

    /**
     * Moves the camera so that it stands on the floor below its current position,
     * raised by the camera tool height.
     */
    public boolean snapToFloor() {
    	GameHost si = getCanvas();

        Matrix4Double r = si.getViewMatrix();
        MutablePoint3d position = TransformUtil.getTranslation(r);
        Float h = findFloorHeight(position, si);
        if (h == null)
            return false;
        float per = AbstractCameraMouseTool.getHeight();

        MutablePoint3d bottom = new MutablePoint3d(position.x, h, position.z);
        Vector3Double up = new Vector3Double(0, 1, 0);
        position = Geometry2.offset(bottom, up, per);
        TransformUtil.setTranslation(r, (Tuple3Base) position);

        si.setViewMatrix(r, null, true);
        return true;
    }


    /**
     * Locates and returns the height of the floor that lies below the given position.
     *
     * @param v the input position
     * @param i the canvas to pick in
     * @return the height of the floor or ground closest to the position, or null if none was found
     */
    public static Float findFloorHeight(@TypeUseAnnotation MutablePoint3d v, @TypeUseAnnotation GameHost i) {
        Vector3Double dir = new Vector3Double(0, -1, 0);
        PickState qi = i.getGround().intersect(v, dir);
        Float yGrd = (qi != null) ? (float) qi.getNode().getY() : null;
        Float y = probeHeight(v, dir, i);

        if (y == null && yGrd == null) {
            Log.LOG.warn(strings[25] + CoordinateSystemUtil.applyTransform(v));
            return null;
        }

        if (y == null)
            y = yGrd;

        else if (yGrd != null)  {
            y = (Math.abs(y - v.y) < Math.abs(yGrd - v.y)) ? y : yGrd;
        }

        Log.LOG.debug(String.format(strings[32], y));
        return y;
    }

    /**
     * Moves to the given location; when requested, the camera then looks at it,
     * from the document's view if one is given.
     */
    @Override
    protected void moveTo(MutablePoint3d location, Document2 document2, boolean b) {
        int state = ViewEventType.currentState();
        super.moveTo(location, null, false);
        if (b) {
            if (document2 != null) {
                getCanvas().setView(document2.getEye(), document2.getTargetFrame().getOrigin(), false);
            } else {
                Vector3Double direction = Geometry2.directionTo(location, getCanvas().getEyePosition());
                direction.scale(1.5);
                MutablePoint3d newLoc = Geometry2.add((Tuple3Distance) location, (Vector3Base) direction);
                getCanvas().setCamera(newLoc, null, location, null, false, false);
                if (state != 0)
                    getCanvas().setView(document2.getEye(), document2.getTargetFrame().getOrigin(), false);
            }
        }
        getCanvas().setFocus(location, null);
    }


    /**
     * Picks along the given direction from a 3x3 grid of points around the position
     * and averages the heights that were hit.
     *
     * @param position the position to probe from
     * @param up       the pick direction
     * @param renderer the canvas to pick in
     * @return the average height, or null if nothing was hit
     */
    @TypeUseMarker
    public static Float probeHeight(@TypeUseAnnotation MutablePoint3d position, @TypeUseAnnotation Vector3Double up, @TypeUseAnnotation GameHost renderer) {
        final float unit = 0.15f;
        float y = 0;
        int hits = 0;
        for (int i=-1;i<2;i++) {
            for (int j=-1; j<2; j++) {
                MutablePoint3d base = new MutablePoint3d(position.x + i * unit, position.y, position.z + j * unit);
                PickState qi = renderer.pick(new ViewBounds(base, up), 2, false, 0, false);
                if (qi != null && qi.getNode() != null) {
                    y += qi.getNode().getY();
                    hits++;
                }
            }
        }
        if (hits == 0)
            return null;
        return y / hits;
    }

    /**
     * Accepts a dropped node; a dropped {@link MapLayer} is handed this view.
     */
    @Override
    protected boolean handleDrop(DropTargetDropEvent dtde) {
    	Transferable t = dtde.getTransferable();
    	TransferableNode transferData;
		try {
			transferData = (TransferableNode) t.getTransferData(TransferableNode.FLAVOR);
		} catch (Exception ex) {
			Log.LOG.debug(Log.stackTrace(ex));
			return false;
		}
    	
        if (!transferData.hasValue()) return false;

        AppContext ne = AppContext.getCurrent();
        if(ne == null) 
        	return false;
        
        MenuProvider et = transferData.getNode();
        if (et instanceof MapLayer) {
        	MapLayer layer = (MapLayer)et;
        	layer.accepts(this);
        }
        return true;
    }
    
}
