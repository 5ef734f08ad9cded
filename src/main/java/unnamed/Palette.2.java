package unnamed;

import java.awt.Color;

public class Palette {

    public static final Color ORANGE           = new Color(0xF2, 0x79, 0x00);

    public static final Color AMBER            = new Color(0xFF, 0xC8, 0x00);
    // yellowish
    public static final Color CREAM            = new Color(0xFF, 0xE4, 0x8A);

    public static final Color RED              = new Color(220   ,  0,  0);

    public static final Color DUSTY_ROSE       = new Color(200, 170, 170);

    public static final Color GREEN            = new Color(  0, 160,  0);

    public static final Color BRIGHT_GREEN     = new Color(  0, 220,  0);    
    public static final Color SAGE             = new Color(170, 200, 170);    

    public static final Color PURPLE           = new Color(112,  85, 164);    
    public static final Color LAVENDER         = new Color(205, 175, 248);

    public static final Color CYAN             = new Color(  0, 255, 255);
    public static final Color MAGENTA          = new Color(255, 0, 255);
    public static final Color YELLOW           = new Color(255, 255, 0);
    public static final Color BLUE             = new Color(  0, 0, 255);

    public static final Color LIGHT_SKY_BLUE      = new Color(135, 206, 250);
    public static final Color DARK_BLUE           = new Color(  0,   0, 139);

    public static final Color LIGHT_GRAY          = new Color(225, 225, 225);

    public static final Color HIGHLIGHT           = CREAM;
    public static final float SMALL_SHADE_FACTOR = 0.05f;

    public static final Color PRIMARY             = ORANGE;

    public static final float LARGE_SHADE_FACTOR = 0.10f;

    public static final Color SELECTED_HIGHLIGHT  = HIGHLIGHT;


    public static Color darken(Color color, int value) {
        int r = color.getRed()   - value;
        int g = color.getGreen() - value;
        int b = color.getBlue()  - value;
        r = (r < 0) ? 0 : r;
        g = (g < 0) ? 0 : g;
        b = (b < 0) ? 0 : b;
        return new Color(r,g,b, color.getAlpha());
    }

    public static Color brighten(Color color, int value) {
        int r = color.getRed()   + value;
        int g = color.getGreen() + value;
        int b = color.getBlue()  + value;
        r = (r > 255) ? 255: r;    
        g = (g > 255) ? 255: g;
        b = (b > 255) ? 255: b;
        return new Color(r,g,b,color.getAlpha());
    }


}
