package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.jogamp.java3d.Transform3D;

import geometry.MapScale;
import geometry.Point3;

/**
 * Dockable for nested view.
 *
 */
public class ViewDockable extends ClSession {

  /** Local view state information. */
  private MapScale viewTransform = null;
  private Point3 viewPosition = null;
  private double zoom = 20;
  /** The distance from the eye to the centre the camera looks at (0: the new view's own). */
  private double focalDistance;
  private Boolean smoothing = true;
  /** 3D View of the scene instance. */
  private FlyWalkView3D view = null;
  /** Whether the view is active. */
  private boolean active = false;
  /** Checkbox action for enabling or disabling the view. */
  private SimpleSelectableAction checkAction = null;
  /** Whether the view that {@link #activate()} disposed was the scene's viewport: the scene stays open for it. */
  private boolean hiddenViewport = false;
  /** Icon names of the checkbox action in selected and unselected state. */
  private String selectedIconName;
  private String iconName;

  /** Encoded texts used by this dockable. */
  private static final String[] TEXTS;

  static {
    String[] texts = new String[25];
    int count = decodeTexts(texts, 0, "", '\n', 60);
    decodeTexts(texts, count, "", '\f', 52);
    TEXTS = texts;
  }

  /**
   * Decodes the length-prefixed entries of a packed string into the given array.
   *
   * @return next free index of the array
   */
  private static int decodeTexts(String[] target, int count, String packed, int firstLength, int key) {
    if (packed.isEmpty()) {
      java.util.Arrays.fill(target, count, target.length, "");
      return target.length;
    }
    int length = firstLength;
    int position = 0;
    while (true) {
      char[] chars = packed.substring(position, position + length).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      length = packed.charAt(position);
      position++;
    }
  }

  private static int mask(int index) {
    switch (index % 7) {
      case 0:
        return 52;
      case 1:
        return 11;
      case 2:
        return 12;
      case 3:
        return 21;
      case 4:
        return 14;
      case 5:
        return 119;
      default:
        return 68;
    }
  }

  /**
   * Returns the default action source for this dockable.
   *
   * @return default action source
   */
  @Override
  protected final DefaultDockActionSource createActionSource() {
    return new DefaultDockActionSource(
        new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL));
  }

  /**
   * Returns the view component instance.
   *
   * @return 3D view
   */
  public FlyWalkView3D getViewInstance() {
    return view;
  }

  public FlyWalkView3D getView() {
    return getViewInstance();
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Initializes and adds in the dialog.
   *
   * @param id unique identifier of view
   * @param desc textual description of view
   * @param uniqueId unique view index in the main view
   */
  public ViewDockable(ComponentHost host, final String id, final String desc, final int uniqueId, final String metaKey) {
    super(host, new Path(metaKey));
    selectedIconName = TEXTS[6];
    iconName = TEXTS[16];
    initDockable();
    DefaultDockActionSource actions = createActionSource();
    setLayout(new BorderLayout());
    createView(id, desc, uniqueId);
    addActions(actions);
    setActionOffers(actions);
  }

  private void addActions(DefaultDockActionSource actions) {
    boolean lightweight = AppContext.get().isLightweight();
    if (!lightweight) {
      addActionButton(actions);
    }
    addCheckAction(actions);
    addSecondaryButton(actions);
    DockActionFactory.addButtonAction(actions, TEXTS[22], TEXTS[5], 18,
        (ActionListener) e -> view.resetView());
    addDialogButton(actions);
  }

  private void addActionButton(DefaultDockActionSource actions) {
    SimpleButtonAction simpleButton = new SimpleButtonAction();
    simpleButton.setText(Messages.get(TEXTS[19]));
    simpleButton.setIcon(IconLoader.getIcon("", TEXTS[21], 18));
    simpleButton.addActionListener(e -> getScene().beginAddView());
    actions.add(simpleButton);
  }

  private void addCheckAction(DefaultDockActionSource actions) {
    checkAction = new SimpleSelectableAction.Check();
    checkAction.setText(Messages.get(TEXTS[7]));
    checkAction.setIcon(IconLoader.getIcon("", iconName, 18));
    checkAction.setSelectedIcon(IconLoader.getIcon("", selectedIconName, 18));
    checkAction.addSelectableListener((action, acivated) -> onCheckToggled());
    actions.add(checkAction);
  }

  private void onCheckToggled() {
    view.setHidden(checkAction.isSelected());
    updateCheckText();
  }

  private void updateCheckText() {
    checkAction.setText(checkAction.isSelected() ? Messages.get(TEXTS[14])
        : Messages.get(TEXTS[12]));
  }

  private void addDialogButton(DefaultDockActionSource actions) {
    SimpleButtonAction viewPropertiesDialog = new SimpleButtonAction();
    viewPropertiesDialog.setText(Messages.get(TEXTS[2]));
    viewPropertiesDialog.setIcon(IconLoader.getIcon(TEXTS[10], TEXTS[1], 18));
    viewPropertiesDialog.addActionListener(e -> toggleDialog());
    actions.add(viewPropertiesDialog);
  }

  public void toggleDialog(){
    SettingsDialog3 settingsDialog = getDockManager().getSettingsDialog();
    settingsDialog.selectTab(2);
    settingsDialog.setLocationRelativeTo(getController().findRootWindow());
    settingsDialog.setVisible(!settingsDialog.isVisible());
  }

  /**
   * Shows the host's secondary window (made on first use). What the original put in it is not
   * known from the sources; it is shown as the host keeps it.
   */
  private void openSecondaryWindow(java.awt.event.ActionEvent event) {
    ComponentHost host = getDockManager();
    if (host == null) {
      return;
    }
    SecondaryFrame frame = host.getSecondaryFrame();
    if (frame == null) {
      frame = new SecondaryFrame(host, getTitleText());
      frame.setSize(800, 600);
      frame.setLocationRelativeTo(host.getFrame());
      host.setSecondaryFrame(frame);
    }
    frame.setVisible(true);
    frame.toFront();
  }

  private void addSecondaryButton(DefaultDockActionSource actions) {
    SimpleButtonAction secondarySimpleButton = new SimpleButtonAction();
    secondarySimpleButton.setText(Messages.get(TEXTS[3]));
    secondarySimpleButton.setIcon(IconLoader.getIcon(TEXTS[24], TEXTS[15], 18));
    secondarySimpleButton.addActionListener(this::openSecondaryWindow);
    actions.add(secondarySimpleButton);
  }

  /**
   * Enables view.
   */
  @Override
  public synchronized void activate() {
    if (isActive()) {
      return;
    }
    setActive(true);
    SwingUtilities.invokeLater(() -> {
      try {
        super.activate();
      }
      catch (Exception e) {
        Log.LOG.error(TEXTS[9]);
        return;
      }
      if (view != null && view.isDisplayed()) {
        view.setViewEnabled(false);
        captureViewState();
        view.stopRendering();
        hiddenViewport = getScene().getViewport() == view;
        disposeView();
      }

      getDockManager().setDockableShown(this, false);
      setActive(false);
    });
  }

  public void captureViewState() {
    smoothing = view.getSmoothing();
    Transform3D tempTransform3D = view.getNavigator().getTransform();
    viewTransform = new MapScale();
    tempTransform3D.get(viewTransform);
    viewPosition = view.getNavigator().getPosition((PathKey) null);
    zoom = view.getNavigator().getZoom();
    focalDistance = view.getNavigator().getFocalDistance();
  }

  @Override
  public void show() {
    if (!isActive() && (getScene().isSceneOpen() || hiddenViewport)) {
      setActive(true);
      super.show();
      applyViewState();
      // the session's point clouds were handed to the views open at their import: the new view takes them too
      view.getCanvas().getViewManager().setSelectedModels(AppContext3.getInstance().getNodes(), false);
      if (hiddenViewport) {
        getScene().setViewport(view);
        hiddenViewport = false;
      }
      view.setViewEnabled(true); //Enables the view if not enabled.
      Document3 visibleDocument = SelectionManager.getCurrentContext();
      view.setContext(visibleDocument);
      refreshDockable();
      view.setTitle(getTitleText());
      getDockManager().setDockableShown(this, true);
      getScene().fireChange(ChangeType2.UPDATE_3DVIEW, null);
      setActive(false);
    }
  }

  public boolean isViewReady() {
    return view.isDisplayed();
  }

  @Override
  public String getDescriptionText() {
    return buildTitle(null);
  }

  @Override
  public String getTitleText() {
    Document3 firstDoc = AppContext3.get()
      .getPaths(true).stream()
      .map(PathKey::getOwner)
      .filter(Objects::nonNull)
      .findAny()
      .orElse(null);
    List<String> texts = getViewInstance().getTitleParts(firstDoc!=null);
    if(firstDoc!=null && firstDoc.isStreaming() && firstDoc.isIncomplete()){
      final var percentage = MessageFormat.format(Messages2.getPattern(TEXTS[18]), firstDoc.getProgress() * 100.0F);
      texts.add(percentage);
    }
    return buildTitle(texts);
  }

  public String buildTitle(List<String> additionalTexts) {
    String title = getViewInstance().getDescription()!=null ? getViewInstance().getDescription() : Messages.get(TEXTS[17]);
    if(!CollectionUtil.isEmpty(additionalTexts)){
      title += TEXTS[4] + String.join(TEXTS[13], additionalTexts);
    }
    return title;
  }

  @Override
  protected boolean isSupported() {
    if (!super.isSupported()) {
      return false;
    }
    boolean supported = getScene().getQuality() != SizeLevel.VERY_LOW;

    boolean displayActive = getScene().isSceneOpen();
    if (supported && displayActive) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected boolean isUsable() {
    if (!getScene().isSceneOpen()
        && FeatureManager.isApplying()) {
      return false;
    }

    return true;
  }

  @Override
  protected java.nio.file.Path getFilePath() {
    return Paths.get(TEXTS[23], TEXTS[0]);
  }

  @Override
  protected String getDisabledReason() {
    if (getScene().getQuality() == SizeLevel.VERY_LOW) {
      return Messages.get(TEXTS[20]);
    }
    if (!getScene().isSceneOpen()
        && !FeatureManager.isApplying()) {
      return Messages.get(TEXTS[8], Application.getInstance().getWorkspace().getActiveName());
    }
    return super.getDisabledReason();
  }


  /**
   * Creates the view and adds components.
   *
   * @param id unique id of view
   * @param desc textual description of view
   * @param uniqueId unique index of view
   */
  private synchronized FlyWalkView3D createView(String id, String desc, int uniqueId) {

    disposeView();

    PickMode pickMode = PickMode.AUTOMATIC;
    boolean initiatePreset = true;
    view = new FlyWalkView3D(getScene(), pickMode, initiatePreset, null);
    view.setDocumentScene(false); //no document scene
    view.setSubdivisionLabels(false, false); //no subdivision label
    view.setNavigationEnabled(true);

    view.setPresetEnabled(Preset.SCAN, true, true);
    view.setPresetEnabled(Preset.UHD, true, true);
    view.setPresetEnabled(Preset.SCANUHD, true, true);
    view.setToolbarVisible(false);

    view.setStatusVisible(false);

    //Set a minimum size.
    view.setMinimumSize(new Dimension(20, 20));

    view.setViewId(id);
    view.setDescription(desc);
    view.setViewIndex(uniqueId);
    view.setAlignment(ViewAlignment.CENTER);

    getScene().addView(view);

    getScene().addViewListener((ViewListener) view);

    view.getNavigator().attach();
    view.getCanvas().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
          showContextMenu(e);
        }
      }
    });

    add(view);
    return view;
  }

  /**
   * The view takes the mouse itself (turning, zooming, its context menu): the dock's menu and dragging
   * stay on the view's title.
   */
  @Override
  public void addMouseInputListener(MouseInputListener listener) {
  }

  @Override
  public void removeMouseInputListener(MouseInputListener listener) {
  }

  /** Shows the context menu of the view at a right-click: the entries its menu builder gives there. */
  private void showContextMenu(MouseEvent e) {
    List<MenuEntry> entries = view.pick(new ClickContext(e.getComponent(), view, e.getPoint(), e.isShiftDown()));
    if (CollectionUtil.isEmpty(entries)) {
      return;
    }
    ItemGroup model = new ItemGroup();
    model.setSelected(e.isShiftDown());
    model.addItems(entries);
    PopupManager.show(model, e.getComponent(), e.getX(), e.getY());
  }

  //=================================================================================
  // local view parameters
  //=================================================================================

  public void applyViewState(){
    //last states are retained.
    if(view != null){
      if(viewTransform == null){
        viewTransform = new MapScale();
      }
      view.getNavigator().getTransform().get(viewTransform);
      viewPosition = view.getNavigator().getPosition((PathKey) null);
      zoom = view.getNavigator().getZoom();
      focalDistance = view.getNavigator().getFocalDistance();
    }

    createView(view!=null ? view.getViewId() : null,
        view!=null ? view.getDescription() : null,
        view!=null ? view.getViewIndex() : -1);

    //Apply local states directly.
    if(viewTransform != null) {
      view.getNavigator().setTransform(new Transform3D(viewTransform), null, false);
    }
    if (viewPosition != null) {
      view.getNavigator().setPosition(viewPosition, null);
    }
    view.getNavigator().setZoom((float) zoom);
    view.getNavigator().setFocalDistance(focalDistance);

    if (smoothing != null) {
      view.getNavigator().runWhenReady(true, () -> view.setSmoothing(smoothing.booleanValue()));
    }
  }

  private synchronized void disposeView() {
    if (view == null) {
      return;
    }
    view.dispose();

    getScene().removeView(view);

    getScene().removeViewListener((ViewListener) view);

    view.getNavigator().detach();

    try {
      getContentPane().removeAll();
    } catch (Exception e) {
      Log.LOG.error(TEXTS[11]);
    }

  }

  @Override
  public FlyWalkView3D getViewable() {
    return getViewInstance();
  }

  @Override
  public Component getViewComponent() {
    return getView();
  }
}
