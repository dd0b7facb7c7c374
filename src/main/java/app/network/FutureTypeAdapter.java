package app.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson's placeholder adapter for a type whose adapter is still being built: it forwards to the
 * delegate once that is set, so recursive types resolve.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class FutureTypeAdapter extends TypeAdapter {
   public TypeAdapter delegate;

   private TypeAdapter resolved() {
      if (delegate == null) {
         throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
      }
      return delegate;
   }

   @Override
   public Object read(JsonReader in) throws IOException {
      return resolved().read(in);
   }

   @Override
   public void write(JsonWriter out, Object value) throws IOException {
      resolved().write(out, value);
   }
}
