package unnamed;

import geometry.Vector3Double;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ComponentPanel extends ValuePropertyEditor {

    private static final String[] messages2;

    static {
        String[] texts = new String[4];
        int count = decode("", 'D', 44, texts, 0);
        decode("", '\u0002', 56, texts, count);
        messages2 = texts;
    }

    protected JPanel panel2 = null;
    protected LineMeasureTool binding;
    private static final List<PropertyType> allowedTypes;

    static {
        allowedTypes = CollectionUtil.toList(new PropertyType[]{PropertyType.DIRECTION3, PropertyType.DIRECTION3_INVARIANT});
    }

    // Decodes the length-prefixed chunks of blob into target from index on; returns the next free index.
    private static int decode(String blob, int firstLength, int key, String[] target, int index) {
        if (blob.isEmpty()) {
            java.util.Arrays.fill(target, index, target.length, "");
            return index;
        }
        int length = blob.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask(charIndex)));
                charIndex++;
            } while (charIndex < chars.length);
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            chunkLength = blob.charAt(pos);
        }
    }

    private static int mask(int charIndex) {
        switch (charIndex % 7) {
            case 0:
                return 105;
            case 1:
                return 3;
            case 2:
                return 50;
            case 3:
                return 103;
            case 4:
                return 84;
            case 5:
                return 57;
            default:
                return 95;
        }
    }

    protected ComponentPanel(BooleanSource parameterRef, JPanel panel) {
        super(parameterRef);
        if (!allowedTypes.contains(parameterRef.getType())) {
            throw new IllegalArgumentException(messages2[1]);
        }
        this.panel2 = panel;
    }

    public ComponentPanel(BooleanSource parameterRef, LineMeasureTool lineMeasureTool, JPanel panel) {
        this(parameterRef, panel);
        this.binding = lineMeasureTool;
    }

    @Override
    protected JComponent createComponent() {
        ToolPanel toolPanel = new ToolPanel(getDefaultValue(), true, true, this.context.createStrategy(), getEnabledState(), this.panel2);
        String[] texts = messages2;
        ActionGroup actionGroup = new ActionGroup(texts[3], texts[0], texts[2]);
        toolPanel.setLayout(actionGroup.build());
        toolPanel.setListener(this.binding);
        toolPanel.setTarget(Geometry2.toTarget(getKey()));
        toolPanel.applyDirection((Vector3Double) transformValue(fetchValue()));
        toolPanel.setPointHandler(this::applyValue);
        this.component = toolPanel;
        return this.component;
    }
}
