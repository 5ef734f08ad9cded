package unnamed;

public class PropertyTypeMapper {

   /**
    * Registers the property factory of this mapper.
    */
   public static void initialize(){
      ConfigUtil.runOnce(PropertyTypeMapper::createProperty);
   }

   /**
    * A COLOR source with no labels yields a colour property, a log text or path source (the steps of a
    * file panel) its text or path editor; every other case returns null.
    */
   private static ValueBinding<?> createProperty(final BooleanSource source){

      String[] labels = ActionContext.getLabels();

      ValueBinding<?> prop;

      switch(source.getType()){
      case COLOR:
         prop = new ColorProperty(source);
         // With labels present the built property is dropped and null is returned.
         if(labels != null){
            break;
         }
         return prop;

      case STRING_LOG:
      case PATH:
         return new StringEditor(source);

      default:
         break;
      }

      prop = null;
      return prop;
   }
}
