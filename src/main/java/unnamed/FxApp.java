/*
 * Provides an AppContext implementation in which nearly every override either does nothing or
 * returns a fixed value (null, false, true or ExitCode.SUCCESS), so callers get placeholders
 * rather than real frames, viewports or services. The real work is in the static JavaFX lifecycle
 * helpers. initFx, which initializeToolkit calls, starts the JavaFX toolkit once, guarded by the
 * shared fxInitialized flag, and exitFx shuts it down. current() fetches the global AppContext and
 * narrows it to this class. The identifier and display name come from a string table that the
 * static initializer fills through decodeStrings.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.Nullable;
import annotations2.RuntimeRetainedMarker;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * JavaFX based {@link AppContext} whose operations are mostly no-ops.
 */
@Deprecated
public class FxApp extends AppContext {
  @Override @Deprecated public void start () {
  }
  @Override @Deprecated public void stop () {
  }
  @Override public boolean isActive () {
    // Nothing in this class assigns active, so it keeps Java's default of false unless a subclass
    // or same-package code sets it.
    return active;
  }
  @Override public SizeLevel getQuality() {
    return SizeLevel.MEDIUM;
  }
  @Override
  public SceneController getSceneController () {
    return null;
  }
  @RuntimeRetainedMarker
  public FxApp () {
    
  }  
  /**
   * Gets the current {@link AppContext}.<br/>
   * Returns null if the application context is not the correct class
   * @return the current
   */
  public static FxApp current () {
    AppContext appContext = AppContext.getInstance ();
    // instanceof is false for null, so a missing context and a context of another subclass both
    // produce null.
    if (appContext instanceof FxApp) return ((FxApp) appContext);
    return null;
  }
  // not in AppContext: FxApp's own
  public Object runCommand (ChangeType2 cmd, Object panel) {
    // Autoboxes to Boolean.TRUE whatever command and panel are passed.
    return true;
  }
  @Override
  public void refresh () {
  
  }
  @Override
  public boolean canOpen (SceneDocument d) {
    return true;
  }
  // not in AppContext: FxApp's own
  public void postCommand (ChangeType2 cmd, Object panel) {
  
  }
  // not in AppContext: FxApp's own
  public ButtonFactory createButton (Item3 item, Resolution flags) {
    return null;
  }
  // not in AppContext: FxApp's own
  public void removeButton (@TypeUseAnnotation Item3 item, @TypeUseAnnotation Resolution flags) {
  
  }
  @Override
  public boolean openPath (Path path){
    // Delegates the whole result to FileUtil.open.
    return FileUtil.open (path);
  }
  @Override
  public JFrame getMainFrame (){
    return null;
  }
  @Override @Deprecated
  public JDialog getDialog () {
    return null;
  }

  @Override
  public JFrame getParentFrame () {
    return null;
  }
  @Override
  public void addPanel (Object panel){
  
  }
  @Override
  public void removePanel (Object panel){
  
  }
  // not in AppContext: FxApp's own
  public boolean isEmbedded (){
    return false;
  }
  protected boolean active;
  /**
   * Public and mutable, so outside code that resets it to false makes initFx run its setup again.
   */
  public static boolean fxInitialized;
  private static final String[] STRINGS;
  static {
    // decodeStrings must finish before STRINGS is assigned, because getDisplayName and
    // getIdentifier read fixed slots of this array.
    String[] strings = new String[2];
    decodeStrings (strings, 0, "", '\n', 71);
    STRINGS = strings;
    fxInitialized = false;
  }
  // Strings are stored as length-prefixed chunks, each masked with the key and a 7-step pattern.
  private static int decodeStrings (String[] target, int index, String data, char firstLength, int key) {
    if (data.isEmpty()) {
      // Fills only from index onward, so entries already decoded by an earlier call are kept, and
      // the full length is returned as the next free index.
      java.util.Arrays.fill(target, index, target.length, "");
      return target.length;
    }
    int[] pattern = {110, 127, 84, 124, 83, 104, 111};
    char length = firstLength;
    int position = 0;
    while (true) {
      // The first chunk's length comes from firstLength; every later length is read from the data.
      // Example: firstLength 3 and a 7-char data string whose char at index 3 is 3 give chunk
      // 0..2, then position 4, chunk 4..6, and then position 7 ends the loop.
      char[] chars = data.substring (position, position + length).toCharArray ();
      for (int k = 0; k < chars.length; k++) {
        // The mask is key XOR pattern[k % 7], and the pattern index restarts at 0 for each chunk.
        // Because XOR undoes itself, applying the same mask again gives back the stored text.
        chars[k] = (char) (chars[k] ^ (key ^ pattern[k % 7]));
      }
      target[index++] = new String (chars).intern ();
      position += length;
      if (position >= data.length ()) {
        return index;
      }
      length = data.charAt (position);
      position++;
    }
  }
  public static void initFx() {      
    if (!fxInitialized) {
      // The flag is set before the toolkit is created, so if JFXPanel construction throws, later
      // calls still skip setup.
      fxInitialized = true;
      new JFXPanel();  // this will prepare JavaFX toolkit and environment
      // Keeps the JavaFX runtime alive after its last window closes, so it stops only when exitFx
      // is called.
      Platform.setImplicitExit(false);
    }
  } 
  @Override
  public EventDispatcher getEventDispatcher () {
    return null;
  }
  @Override
  public void reload (){
  
  }

  
  @Override
  public boolean handleBuild (final BuildResult pe,Document3 di) {
    return false;
  }
  @Override
  public Viewport2 getViewport (){
    return null;
  }
  @Override
  public boolean initializeToolkit (){
    initFx();
    // Returns true even when an earlier call had already initialized the toolkit.
    return true;
  }
  @Override
  public void report (Messages title, Messages message, LogLevel dart, Icon btn){
  
  }
  @Override
  public boolean checkAnswer (Messages msg_title, Messages msg, LogLevel dart) {
    return true;
  }
  
  @Override
  public ExitCode runSession (PathResolver mi, Document3 di, Map<String, String> options){
    return ExitCode.SUCCESS;
  }
  
  @Override
  public Document3 openDocument (Map<String, String> options, PathResolver mi, ProfileRegistry logger){
    return null;
  }
  @Override
  public void showDialog (DialogPanel dialog){
  
  }
  
  // Implement AppContext
  // not in AppContext: FxApp's own
  public boolean isFxInitialized () { return fxInitialized; }
  public static void exitFx () {
    // fxInitialized is not reset here, so a later initFx call will not start the toolkit again.
    Platform.exit ();
  }
  
  
  @Override
  public String getDisplayName () {
    return STRINGS[1];
  }
  
  @Override
  public String getIdentifier () {
    return STRINGS[0];
  }
  
  @Override
  public boolean isStandalone () {
    return false;
  }
  
  @Override
  public void showMessage (final Window window, Messages title, Messages message, final String messageType){
  }
   
  @Override
  public void setViewport(final Viewport2 workspace){
  
  }
  @Override
  public void shutdown(){
  
  }

  @Override
  public boolean setViewMode(boolean show3D, ViewMode perspective){
    return false;
  }
  @Override
  public boolean hasSubscriptions() {
    return false;
  }
  @Override
  @Nullable public SubscriptionTable getSubscriptionTable () {
    return null;
  }
  @Override
  public ValidatingFileWatcher getFileWatcher() {
    return null;
  }
  @Override
  public ValidationHandler getValidationHandler(){
    return null;
  }
  @Override
  public void addFileEntry(FileEntry2 listener){

  }
  @Override
  public void flush(){

  }
  @Override
  public String getStatusText() {
    return "";
  }
  @Override
  public String getHelpText(){
    return "";
  }

  @Override
  public AppService getService(){
    return null;
  }

  @Override
  public void openDocument(Document2 newUri){
  }

  
}
