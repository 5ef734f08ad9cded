/*
 * Drives a multi-step pick in which the user fills a fixed list of items one selection at a time,
 * then derives a result in the background and reports its status. Subclasses supply the items,
 * label, key and compute(); selections flow through trySelect, canAccept and addNode into history,
 * and updateState checks progress after each one. Once index reaches the item count, computeStatus
 * starts startAsync, whose final stage completes the step's future and calls updateStatus again so
 * the finished status is shown. The fields index, history, future and progressWindow, and the
 * static key read through getKey2, are shared by every path and steer which branch runs.
 */
package unnamed;

import java.util.Arrays;

import geometry.Tuple3Base;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class AsyncStep {
  /**
   * Set true when the static initializer finishes; while true, trySelect queues its status update
   * on the Swing event thread instead of only running it directly.
   */
  public static boolean autoRefresh;

  /**
   * Filled once by the static initializer; the indices used below pick the user-visible and log
   * texts.
   */
  private static final String[] messages;

  // Decodes the message table.
  static {
    String[] decoded = new String[10];
    int count = 0;
    String data = "";
    int length = ""
        .length();
    char chunkLength = '\u001c';
    setKey((String) null);
    int pos = -1;
    // Reads data as chunks whose length is the character just before each one, XORs every
    // character with seed ^ a mask picked by its position modulo 7, and stores the interned
    // strings in order; after the first source runs out, the loop switches to a second source with
    // seed 88 before publishing the table.
    if (data.isEmpty()) { Arrays.fill(decoded, ""); messages = decoded; autoRefresh = true; } else outer: while (true) {
      int seed = 73;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int size = chars.length;
        int next = 0;
        boolean checkBounds = size > 1;
        while (!checkBounds || next < size) {
          int target = next;
          while (true) {
            int mask;
            switch (next % 7) {
              case 0:
                mask = 103;
                break;
              case 1:
                mask = 73;
                break;
              case 2:
                mask = 88;
                break;
              case 3:
                mask = 108;
                break;
              case 4:
                mask = 67;
                break;
              case 5:
                mask = 29;
                break;
              default:
                mask = 28;
                break;
            }
            chars[target] = (char) (chars[target] ^ (seed ^ mask));
            next++;
            // seed is 73 or 88 here, so this loop always exits after one character.
            if (seed != 0) {
              break;
            }
            target = seed;
          }
          checkBounds = true;
        }
        String text = new String(chars).intern();
        if (pass == 0) {
          decoded[count++] = text;
          if ((pos += chunkLength) < length) {
            chunkLength = data.charAt(pos);
          } else {
            messages = decoded;
            autoRefresh = true;
            break outer;
          }
        } else {
          decoded[count++] = text;
          if ((pos += chunkLength) < length) {
            chunkLength = data.charAt(pos);
            continue outer;
          }
          data = "";
          length = ""
              .length();
          chunkLength = ' ';
          pos = -1;
        }
        seed = 88;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        pass = 0;
      }
    }
  }

  /** Index of the current selection item. */
  protected int index = 0;

  /** Selections made so far. */
  @TypeUseAnnotation
  protected List<Behavior> history = new ArrayList<>();

  /**
   * Held in a final field so the very same instance is passed to both addPickingObserver and
   * removePickingObserver.
   */
  protected final Observer observer = this::onUpdate;

  /**
   * Applied in startAsync to the value from compute(); a FAILED verdict discards that value so
   * process reports FAILED.
   */
  protected Function<Object, StepStatus> resultMapper;
  /**
   * When false, showColoredMessage drops non-empty messages but still lets empty ones through.
   */
  private boolean showMessages = true;
  @TypeUseAnnotation
  private List<ComponentSpec> items = new ArrayList<>();
  @TypeUseMarker
  private CompletableFuture<StepStatus> future;
  protected TooltipWindow progressWindow;

  /**
   * A null menu means no menu entry is added; the priority is then unused.
   */
  protected AsyncStep() {
    this((List<MenuEntry>)
        null, 20 // menu priority
        );
  }

  /**
   * getSelection, canAccept, getLabel and getKey are called here, before any subclass constructor
   * body has run.
   */
  protected AsyncStep(List<MenuEntry> menu, int menuPriority) {
    Behavior node = getSelection();
    // A current pick that this step cannot take stops registration entirely.
    if (node != null && !canAccept(node)) {
      return;
    }

    if (menu != null) {
      // The node is captured at construction, so the action always sends that pick.
      Runnable action = () ->
        SelectionManager.getInstance().sendInputDefault(this, node);
      menu.add(new LabeledItem(getLabel(), false, getKey(), action, menuPriority));
    }
  }

  /**
   * Unlike the other constructors, this one registers the button without checking the current
   * selection.
   */
  protected AsyncStep(JToolBar toolBar, int priority) {
    String menuPath = "";
    List labels = ButtonFactory.createLabels(new String[] {getKey()});
    ShowCurrentAction action = new ShowCurrentAction(this, null);
    toolBar.add(ButtonFactory.createButton(Messages.NONE, labels, menuPath, null, action, getLabel(), priority));
  }

  protected AsyncStep(int priority, List<ButtonFactory> factories) {
    Behavior node = getSelection();
    if (node != null && !canAccept(node)) {
      return;
    }

    if (factories != null) {
      Class<JButton> type = JButton.class;
      String menuPath = "";
      ShowSelectedAction action = new ShowSelectedAction(this, menuPath);
      factories.add(new ButtonFactory(getLabel(), getLabel(), "", getKey(), Integer.valueOf(priority), AccessMode.ENABLED, Boolean.valueOf(true),
          type, null, null, action));
    }
  }


  /**
   * If createItems returns an empty list, it runs again on every later access.
   */
  public final List<ComponentSpec> getItems() {
    if (items.isEmpty()) {
      items = createItems();
    }
    return items;
  }

  /**
   * @return true if every selection item has been filled.
   */
  public boolean isComplete() {
    // True only when index equals the item count; for two items, two addNode calls set index to 2.
    // An aborted index of -1 never matches.
    return getItems().size() == index;
  }

  /**
   * @return index of the current selection item, negative if aborted.
   */
  public int getIndex() {
    return index;
  }

  public List<Behavior> getHistory() {
    return history;
  }

  public CompletableFuture<StepStatus> getFuture() {
    return future;
  }

  protected abstract List<ComponentSpec> createItems();

  public abstract Messages getLabel();

  public abstract String getKey();

  public boolean isEnabled() {
    return true;
  }


  /** @return false if an asynchronous operation is in progress. */
  public final boolean start() {
    return tryStart(true);
  }

  /**
   * @param showMessage false to update the state without displaying a message.
   * @return false if an asynchronous operation is in progress.
   */
  public synchronized boolean tryStart(boolean showMessage) {
    // A running computation blocks a restart; a finished step is left as is and reported as
    // started.
    if (isBusy()) {
      return false;
    }

    if (isComplete()) {
      return true;
    }

    // Marks the step aborted; with getKey2() null, updateState then picks ABORT, which runs
    // cleanup.
    index = -1;
    updateState(showMessage);
    return true;
  }

  public void reset() {
    // cancel2 resets index, history and future; clearing items then forces a rebuild on the next
    // getItems.
    cancel2();
    items.clear();
  }

  protected void showMessage(@TypeUseAnnotation Messages message, int count, @TypeUseMarker Messages help) {
    showColoredMessage(message, count, help, null, null);
  }

  protected void showColoredMessage(@TypeUseAnnotation Messages message, int count, @TypeUseMarker Messages help,
      @TypeUseMarker Color background, @TypeUseMarker Color foreground) {
    if (!CollectionUtil.isEmpty(message) && !showMessages) {
      return;
    }

    AppContext context = AppContext.getCurrent();
    if (context == null) {
      return;
    }
    context.showMessage(message, count, help, background, foreground);
  }

  /** Hides the progress window and stops listening for mouse input. */
  protected void cleanup() {
    if (progressWindow != null) {
      progressWindow.hide();
      progressWindow = null;
    }

    // Removes the observer only under the same condition that setTarget used to add it.
    if (needsMouseListener()) {
      SelectionManager.getInstance().removePickingObserver(PickPolicy.MOUSE_ANY, observer);
    }
  }

  /**
   * @return true while selections are still expected or an
   * asynchronous operation is in progress.
   */
  public boolean isActive() {
    // Parsed as (valid index and not complete) or busy, so a running computation counts as active
    // even after index is reset.
    return hasValidIndex() && !isComplete() || isBusy();
  }

  /** Clears the selections and cancels any pending operation. */
  public void cancel2() {
    // 0 means ready for the first selection, unlike the -1 set by tryStart.
    index = 0;
    history.clear();

    if (getFuture() != null) {
      getFuture().cancel(true);
      // Nulling it turns isBusy false, and the next completed round makes computeStatus start a
      // fresh computation.
      future = null;
    }
  }


  /**
   * Set target node and mapper.
   * If target is non-null, select it so that user can accept or cancel.
   */
  public void setTarget(Object node, Function<Object, StepStatus> mapper) {
    // Read before cancel2 and the selection, since it decides whether a second status update is
    // needed.
    boolean note = getKey2() != null;

    cancel2();
    setMapper(mapper);
    if (node != null) {
      // check is false, so canAccept is skipped for the given node. When getKey2() is null,
      // trySelect already updates the status, so none is repeated here.
      trySelect(node, false);
      if (note) {
        updateStatus();
      }
    } else {
      updateStatus();
    }

    if (needsMouseListener()) {
      SelectionManager.getInstance().addPickingObserver(
          PickPolicy.MOUSE_ANY, observer);
    }
  }

  protected boolean needsMouseListener() {
    return false; // override if mouse input required
  }

  /**
   * @param selection for current feature creation step.
   */
  public final boolean add(Behavior selection) {
    return trySelect(selection, true);
  }


  /**
   * @param object entity selected by user.
   * @param check false if object has already been validated.
   * @return false if object is not valid or maximum length reached.
   */
  public boolean trySelect(@TypeUseMarker Object object, boolean check) {
    boolean note = getKey2() != null;

    // Rejects a null object, an aborted step, or one whose items are all filled.
    if (object == null || !hasValidIndex() || isComplete()) {
      return false;
    }

    Behavior node = toNode(object);

    if (check && !canAccept(node)) {
      Toolkit.getDefaultToolkit().beep(); // Invalid selection.
      showColoredMessage(
          new Messages(messages[9]),
          2, null,
          Color.BLACK, Color.RED);
      return false;
    }

    addNode(node);
    // With getKey2() null the update is only queued for the event thread; otherwise it is queued
    // and also run at once.
    if (autoRefresh) {
      SwingUtilities.invokeLater(this::updateStatus);
      if (!note) {
        return true;
      }
    }
    updateStatus();
    return true;
  }

  protected void onUpdate(Observable observable, Object obj) {
    if (obj instanceof PickState) {
      handleEvent((PickState) obj);
    }
  }

  /**
   * Hover events go to onClick and click events go to onDrag; any other policy yields false.
   */
  protected final boolean handleEvent(PickState event) {
    switch (event.policy) {
      case MOUSE_HOVER:
        return onClick(event);
      case MOUSE_CLICK:
        return onDrag(event);
    }
    return false;
  }

  protected boolean onClick(PickState event) {
    return false;
  }

  protected boolean onDrag(PickState event) {
    return false;
  }

  /** Computes the result from the selections; runs asynchronously. */
  public abstract Object compute();

  /** @return true if an asynchronous operation is in progress. */
  protected boolean isBusy() {
    // A cancelled or exceptionally completed future counts as done, so it does not keep the step
    // busy.
    return getFuture() != null && !getFuture().isDone();
  }

  public boolean hasValidIndex() {
    return index >= 0;
  }

  protected final StepStatus updateStatus() {
    return updateState(true);
  }

  protected synchronized StepStatus updateState(boolean visible) {
    Messages message = null;
    Messages help = null;
    Color background = null;
    String key = getKey2();
    Color foreground = null;

    StepStatus status;
    // Order matters: an aborted step with getKey2() null is ABORT; a complete one defers to
    // computeStatus; otherwise the current item gives NORMAL when getKey2() is null and FAILED
    // when it is set. An aborted step with a key set falls through to FAILED, because currentItem
    // returns null.
    if (!hasValidIndex() && key == null) {
      status = StepStatus.ABORT;
    } else if (isComplete()) {
      help = Messages.NONE;
      status = computeStatus();
    } else if (currentItem() != null) {
      status = (key == null) ? StepStatus.NORMAL
          : StepStatus.FAILED;
    } else {
      status = StepStatus.FAILED;
    }
    switch (status) {
      case NORMAL:
        Messages facility = currentItem().getFactory();
        AppContext context = AppContext.getCurrent();
        JFrame frame = (context == null) ? null : context.getFrame();
        // The window is created once per round; later NORMAL updates only change its text.
        if (progressWindow == null) {
          progressWindow = new TooltipWindow(facility, frame);
          progressWindow.show();
          if (key != null) {
            progressWindow.setText(facility);
          }
        } else {
          progressWindow.setText(facility);
        }
        message = help = facility;
        foreground = Color.GREEN;
        break;
      case FAILED:
      // default sits with FAILED, so any status not listed here gets the FAILED message.
      default:
        message = new Messages(messages[0]);
        foreground = Color.YELLOW;
        break;
      case WARN:
        message = new Messages(messages[5]);
        foreground = Color.YELLOW;
        break;
      case ABORT:
        message = new Messages(messages[4]);
        help = Messages.NONE;
        foreground = Color.YELLOW;
        break;
      case SUCCESS:
        message = new Messages(messages[3]);
        foreground = Color.GREEN;
        break;
      case IN_PROGRESS:
        help = message = new Messages(messages[8]);
        break;
      case SILENT:
        message = Messages.NONE;
        break;
    }

    // Every non-NORMAL outcome hides the progress window and drops the mouse observer.
    if (status != StepStatus.NORMAL) {
      cleanup();
    }

    if (visible && message != null) {
      // The count is 0 without help text and 4 with it; background is always null on this path.
      showColoredMessage(message, help == null ? 0 : 4, help, background, foreground);
    }
    return status;
  }

  /**
   * Starts the computation if needed.
   * @return IN_PROGRESS when just started, otherwise the computed status or FAILED.
   */
  protected synchronized StepStatus computeStatus() {
    // First call starts the work and reports IN_PROGRESS. A call while it still runs gets FAILED
    // from getNow's default; after completion, the final stage calls updateStatus, which reads the
    // real value here.
    if (getFuture() == null) {
      startAsync();
      return StepStatus.IN_PROGRESS;
    }

    if (getFuture().isCancelled() || getFuture().isCompletedExceptionally()) {
      return StepStatus.FAILED;
    }

    return getFuture().getNow(StepStatus.FAILED);
  }

  public final void startAsync() {
    // the step's future is set before the computation starts, which completes it when done
    future = new CompletableFuture<>();
    CompletableFuture.supplyAsync(() -> {
      Object result = compute();
      if (resultMapper != null && resultMapper.apply(result) == StepStatus.FAILED) {
        result = null;
      }
      return process(result);

    }).exceptionally((Throwable ex) -> {
      Log.LOG.error(Log.format(ex));
      return StepStatus.FAILED;

    }).thenApplyAsync((StepStatus status) -> {
      getFuture().complete(status);
      updateStatus();
      return status;
    });
  }

  /** Hands the computed result to the selection manager. */
  protected StepStatus process(Object result) {
    // Result kinds are tried in order. An array or list is judged only by its first element: an
    // empty one is WARN, and a list holding one NodeWrapper with getKey2() null ends as SUCCESS.
    // When getKey2() is set, every path reaching the end is FAILED.
    String key = getKey2();
    SelectionManager selection = SelectionManager.getInstance();

    if (result == null || selection == null) {
      return StepStatus.FAILED;
    }

    if (result instanceof Item2) {
      selection.selectObject((Document2) result);
      if (key == null) {
        return StepStatus.SUCCESS;
      }
    }

    if (result instanceof Item2[]) {
      Item2[] array = (Item2 []) result;
      return (array.length == 0) ? StepStatus.WARN
          : process(array[0]);
    }

    if (result instanceof List) {
      List list = (List) result;
      return (list.isEmpty()) ? StepStatus.WARN
          : process(list.get(0));
    }

    if (result instanceof NodeWrapper) {
      selection.setCurrentProject((NodeWrapper) result);
      if (key == null) {
        return StepStatus.SUCCESS;
      }
    }

    if (result instanceof CampaignItem) {
      selection.setCurrentScene((CampaignItem) result);
      if (key == null) {
        return StepStatus.SUCCESS;
      }
    }

    if (!(result instanceof PickState) || key != null) {
      Log.LOG.debug(messages[7]);
      return StepStatus.FAILED;
    }
    return StepStatus.SUCCESS;
  }

  protected boolean addNode(Behavior node) {
    history.add(node);
    // index is always history.size(), one past the last filled item; the first add sets it to 1
    // and logs position 0.
    index = history.size();
    Log.LOG.debug(messages[1] + (index - 1) +
        messages[6] + node.getClass().getSimpleName());
    return true;
  }


  public Behavior getSelection() {
    return SelectionManager.getInstance().getPrimaryPicking();
  }

  /** @return current selection item or null if none. */
  public ComponentSpec currentItem() {
    // With two items, index 2 (complete) or -1 (aborted) logs the index against the last valid
    // position, 1, and returns null.
    if (index < 0 || index >= getItems().size()) {
      Log.LOG.error(messages[2] + index +
          "" + (getItems().size() - 1));
      return null;
    }
    return getItems().get(index);
  }

  /**
   * Checks, in order: null object or no current item, a locked Document2, then the current item's
   * type list.
   */
  public boolean canAccept(Object object) {
    String key = getKey2();
    if (object == null || currentItem() == null) {
      return false;
    }

    if (object instanceof Document2 &&
        ((Document2) object).isLocked()) {
      return false; // ignore locked items
    }

    List classes = currentItem().getTypes();
    if (classes == null) {
      return false;
    }

    Iterator iterator = classes.iterator();
    // With getKey2() null this is an ordinary hasNext scan; otherwise the first type is tested
    // before hasNext is consulted.
    boolean checkNext = key == null;
    while (!checkNext || iterator.hasNext()) {
      Class<?> type = (Class<?>) iterator.next();
      // The first matching type decides: the object is accepted unless it already appears in
      // history.
      if (type.isAssignableFrom(object.getClass())) {
        // disallow duplicate
        return !getHistory().contains(object);
      }
      checkNext = true;
    }
    return false;
  }

  public Behavior toNode(Object object) {
    if (object instanceof Tuple3Base) {
      // Bare coordinates are wrapped as a click pick; any other non-Behavior object maps to null.
      return new PickState((Tuple3Base) object, PickPolicy.MOUSE_CLICK);
    }

    return (object instanceof Behavior) ? (Behavior) object : null;
  }

  protected void setMapper(Function<Object, StepStatus> resultMapper) {
    this.resultMapper = resultMapper;
  }

  /**
   * @param show false to suppress non-empty status messages.
   */
  public void setShowMessages(boolean show) {
    this.showMessages = show;
  }

  /**
   * Static, so one value is shared by every step. getKey2 is read by several methods to choose
   * alternate branches.
   */
  private static String key;
  public static void setKey(String s) {
    key = s;
  }
  public static String getKey2() { return key; }
}
