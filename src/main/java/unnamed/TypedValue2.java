package unnamed;

/**
 * Holds a value together with its kind.
 */
public class TypedValue2 {
   /**
    * Both fields are set only by the constructor and have no setters.
    */
   private Object value;
   private ValueNotifier kind;


public Object getValue(){
   return this.value;
}
public ValueNotifier getKind(){
   return this.kind;
}

   /**
    * Creates a value of the given kind.
    *
    * @param kind
    * @param value
    */
   public TypedValue2(final ValueNotifier kind, final Object value){
      this.kind = kind;
      this.value = value;
   }

}
