package app.store;

import json.TypeHolder;

// Type descriptor used to deserialize the stored error event map.
public final class MapTypeToken extends TypeHolder {
}
