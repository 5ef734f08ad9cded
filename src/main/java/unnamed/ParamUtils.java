/*
 * Holds two static methods that take a PropertyStore; both bodies are empty and do nothing.
 */
package unnamed;

public class ParamUtils {

   public static void applyOptions(final PropertyStore path_option, final AxisGizmo2 options){
   }

   public static void applyNames(final PropertyStore path_option, final String... names){
   }
}
