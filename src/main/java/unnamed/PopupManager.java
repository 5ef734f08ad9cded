package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

public class PopupManager {
    private static final String[] messages;


    public static ActionPopupMenu popupFor(ItemGroup model) {
        return selectPopup(model.getEnabled());
    }

    private static ActionPopupMenu selectPopup(boolean enabled) {
        ActionPopupMenu popup;
        if(!enabled) {
            popup = primaryPopup;
        } else {
            popup = secondaryPopup;
        }

        return popup;
    }

    public static void show(ItemGroup model, Component invoker, int x, int y) {
        String marker = Viewport2.getMarker();
        try {
            if(!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(() -> show(model, invoker, x, y));
                if(marker != null) {
                    return;
                }
            }
            if(model == null) {
                primaryPopup.setVisible(false);
                secondaryPopup.setVisible(false);
                if(marker != null) {
                    return;
                }
            }
            ActionPopupMenu popup = selectPopup(model.getEnabled());
            popup.setModel(model);
            popup.show(invoker, x, y);
            boolean other = !model.getEnabled();
            selectPopup(other).setVisible(false);
        } catch (Throwable e) {
            ErrorReporter.report(e, messages[0]);
        }
    }

    public static void hide(ItemGroup model) {
        String marker = Viewport2.getMarker();
        try {
            if(!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(() -> hide(model));
                if(marker != null) {
                    return;
                }
            }
            if(model == null) {
                primaryPopup.setVisible(false);
                secondaryPopup.setVisible(false);
                if(marker != null) {
                    return;
                }
            }
            selectPopup(model.getEnabled()).setModel(model);
            boolean other = !model.getEnabled();
            selectPopup(other).setVisible(false);
        } catch (Throwable e) {
            ErrorReporter.report(e, messages[1]);
        }
    }

    public static ItemGroup currentContext() {
        ItemGroup context;
        if(secondaryPopup.isVisible()) {
            context = secondaryPopup.getModel();
        } else if(primaryPopup.isVisible()) {
            context = primaryPopup.getModel();
        } else {
            context = null;
        }

        return context;
    }

    public static boolean isAvailable() {
        return canShowFor(currentContext(), null);
    }

    static boolean canShowFor(ItemGroup model, @TypeUseMarker List<Item2> combined) {
        if(model == null) {
            return true;
        } else if(!model.getEnabled() && secondaryPopup.isVisible()) {
            return false;
        } else {
            return model.sameTargets(combined) ^ true;
        }
    }

    static final @TypeUseAnnotation ActionPopupMenu primaryPopup;
    static final ActionPopupMenu secondaryPopup;

    static {
        // Decodes the string table keyed with 108, then creates both popups
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000e';
        int offset = -1;
        int key = 108;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mix;
                switch(index % 7) {
                case 0:
                    mix = 47;
                    break;
                case 1:
                    mix = 71;
                    break;
                case 2:
                    mix = 59;
                    break;
                case 3:
                    mix = 104;
                    break;
                case 4:
                    mix = 105;
                    break;
                case 5:
                    mix = 69;
                    break;
                default:
                    mix = 125;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }

        messages = decoded;
        primaryPopup = new SimplePopup();
        secondaryPopup = new DelayedPopup();
    }
}
