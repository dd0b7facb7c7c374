package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A registry that ViewHolder's registering constructor adds its callback to.
 */
public final class CallbackRegistry {
    private final List<Object> callbacks = new ArrayList<>();

    public void register(Object callback) {
        this.callbacks.add(callback);
    }
}
