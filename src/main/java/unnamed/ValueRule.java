package unnamed;

/**
 * A function interface for acceptedness of a value.
 *
 * @param <P>
 * @param <V>
 */
public interface ValueRule <P extends Accessor, V>
   extends ValueProvider<P, V>
{
   @Override
   public abstract AccessMode getAccess(P p);

   /**
    * The meaning of the boolean flag is left to each implementation.
    */
   public abstract boolean accepts(P p, V v, boolean b);
}
