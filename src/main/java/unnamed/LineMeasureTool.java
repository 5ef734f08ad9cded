package unnamed;

import java.util.Arrays;

import geometry.Color3Float;
import geometry.MutablePoint3d;

import java.awt.Color;
import java.awt.Graphics2D;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;

/**
 * Tool that draws a colored line from a start point to an end point.
 *
 */
public class LineMeasureTool extends AbstractBranchHolder {

    /** Line color. */
    private Color3Float color;

    /** Start world coordinate. */
    private MutablePoint3d start;

    /** End world coordinate. */
    private MutablePoint3d end;

    /**
     * Creates a measurement tool colored for the requested axis.
     * 创建一个测量工具
     *
     * @param axis axis whose color is used <br>使用其颜色的轴
     * @throws IllegalArgumentException if the axis has no color of its own
     */
    public LineMeasureTool(Axis axis) {
        if (!applyColor(axis))
            throw new IllegalArgumentException(texts[1]);
    }

    /**
     * Applies an axis-specific color.
     *
     * @param axis axis to use as the color source <br>
     *             用作颜色来源的轴
     * @return {@code true} if the axis has a color of its own; {@code false} if white was used <br>
     * 轴有自己的颜色时为 {@code true}；使用白色时为 {@code false}
     */
    public boolean applyColor(Axis axis) {
        String[] k = ActionContext.getFlags();
        switch (axis) {
            case U:
                color = new Color3Float(Color.RED);
                if (k == null)
                    return true;
            case V:
                color = new Color3Float(Color.GREEN);
                if (k == null)
                    return true;
            case W:
                color = new Color3Float(Color.BLUE);
                if (k == null)
                    return true;
            default:
                color = new Color3Float(Color.WHITE);
                return false;
        }
    }

    /**
     * Clears the measured start and end points.
     */
    @Override
    protected void clearState() {
        start = null;
        end = null;
    }

    /**
     * Builds the Java 3D branch group holding the line.
     *
     * @return the node representing the measurement line <br>用于表示测量线的节点
     */
    @Override
    protected BranchGroup buildGroup() {
        Appearance appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        LineAttributes lineAttributes = new LineAttributes();
        lineAttributes.setLineWidth(2);
        appearance.setLineAttributes(lineAttributes);

        LineArray line = MeshBuilder.createLine((double) 0, (double) 0, (double) 0, (double) 1, (double) 0, (double) 0, color);
        Shape3D shape = new Shape3D(line, appearance);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        shape.setPickable(false);

        BranchGroup result = SceneNodes.createBranchGroup(texts[0], false);
        result.addChild(shape);
        return result;
    }

    /**
     * Updates one line group.
     *
     * @param group Java 3D branch group <br>Java 3D 分支组
     */
    @Override
    protected void applyGroup(BranchGroup group) {
        updateLine(group, start, end);
    }

    /**
     * Updates both coordinates in the line geometry.
     *
     * @param group Java 3D branch group <br>Java 3D 分支组
     * @param s     start coordinate in world space <br>世界空间中的起始坐标
     * @param e     end coordinate in world space <br>世界空间中的结束坐标
     */
    private void updateLine(BranchGroup group, MutablePoint3d s, MutablePoint3d e) {
        if (s == null || e == null)
            return;

        final int childIndex = 0;
        Shape3D shape = (Shape3D) group.getChild(childIndex);
        LineArray line = (LineArray) shape.getGeometry();
        line.setCoordinate(0, s);
        line.setCoordinate(1, e);
    }

    /**
     * Sets the start coordinate, clears the end coordinate and updates the groups.
     *
     * @param start new start coordinate <br>新的起始坐标
     */
    public void setStart(MutablePoint3d start) {
        if (this.start == null)
            register();
        this.start = new MutablePoint3d(start);
        this.end = null;
        applyGroups();
    }

    /**
     * Updates the end coordinate.
     *
     * @param end coordinate to update <br>要更新的坐标
     */
    public void setEnd(MutablePoint3d end) {
        if (start == null)
            return;
        this.end = new MutablePoint3d(end);
        applyGroups();
    }

    /**
     * Renders start and end markers.
     *
     * @param g       draw target <br>绘制目标
     * @param mode    current view mode <br>当前视图模式
     * @param vp      viewport used for projection <br>用于投影的视口
     */
    @Override
    public boolean render(Graphics2D g, ViewMode mode, Viewport2 vp) {
        if (end != null) {
            Painter.drawMarker(end.x, end.y, end.z, 10, vp.getHost(), g, Color.WHITE, null, true, false, null);
        }
        if (start != null) {
            Painter.drawMarker(start.x, start.y, start.z, 10, vp.getHost(), g, Color.WHITE, null, true, false, null);
        }
        return false;
    }

    /**
     * Always visible.
     *
     * @param vp viewport being tested <br>
     *           正在测试的视口
     * @return {@code true} when this object is visible; {@code false} otherwise <br>
     * 当此对象可见时为 {@code true}；否则为 {@code false}
     */
    @Override
    public boolean isVisibleIn(Viewport2 vp) {
        return true;
    }

    private static final String[] texts;

    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunkLength = 28;
        int pos = -1;
        // Each chunk after the first is preceded by a character holding its length.
        if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength));
            if ((pos += chunkLength) >= length)
                break;
            chunkLength = packed.charAt(pos);
        }
        texts = strings;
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
                    key = 87;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 123;
                    break;
                case 4:
                    key = 4;
                    break;
                case 5:
                    key = 91;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (54 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
