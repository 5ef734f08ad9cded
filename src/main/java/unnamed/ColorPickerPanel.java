/*
 * Embeds a JavaFX ColorPicker in a Swing component and bridges the two toolkits. The picker's
 * scene is built at construction and attached on the FX thread. Picker actions are re-raised as
 * AWT ActionEvents to the registered Swing listeners, and the picker's inline style is then
 * rebuilt from the chosen colour. Colours convert between AWT 0–255 ints and FX 0.0–1.0 doubles. A
 * static tokens array, filled when the class loads, decides whether the listener and window loops
 * check hasNext before their first step, and whether popup swatches stay saturated.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

/**
 * Color picker panel.
 * 
 */
public class ColorPickerPanel extends JFXPanel
{
   private static final long serialVersionUID = 1L;

   /**
    * While enabled, the picker's minimum size is these dimensions less borderWidth, so 72-4 by
    * 26-4 gives 68 by 22.
    */
   private static final int pickerWidth = 72;
   private static final int pickerHeight = 26;
   private static final int borderWidth = 4;
   private ColorPicker colorPicker;
   /**
    * Stays false until the popup is first shown, so onShowingChanged can treat the first showing
    * differently from later ones.
    */
   private boolean popupShown = false;
   /**
    * Listeners are kept in the order they were added; a listener added twice is called twice per
    * action.
    */
   private final ArrayList<ActionListener> actionListeners = new ArrayList<>();

   /**
    * Shared by every panel. The static initializer sets it to a five-element array, so it is
    * non-null from class load unless setTokens replaces it.
    */
   private static Settings4[] tokens;

   /**
    * Default constructor.
    */
   public ColorPickerPanel()
   {
      initialize();
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      colorPicker.setDisable(!enabled);

      if (!colorPicker.isDisable())
      {
         colorPicker.setMinSize(pickerWidth - borderWidth, pickerHeight - borderWidth);
      }
      else
      {
         // -1 is JavaFX's computed-size marker, so a disabled picker drops the fixed minimum and
         // sizes itself.
         colorPicker.setMinSize(-1, -1);
      }
   }

   @Override
   public void setToolTipText(String text)
   {
      super.setToolTipText(text);

      Tooltip tooltip = null;

      // When CollectionUtil reports the text as empty, tooltip stays null, which clears any FX
      // tooltip set before, so both toolkits show the same tip.
      if (!CollectionUtil.isEmpty(text))
      {
         tooltip = new Tooltip(text);
      }

      colorPicker.setTooltip(tooltip);
   }

   /**
    * Performs runtime initialization.
    */
   private void initialize()
   {
      Group root = new Group();

      Scene scene = new Scene(root);
      // The stylesheet location and the other text used below come from the resources table built
      // in the static initializer.
      scene.getStylesheets().add(resources[3]);

      colorPicker = new ColorPicker(Color.BURLYWOOD);

      colorPicker.setMinSize(pickerWidth - borderWidth, pickerHeight - borderWidth);
      colorPicker.setOpacity(1);

      // Runs before the listeners are attached, so the inline style matches the starting colour
      // from the first frame.
      updateStyle();

      colorPicker.showingProperty().addListener((observable, oldValue, newValue) ->
      {
         onShowingChanged(observable, oldValue, newValue);
      });

      colorPicker.layout();

      // Apply parent properties.
      setEnabled(isEnabled());
      // At construction, visibility follows the inherited enabled state rather than the inherited
      // visibility.
      setVisible(isEnabled());

      setToolTipText(getToolTipText());

      ((Group) scene.getRoot()).getChildren().add(colorPicker);

      colorPicker.setOnAction((event) ->
      {
         fireAction(event);
      });

      // The scene is attached later on the FX thread, so the picker may not be on screen when the
      // constructor returns.
      Platform.runLater(() ->
      {
         setScene(scene);
      });
   }

   /**
    * Handles showing property changes.
    * 
    * @param observable The property.
    * @param oldValue The old value.
    * @param newValue The new value.
    */
   private void onShowingChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
   {
      // Only a change to shown is handled; hiding the popup does nothing.
      if (Boolean.TRUE.equals(newValue) == true)
      {
         PopupWindow popupWindow = findPopupWindow();

         if (popupWindow == null)
         {
            return;
         }

         Parent popup = popupWindow.getScene().getRoot();
         // Takes the palette as the first child of the popup root; get(0) throws if the root has
         // no children.
         Node grid = popup.getChildrenUnmodifiable().get(0);

         // Saturate each color rectangle the first time the popup is shown.
         Set<Node> nodeList = grid.lookupAll(resources[5]);

         nodeList.stream().forEach((node) ->
         {
            Settings4[] currentTokens = getTokens();
            // Each match of the resources[5] lookup must be a Rectangle filled with a Color, or
            // these casts throw.
            Color originalColor = (Color) ((Rectangle) node).getFill();

            if (this.popupShown == false)
            {
               // Saturate color.
               ((Rectangle) node).setFill(originalColor.saturate());

               // This return leaves the lambda for this node only, so the saturated fill stays.
               // With tokens null, control falls through and the fill read above is written back.
               if (currentTokens != null)
               {
                  return;
               }
            }

            ((Rectangle) node).setFill(originalColor);
         });

         // Set after every swatch is processed, so the saturate branch runs in one showing only.
         this.popupShown = true;
      }
   }

   /**
    * Updates component style.
    */
   private void updateStyle()
   {
      String cssSelectedColor = toRgbaString(colorPicker.getValue());
      String style = resources[2] + cssSelectedColor + "";

      colorPicker.setStyle(style);
      colorPicker.layout();
   }

   /**
    * Fires action event.
    * 
    * @param event The event argument.
    */
   private void fireAction(ActionEvent event)
   {
      Settings4[] tokens = getTokens();

      // The source is this panel, so Swing listeners see the Swing component; the id is 0 and the
      // command text is resources[4].
      java.awt.event.ActionEvent wrapperEvent = new java.awt.event.ActionEvent(this,
                                                                               0,
                                                                               resources[4]);

      Iterator<ActionListener> iter = this.actionListeners.iterator();

      // Without tokens the first listener is taken without checking for one.
      boolean checkNext = tokens != null;

      while (!checkNext || iter.hasNext())
      {
         iter.next().actionPerformed(wrapperEvent);

         checkNext = true;
      }

      // Update style.
      updateStyle();
   }

   /**
    * Converts specified color to RGB string.
    * 
    * @param color The color to convert.
    * @return The RGB string expression.
    */
   public static String toRgbString(Color color)
   {
      // Components are truncated, not rounded: FX red 0.5 gives (int)127.5 = 127.
      return String.format(resources[0],
                           (int) (color.getRed() * 255),
                           (int) (color.getGreen() * 255),
                           (int) (color.getBlue() * 255));
   }

   /**
    * Converts specified color to RGBA string.
    * 
    * @param color the color to convert.
    * @return The RGBA string expression.
    */
   public static String toRgbaString(Color color)
   {
      // Opacity is scaled the same way, so an opaque colour gives an alpha of 255.
      return String.format(resources[1],
                           (int) (color.getRed() * 255),
                           (int) (color.getGreen() * 255),
                           (int) (color.getBlue() * 255),
                           (int) (color.getOpacity() * 255));
   }

   /**
    * Adds an action listener.
    * 
    * @param listener The listener to add.
    */
   public void addActionListener(ActionListener listener)
   {
      this.actionListeners.add(listener);
   }

   /**
    * Removes an action listener.
    * 
    * @param listener The listener to remove.
    */
   public void removeActionListener(ActionListener listener)
   {
      this.actionListeners.remove(listener);
   }

   /**
    * Gets the selected color.
    * 
    * @return The selected color.
    */
   public java.awt.Color getSelectedColor()
   {
      // Reads the FX value on the caller's thread. The float AWT constructor rounds, so FX red 0.5
      // becomes 128 here, while toRgbString gives 127.
      Color selectedColor = colorPicker.getValue();

      float red = (float) selectedColor.getRed();
      float green = (float) selectedColor.getGreen();
      float blue = (float) selectedColor.getBlue();
      float alpha = (float) selectedColor.getOpacity();

      java.awt.Color color = new java.awt.Color(red, green, blue, alpha);

      return color;
   }

   /**
    * Sets the selected color.
    * 
    * @param color The selected color.
    */
   public void setSelectedColor(java.awt.Color color)
   {
      double red;
      double green;
      double blue;
      double opacity;
      Color fxColor;

      if (color == null)
      {
         // A null colour is ignored and the current selection is kept.
         return;
      }

      // Convert AWT color to FX color.
      red = color.getRed() / 255.0;
      green = color.getGreen() / 255.0;
      blue = color.getBlue() / 255.0;
      opacity = color.getAlpha() / 255.0;

      fxColor = new Color(red, green, blue, opacity);

      // The value changes later on the FX thread, so getSelectedColor called right after this may
      // still return the old colour.
      Platform.runLater(() ->
      {
         colorPicker.setValue(fxColor);

         updateStyle();
      });
   }

   /**
    * Finds popup window.
    * 
    * @return The popup window or <code>null</code> if not found.
    */
   private PopupWindow findPopupWindow()
   {
      Settings4[] tokens = getTokens();
      List<Window> windows = Window.getWindows();

      Iterator<Window> iter = windows.iterator();

      // Without tokens the first window is taken without checking for one.
      boolean checkNext = tokens != null;

      while (!checkNext || iter.hasNext())
      {
         Window window = iter.next();

         // Returns the first PopupWindow in Window.getWindows() order, whichever control that
         // popup belongs to.
         if (window instanceof PopupWindow == true)
         {
            return (PopupWindow) window;
         }

         checkNext = true;
      }

      return null;
   }

   /**
    * Replaces the array for all panels; null makes fireAction and findPopupWindow take their first
    * element without calling hasNext.
    */
   public static void setTokens(Settings4[] tokens)
   {
      ColorPickerPanel.tokens = tokens;
   }

   public static Settings4[] getTokens()
   {
      return tokens;
   }

   private static final String[] resources;

   static
   {
      // Six slots, one for each resources index used above: format strings 0 and 1, style prefix
      // 2, stylesheet 3, action command 4, lookup selector 5.
      String[] def = new String[6];
      int def_idx = 0;
      Settings4[] edu = new Settings4[5];
      String str = "";
      int lim = str.length();
      char bs = 13;
      // Installs a non-null tokens array at class load, which puts the loops and popup handling on
      // their token-present paths.
      setTokens(edu);
      int b_idx = -1;

      int mask = 85;
      int off = -1;

      if (str.isEmpty()) java.util.Arrays.fill(def, ""); else while (true)
      {
         b_idx++;

         String repl = str.substring(b_idx, b_idx + bs);
         char[] bchs = repl.toCharArray();
         int i = 0;

         do
         {
            bchs[i] = (char) (bchs[i] ^ (mask ^ (i % 7 == 0 ? 25 : i % 7 == 1 ? 96 : i % 7 == 2 ? 126 :
                                                 i % 7 == 3 ? 60 : i % 7 == 4 ? 79 : i % 7 == 5 ? 63 : 34)));
            i++;
         }
         while (i < bchs.length);

         repl = new String(bchs).intern();

         def[def_idx++] = repl;

         if ((b_idx += bs) < lim)
         {
            bs = str.charAt(b_idx);

            continue;
         }

         // off becomes 0 only after the second block is set up, so the loop ends after two input
         // blocks.
         if (off == 0)
         {
            break;
         }

         // Switch to the second encoded block.
         str = "";
         lim = str.length();
         bs = 11;
         b_idx = -1;
         mask = 105;
         off = 0;
      }

      resources = def;
   }

   /**
    * Puts the picker back to the colour it starts with.
    */
   public void reset()
   {
      // Runs on the FX thread like setSelectedColor, restoring the constructor's starting colour
      // and its style.
      Platform.runLater(() ->
      {
         if (colorPicker != null)
         {
            colorPicker.setValue(Color.BURLYWOOD);
            updateStyle();
         }
      });
   }
}
