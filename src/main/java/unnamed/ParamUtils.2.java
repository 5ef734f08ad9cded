package unnamed;

public class ParamUtils {
    public static void applyOptions(PropertyStore adapter, AxisGizmo2 hints){
    }

    public static void applyNames(PropertyStore adapter, String ...ns) {
    }
}
