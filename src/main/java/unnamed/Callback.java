package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.Nullable;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Wraps a {@link Consumer} together with a fallback message.<br/>
 * A missing fallback is replaced by a default {@link TextItem}.
 * @see Consumer
 * @param <T> the type of the accepted value
 */
public class Callback<T> {
   @TypeUseAnnotation 
   final Consumer<T> consumer;
   @TypeUseAnnotation 
   final Messages fallback;
   Callback(final @TypeUseAnnotation Consumer<T> consumer, final @Nullable Messages fallback) {      
      this.consumer = Objects.requireNonNull (consumer, STRINGS[0]);
      this.fallback = fallback==null ? new TextItem (STRINGS[1]) : fallback;      
   }
   public void dispatch (final T event) {
      consumer.accept (event);      
   }
   public Messages getFallback() {
      return this.fallback;
   }
   private static final String[] STRINGS;
   static {
      String[] strings = new String[2];
      decodeStrings (strings, 0, "", '\u0024', 15);
      STRINGS = strings;
   }
   // Strings are stored as length-prefixed chunks, each masked with the key and a 7-step pattern.
   private static int decodeStrings (String[] target, int index, String data, char firstLength, int key) {
      if (data.isEmpty()) { Arrays.fill(target, ""); return target.length; }
      int[] pattern = {84, 105, 112, 65, 79, 92, 53};
      char length = firstLength;
      int position = 0;
      while (true) {
         char[] chars = data.substring (position, position + length).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (key ^ pattern[k % 7]));
         }
         target[index++] = new String (chars).intern();
         position += length;
         if (position >= data.length()) {
            return index;
         }
         length = data.charAt (position);
         position++;
      }
   }
}
