package unnamed;

public class PropertyTypeMapper {

    public static void initialize() {
        ConfigUtil.runOnce(

                PropertyTypeMapper::createProperty

        );
    }



    private static ValueBinding<?> createProperty(BooleanSource b) {
        ColorProperty as = null;
        switch ((b.getPropertyType())) {
            case COLOR:

                as = new ColorProperty(b);
                break;
        }

        return as;
    }
}
