/*
 * Walks a model's scene graph as a visitor and passes each part's poly or B-rep geometry to a
 * ModelConverter, together with its composed transform and resolved appearance.
 * VisitEnter/VisitLeave on instances and assemblies, and Apply on parts, keep several stacks in
 * step. The element stack serves color lookup and nesting checks, the transform stack holds
 * composed transforms, enterElement fills the property stack, and the appearance stack is read by
 * writeElement. Each enter pushes and its matching leave pops, so calls must nest exactly; the pop
 * helpers throw when the top entry has the wrong kind. Subclasses supply assembly start and
 * appearance registration, and writeElement and createAppearance each pop one property entry.
 */
package unnamed;

import java.util.Arrays;

import cadex.ModelData_Appearance;
import cadex.ModelData_Assembly;
import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Instance;
import cadex.ModelData_Model;
import cadex.ModelData_Part;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_PropertyTable;
import cadex.ModelData_Representation;
import cadex.ModelData_RepresentationMask;
import cadex.ModelData_SceneGraphElement;
import cadex.ModelData_Texture;
import cadex.ModelData_TextureSet;
import cadex.ModelData_Transformation;

import annotations2.TypeUseMarker;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class MeshSink extends ModelData_Model.VoidElementVisitor {
    private AppContext context;
    /**
     * Scene-graph items currently being visited. ArrayDeque.push adds at the head, so iteration
     * runs from the innermost item outward.
     */
    private final Deque<ModelItem> elementStack = new ArrayDeque<>(500);

    /**
     * Returns the color of the nearest assembly on the stack that has one.
     */
    Color getAssemblyColor() {
        // Walks from the innermost item outward. Because VisitEnter pushes the assembly before
        // calling beginAssembly, that assembly's own color is checked first. Non-assembly items
        // are skipped, and the palette default is used when no assembly has a color.
        for (var item : elementStack) {
            if (item.kind() == ItemKind.ASSEMBLY) {
                if (item.color() != null) return item.color();
            }
        }
        return ColorPalette.defaultColor;
    }

    /**
     * Returns the first color found on items above the nearest enclosing assembly, such as a
     * representation, part or instance. Reaching an assembly stops the search with null, so colors
     * never leak across an assembly boundary.
     */
    Color getInheritedColor() {
        for (var item : elementStack) {
            if (item.kind() == ItemKind.ASSEMBLY) return null;
            if (item.color() != null) return item.color();
        }
        return null;
    }

    /**
     * Each pop helper removes the top item and throws if its kind does not match the caller's
     * expectation. A mismatch means enter/leave calls did not nest.
     */
    public void popAssembly () {
        var item = elementStack.pop();
        if (item == null) throw new IllegalStateException(STRINGS[9]);
        if (item.kind() != ItemKind.ASSEMBLY) {
            throw new IllegalStateException(STRINGS[3] + item.kind().name());
        }
    }

    public void popInstance () {
        var item = elementStack.pop();
        if (item == null) throw new IllegalStateException(STRINGS[10]);
        if (item.kind() != ItemKind.INSTANCE) {
            throw new IllegalStateException(STRINGS[0] + item.kind().name());
        }
    }

    public void popPart () {
        var item = elementStack.pop();
        if (item == null) throw new IllegalStateException(STRINGS[4]);
        if (item.kind() != ItemKind.PART) {
            throw new IllegalStateException(STRINGS[11] + item.kind().name());
        }
    }

    public void popRepresentation () {
        var item = elementStack.pop();
        if (item == null) throw new IllegalStateException(STRINGS[2]);
        // Both representation kinds are accepted, because Apply pushes either a poly or a B-rep
        // representation.
        if (item.kind() != ItemKind.POLYREP && item.kind() != ItemKind.BREP) {
            throw new IllegalStateException(STRINGS[8] + item.kind().name());
        }
    }

    public void pushAssembly (ModelData_Assembly data) {
        elementStack.push(new ModelItem(data));
    }

    public void pushInstance (ModelData_Instance data) {
        elementStack.push(new ModelItem(data));
    }

    public void pushPart (ModelData_Part data) {
        elementStack.push(new ModelItem(data));
    }

    public void pushRepresentation (ModelData_Representation data) {
        elementStack.push(new ModelItem(data));
    }

    /**
     * Fills a converted element from the current visit state: inherited color when none is set,
     * timestamps, the next property entry, a fallback name and the material of the top appearance.
     */
    protected void writeElement(Item2 modelElement, int index) {
        if (modelElement.getColor() == null) {
            modelElement.setColor(getInheritedColor(), false, false);
        }
        // store creation/modification time
        var now = new Date();
        modelElement.setCreated(now);
        modelElement.setModified(now, false);
        // copy properties
        modelElement.initDefaults();
        // Pops the property entry pushed by enterElement, so each element written consumes exactly
        // one entry; null entries mean the element had no property table.
        var props = propertyStack.isEmpty() ? null : propertyStack.pop();
        if (props != null) {
            for (Map.Entry<String, Object> entry : props.entries()) {
                modelElement.setProperty(entry.getKey(), entry.getValue(), false);
            }
        }
        // use part name with index suffix if no element name were found
        if (CollectionUtil.isEmpty(modelElement.getName())) {
            modelElement.setName(buildPartName(index), false);
        }
        // A missing appearance only logs an error, so the element is still written without a
        // material id.
        var appearanceMap = peekAppearance();
        if (appearanceMap == null) {
            Log.LOG.error(STRINGS[1]);
        } else {
            modelElement.setMaterialId(appearanceMap.getKey().getId());
        }
    }

    private String describeStack () {
        StringBuilder sb = new StringBuilder();
        int level = 0;
        // Descending iteration starts at the outermost item, so the text lists the stack from root
        // to innermost.
        for (Iterator<ModelItem> it = elementStack.descendingIterator(); it.hasNext();) {
            var item = it.next();
            sb.append("".repeat(level++));
            item.appendTo(sb);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Stack.peek throws EmptyStackException when empty, so a root transform must be pushed before
     * the first instance is entered.
     */
    protected final ModelData_Transformation currentTransform () {
        return transformStack.peek();
    }

    protected final Stack<ModelData_Transformation> transformStack = new Stack<>();

    public boolean VisitEnter(ModelData_Instance modelData_Instance) {
        depth.value++;
        pushInstance(modelData_Instance);
        enterElement(modelData_Instance);
        boolean result = true;
        ModelData_Transformation transform = new ModelData_Transformation();
        if (modelData_Instance.HasTransformation()) {
            transform = modelData_Instance.Transformation();
        }
        // Composes the parent's accumulated transform with the instance's local one (identity when
        // it has none). Nested instances therefore see their full transform from the root, and
        // VisitLeave pops it to restore the parent's.
        transform = currentTransform().Multiplied(transform);
        transformStack.push(transform);
        return result;
    }

    /**
     * Undoes VisitEnter in reverse order: transform, element item, depth.
     */
    public void VisitLeave(ModelData_Instance modelData_Instance) {
        transformStack.pop();
        popInstance();
        depth.value--;
    }

    public boolean VisitEnter(ModelData_Assembly modelData_Assembly) {
        enterElement(modelData_Assembly);
        boolean result = true;
        String assemblyName = modelData_Assembly.Name().toString();
        // Records the name of the most recently applied part, not the assembly's own name.
        assemblyPath.add(this.currentPartName);
        pushAssembly(modelData_Assembly);
        // Only assemblies with a non-empty name other than the excluded one in the string table
        // start an assembly in the subclass; unnamed ones are walked but emit nothing.
        if (isNamed(assemblyName)) {
            Color c = getAssemblyColor();
            beginAssembly(assemblyName, c);
        }
        return result;
    }

    public void VisitLeave(ModelData_Assembly modelData_Assembly) {
        var assemblyName = modelData_Assembly.Name().toString();
        // The appearance entry is popped only for named assemblies whose element is still on top;
        // a mismatch is logged and the appearance stack is left as it is. popAssembly runs in
        // every case and throws if the top is not an assembly.
        if (isNamed(assemblyName)) {
            var assemblyItem = elementStack.peek();
            if (assemblyItem != null) {
                if (!assemblyItem.matchesAssembly(modelData_Assembly)) {
                    Log.LOG.error(()->CollectionUtil.format(STRINGS[13], new Object[]{assemblyName, assemblyItem.name()}));
                } else {
                    popAppearance();
                }
            }
        }
        popAssembly();
    }

    @TypeUseMarker
    public final ModelData_Appearance resolveAppearance(ModelData_SceneGraphElement element) {
        // Returns null without an appearance and the appearance itself without a texture set.
        // Otherwise each texture is visited with the shared appearancePaths map, which
        // getAppearancePath reads later.
        ModelData_Appearance appearance = element.Appearance();
        if (appearance == null) return null;
        ModelData_TextureSet textureSet = appearance.TextureSet();
        if (textureSet == null) return appearance;
        int texCount = 0;
        for (var it = new ModelData_TextureSet.TextureIterator(textureSet); it.HasNext();) {
            ModelData_Texture texture = it.Next();
            Log.LOG.debug(STRINGS[5] + String.valueOf(texture.Name()));
            // A failing texture is logged and the loop continues with the next, so one bad texture
            // does not drop the appearance.
            try {
                texture.Accept(new TexturePathVisitor(appearance, appearancePaths));
            }
            catch (Exception ex) {
                Log.LOG.error(STRINGS[15]);
                Log.LOG.error(Log.stackTraceOf(ex));
            }
            ++texCount;
        }
        // More than one texture only logs an error; all of them were still visited.
        if (texCount > 1) Log.LOG.error(STRINGS[7]);
        return appearance;
    }

    /**
     * Handles a part leaf: the progress counter counts parts in visit order (first part reports
     * 1), properties are pushed, and geometry is sent with the current accumulated transform.
     */
    public void Apply(ModelData_Part part) {
        pushPart(part);
        sink.reportProgress(++partCounter);
        depth.value++;
        enterElement(part);
        currentPartName = part.Name().toString();
        partNames.add(currentPartName);
        if (STRINGS[14].equals(currentPartName)) {
            DebugFlags.trigger();
        }
        ModelData_Transformation partTransform = currentTransform();
        ModelData_PolyRepresentation polyRep = part.PolyRepresentation(ModelData_RepresentationMask.ModelData_RM_Any);
        ModelData_BRepRepresentation brepRep = part.BRepRepresentation();
        // A poly representation wins over B-rep, so at most one representation per part reaches
        // the converter. The representation stays on the element stack during the call so color
        // lookups made by the converter can see it.
        if (polyRep != null) {
            pushRepresentation(polyRep);
            sink.addPolyRepresentation(polyRep, partTransform, resolveAppearance(part));
            popRepresentation();
        } else if (brepRep != null) {
            pushRepresentation(brepRep);
            sink.addBRepRepresentation(brepRep, partTransform, resolveAppearance(part));
            popRepresentation();
        }
        depth.value--;
        popPart();
    }

    private boolean isNamed(String name) {
        return !CollectionUtil.isEmpty(name) && !STRINGS[6].equals(name);
    }

    protected void enterElement(ModelData_SceneGraphElement element) {
        ModelData_PropertyTable ptable = element.Properties();
        PropertyBag2 props = null;
        if (ptable != null) {
            // The collector is given the current depth, which instances and parts raise before
            // calling here; assemblies do not change it.
            PropertyCollector pvisitor = new PropertyCollector(depth.value);
            ptable.Accept(pvisitor);
            props = pvisitor.result();

            // in partial attribute search mode keep only the last dotted segment of each key
            if (STRINGS[12].equals(ScriptParser.trimPath(Key.SEARCH_PARTIAL_ATTRIBUTE.name()))) {
                PropertyBag2 pbag = new PropertyBag2();
                if (props != null) {
                    props.forEach((k,v)->{
                        String key = k.trim();
                        int i = key.lastIndexOf('.');
                        if (i != -1) key = key.substring(i+1);
                        pbag.put(key, v);
                    });
                    props = pbag;
                }
            }
        }
        // Pushed even when null so that every entered element has exactly one entry for
        // writeElement or createAppearance to pop.
        propertyStack.push(props);

        String elementName = element.Name().toString();
        var t = element.TypeId();
        // Type ids are compared as cached ints. Only instances update currentName, which
        // buildPartName uses.
        if (t == assemblyTypeId) {
            /* nothing */
        } else if (t == instanceTypeId) {
            currentName = elementName;
        } else if (t == partTypeId) {
            /* nothing */
        }
    }

    protected void popAppearance() {
        appearanceStack.pop();
    }

    protected ColorPair peekAppearance() {
        return appearanceStack.peek();
    }

    protected final ModelConverter sink;

    /**
     * Filled through TexturePathVisitor during resolveAppearance and read through
     * getAppearancePath.
     */
    protected final Map<ModelData_Appearance, Path> appearancePaths = new HashMap<>();
    protected final Stack<PropertyBag2> propertyStack = new Stack<>();
    protected final Stack<ColorPair> appearanceStack = new Stack<>();
    public final List<String> assemblyPath = new ArrayList<>();
    public List<String> partNames = new ArrayList<>();
    protected final IntHolder depth = new IntHolder(0);
    private int partCounter = 0;
    protected String currentPartName = "";
    private String currentName;
    private static final boolean verbose;
    static {
        verbose = false;
    }

    protected PropertyBag2 currentProperties;

    private static final String[] STRINGS;

    // decode the obfuscated string table
    static {
        // Two passes each read a data string in chunks. Every character is XORed with the pass key
        // combined with one of seven masks chosen by position, and each decoded chunk becomes the
        // next table entry. When a data string is empty, the loop is skipped and every entry is
        // set to an empty string.
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 25;
        int pos = -1;
        int key = 71;
        boolean secondPass = false;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character following a chunk gives the length of the next chunk; reaching the end
            // moves to the second pass with its own key and first chunk length, and ends after
            // that pass.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = 55;
            pos = -1;
            key = 93;
        }
        STRINGS = decoded;
    }

    public final Path getAppearancePath (ModelData_Appearance modelData_Appearance)
    {
        return appearancePaths.get(modelData_Appearance);
    }

    protected abstract boolean isEnabled();

    protected abstract void registerAppearance(ColorPair colorPair);

    protected abstract void beginAssembly(String assemblyName, Color currentAssemblyColor);

    protected Item3 createAppearance (String appearanceName, Color color)
    {
        // Pops the next property entry under the lock, copies it onto a new appearance item with
        // title, timestamps and color, then hands it to the subclass through registerAppearance.
        synchronized (getLock()) {
            var now = new Date();
            PropertyBag2 properties = propertyStack.isEmpty() ? null : propertyStack.pop();
            var result = new Item3(this.context);

            result.setTitle(appearanceName, false);
            result.setCreated(now);
            result.setUpdateDate(now);
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entries()) {
                    result.setProperty(entry.getKey(), entry.getValue(), false);
                }
            }
            result.setColor(color);
            registerAppearance(new ColorPair(result));
            return result;
        }
    }

    protected Object getLock () {
        return CollectionUtil.lockOn(this.context, this);
    }

    final static int assemblyTypeId;
    final static int instanceTypeId;
    final static int partTypeId;

    static {
        // Type ids are read once at class load so enterElement can compare by int.
        assemblyTypeId = ModelData_Assembly.GetTypeId();
        instanceTypeId = ModelData_Instance.GetTypeId();
        partTypeId = ModelData_Part.GetTypeId();
    }

    protected MeshSink(ModelConverter sink, AppContext context) {
        this.sink = sink;
        this.context = context;
    }

    protected String getFileName() {
        return sink.getTempDir();
    }

    protected String getFileExtension()
    {
        return sink.getFormatName();
    }

    /**
     * Appends n only when it is at least 1: currentName "Bolt" with n 2 gives "Bolt2", and with n
     * 0 gives "Bolt". With no currentName the part name is returned without a suffix.
     */
    protected String buildPartName (int n) {
        String suffix = "";
        if (n >= 1) suffix += n;
        if (CollectionUtil.isNotEmpty(currentName)) return currentName + suffix;
        return currentPartName;
    }

}
