/*
 * Reads and writes JSON numbers as Double or Float by kind, and passes JSON null through as null
 * in both directions.
 */
package app.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A copy of Gson's built-in double (kind 0) and float (kind 1) adapters, which refuse NaN and
 * infinities.
 */
public final class FloatingPointAdapter extends TypeAdapter<Number> {
   private final int kind;

   public FloatingPointAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public Number read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
         in.nextNull();
         return null;
      }
      double value = in.nextDouble();
      // Kind 0 boxes the double; any other kind narrows it to float, so 0.1 in the JSON comes back
      // as the nearest float.
      return kind == 0 ? (Number) value : (Number) (float) value;
   }

   @Override
   public void write(JsonWriter out, Number value) throws IOException {
      if (value == null) {
         out.nullValue();
      } else if (kind == 0) {
         double doubleValue = value.doubleValue();
         NetworkClient.checkFiniteDouble(doubleValue);
         out.value(doubleValue);
      } else {
         float floatValue = value.floatValue();
         // The float is widened to double for the same finiteness check that kind 0 uses.
         NetworkClient.checkFiniteDouble(floatValue);
         // A Float is written as given; any other Number is written as its float-narrowed value.
         out.value(value instanceof Float ? value : (Number) floatValue);
      }
   }
}
