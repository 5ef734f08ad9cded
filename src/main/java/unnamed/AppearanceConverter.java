/*
 * Converts colors between java.awt.Color and the cadex appearance and color types. Document-level
 * conversion gives a colored appearance only for Item3 instances, and any other document gets a
 * fresh appearance with no color set. toModelColor also reads ModelConverter2's shared static flag
 * to decide whether to log ERROR_MESSAGE.
 */
package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Color;

import java.awt.Color;

public class AppearanceConverter {
    private static final String ERROR_MESSAGE;

    // Decodes the logged message.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XORed with 24 combined with a mask chosen by its index modulo 7, so
        // index 7 reuses the mask of index 0. The length check skips the loop entirely for a
        // zero-length array.
        if (chars.length != 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (24 ^ mask));
            index++;
        } while (index < chars.length);
        ERROR_MESSAGE = new String(chars).intern();
    }

    public static ModelData_Appearance toAppearance(Document2 document2) {
        return document2 instanceof Item3?toAppearance(((Item3)document2).getColor()):new ModelData_Appearance();
    }

    public static ModelData_Appearance toAppearance(Color color) {
        ModelData_Appearance appearance = new ModelData_Appearance();
        // A null color leaves the appearance without any color instead of failing.
        if(color != null) {
            appearance.Set(toModelColor(color));
        }

        return appearance;
    }

    public static ModelData_Color toModelColor(Color color) {
        boolean initialized = ModelConverter2.isInitialized();
        ModelData_Color modelColor = new ModelData_Color();
        if(color != null) {
            modelColor.Set(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
            // Returns without logging only when a color was given and the ModelConverter2 flag is
            // off. A null color or a set flag falls through to the log call, and the same color
            // object is returned either way.
            if(!initialized) {
                return modelColor;
            }
        }

        Log.LOG.error(ERROR_MESSAGE);
        return modelColor;
    }

    public static Color toAwtColor(ModelData_Appearance appearance) {
        Color color = null;
        if(appearance != null) {
            ModelData_Color modelColor = new ModelData_Color();
            // ToColor fills the preallocated color in place, and the four components are read back
            // from it afterwards.
            appearance.ToColor(modelColor);
            if(modelColor != null) {
                color = new Color(modelColor.R(), modelColor.G(), modelColor.B(), modelColor.A());
            }
        }

        return color;
    }
}
