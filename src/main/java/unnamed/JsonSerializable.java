/*
 * Contract for writing an object's state into a JsonObjectBuilder and reading it from a
 * JsonObject, each returning a boolean.
 */
package unnamed;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public interface JsonSerializable {
   boolean writeTo(JsonObjectBuilder builder);

   boolean readFrom(JsonObject object);
}
