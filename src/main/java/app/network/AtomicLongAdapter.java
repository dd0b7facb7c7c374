/*
 * Serializes atomic longs through a wrapped long adapter. On write it unwraps each atomic value
 * into a plain long for the delegate, and on read it builds a new atomic object from the
 * delegate's numbers. The kind fixed at construction picks the single-value or array shape for
 * both directions.
 */
package app.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Copies of Gson's built-in adapters over the long adapter: kind 0 reads and writes an AtomicLong,
 * kind 1 an AtomicLongArray as a JSON array of longs.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class AtomicLongAdapter extends TypeAdapter {
   private final TypeAdapter delegate;
   // Only 0 selects the single AtomicLong; any other value takes the array branch in both methods.
   private final int kind;

   public AtomicLongAdapter(TypeAdapter delegate, int kind) {
      this.delegate = delegate;
      this.kind = kind;
   }

   @Override
   public void write(JsonWriter out, Object value) throws IOException {
      switch (kind) {
      case 0:
         delegate.write(out, ((AtomicLong) value).get());
         break;
      default: {
         AtomicLongArray array = (AtomicLongArray) value;
         out.beginArray();
         for (int i = 0; i < array.length(); i++) {
            delegate.write(out, array.get(i));
         }
         out.endArray();
      }
      }
   }

   @Override
   public Object read(JsonReader in) throws IOException {
      switch (kind) {
      case 0:
         return new AtomicLong(((Number) delegate.read(in)).longValue());
      default: {
         // Values are gathered in a list first because an AtomicLongArray has a fixed length,
         // which is unknown until the JSON array ends. For example, [3, 5] becomes a list of two
         // and then an array of length 2 holding 3 and 5, while [] gives an empty array.
         List<Long> values = new ArrayList<>();
         in.beginArray();
         while (in.hasNext()) {
            values.add(((Number) delegate.read(in)).longValue());
         }
         in.endArray();
         AtomicLongArray array = new AtomicLongArray(values.size());
         for (int i = 0; i < values.size(); i++) {
            array.set(i, values.get(i));
         }
         return array;
      }
      }
   }
}
