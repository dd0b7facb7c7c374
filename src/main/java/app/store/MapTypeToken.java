package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// Type descriptor used to deserialize the stored error event map.
public final class MapTypeToken extends TypeToken<Map<String, Integer>> {
}
