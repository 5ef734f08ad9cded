package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.BranchGroup;

/**
 * Base class for {@link Renderer2} implementations that hold and detach Java 3D {@link BranchGroup} child groups. <br>
 * 用于 {@link Renderer2} 实现的基类，这些实现持有并 detach Java 3D {@link BranchGroup} 子组。
 *
 */
public abstract class AbstractBranchHolder implements Renderer2 {

    /**
     * Java 3D branch groups currently tracked by this holder. <br>
     * 当前由此 holder 跟踪的 Java 3D branch groups。
     */
    private final List<BranchGroup> groups = Collections.synchronizedList(new ArrayList<>());

    /**
     * Name of the component; initialized from {@link #label} unless overridden with {@link #setName(String)}.
     * <br>组件的名称；初始化自 {@link #label}，除非被 {@link #setName(String)} 覆盖。
     */
    private String name = AbstractBranchHolder.label;

    /**
     * Initial name of holder implementations. <br>holder 实现的初始名称。
     */
    private static final String label;

    static {
        label = decode("");
    }

    /**
     * Sets the component name. <br>
     * 设置组件名称。
     *
     * @param name user-facing name <br>用户可见名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the configured component name. <br>
     * 返回已配置的组件名称。
     */
    public String getName() {
        return name;
    }

    /**
     * Creates a branch group and tracks it for later detachment. <br>
     * 创建一个 branch group，并跟踪它以便后续 detach。
     */
    public final BranchGroup createGroup() {
        BranchGroup result = buildGroup();
        if (result != null)
            groups.add(result);
        return result;
    }

    /**
     * Creates the Java 3D branch group for a subclass. <br>
     * 为子类创建 Java 3D branch group。
     *
     * @return the created branch group, or {@code null} when no group is needed <br>创建的 branch group；无需创建 group 时返回 {@code null}
     */
    protected BranchGroup buildGroup() {
        return null;
    }

    /**
     * Clears local render state and detaches all tracked branch groups. <br>
     * 清除本地渲染状态并 detach 所有已跟踪的 branch groups。
     */
    public final void refresh() {
        clearState();
        detachGroups();
    }

    /**
     * Applies local render state to all tracked branch groups. <br>
     * 将本地渲染状态应用到所有已跟踪的 branch groups。
     */
    public void applyGroups() {
        String[] k = ActionContext.getFlags();
        Iterator<BranchGroup> iterator = groups.iterator();
        // With flags present the first group is taken without a hasNext check.
        if (k != null)
            applyGroup(iterator.next());
        while (iterator.hasNext())
            applyGroup(iterator.next());
    }

    /**
     * Applies local render state to one branch group. <br>
     * 将本地渲染状态应用到一个 branch group。
     *
     * @param group tracked branch group <br>已跟踪的 branch group
     */
    protected abstract void applyGroup(BranchGroup group);

    /**
     * Clears subclass-specific render state before the groups are detached. <br>
     * 在 groups 被 detach 之前清除子类特定的渲染状态。
     */
    protected abstract void clearState();

    /**
     * Reports this holder to the application context as an attached tool. <br>
     * 向应用上下文报告此 holder 为已 attach 的 tool。
     */
    public boolean register() {
        AppContext.withInstance((Consumer<AppContext>) context -> context.fireEvent(ChangeType2.TOOL_ATTACHED, this));
        return true;
    }

    /**
     * Shows the holder: reports it to the application context as an attached tool, so that the views
     * draw it. <br>
     * 显示此 holder。
     */
    public void show() {
        register();
    }

    /**
     * Hides the holder: clears its render state and detaches its branch groups. <br>
     * 隐藏此 holder。
     */
    public void hide() {
        refresh();
    }

    /**
     * Detaches every tracked branch group from the scene graph. <br>
     * 将每个已跟踪的 branch group 从 scene graph 中 detach。
     */
    private void detachGroups() {
        String[] k = ActionContext.getFlags();

        // Defensive copy prevents concurrent modification during detach operations.
        // 防御性拷贝避免 detach 操作期间的并发修改。
        List<BranchGroup> t = new ArrayList<>(groups);
        groups.clear();

        Iterator<BranchGroup> iterator = t.iterator();
        // With flags present the first group is taken without a hasNext check.
        if (k != null)
            iterator.next().detach();
        while (iterator.hasNext())
            iterator.next().detach();
        AppContext.getInstance().fireEvent(ChangeType2.TOOL_DETACHED, this);
    }

    /**
     * Decodes an XOR-encoded string constant.
     */
    private static String decode(String encoded) {
        if (encoded.isEmpty()) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 25;
                    break;
                case 4:
                    key = 122;
                    break;
                case 5:
                    key = 31;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (25 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
