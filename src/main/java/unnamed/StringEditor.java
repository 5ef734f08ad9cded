package unnamed;

import java.awt.event.FocusListener;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.Logger;

public class StringEditor extends ValueBinding<String> {

    private static final String[] messages3;

    static {
        String[] texts = new String[4];
        int count = decode("", '\u0007', 97, texts, 0);
        decode("", '\r', 112, texts, count);
        messages3 = texts;
    }

    boolean editing;
    private static volatile int[] typeSwitchMap;

    private FocusListener focusListener;
    StringHolder editor;
    KeyFilter listener;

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
                return 39;
            case 1:
                return 59;
            case 2:
                return 31;
            case 3:
                return 13;
            case 4:
                return 114;
            case 5:
                return 65;
            default:
                return 14;
        }
    }

    @Override
    protected void refreshState(TypedValue2 typedValue) {
        super.refreshState(typedValue);
        String value = get();
        accept(value);
    }

    @Override
    public void apply(String str) {
        this.editor.accept(str);
    }

    @Override
    Object toStoredValue(String str) {
        Object obj;
        switch (getTypeSwitchMap()[getMode().ordinal()]) {
            case 36:
            case 37:
            case 38:
                obj = str;
                break;
            case 39:
                obj = new TypedValue(str, URI.class, true);
                break;
            case 40:
            case 41:
                obj = new TypedValue(str, Path.class).resolve();
                break;
            default:
                Logger logger = Log.LOG;
                String valueOf = String.valueOf(getMode());
                logger.warn(messages3[3] + valueOf);
                obj = str;
                break;
        }
        return obj;
    }

    public StringEditor(BooleanSource parameterWidget) {
        super(parameterWidget);
        this.focusListener = new FocusStateListener(this);
        this.listener = new FocusKeyFilter(this);
    }

    @Override
    protected String fetchValue() {
        Object value = getRawValue();
        if (value instanceof String) {
            return (String) value;
        }
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    @Override
    protected JComponent createComponent() {
        String[] resources = ActionContext.getStrings();
        switch (getTypeSwitchMap()[getMode().ordinal()]) {
            case 36:
            case 37:
            case 38: {
                BooleanSource text = getContext();
                JTextComponent jTextComponent;
                createText: {
                    if (text instanceof PropertyNode) {
                        jTextComponent = ((PropertyNode) text).binder.getComponent();
                        if (resources == null) {
                            break createText;
                        }
                    }
                    Logger logger = Log.LOG;
                    String valueOf = String.valueOf(text.getName());
                    logger.error(valueOf + messages3[1]);
                    jTextComponent = new JTextField(messages3[0]);
                }
                border: {
                    if (getEnabledState() == AccessMode.ENABLED) {
                        jTextComponent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        if (resources == null) {
                            break border;
                        }
                    }
                    if (getMode() != PropertyType.STRING) {
                        jTextComponent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        if (resources != null) {
                            jTextComponent.setBorder(BorderFactory.createLineBorder(jTextComponent.getDisabledTextColor()));
                        }
                    } else {
                        jTextComponent.setBorder(BorderFactory.createLineBorder(jTextComponent.getDisabledTextColor()));
                    }
                    jTextComponent.setEditable(false);
                    jTextComponent.setEnabled(true);
                }
                jTextComponent.addFocusListener(this.focusListener);
                installMouseListener(jTextComponent);
                SwingUiHelper.addDocumentListener(jTextComponent, this::onChange, true);
                this.editor = new TextComponentBinding(this, jTextComponent);
                if (text instanceof PropertyNode && ((PropertyNode) text).binder != null) {
                    ((PropertyNode) text).binder.bind(jTextComponent);
                }
                if (jTextComponent.isEditable() && getEnabledState() != AccessMode.ENABLED) {
                    jTextComponent.setEditable(false);
                }
                jTextComponent.setToolTipText(getToolTipText());
                if (getMode() != PropertyType.STRING_MULTILINE && getMode() != PropertyType.STRING_LOG) {
                    return jTextComponent;
                }
                JScrollPane jScrollPane = new JScrollPane(jTextComponent);
                jScrollPane.setBorder(null);
                return jScrollPane;
            }
            case 39:
                return createFileChooser(null);
            case 40:
            case 41:
                return createFileChooser(ColorFormat.parse(getRawValue()));
            default:
                String valueOf2 = String.valueOf(getMode());
                return new JLabel(messages3[2] + valueOf2);
        }
    }

    private PathChooser createFileChooser(TypedValue typedValue) {
        PathChooser pathChooser;

        String[] strings = ActionContext.getStrings();

        pathChooser = new PathChooser(null, getToolTipText(), getMode() == PropertyType.FOLDER_PATH);

        access: {
            if (getContext().getAccessMode() == AccessMode.READ_ONLY) {
                pathChooser.setEditable(false);
                if (strings == null) {
                    break access;
                }
            }
            if (getContext().getAccessMode() != AccessMode.ENABLED) {
                pathChooser.setEnabled(false);
            }
        }

        pathChooser.addChangeListener(this::onChange);
        pathChooser.addFocusListener(this.focusListener);
        installMouseListener(pathChooser.textField);

        this.editor = pathChooser;
        pathChooser.setValue(typedValue);

        return pathChooser;
    }

    private void onChange(ChangeEvent changeEvent) {
        resetToDefault();
    }

    @Override
    public String defaultValue() {
        return this.editor.get();
    }

    static int[] getTypeSwitchMap() {
        if (typeSwitchMap != null) {
            return typeSwitchMap;
        }
        int[] map = new int[PropertyType.values().length];
        try {
            map[PropertyType.ANGLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.ANGLE3.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.ANGLE3_INVARIANT.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.BOOLEAN.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.BUTTON.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.CAMPAIGN_LIST.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.COLOR.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DIRECTION3.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DIRECTION3_INVARIANT.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DISPLACEMENT2_LITERAL.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DISPLACEMENT3.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DISPLACEMENT3_INVARIANT.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.DISPLACEMENT3_LITERAL.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.EMPTY.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.ENUMERATION.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.FOLDER_PATH.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.GENERIC_LIST.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.HYPERPATH.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.INTEGER.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.LENGTH.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.LENGTH_SMALL.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.MATRIX3.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.MATRIX4.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.MOUSE_BUTTON.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.NONE.ordinal()] = 46;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.PATH.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.PERCENTAGE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.PERCENTAGE_SIMPLE.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.PIPE_DIAM.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.POSITION.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.POSITION3.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.POSITION3_INVARIANT.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.PROVIDER_LIST.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.QUATERNION.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.SCALAR_LIST.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.SCALE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.STRING.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.STRING_LOG.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.STRING_MULTILINE.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.SURFACE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.TIME.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.TUPLE2_INT.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.TUPLE2_LITERAL.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.TUPLE3_LITERAL.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.UNKNOWN.ordinal()] = 47;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.VERTEX_LIST.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[PropertyType.VOLUME.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        typeSwitchMap = map;
        return typeSwitchMap;
    }
}
