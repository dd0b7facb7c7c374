package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson's placeholder adapter for a type whose adapter is still being built: it forwards to the
 * delegate a once that is set, so recursive types resolve.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class c_2 extends TypeAdapter {
   public TypeAdapter a;

   private TypeAdapter delegate() {
      if (a == null) {
         throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
      }
      return a;
   }

   @Override
   public Object read(JsonReader in) throws IOException {
      return delegate().read(in);
   }

   @Override
   public void write(JsonWriter out, Object value) throws IOException {
      delegate().write(out, value);
   }
}
