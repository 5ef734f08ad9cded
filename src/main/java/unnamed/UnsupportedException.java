/*
 * Unsupported-operation exception usable with or without a message.
 */
package unnamed;

public class UnsupportedException extends UnsupportedOperationException
{
   public UnsupportedException()
   {
      super();
   }

   public UnsupportedException(final String message)
   {
      super(message);
   }
}
