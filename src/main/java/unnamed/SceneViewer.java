package unnamed;

import java.util.Arrays;

import filter.IsolationMode;
import filter.Project;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;
import geometry.Vector3Double;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.TransformGroup;

public class SceneViewer extends Viewport2 implements ActionListener, SelectionListener, SceneListener {  
  private static volatile int[] selectionEventOrdinals;
  static int[] getSelectionEventOrdinals() {
    try {
      int[] v = selectionEventOrdinals;
      if (v != null) {
        return v;
      }
    } catch (NoSuchFieldError e) {
      throw toError(e);
    }
    int[] r = new int[EventType.values().length];
    try {
      r[EventType.VIEW_CHANGED.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[EventType.UNDEFINED.ordinal()] = 6;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[EventType.MULTI_SELECTION_LIGHT.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[EventType.MULTI_SELECTION.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[EventType.SELECTION_CHANGED.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[EventType.HOVER_CHANGED.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    selectionEventOrdinals = r;
    return r;
  }
  private static volatile int[] detectionEventOrdinals;
  static int[] getDetectionEventOrdinals() {
    try {
      int[] v = detectionEventOrdinals;
      if (v != null) {
        return v;
      }
    } catch (NoSuchFieldError e) {
      throw toError(e);
    }
    int[] r = new int[DetectionEventType.values().length];
    try {
      r[DetectionEventType.UNDEFINED.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[DetectionEventType.DETECTION_FINISHED.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      r[DetectionEventType.DETECTION_STARTING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    detectionEventOrdinals = r;
    return r;
  }
  public static final String DEFAULT_TITLE;
  public static final int MODE_COUNT = 5;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_DOUBLE = 2;
  public static final int PICK_PRIMARY = 1;
  public static final int PICK_SECONDARY = 2;
  public static final String DEFAULT_LABEL;
  public static final double SCREEN_SCALE = 0.25;
  private static final double MOVE_STEP = 10.0;
  private int[] windowSize = new int[2];
  private int windowWidth = 500;
  private int windowHeight = 500;
  private TransformGroup sceneGroup;
  private BranchGroup selectionGroup;
  private Scales selectionRenderer;
  InfoPanel selectionListener;
  private ModeToolBar toolbar;
  private MainFrame4 controller;
  private OverlayPainter eventHandler;
  private Layer selectedNode = null;
  private int viewStyle = 1;
  private int viewMode = 1;
  private int pickMode = 2;
  private boolean showGrid = true;
  private boolean showAxes = true;
  private boolean showLabels = false;
  private boolean showHidden = false;
  private boolean mirrored = false;
  private static final String[] LOOKUP_STRINGS;

  public SceneViewer(MainFrame4 controller, AppContext context, boolean isPanel) {
    super(context, false, true, ViewMode.VIEW3D);
    getRenderer().setAutoRedraw(false);
    getRenderer().setDoubleBuffered(false);
    setAutoFocus(false);
    autoRotate = false;
    String lookupKey = ModeToolBar.getLookupKey();
    setShowRulers(false);
    setShowFrame(false);
    setShowOverlay(false);
    defaultPickMode = PickMode.MANUAL;
    setTitle(LOOKUP_STRINGS[13]);
    setLabel(DEFAULT_LABEL);
    this.controller = controller;
    PropertyStore settings = getAppContext().getProperties();
    windowSize = settings.getTypedOr(SceneViewer.LOOKUP_STRINGS[19],int[].class,windowSize);
    windowWidth = settings.getInt(SceneViewer.LOOKUP_STRINGS[8],500);
    windowHeight = settings.getInt(SceneViewer.LOOKUP_STRINGS[18],500);
    getRenderer().setRenderStyle(RenderStyle2.ESON);
    getRenderer().setInverted(false);
    setShowBorder(true);
    setShowGridLines(false);
    setShowHeader(true);
    setShowStatusBar(false);
    setAction(ViewAction.CHANGE_SCREEN_SCALE);
    eventHandler = new OverlayPainter(this);
    AppContext.getDispatcher().register(eventHandler);
    buildScene(isPanel);
    setBounds(windowSize[0],windowSize[1],windowWidth,windowHeight);
    setCameraPreset(CameraPreset.BIRDS_EYE);
    if (Settings4.current() == null) {
      ModeToolBar.setLookupKey("");
    }
  }

  public boolean isMirrored() {
    return mirrored;
  }

  public void setMirrored(boolean mirrored) {
    if (this.mirrored == mirrored) {
      return;
    }
    this.mirrored = mirrored;
    updateSelectionView(true);
    updateCamera();
  }

  public Layer getSelectedNode() {
    return selectedNode;
  }

  public boolean isGridLocked() {
    return ViewConfig.useCache;
  }

  public boolean isShowGrid() {
    return showGrid;
  }

  public boolean isShowAxes() {
    return showAxes;
  }

  public boolean isShowLabels() {
    return showLabels;
  }

  public boolean isShowHidden() {
    return showHidden;
  }

  public int getViewStyle() {
    return viewStyle;
  }

  public int getJointViewMode() {
    return viewMode;
  }

  public int getJointPickMode() {
    return pickMode;
  }

  public void setShowGrid(boolean showGrid) {
    this.showGrid = showGrid;
  }

  public void setShowAxes(boolean showAxes) {
    this.showAxes = showAxes;
    updateSelectionView(false);
  }

  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
    updateSelectionView(false);
  }

  public void setShowHidden(boolean showHidden) {
    this.showHidden = showHidden;
    updateSelectionView(false);
  }

  public void setViewStyle(int viewStyle) {
    this.viewStyle = viewStyle;
    updateSelectionView(true);
    updateCamera();
  }

  public void setViewMode(int viewMode) {
    this.viewMode = viewMode;
  }

  public void setPickMode(int pickMode) {
    this.pickMode = pickMode;
  }

  public void setSelectionListener(InfoPanel listener) {
    this.selectionListener = listener;
  }

  public void setGridLocked(boolean lock) {
    ViewConfig.useCache = lock;
    if (selectedNode != null) {
      selectedNode.invalidate();
    }
    this.controller.lookAt(this.selectedNode);
  }

  public boolean isRenderReady() {
    if (selectionRenderer == null || !selectionRenderer.isReady()) {
      return false;
    }
    return true;
  }

  public Scales getSelectionRenderer() {
    return selectionRenderer;
  }

  @Override
  public RenderMode getDefaultTool() {
    return RenderMode.TRANSLATE;
  }

  @Override
  protected RenderMode resolveTool(ClickEvent event) {
    if (event == null) {
      return null;
    }
    return RenderMode.TRANSLATE;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  public void addSelectedNodeToList() {
    if (selectedNode == null) {
      return;
    }
    if (this.controller == null) {
      return;
    }
    if (!selectedNode.hasState((byte) 2)) {
      return;
    }
    List<Layer> items = new ArrayList<Layer>();
    items.add(selectedNode);
    this.controller.beginTimedRun(items);
  }

  public void addSelectedNode() {
    if (selectedNode == null) {
      return;
    }
    if (this.controller == null) {
      return;
    }
    if (!selectedNode.hasState((byte) 2)) {
      return;
    }
    this.controller.refreshItem(selectedNode);
  }

  public void removeSelectedNode() {
    if (selectedNode == null) {
      return;
    }
    if (this.controller == null) {
      return;
    }
    if (!selectedNode.hasState((byte) 2)) {
      return;
    }
    this.controller.reloadItem(selectedNode);
  }

  public void resetSelected() {
    if (this.selectedNode == null) {
      return;
    }
    if (this.selectedNode.isModified()) {
      this.selectedNode.revert();
    }
  }

  public void confirmDelete() {
    if (this.selectedNode == null) {
      return;
    }
    Messages message = new Messages(SceneViewer.LOOKUP_STRINGS[5]);
    Messages title = new Messages(SceneViewer.LOOKUP_STRINGS[6]);
    int choice = JOptionPane.showConfirmDialog(this,message.toString(),title.toString(),JOptionPane.OK_CANCEL_OPTION);
    if (choice == JOptionPane.YES_OPTION) {
      this.selectedNode.delete(true);
    }
  }

  public void switchToOrthographic() {
    canvas.setProjection(Projection.ORTHOGRAPHIC);
    updateSelectionView(false);
    updateCamera();
    if (selectionListener != null) {
      selectionListener.setItem(selectedNode);
    }
    canvas.redraw();
  }

  @Override
  protected void scheduleViewUpdate() {
    super.scheduleViewUpdate();
    SwingUtilities.invokeLater(new ViewUpdater(this));
  }

  @Override
  public PickState pickAt(int x, int y, ModeFilter previous, boolean multi, boolean haltOthers, int actionType, boolean notify) {
    boolean hit;
    if (!new JointFrameBuilder(canvas).hasModel()) {
      return null;
    }
    MutablePoint2d raypos = null;
    raypos = new MutablePoint2d(x,y);
    if (selectionRenderer == null || selectedNode == null) {
      return null;
    }
    PropertyStore info = selectionRenderer.pickAt(this.getRenderer(),x,y);
    hit = info != null ? info.getBoolean(LOOKUP_STRINGS[2],false) : false;
    if (!hit) {
      return null;
    }
    MutablePoint3d point = (MutablePoint3d) info.getValue(LOOKUP_STRINGS[16]);
    PathKey.resolve(point,selectedNode.getDocument());
    return new PickState(new Node2(point));
  }

  public void refreshView(boolean rebuild, boolean paintFlag) {
    updateSelectionView(rebuild);
    if (paintFlag) {
      updateCamera();
    }
  }

  public void refreshSelection() {
    selectionRenderer.updateGroup(selectedNode,getModeKey(),isShowAxes(),isShowHidden(),isShowLabels(),isMirrored());
    toolbar.refreshState();
    if (selectionListener != null) {
      selectionListener.setItem(selectedNode);
    }
    if (selectedNode != null) {
      SelectionManager.getInstance().selectObject(selectedNode);
    }
  }

  public void updateSelectionView(boolean rebuild) {
    canvas.getRenderers().forEachLayer(r -> r.refresh());
    if (selectedNode != null) {
      String modeKey = this.getModeKey();
      // Two of the mode keys additionally isolate the joint in the document view.
      if (modeKey.equals(LOOKUP_STRINGS[15]) || modeKey.equals(LOOKUP_STRINGS[17])) {
        ChangeResult info = selectedNode.getChangeResult();
        if (info != null && info.hasChanges()) {
          Document3 jointDoc = selectedNode.getDocument();
          Project project = selectedNode.getDocument().getProject();
          if (project != null) {
            Frame2 jointFrame = JointFrameBuilder.frameFor(selectedNode,this.getModeKey(), this.mirrored);
            Vector3Double jointPoint = jointFrame == null ? null : new Vector3Double(jointFrame.getOrigin());
            if (jointPoint != null) {
              int CULL_DISTANCE = 100;
              double NEAR = (double) (-CULL_DISTANCE);
              Matrix4Double transform = TransformUtil.identity();
              Vector3Double pos = new Vector3Double(NEAR * jointPoint.x,NEAR * jointPoint.y,NEAR * jointPoint.z);
              transform.setTranslation(pos);
              String modeName = this.getModeKey();
              final AppState state = new AppState(project,transform,true,LOOKUP_STRINGS[9]+modeName);
              state.applyIsolation(info,IsolationMode.ISOLATE);
              canvas.getRenderers().getRenderer(jointDoc).addState(state,true);
            }
          }
        }
      }
    }
    selectionRenderer.updateAppearance(selectedNode,getModeKey(),isShowAxes(),isShowHidden(),isShowLabels(),isMirrored(),rebuild);
  }

  public String getModeKey() {
    if (viewMode == 1) {
      if (viewStyle == 1) {
        return LOOKUP_STRINGS[12];
      }
      return LOOKUP_STRINGS[14];
    }
    if (pickMode == 2) {
      return LOOKUP_STRINGS[4];
    }
    return LOOKUP_STRINGS[10];
  }

  private void moveToSelection(MutablePoint3d start, MutablePoint3d end) {
    Matrix4Double matrix;
    if (selectedNode == null) {
      return;
    }
    Frame2 jointFrame = JointFrameBuilder.frameFor(selectedNode,this.getModeKey(),isMirrored());
    if (jointFrame == null) {
      return;
    }
    Normal3 zAxis = jointFrame.getZAxis();
    Vector3Double downVector = new Vector3Double(zAxis);
    if ((matrix = canvas.computeViewTransform(start,null,end,null,downVector,selectedNode.getDocument())) == null) {
      return;
    }
    canvas.applyFrame(matrix,null,false);
  }

  public void updateCamera() {
    if (selectedNode == null) {
      return;
    }
    Frame2 jointFrame = JointFrameBuilder.frameFor(selectedNode,this.getModeKey(),isMirrored());
    if (jointFrame == null) {
      return;
    }
    MutablePoint3f org = jointFrame.getPosition();
    Normal3 zAxis = jointFrame.getDirection();
    MutablePoint3d start = new MutablePoint3d(org);
    MutablePoint3d end = PathKey.resolve(org,selectedNode.getDocument());
    start = PathKey.resolve(start,selectedNode.getDocument());
    Vector3Double down = PathKey.resolve(zAxis,selectedNode.getDocument());
    start.x += MOVE_STEP * down.x;
    start.y += MOVE_STEP * down.y;
    start.z += MOVE_STEP * down.z;
    this.moveToSelection(start,new MutablePoint3d(end));
  }

  @Override
  public void handleEvent(Binding event) {
  }

  private void buildScene(boolean isPanel) {
    MutablePoint3d centroid;
    Frame2 frame;
    TransformGroup root = canvas.getSceneRoot();
    sceneGroup = SceneNodes.createTransformGroup(SceneViewer.LOOKUP_STRINGS[1],true);
    sceneGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    root.addChild(sceneGroup);
    selectionGroup = new BranchGroup();
    selectionGroup.setPickable(true);
    String lookupKey = ModeToolBar.getLookupKey();
    selectionGroup.setCapability(BranchGroup.ALLOW_DETACH);
    selectionGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
    selectionGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    sceneGroup.addChild(selectionGroup);
    selectionRenderer = new Scales();
    selectionGroup.addChild(selectionRenderer);
    canvas.setFrontClipDistance(0.01);
    canvas.setBackClipDistance(1000.0);
    canvas.setBackground(ViewConfig.ambientColor,ViewConfig.ambientColor);
    canvas.setRenderVisible(false);
    canvas.setProjection(Projection.ORTHOGRAPHIC);
    canvas.getView().setScreenScale(SCREEN_SCALE);
    getRenderer().setAntialias(false);
    getRenderer().refresh();
    this.toolbar = new ModeToolBar(this);
    if (isPanel) {
      this.setLayout(new BorderLayout());
      JToolBar tb = toolbar.getToolBar();
      this.add(SceneViewer.LOOKUP_STRINGS[7].isEmpty() ? null : SceneViewer.LOOKUP_STRINGS[7],tb);
      this.add(SceneViewer.LOOKUP_STRINGS[11].isEmpty() ? null : SceneViewer.LOOKUP_STRINGS[11],this.getRenderer());
      toolbar.refreshState();
    }
    // The plain layout is also applied to a panel while a lookup key is set.
    if (!isPanel || lookupKey != null) {
      this.setLayout(new BorderLayout());
      this.add(SceneViewer.LOOKUP_STRINGS[0].isEmpty() ? null : SceneViewer.LOOKUP_STRINGS[0],this.getRenderer());
    }
    if (this.getHeaderComponent() != null) {
      this.getHeaderComponent().setVisible(false);
    }
    toolbar.refreshState();
    frame = new Frame2();
    frame.setFromPoints(new Vector3Double(1.0,0.0,0.0),new Vector3Double(0.0,0.0,-1.0),false,false);
    canvas.applyFrame(frame.getTransform(),null,false);
    centroid = new MutablePoint3d();
    Vector3Double bbmin = new Vector3Double();
    final Vector3Double bbmax = new Vector3Double();
    canvas.computeBounds(bbmax,centroid,bbmin,null);
    MutablePoint3d cpoint = new MutablePoint3d(centroid);
    cpoint.add(bbmax);
    bbmin.z = 1.0;
    canvas.fitView(centroid,null,cpoint,null, bbmin,null,true,true);
  }

  @Override
  public void onSelectionChanged(SelectionModel model) {
    EventType state = model.getState();
    switch (SceneViewer.getSelectionEventOrdinals()[state.ordinal()]) {
      case 1: {
        selectedNode = null;
        Set<Item2> selection = model.getNodeSet();
        if (!CollectionUtil.isEmpty((Collection)selection)) {
          if (selection.size() == 1) {
            Item2 item = CollectionUtil.getFirst(selection);
            selectedNode = item instanceof Layer ? (Layer) item : null;
          }
        }
        updateSelectionView(false);
        updateCamera();
        toolbar.refreshState();
        if (selectionListener != null) {
          selectionListener.setItem(selectedNode);
        }
        this.controller.refreshViews();
        break;
      }
    }
  }

  @Override
  public void onModelChanged(ModelEvent evnt) {
    Layer m = evnt.getLayer();
    if (selectedNode != m) {
      return;
    }
    switch (SceneViewer.getDetectionEventOrdinals()[evnt.getType().ordinal()]) {
      case 2: {
        selectionRenderer.updateGroup(selectedNode,getModeKey(),isShowAxes(),isShowHidden(),isShowLabels(),isMirrored());
        updateCamera();
        break;
      }
    }
  }

  private static NoSuchFieldError toError(NoSuchFieldError e) {
    return e;
  }

  // Decodes the packed lookup strings.
  static {
    String[] strings = new String[21];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0006';
    int offset = -1;
    if (packed.isEmpty()) { Arrays.fill(strings, ""); LOOKUP_STRINGS = strings; DEFAULT_TITLE = LOOKUP_STRINGS[3]; DEFAULT_LABEL = LOOKUP_STRINGS[20]; } else outer: while (true) {
      int key = 15;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int segment = -1;
      while (true) {
        int currentSegment = segment;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int charKey = key;
        boolean checkEnd = charCount > 1;
        while (true) {
          if (checkEnd) {
            if (charCount <= index) {
              String decoded = new String(chars).intern();
              switch (currentSegment) {
                case 0: {
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  LOOKUP_STRINGS = strings;
                  DEFAULT_TITLE = LOOKUP_STRINGS[3];
                  DEFAULT_LABEL = LOOKUP_STRINGS[20];
                  break outer;
                }
                default: {
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0019';
                  offset = -1;
                  break;
                }
              }
              key = 104;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              segment = 0;
              break;
            }
            checkEnd = false;
            continue;
          }
          int xorKey = charKey;
          int position = index;
          while (true) {
            char original = chars[position];
            int mask;
            switch (index % 7) {
              case 0: {
                mask = 96;
                break;
              }
              case 1: {
                mask = 14;
                break;
              }
              case 2: {
                mask = 77;
                break;
              }
              case 3: {
                mask = 74;
                break;
              }
              case 4: {
                mask = 100;
                break;
              }
              case 5: {
                mask = 102;
                break;
              }
              default: {
                mask = 117;
                break;
              }
            }
            chars[position] = (char) (original ^ (xorKey ^ mask));
            index++;
            if (charKey != 0) {
              checkEnd = true;
              break;
            }
            xorKey = charKey;
            position = charKey;
          }
        }
      }
    }
  }

}
