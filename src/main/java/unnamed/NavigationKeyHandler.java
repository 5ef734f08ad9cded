package unnamed;

import java.util.Arrays;

import app.keys.KeyBinding;
import app.keys.ModifierMask;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector2Double;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles keyboard pan and zoom commands for the active viewport. <br>
 * 处理激活 viewport 的键盘 pan 和 zoom 命令。
 *
 */
public class NavigationKeyHandler extends BaseInputHandler {

    /**
     * Scale step used for arrow-key camera moves. <br>
     * 用于箭头键镜头移动的缩放步长。
     */
    private static final double SCALE_STEP = 10;

    /**
     * Zoom ratio applied by plus and minus keys. <br>
     * 加号和减号键应用的缩放比例。
     */
    private static final double ZOOM_RATIO = 1.05;

    /**
     * Returns the descriptions. <br>
     * 返回描述。
     */
    public static Map<PropertyKey2, String> getDescriptions() {
        Map<PropertyKey2, String> descriptions = new EnumMap<>(PropertyKey2.class);
        descriptions.put(PropertyKey2.BIND_MOUSE_PAN_2D, labels[1]);
        return descriptions;
    }

    /**
     * Binds the arrow keys and keypad arrow keys to movement directions. <br>
     * 将箭头键和小键盘箭头键绑定到移动方向。
     *
     * @param vp owning viewport <br>所属 viewport
     */
    NavigationKeyHandler(Viewport2 vp) {
        super(vp);
        bindKey(KeyEvent.VK_UP, Hint.UP.vertical());
        bindKey(KeyEvent.VK_KP_UP, Hint.UP.vertical());
        bindKey(KeyEvent.VK_DOWN, Hint.DOWN.vertical());
        bindKey(KeyEvent.VK_KP_DOWN, Hint.DOWN.vertical());
        bindKey(KeyEvent.VK_LEFT, Hint.LEFT.horizontal());
        bindKey(KeyEvent.VK_KP_LEFT, Hint.LEFT.horizontal());
        bindKey(KeyEvent.VK_RIGHT, Hint.RIGHT.horizontal());
        bindKey(KeyEvent.VK_KP_RIGHT, Hint.RIGHT.horizontal());
    }

    /**
     * Handles a key-pressed event. <br>
     * 处理按键事件。
     *
     * @param e event to analyze or forward <br>待分析或转发的事件
     * @return true if the operation succeeded; false otherwise <br>成功时为 true，否则为 false
     */
    @Override
    protected boolean onKeyPressed(KeyEvent e) {
        String k = Viewport2.getTag();

        double factor = view.getScale();

        zoom: {
            if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD) {
                view.zoomAt(pointer.getPosition(), factor * ZOOM_RATIO, false);
                if (k != null)
                    break zoom;
            }

            if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
                view.zoomAt(pointer.getPosition(), factor / ZOOM_RATIO, false);
            }
        }

        if (navigationKeys.contains(e.getKeyCode()) || super.onKeyPressed(e))
            return true;

        return false;
    }

    /**
     * Key navigation has no overlay to draw. <br>
     * 键盘导航没有可绘制的 overlay。
     *
     * @param g2d      Java2D graphics context <br>Java2D 图形上下文
     * @param viewMode current view mode <br>当前视图模式
     * @param vp       viewport being drawn <br>正在绘制的 viewport
     * @return always false <br>始终为 false
     */
    @Override
    public boolean drawOverlay(Graphics2D g2d, ViewMode viewMode, Viewport2 vp) {
        return false;
    }

    /**
     * Builds the camera transform for a keyboard or pan move. <br>
     * 为键盘或 pan 移动构建相机变换。
     *
     * @param fg   current transform <br>当前变换
     * @param step signed movement or key-repeat step <br>带符号的移动量或按键重复步长
     * @return matrix containing the operation result, or {@code null} <br>包含操作结果的矩阵，或 {@code null}
     */
    @Override
    protected Matrix4Double transform(Matrix4Double fg, double step) {
        String k = Viewport2.getTag();
        Vector2Double point = pointer.computeResult();

        Vector3Double horizontal;
        keyboard: {
            if (point == null || !isActive(panBinding)) {
                horizontal = moveVector(fg);
                horizontal.scale(step * SCALE_STEP);
                if (k != null)
                    break keyboard;
            }
            MutablePoint3d focal = view.toWorld(pointer.point);

            MutablePoint3d basePoint = pointer.optionalPoint.map(view::toWorld).orElse(focal);
            horizontal = Geometry2.difference(basePoint, focal);
            fg = panStartTransform;
        }
        if (fg == null)
            return null;

        Matrix4Double delta = TransformUtil.identity();
        TransformUtil.setTranslation(delta, (Tuple3Base) horizontal);

        return TransformUtil.multiply(delta, fg);
    }

    /**
     * Scales the camera on touch input. <br>
     * 对触摸输入缩放相机。
     *
     * @param e event to analyze or forward <br>待分析或转发的事件
     * @return true if the operation succeeded; false otherwise <br>成功时为 true，否则为 false
     */
    @Override
    protected boolean handleTouch(ClickEvent e) {
        if (Feature.TOUCH_SCREEN.isEnabled()) {
            double zoomFactor = view.getScale();
            view.setScale(zoomFactor / gesture.scaleFactor(4));
            return e.handled();
        }
        return false;
    }

    /**
     * Checks whether a click matches pan. <br>
     * 检查点击是否匹配 pan。
     *
     * @param e event to analyze or forward <br>待分析或转发的事件
     * @return true if the operation succeeded; false otherwise <br>成功时为 true，否则为 false
     */
    @Override
    protected boolean matchesPan(ClickEvent e) {
        return isActive(panBinding);
    }

    @TypeUseAnnotation
    public static final KeyBinding panBinding;

    static Set<Integer> createNavigationKeys() {
        return new TreeSet<>(CollectionUtil.listOf(KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_ADD, KeyEvent.VK_SUBTRACT, KeyEvent.VK_PLUS, KeyEvent.VK_MINUS, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL));
    }

    static final Set<Integer> navigationKeys;

    public static List<KeyBinding> getBindings() {
        return CollectionUtil.listOf(panBinding);
    }

    @TypeUseAnnotation
    public static Messages getPanKey() {
        return new Messages(labels[2]);
    }

    private static final String[] labels;

    static {
        String[] strings = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunkLength = 23;
        int pos = -1;
        // Each chunk after the first is preceded by a character holding its length.
        if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength));
            if ((pos += chunkLength) >= length)
                break;
            chunkLength = packed.charAt(pos);
        }
        labels = strings;
        navigationKeys = createNavigationKeys();
        panBinding = new KeyBinding(PropertyKey2.BIND_MOUSE_PAN_2D, new Messages(labels[0]), new ModifierMask(1024), new ModifierMask(2048));
    }

    /**
     * Decodes an XOR-encoded string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 111;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 26;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (84 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
