/*
 * Base class for JSON values. The typed getters throw UnsupportedOperationException, naming the
 * concrete subclass, unless a subclass overrides them. toString serializes the value with a
 * lenient writer into a string.
 */
package unnamed;

import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.internal.bind.TypeAdapters$t;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonValue {
   @Deprecated
   public JsonValue() {
   }

   public String getAsString() {
      throw new UnsupportedOperationException(this.getClass().getSimpleName());
   }

   public long getAsLong() {
      throw new UnsupportedOperationException(this.getClass().getSimpleName());
   }

   @Override
   public final String toString() {
      try {
         StringWriter stringWriter = new StringWriter();
         JsonTextWriter jsonWriter = new JsonTextWriter(stringWriter);
         jsonWriter.lenient = true;
         TypeAdapters.z.getClass();
         TypeAdapters$t.e(jsonWriter, this);
         return stringWriter.toString();
      } catch (IOException e) {
         // Writing to a StringWriter does no real I/O, so an IOException is treated as impossible
         // and turned into an AssertionError.
         throw new AssertionError(e);
      }
   }
}
