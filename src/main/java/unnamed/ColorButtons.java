package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JRootPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeListener;

public class ColorButtons
{
    /**
     * Threshold value for determining content contrast.
     * <p>
     * If brightness value of the RGB color is above this threshold,
     * This indicates a light color needing black text for contrast.
     */
    private static final float  BRIGHTNESS_THRESHOLD = 0.5f;
    
    /**
     * Private constructor to prevent utility class instantiation.
     * All methods must be accessed statically.
     */
    private ColorButtons()
    {
    }

    /**
     * Updates the text and background color the button, depending on the state
     * of the {@link ColorSelectionModel}
     *
     * @param button      the button to update
     * @param selectionModel the selection model
     */
    public static void updateButtonColors(JButton button,
            ColorSelectionModel selectionModel)
    {
        Color color = selectionModel.getSelectedColor();
        button.setBackground(color);
        
        float[] result = Color.RGBtoHSB(
                color.getRed(),
                color.getGreen(), color.getBlue(), null);
        float brightness = result[2];

        if (brightness > BRIGHTNESS_THRESHOLD)
        {
            button.setForeground(Color.black);
        }
        else
        {
            button.setForeground(Color.white);
        }
    }
    
    /**
     * Opens a color chooser dialog for the specified {@link ColorSelectionModel}.
     * The dialog is created as a modal dialog with a localized title and
     * initialized with the provided color. If the user selects a color and
     * the dialog is not canceled, the selection model is updated with the
     * new color.
     * <p>
     * This function is typically used to integrate a color picker dialog
     * into the application UI for selecting or modifying colors in a user-friendly way.
     * </p>
     *
     * @param root           the root pane to associate with the dialog
     * @param selectionModel the selection model to update with the selected color
     * @param initialColor   the initial color to display in the dialog
     */
    public static void chooseColor(JRootPane root,
            ColorSelectionModel selectionModel, Color initialColor)
    {
        if (selectionModel == null)
        {
            Log.logError(messages[0]);
            return;
        }

        CollectionUtil.prepareDialog();
        Color selectedColor = JColorChooser.showDialog(root,
                Messages.format(messages[1]), initialColor);
        if (selectedColor != null)
        {
            selectionModel.setSelectedColor(selectedColor);
        }
    }
    
    /**
     * Creates a color button that opens a color chooser dialog when clicked.
     * The button's foreground and background colors are updated based on
     * the selected color, ensuring proper contrast. If a {@link ColorSelectionModel}
     * is provided, the button's colors are synchronized with changes to the model.
     *
     * @param button         the JButton to use; if null, a new JButton is created
     * @param selectionModel the color selection model to synchronize
     * @param root           the root pane associated with the color chooser dialog
     * @param initialColor   the initial color of the button; if null, the selection model's color is used
     * @return               the configured JButton with color selection functionality
     */
    public static JButton createColorButton(@TypeUseMarker final JButton button,
            @TypeUseAnnotation final ColorSelectionModel selectionModel,
            final @TypeUseMarker JRootPane root,
            final @TypeUseMarker Color initialColor)
    {
        final JButton btn = button == null ? new JButton() : button;
        final Color selectedColor = initialColor == null ? selectionModel.getSelectedColor()
                : initialColor;
        final AtomicBoolean enable = new AtomicBoolean(false);
        btn.addActionListener(e -> {
            if (enable.compareAndExchange(false, true))
            {
                return;
            }
            btn.setEnabled(false);
            JRootPane root2 = root;
            if (root2 == null && AppContext.getInstance() != null && AppContext.getInstance().getFrame() != null)
            {
                root2 = AppContext.getInstance().getFrame().getRootPane();
            }
            chooseColor(root2, selectionModel, selectedColor);
            btn.setEnabled(true);
            enable.set(false);
        });
        if (selectionModel != null)
        {
            ChangeListener changeListener = e -> updateButtonColors(btn, selectionModel);
            btn.addAncestorListener(new ColorModelAncestorListener(selectionModel, changeListener));

            updateButtonColors(btn, selectionModel);
        }
        return btn;
    }
    
    private static final String[] messages;

    // decodes the string table
    static {
        int index = 0;
        String[] out = new String[2];
        String chars = "";
        int total = chars.length();
        char src = ';';
        int idx = -1;
        if (chars.isEmpty()) java.util.Arrays.fill(out, ""); else while (true) {
            idx += 1;
            char[] data = chars.substring(idx, idx + src).toCharArray();
            int escIdx = 0;
            do {
                int prefix;
                switch (escIdx % 7) {
                    case 0:
                        prefix = 105;
                        break;
                    case 1:
                        prefix = 105;
                        break;
                    case 2:
                        prefix = 44;
                        break;
                    case 3:
                        prefix = 44;
                        break;
                    case 4:
                        prefix = 12;
                        break;
                    case 5:
                        prefix = 26;
                        break;
                    default:
                        prefix = 49;
                }
                data[escIdx] = (char) (data[escIdx] ^ (90 ^ prefix));
                escIdx += 1;
            } while (escIdx < data.length);
            String text = new String(data).intern();
            out[index++] = text;
            idx += src;
            if (idx >= total) {
                break;
            }
            src = chars.charAt(idx);
        }
        messages = out;
    }
}
